/*
 * Hosts the prescription upload screen, passing the two flags from the starting intent into
 * PrescriptionUploadFragment.
 */
package com.obnono.frankross.ui.prescription.uploadprescription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;

/**
 * Lets the user pick a prescription image and upload it. From the cart it returns RESULT_OK with
 * the long extra "prescriptionId" of the upload.
 */
public class UploadPrescriptionActivity extends BaseActivity {

    /**
     * isFromCart marks the upload as part of a cart order; returnResult hands its id back to the
     * caller.
     */
    public static Intent createIntent(Context context, boolean isFromCart, boolean returnResult) {
        // The extras are read back in onCreate, where a missing extra is treated as false.
        Intent intent = new Intent(context, UploadPrescriptionActivity.class);
        intent.putExtra("isFromCart", isFromCart);
        intent.putExtra("returnResult", returnResult);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment that was already added, so a
        // new one is added only on the first creation; otherwise two copies would be stacked.
        if (savedInstanceState == null) {
            replaceFragment(getFragmentContainerId(), PrescriptionUploadFragment.newInstance(getIntent().getBooleanExtra("isFromCart", false),
                    getIntent().getBooleanExtra("returnResult", false)), null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD);
        }
    }
}
