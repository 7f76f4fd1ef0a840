/*
 * Hosts the notification centre for a signed-in demo user and waits for its five rows. It then
 * taps them one by one and checks what each tap leaves behind: a product-detail intent read by
 * assertOpens, a cart entry polled from the server by cartHas, or the fragment now in the host's
 * container. The token from signInDemoUser serves both the app and the direct cart query.
 */
package com.obnono.frankross.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.obnono.frankross.R;
import com.obnono.frankross.testing.HostActivity;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.notifications.NotificationCenterFragment;
import com.obnono.frankross.ui.offers.OffersFragment;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

/**
 * The notification centre lists the signed-in user's notifications; a back-in-stock row shows its
 * text and prices, adds its product to the cart and opens it; a product row, or a general one with
 * a product, opens the product; an offer row without one opens the offers.
 */
public class NotificationCenterTest extends ScreenTestCase {

    @Test
    public void listsNotificationsAndOpensWhatEachIsAbout() throws Exception {
        String token = signInDemoUser();
        HostActivity activity = host(NotificationCenterFragment.newInstance());
        RecyclerView list = list(activity, R.id.notification_center_list);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        List<String> backInStock = texts(row(activity, list, 0));
        assertTrue(backInStock.toString(), backInStock.contains("Back in stock")
                && backInStock.contains("Aloe Soft Moisturiser 100 ml is available again."));
        // The sale price must come before the list price among the row's texts. With ₹160 at index
        // 2 and ₹180 at index 3 this passes, while a missing ₹180 gives -1 and fails.
        assertTrue(backInStock.toString(), backInStock.indexOf("₹160") >= 0 && backInStock.indexOf("₹160") < backInStock.indexOf("₹180"));

        row(activity, list, 0).findViewById(R.id.notification_product_add_to_cart_tv).performClick();
        // Adding to the cart is asynchronous, so the server's cart is polled until variant 2011
        // appears in it.
        waitFor(() -> cartHas(token, 2011));

        row(activity, list, 0).findViewById(R.id.notification_linLyt).performClick();
        assertOpens(activity, "002", 2011);
        row(activity, list, 1).findViewById(R.id.notificathions_pdp_item_background_linLyt).performClick();
        assertOpens(activity, "002", 2061);
        assertTrue(texts(row(activity, list, 3)).contains("Time to reorder"));
        row(activity, list, 3).findViewById(R.id.notification_linLyt).performClick();
        assertOpens(activity, "001", 1041);
        row(activity, list, 4).findViewById(R.id.notification_linLyt).performClick();
        // getNextStartedActivity removes each intent it returns, and assertOpens has taken every
        // earlier one, so null means this tap started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(row(activity, list, 2).findViewById(R.id.offers_item_background_linLyt));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(activity.getFragmentContainerId()) instanceof OffersFragment);
    }

    private void assertOpens(HostActivity activity, String screen, long variantId) {
        Intent detail = nextStarted(activity, ProductDetailActivity.class);
        assertEquals(screen, detail.getStringExtra("fragment_id"));
        // Because the default is 0, a missing variant_id fails against any real id.
        assertEquals(variantId, detail.getLongExtra("variant_id", 0));
    }

    private boolean cartHas(String token, long variantId) throws Exception {
        JsonObject cart = call("GET", "/cart", null, token).getAsJsonObject("cart");
        // Gson prints compact JSON, so an entry for variant 2011 appears in the text as
        // "variant_id":2011.
        return cart.toString().contains("\"variant_id\":" + variantId);
    }
}
