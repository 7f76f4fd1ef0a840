package com.obnono.frankross.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;
import com.obnono.frankross.ui.support.SupportActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

/**
 * Job W15: the product detail's Support button opens the support screen, which shows the
 * customer-care number and calls it.
 */
public class SupportTest extends MiscTestCase {

    @Test
    public void supportShowsAndCallsTheCustomerCareNumber() throws Exception {
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                ProductDetailActivity.newIntent(app(), "002", 2011)).setup().get();
        idle();
        click(detail, R.id.product_detail_support_btn);
        Intent support = shadowOf(detail).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());

        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class, support).setup().get();
        TextView number = (TextView) activity.findViewById(R.id.support_customer_care_number_tv);
        waitFor(() -> "1800-200-0000".equals(number.getText().toString()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(activity, R.id.support_call_btn);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1800-200-0000", call.getDataString());
    }
}
