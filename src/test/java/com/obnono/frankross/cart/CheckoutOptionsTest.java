/*
 * Runs the checkout's options through the real screens and then reads the placed order back from
 * the server. It covers a prescription medicine taken with its prescription at delivery, and a
 * second address chosen from the list together with doctor and patient names and the reward
 * wallet. It also covers an online payment the server refuses, address and slot lists kept across
 * recreation, and a failed gateway payment that brings the cart back before a second payment
 * succeeds. Private helpers look the checkout and payment lists up again on every call, because
 * those lists are replaced while sub-lists are shown. payOnGateway plays the gateway's part, which
 * Robolectric's web view cannot load.
 */
package com.obnono.frankross.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.checkout.CheckOutSuccessActivity;
import com.obnono.frankross.ui.checkout.CheckoutFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Checkout options: prescription at delivery, another address, doctor and patient names, the
 * wallet, online payment with a 422 message, and a failed payment's cart checked out again.
 */
public class CheckoutOptionsTest extends CartTestCase {

    /**
     * Looked up on each call, as this list is replaced while the address or slot list is shown and
     * can be null in between.
     */
    private RecyclerView checkoutList(CartActivity cart) {
        return list(cart, R.id.checkout_recycler_view);
    }

    private RecyclerView paymentList(CartActivity cart) {
        return list(cart, R.id.checkout_payment_recycler_view);
    }

    /** Opens the cart, taps Place order and waits for the checkout to load. */
    private CartActivity openCheckout() throws Exception {
        CartActivity cart = openCart();
        click(cart, R.id.cart_place_order_btn);
        awaitCheckout(cart);
        return cart;
    }

    /**
     * Ready means the checkout fragment is attached, both lists exist, the Cash on Delivery row is
     * present and no progress indicator is showing.
     */
    private void awaitCheckout(CartActivity cart) throws Exception {
        waitFor(() -> cart.getSupportFragmentManager().findFragmentByTag(CheckoutFragment.CheckoutFragmentTag) != null
                && checkoutList(cart) != null && rowWith(cart, paymentList(cart), "Cash on Delivery") != null && !cart.isProgressShowing());
    }

    /**
     * Row 2 of the checkout list opens the slots, row 1 of that list is the first slot, and the
     * wait holds until the checkout list is back.
     */
    private void chooseFirstSlot(CartActivity cart) throws Exception {
        click(row(cart, checkoutList(cart), 2));
        RecyclerView slots = list(cart, R.id.checkout_delivery_slot_container);
        click(row(cart, slots, 1));
        waitFor(() -> checkoutList(cart) != null);
    }

    private void choosePayment(CartActivity cart, String method) {
        // The tap goes to the row's radio layout, not to the row itself.
        click(rowWith(cart, paymentList(cart), method).findViewById(R.id.checkout_pay_using_radio_button_linLyt));
    }

    private String amountOf(CartActivity cart, String title) {
        // Text 1 of the row titled title is its amount, e.g. "₹85" for "Amount payable".
        return texts(row(cart, paymentList(cart), positionOf(cart, paymentList(cart), title))).get(1);
    }

    private JsonObject order(String token, long orderId) throws Exception {
        return call("GET", "/orders/" + orderId, null, token).getAsJsonObject("order");
    }

    @Test
    public void medicineWithItsPrescriptionAtDeliveryIsOrderedWithoutUpload() throws Exception {
        String token = signIn();
        fillCart(token, 1041, 1);
        CartActivity cart = openCart();
        // The line shows that a prescription on file covers it.
        assertTrue(texts(rowWith(cart, list(cart, R.id.cart_recycler_view), "Glucomet 500 Tablet"))
                .contains("Covered by your prescription on file"));
        click(cart, R.id.cart_place_order_btn);
        // Place order first asks how the prescription will be given, in a dialog.
        Dialog choice = ShadowDialog.getLatestDialog();
        click(choice.findViewById(R.id.cart_prescription_at_delivery_tv));
        // Choosing "at delivery" closes the choice and goes on to the checkout.
        assertTrue(!choice.isShowing());
        awaitCheckout(cart);
        chooseFirstSlot(cart);
        click(cart, R.id.checkout_place_order_btn);
        long orderId = awaitStarted(cart, CheckOutSuccessActivity.class).getLongExtra("orderId", -1);
        JsonObject order = order(token, orderId);
        assertEquals("confirmed", order.get("state").getAsString());
        // JsonObject.get returns null when the key is absent, so the order was placed with no
        // prescription id.
        assertNull(order.get("prescription_id"));
    }

