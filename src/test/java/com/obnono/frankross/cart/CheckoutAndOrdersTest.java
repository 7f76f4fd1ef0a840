/*
 * Walks a whole order from cart to cancellation. A cash-on-delivery order is placed through the
 * checkout screen, and the server is asked for its state and payment method. The success screen's
 * Back must lead home, and the order must be found in the order history. Cancelling from its
 * details is tried first without a reason and then, after the activity is recreated, with one.
 * Each step waits on the screen or polls the server, since the replies arrive asynchronously.
 */
package com.obnono.frankross.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.obnono.frankross.R;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.checkout.CheckOutSuccessActivity;
import com.obnono.frankross.ui.checkout.CheckoutFragment;
import com.obnono.frankross.ui.home.HomeActivity;
import com.obnono.frankross.ui.order.OrderDetailsFragment;
import com.obnono.frankross.ui.order.OrderHistoryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * Checking a cart out with cash on delivery, finding the order in
 * the history and cancelling it.
 */
public class CheckoutAndOrdersTest extends CartTestCase {

    @Test
    public void placeOrderWithCashOnDeliveryThenFindAndCancelIt() throws Exception {
        String token = signInDemoUser();
        fillCart(token, 2031, 2);
        CartActivity activity = openCart();
        click(activity, R.id.cart_place_order_btn);
        // The checkout is a fragment inside the cart activity, found by its tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(CheckoutFragment.CheckoutFragmentTag) != null);
        RecyclerView checkout = list(activity, R.id.checkout_recycler_view);
        RecyclerView payment = list(activity, R.id.checkout_payment_recycler_view);
        // The default address is filled in, and the payment methods come from the cart
        waitFor(() -> rowWith(activity, checkout, "Flat 4B, 21 Camac Street") != null && rowWith(activity, payment, "Cash on Delivery") != null
                && !activity.isProgressShowing());
        // the first slot is picked and shown
        click(row(activity, checkout, 2));
        RecyclerView slots = list(activity, R.id.checkout_delivery_slot_container);
        String slotTime = texts(row(activity, slots, 1)).get(0);
        click(row(activity, slots, 1));
        // The checkout list is replaced while slots are shown, so this waits for it to return
        // before reading it again.
        waitFor(() -> activity.findViewById(R.id.checkout_recycler_view) != null);
        assertNotNull(rowWith(activity, list(activity, R.id.checkout_recycler_view), slotTime));

        click(activity, R.id.checkout_place_order_btn);
        // The order id travels in the success intent; if it were missing, -1 would make the
        // following GET fail.
        Intent success = awaitStarted(activity, CheckOutSuccessActivity.class);
        long orderId = success.getLongExtra("orderId", -1);
        JsonObject order = call("GET", "/orders/" + orderId, null, token).getAsJsonObject("order");
        assertEquals("confirmed", order.get("state").getAsString());
        assertEquals("cod", order.get("payment_method").getAsString());
        assertTrue(activity.isFinishing());
        // The cart badge text is empty once the order is placed.
        assertEquals("", ApiRequestManager.getInstance(app()).getCartCountText());

        // Opened with the very intent the cart started, as the system would.
        CheckOutSuccessActivity successScreen = open(CheckOutSuccessActivity.class, success);
        assertEquals("Order ID: " + orderId, text(successScreen, R.id.checkout_success_order_id_tv));
        // Back brings the running home back, with the screens above it closed
        successScreen.onBackPressed();
        Intent home = nextStarted(successScreen, HomeActivity.class);
        // Home is asked for the "002" page and started with FLAG_ACTIVITY_CLEAR_TOP, which closes
        // the screens above a running home.
        assertEquals("002", home.getStringExtra("fragment_id"));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // the order is in the history; its row opens the details
        OrderHistoryActivity history = open(OrderHistoryActivity.class, OrderHistoryActivity.createIntent(app(), "001"));
        RecyclerView orders = list(history, R.id.home_container);
        waitFor(() -> rowWith(history, orders, "Order #" + orderId) != null);
        // The row's texts are joined, so the product name is matched anywhere in the row.
        assertTrue(String.join("|", texts(rowWith(history, orders, "Order #" + orderId))).contains("Herbal Shine Shampoo"));
        click(rowWith(history, orders, "Order #" + orderId));
        RecyclerView details = list(history, R.id.order_details_recycler_view);
        waitFor(() -> rowWith(history, details, "Herbal Shine Shampoo") != null);

        // cancel without a reason is refused, with one it goes through
        click(history, R.id.order_details_cancel_btn);
        // The cancellation dialog is registered under the tag "OrderDetailsFragment".
        waitFor(() -> history.getSupportFragmentManager().findFragmentByTag("OrderDetailsFragment") != null);
        DialogFragment dialog = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("OrderDetailsFragment");
        click(dialog.getDialog().findViewById(R.id.order_cancellation_dialog_submit_btn));
        // A submit with no reason chosen leaves the dialog open.
        assertTrue(dialog.getDialog().isShowing());
        // made anew, as after a rotation, the details stay and the dialog still offers the reasons and cancels
        OrderHistoryActivity recreated = recreate(history);
        assertTrue(recreated.getSupportFragmentManager().findFragmentById(recreated.getFragmentContainerId()) instanceof OrderDetailsFragment);
        DialogFragment again = (DialogFragment) recreated.getSupportFragmentManager().findFragmentByTag("OrderDetailsFragment");
        ExpandableListView reasons = (ExpandableListView) again.getDialog().findViewById(R.id.order_cancellation_reason_exp_list_view);
        // With group 0 expanded at the top, flat position 2 is its second child, after the group
        // header at 0.
        reasons.expandGroup(0);
        reasons.performItemClick(null, 2, 0);
        ((EditText) again.getDialog().findViewById(R.id.order_cancellation_comment_et)).setText("Changed my plans");
        again.getDialog().findViewById(R.id.order_cancellation_dialog_submit_btn).performClick();
        assertTrue(awaitAlert().contains("has been cancelled"));
        // The server, not just the alert, must show the order as cancelled.
        assertEquals("cancelled", call("GET", "/orders/" + orderId, null, token).getAsJsonObject("order").get("state").getAsString());
    }
}
