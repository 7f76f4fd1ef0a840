package com.obnono.frankross.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.obnono.frankross.R;
import com.obnono.frankross.testing.HostActivity;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.notifications.NotificationCenterFragment;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * Job W13: the notification centre lists the signed-in user's notifications; a back-in-stock row
 * shows the prices, adds its product to the cart and opens it.
 */
public class NotificationCenterTest extends ScreenTestCase {

    @Test
    public void listsNotificationsAndAddsTheBackInStockProduct() throws Exception {
        String token = signInDemoUser();
        HostActivity activity = host(NotificationCenterFragment.newInstance());
        RecyclerView list = list(activity, R.id.notification_center_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Back in stock", "Monsoon care", "Welcome"), rowTitles(activity, list));
        List<String> backInStock = texts(row(activity, list, 0));
        assertTrue(backInStock.toString(), backInStock.contains("₹160") && backInStock.contains("₹180"));
        assertTrue(backInStock.indexOf("₹160") < backInStock.indexOf("₹180"));

        row(activity, list, 0).findViewById(R.id.notification_product_add_to_cart_tv).performClick();
        waitFor(() -> cartHas(token, 2011));

        row(activity, list, 0).findViewById(R.id.notification_linLyt).performClick();
        Intent detail = nextStarted(activity, ProductDetailActivity.class);
        assertEquals("002", detail.getStringExtra("fragment_id"));
        assertEquals(2011, detail.getLongExtra("variant_id", 0));
    }

    private boolean cartHas(String token, long variantId) throws Exception {
        JsonObject cart = call("GET", "/cart", null, token).getAsJsonObject("cart");
        return cart.toString().contains("\"variant_id\":" + variantId);
    }
}