    @Test
    public void anotherAddressTheNamesAndTheWalletGoIntoTheOrder() throws Exception {
        String token = signIn();
        // Added before the checkout loads, so it is offered in the address list.
        call("POST", "/users/me/addresses", "{\"address\":{\"full_name\":\"Demo User\",\"address_line1\":\"12 Lake Road\","
                + "\"phone_number\":\"9876543210\",\"address_type\":\"Office\",\"area_id\":12,\"pincode\":\"700091\"}}", token);
        fillCart(token, 1011, 2);
        CartActivity cart = openCheckout();

        // the names section opens and keeps what is typed
        View names = row(cart, checkoutList(cart), 3);
        click(names.findViewById(R.id.checkout_prescription_details_header_linLay));
        assertEquals(View.VISIBLE, names.findViewById(R.id.checkout_prescription_info_linLyt).getVisibility());
        ((EditText) names.findViewById(R.id.checkout_doctor_name_et)).setText("Dr. K. Das");
        ((EditText) names.findViewById(R.id.checkout_patient_name_et)).setText("Asha Roy");

        // "change" lists the addresses; the tapped one is shown on the checkout
        click(row(cart, checkoutList(cart), 1).findViewById(R.id.check_out_deliver_to_change_tv));
        RecyclerView addresses = list(cart, R.id.checkout_select_address_container);
        assertNotNull(rowWith(cart, addresses, "Flat 4B, 21 Camac Street"));
        click(rowWith(cart, addresses, "12 Lake Road").findViewById(R.id.card_view));
        waitFor(() -> checkoutList(cart) != null && rowWith(cart, checkoutList(cart), "12 Lake Road") != null && !cart.isProgressShowing());
        // The typed names survive the address change and rebuilt list.
        assertTrue(texts(row(cart, checkoutList(cart), 3)).containsAll(Arrays.asList("Dr. K. Das", "Asha Roy")));
        chooseFirstSlot(cart);

        // the wallet row shows the balance; ticking it takes it off the amount payable
        assertTrue(texts(rowWith(cart, paymentList(cart), "Use reward points")).contains("₹150"));
        assertEquals("₹85", amountOf(cart, "Amount payable"));
        click(rowWith(cart, paymentList(cart), "Use reward points").findViewById(R.id.check_out_reward_points_linLyt));
        waitFor(() -> "₹0".equals(amountOf(cart, "Amount payable")));
        assertEquals("₹85", amountOf(cart, "Wallet"));

        // nothing is left to pay online, as the server says
        choosePayment(cart, "Pay Online");
        click(cart, R.id.checkout_place_order_btn);
        // The server refuses an online payment of nothing, and its message is shown as the alert.
        assertEquals("Nothing is left to pay for this order", awaitAlert());
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        choosePayment(cart, "Cash on Delivery");
        click(cart, R.id.checkout_place_order_btn);
        long orderId = awaitStarted(cart, CheckOutSuccessActivity.class).getLongExtra("orderId", -1);
        JsonObject order = order(token, orderId);
        assertEquals("12 Lake Road", order.getAsJsonObject("shipping_address").get("address_line1").getAsString());
        assertEquals("Dr. K. Das", order.get("doctor_names").getAsString());
        assertEquals("Asha Roy", order.get("patient_name").getAsString());
        // Everything was paid from the wallet, so the order's net payable is zero.
        assertEquals("0.00", order.get("net_payable_amount").getAsString());
    }

