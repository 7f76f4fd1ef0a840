/*
 * Opens the product detail for variant 2011 on screen "002" and taps Support. It starts the
 * support activity from the intent that tap produced, waits for the customer-care number to load,
 * then taps call with CALL_PHONE granted.
 */
package com.obnono.frankross.misc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;
import com.obnono.frankross.ui.support.SupportActivity;

import org.junit.Test;

/**
 * The product detail's Support button opens the support screen, which shows the
 * customer-care number and calls it.
 */
public class SupportTest extends ScreenTestCase {

    @Test
    public void supportShowsAndCallsTheCustomerCareNumber() throws Exception {
        ProductDetailActivity detail = open(ProductDetailActivity.class, ProductDetailActivity.newIntent(app(), "002", 2011));
        click(detail, R.id.product_detail_support_btn);
        SupportActivity activity = open(SupportActivity.class, nextStarted(detail, SupportActivity.class));
        TextView number = (TextView) activity.findViewById(R.id.support_customer_care_number_tv);
        // The number is filled asynchronously, so its text is polled.
        waitFor(() -> "1800-200-0000".equals(number.getText().toString()));
        // Granted just before the tap, the permission is already held when the call is placed.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(activity, R.id.support_call_btn);
        assertDials(activity, "1800-200-0000");
    }
}
