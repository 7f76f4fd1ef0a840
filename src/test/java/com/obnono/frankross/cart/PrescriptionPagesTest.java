/*
 * Opens prescription RX-7002 from the prescriptions list and checks its details card, doctor
 * section, dosage and remarks rows, and the diagnosis text page. It then backs out to the list and
 * uploads an image through the list's upload row. The upload reads a small generated PNG
 * registered with Robolectric's content resolver for a fixed content URI. The result is checked
 * both by the toast and by the user's prescriptions read back from the API.
 */
package com.obnono.frankross.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.order.OrderHistoryActivity;
import com.obnono.frankross.ui.prescription.uploadprescription.UploadPrescriptionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * A prescription's details from the list (card, doctor section, dosage, remarks, a text page) and
 * an upload started from the list, outside the cart.
 */
public class PrescriptionPagesTest extends CartTestCase {

    @Test
    public void detailsFromTheListAndAnUploadOfItsOwn() throws Exception {
        String token = signIn();
        OrderHistoryActivity activity = open(OrderHistoryActivity.class, OrderHistoryActivity.createIntent(app(), "002"));
        RecyclerView list = list(activity, R.id.home_container);
        // The list must contain the RX-7002 row before that row can be clicked.
        waitFor(() -> rowWith(activity, list, "RX-7002") != null);
        click(rowWith(activity, list, "RX-7002"));

        RecyclerView details = list(activity, R.id.prescription_recycler_view);
        waitFor(() -> details.getAdapter().getItemCount() > 0);
        View card = row(activity, details, 0);
        assertTrue(texts(card).containsAll(Arrays.asList("RX-7002", "Rita User", "Dr. P. Roy")));
        // The doctor's specialty is not among the card's texts until the card's more icon is
        // clicked.
        assertFalse(texts(card).contains("General Physician"));
        click(card.findViewById(R.id.prescription_doctor_more_iv));
        assertTrue(texts(card).containsAll(Arrays.asList("General Physician", "Family Care")));
        assertTrue(texts(rowWith(activity, details, "Amoxin 500 Capsule")).containsAll(Arrays.asList("5 days", "Three times a day")));
        assertTrue(rowWith(activity, details, "Review after 5 days") != null);
        // The text view in the diagnosis row opens a separate page, whose text view is then looked
        // up on the activity.
        click(rowWith(activity, details, "Diagnosis: Throat infection").findViewById(R.id.sort_by_text_tv));
        waitFor(() -> activity.findViewById(R.id.pharma_product_detail2_text_tv) != null);
        assertEquals("Throat infection", text(activity, R.id.pharma_product_detail2_text_tv));

        // the list's Upload row opens the upload, which sends the picture and closes
        activity.onBackPressed();
        // Two back presses leave the text page and then the details, so the prescriptions list is
        // shown again before it is read.
        activity.onBackPressed();
        idle();
        RecyclerView prescriptions = list(activity, R.id.home_container);
        // The upload row is found by its item view type, not by its text, and its upload button is
        // clicked.
        click(row(activity, prescriptions, position(activity, prescriptions, row -> row.getItemViewType() == 72))
                .findViewById(R.id.prescription_upload_button));
        UploadPrescriptionActivity upload = open(UploadPrescriptionActivity.class, nextStarted(activity, UploadPrescriptionActivity.class));
        click(upload, R.id.upload_prescription_choose_btn);
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        Uri image = Uri.parse("content://media/external/images/2");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 RGB image encoded as PNG gives the upload screen real image bytes to read.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(app().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // Returning RESULT_OK with the image URI for the picker request completes the choice the
        // way the system picker would.
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        idle();
        click(upload, R.id.upload_prescription_submit_btn);
        // The upload screen finishes itself once submitting is done, which is why its finishing
        // state is the condition.
        waitFor(upload::isFinishing);
        assertEquals(upload.getString(R.string.upload_prescription_done), ShadowToast.getTextOfLatestToast());
        // Exactly one undigitised image URL must be on the server after this single upload.
        assertEquals(1, call("GET", "/users/me/prescriptions", null, token).getAsJsonArray("undigitisedImageURLs").size());
    }
}
