/*
 * Drives a placed order through the order-details screen. It sets a reorder reminder through its
 * dialog, removes it, then uses the history list's Re-order button to reopen the still-open order
 * in the cart and check out again. After each screen step the order is read back from the server
 * through the order helper, so the alerts and the stored reorder_reminder flag are checked
 * together. The delivery slot text is captured before any screen opens, because the revised
 * checkout must show that same slot.
 */
package com.obnono.frankross.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.checkout.CheckOutSuccessActivity;
import com.obnono.frankross.ui.checkout.CheckoutFragment;
import com.obnono.frankross.ui.order.OrderHistoryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * Remind to reorder, remove the reminder, and revise a placed order keeping its address and slot.
 */
public class OrderActionsTest extends CartTestCase {

    /**
     * Fetches the order over the API with the signed-in token and returns its inner "order"
     * object, so server state can be compared with what the screen showed.
     */
    private JsonObject order(String token, long orderId) throws Exception {
        return call("GET", "/orders/" + orderId, null, token).getAsJsonObject("order");
    }

    @Test
    public void remindThenReviseOrder() throws Exception {
        String token = signIn();
        fillCart(token, 2021, 1);
        // Checkout returns the new order. Placing it leaves an open order, which is the case where
        // Re-order revises it rather than starting a new one.
        long orderId = call("POST", "/cart/checkout", "{}", token).getAsJsonObject("order").get("id").getAsLong();
        call("PUT", "/orders/" + orderId + "/place", "{}", token);
        // The slot text is taken now, before the revision, so the checkout step further down can
        // require the same slot row.
        String slot = order(token, orderId).getAsJsonObject("delivery_slot").get("slot_description").getAsString();

        OrderHistoryActivity details = open(OrderHistoryActivity.class, OrderHistoryActivity.createIntent(app(), "003", orderId));
        RecyclerView lines = list(details, R.id.order_details_recycler_view);
        // The product row proves the order's lines are shown before the remind button is pressed.
        waitFor(() -> rowWith(details, lines, "SunShield SPF 50 Sunscreen") != null);
        click(details, R.id.order_details_remind_btn);
        // The reminder dialog is found by the tag it is shown under. Its done button confirms the
        // reminder.
        DialogFragment remind = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("OrderDetailsFragment");
        remind.getDialog().findViewById(R.id.order_history_dialog_done_btn).performClick();
        assertEquals("We will remind you to reorder.", awaitAlert());
        // The alert text alone does not show that the server changed, so the flag is read back
        // while the alert is still up.
        assertTrue(order(token, orderId).get("reorder_reminder").getAsBoolean());
        // The positive button closes the alert before the next button on the screen is clicked.
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        click(details, R.id.order_details_delete_reminder_btn);
        assertEquals("The reminder has been removed.", awaitAlert());
        assertFalse(order(token, orderId).get("reorder_reminder").getAsBoolean());

        // Re-order on the still open order revises it
        OrderHistoryActivity history = open(OrderHistoryActivity.class, OrderHistoryActivity.createIntent(app(), "001"));
        RecyclerView orders = list(history, R.id.home_container);
        waitFor(() -> rowWith(history, orders, "Order #" + orderId) != null);
        click(rowWith(history, orders, "Order #" + orderId).findViewById(R.id.order_history_re_order_btn));
        // Only the started intent is taken from the history screen. It is opened as a new
        // activity, since Robolectric records started activities rather than running them.
        Intent revise = nextStarted(history, CartActivity.class);

        CartActivity cart = open(CartActivity.class, revise);
        RecyclerView cartList = list(cart, R.id.cart_recycler_view);
        waitFor(() -> rowWith(cart, cartList, "SunShield SPF 50 Sunscreen") != null);
        // The place button carries the update-order label, which marks the cart as revising an
        // existing order.
        assertEquals(cart.getString(R.string.update_order), ((Button) cart.findViewById(R.id.cart_place_order_btn)).getText().toString());
        click(cart, R.id.cart_place_order_btn);
        waitFor(() -> cart.getSupportFragmentManager().findFragmentByTag(CheckoutFragment.CheckoutFragmentTag) != null);
        RecyclerView checkout = list(cart, R.id.checkout_recycler_view);
        // The order's address and slot are kept
        waitFor(() -> rowWith(cart, checkout, "Flat 4B, 21 Camac Street") != null && rowWith(cart, checkout, slot) != null);
        click(cart, R.id.checkout_place_order_btn);
        Intent success = awaitStarted(cart, CheckOutSuccessActivity.class);
        // The success screen gets the update flag and the revised order's own id.
        assertTrue(success.getBooleanExtra("isOrderUpdate", false));
        assertEquals(orderId, success.getLongExtra("orderId", -1));
    }
}