    @Test
    public void addressAndSlotChoicesListAgainWhenTheScreenIsRecreated() throws Exception {
        String token = signIn();
        fillCart(token, 1011, 2);
        CartActivity cart = openCheckout();
        click(row(cart, checkoutList(cart), 1).findViewById(R.id.check_out_deliver_to_change_tv));
        CartActivity recreated = recreate(cart);
        RecyclerView addresses = list(recreated, R.id.checkout_select_address_container);
        waitFor(() -> rowWith(recreated, addresses, "Flat 4B, 21 Camac Street") != null && !recreated.isProgressShowing());
        // The list offers two addresses after recreation.
        assertEquals(2, addresses.getAdapter().getItemCount());
        click(rowWith(recreated, addresses, "Flat 4B, 21 Camac Street").findViewById(R.id.card_view));
        waitFor(() -> checkoutList(recreated) != null && rowWith(recreated, checkoutList(recreated), "Flat 4B, 21 Camac Street") != null);
        awaitCheckout(recreated);

        click(row(recreated, checkoutList(recreated), 2));
        CartActivity again = recreate(recreated);
        RecyclerView slots = list(again, R.id.checkout_delivery_slot_container);
        // More than one row, so row 1 exists to be picked.
        assertTrue(slots.getAdapter().getItemCount() > 1);
        String slot = texts(row(again, slots, 1)).get(0);
        click(row(again, slots, 1));
        // Row 2 of the checkout shows the slot picked on the recreated screen.
        waitFor(() -> checkoutList(again) != null && String.join("|", texts(row(again, checkoutList(again), 2))).contains(slot));
    }

    /** The web view of the payment page on screen. */
    private WebView paymentPage(View view) {
        // Depth-first through the view tree; returns the first WebView, or null when none is
        // found.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Views that are not groups stop the loop at once, as its condition tests instanceof on
        // every pass.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = paymentPage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Robolectric's web view loads no page: this submits the gateway's form as the user would
     * and hands the result page it leads to to the app's web view client.
     */
    private void payOnGateway(String result) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be the open payment page.
        assertTrue(dialog.isShowing());
        WebView page = paymentPage(dialog.getWindow().getDecorView());
        // The form posts to the page's last loaded URL plus "/complete".
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl() + "/complete").openConnection();
        // Redirects are not followed, so the Location header can be read as the result page's URL.
        form.setInstanceFollowRedirects(false);
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write(("result=" + result).getBytes(StandardCharsets.UTF_8));
        }
        String resultPage = form.getHeaderField("Location");
        // Hands that URL to the app's own web view client, as a real page load would, and idle
        // then runs the work it posts.
        shadowOf(page).getWebViewClient().onPageStarted(page, resultPage, null);
        idle();
    }

    @Test
    public void failedOnlinePaymentShowsTheCartAgainThenPaysOnline() throws Exception {
        String token = signIn();
        fillCart(token, 2031, 2);
        CartActivity cart = openCheckout();
        String address = "Flat 4B, 21 Camac Street";
        chooseFirstSlot(cart);
        // Text 1 of the slot row is kept, to check that the same slot is still chosen after the
        // failed payment.
        String slot = texts(row(cart, checkoutList(cart), 2)).get(1);
        choosePayment(cart, "Pay Online");
        click(cart, R.id.checkout_place_order_btn);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && paymentPage(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        payOnGateway("failure");

        // the failure is said, then the order's cart comes back and goes to checkout again
        assertEquals(cart.getString(R.string.checkout_payment_failed_msg), awaitAlert());
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        // After the failure, the cart list and its line come back on the same activity.
        waitFor(() -> list(cart, R.id.cart_recycler_view) != null
                && rowWith(cart, list(cart, R.id.cart_recycler_view), "Herbal Shine Shampoo - ") != null);
        click(cart, R.id.cart_place_order_btn);
        awaitCheckout(cart);
        // Address and slot survive the failed attempt.
        assertNotNull(rowWith(cart, checkoutList(cart), address));
        assertNotNull(rowWith(cart, checkoutList(cart), slot));

        choosePayment(cart, "Pay Online");
        click(cart, R.id.checkout_place_order_btn);
        // isShowing is also checked, because the first attempt's closed dialog could otherwise
        // still be the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && paymentPage(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        payOnGateway("success");
        Intent success = awaitStarted(cart, CheckOutSuccessActivity.class);
        JsonObject order = order(token, success.getLongExtra("orderId", -1));
        assertEquals("confirmed", order.get("state").getAsString());
        assertEquals("online", order.get("payment_method").getAsString());
        // The order's payments must include one with status "paid".
        assertTrue(order.getAsJsonArray("payments").toString().contains("\"status\":\"paid\""));
    }
}
