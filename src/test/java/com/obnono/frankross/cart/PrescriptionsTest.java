/*
 * Covers prescriptions from three sides. A cart whose line needs a prescription reaches checkout
 * only after an upload screen returns a prescription id. The prescriptions list is filtered by
 * doctor and then reset. Ordering from prescription 7001 carries the doctor and patient names into
 * the cart. uploadThroughScreen runs the upload activity to its end and hands back its result
 * intent, which the test then delivers to the cart as the answer to the cart's own request.
 * openFilters reaches the filter panel through a list row found by view type.
 */
package com.obnono.frankross.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.checkout.CheckoutFragment;
import com.obnono.frankross.ui.order.OrderHistoryActivity;
import com.obnono.frankross.ui.prescription.uploadprescription.UploadPrescriptionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Upload a prescription for an Rx line and go on to checkout; list prescriptions, filter them by
 * doctor, reset.
 */
public class PrescriptionsTest extends CartTestCase {

    /** Picks an image through the upload screen and uploads it; returns the screen's result. */
    private Intent uploadThroughScreen(Intent uploadIntent) throws Exception {
        UploadPrescriptionActivity upload = open(UploadPrescriptionActivity.class, uploadIntent);
        click(upload, R.id.upload_prescription_choose_btn);
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        // The choose button must launch a system chooser; its action is checked before the chooser
        // request is answered.
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // The content resolver serves the PNG bytes for this URI, so the screen can read the
        // picked image.
        shadowOf(app().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        idle();
        click(upload, R.id.upload_prescription_submit_btn);
        waitFor(upload::isFinishing);
        // Callers rely on RESULT_OK and on the result intent carrying prescriptionId.
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        return shadowOf(upload).getResultIntent();
    }

    @Test
    public void rxLineNeedsUploadBeforeCheckout() throws Exception {
        String token = signIn();
        // Variant 1031 is the Amoxin line. Placing the order therefore shows the upload list with
        // that line instead of checkout.
        fillCart(token, 1031, 1);
        CartActivity cart = openCart();
        click(cart, R.id.cart_place_order_btn);
        RecyclerView rxList = list(cart, R.id.cart_upload_prescription_recycler_view);
        waitFor(() -> rowWith(cart, rxList, "Amoxin 500 Capsule") != null);

        click(cart, R.id.cart_upload_prescription_bottom_btn);
        // The cart starts the upload screen for a result. The same request intent is reused later
        // to deliver the upload's result back to the cart.
        ShadowActivity.IntentForResult started = shadowOf(cart).getNextStartedActivityForResult();
        assertEquals(UploadPrescriptionActivity.class.getName(), started.intent.getComponent().getClassName());
        Intent result = uploadThroughScreen(started.intent);
        long prescriptionId = result.getLongExtra("prescriptionId", -1);
        // The id must be positive; the -1 default would mean the extra was absent.
        assertTrue(prescriptionId > 0);

        // Delivering the upload's result to the cart is what lets it move on to the checkout
        // fragment.
        shadowOf(cart).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor(() -> cart.getSupportFragmentManager().findFragmentByTag(CheckoutFragment.CheckoutFragmentTag) != null);
        RecyclerView payment = list(cart, R.id.checkout_payment_recycler_view);
        // A Cash on Delivery row in the payment list shows that checkout has loaded past the
        // prescription step.
        waitFor(() -> rowWith(cart, payment, "Cash on Delivery") != null);
    }

    @Test
    public void listFilterByDoctorAndReset() throws Exception {
        // This test signs in as the demo user, whose list shows both RX-7001 and RX-7002.
        signInDemoUser();
        OrderHistoryActivity activity = open(OrderHistoryActivity.class, OrderHistoryActivity.createIntent(app(), "002"));
        RecyclerView list = list(activity, R.id.home_container);
        waitFor(() -> rowWith(activity, list, "RX-7002") != null);
        assertNotNull(rowWith(activity, list, "RX-7001"));

        openFilters(activity);
        RecyclerView filters = list(activity, R.id.prescriptions_recycler_view);
        waitFor(() -> rowWith(activity, filters, "Dr. P. Roy") != null);
        assertNotNull(rowWith(activity, filters, "Rita User"));
        // Choosing Dr. P. Roy and applying must drop RX-7001 while RX-7002 stays.
        rowWith(activity, filters, "Dr. P. Roy").performClick();
        click(activity, R.id.prescriptions_apply_btn);
        // The list is looked up again inside the condition, because the filter panel takes the
        // list's place while it is shown.
        waitFor(() -> activity.findViewById(R.id.home_container) != null
                && rowWith(activity, list(activity, R.id.home_container), "RX-7001") == null);
        assertNotNull(rowWith(activity, list(activity, R.id.home_container), "RX-7002"));

        openFilters(activity);
        // Reset brings RX-7001 back and removes the filter list from the screen.
        click(activity, R.id.prescriptions_reset_btn);
        waitFor(() -> activity.findViewById(R.id.home_container) != null
                && rowWith(activity, list(activity, R.id.home_container), "RX-7001") != null);
        assertNotNull(rowWith(activity, list(activity, R.id.home_container), "RX-7002"));
        assertNull(activity.findViewById(R.id.prescriptions_recycler_view));
    }

    @Test
    public void orderFromPrescriptionCarriesTheNames() throws Exception {
        String token = signIn();
        // The screen is opened straight on prescription 7001, not through the list.
        OrderHistoryActivity activity = open(OrderHistoryActivity.class, OrderHistoryActivity.createIntent(app(), "004", 7001));
        RecyclerView details = list(activity, R.id.prescription_recycler_view);
        waitFor(() -> rowWith(activity, details, "Glucomet 500 Tablet") != null);
        // The order button starts the cart with the doctor and patient names as extras and adds
        // the prescription's medicine on the server.
        click(activity, R.id.prescription_order_btn);
        Intent cart = awaitStarted(activity, CartActivity.class);
        assertEquals("Dr. A. Sen", cart.getStringExtra("doctorName"));
        assertEquals("Demo User", cart.getStringExtra("patientName"));
        // Variant 1041 is the Glucomet line shown on the prescription.
        assertTrue(call("GET", "/cart", null, token).toString().contains("\"variant_id\":1041"));
    }

    /**
     * Clicks the list row whose item view type is 74 to open the filters. The list is looked up at
     * call time, since filtering replaces it.
     */
    private void openFilters(OrderHistoryActivity activity) {
        RecyclerView list = list(activity, R.id.home_container);
        click(row(activity, list, position(activity, list, row -> row.getItemViewType() == 74)));
    }
}
