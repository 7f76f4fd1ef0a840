/*
 * Opens a screen chosen by the fragment_id extra; only "001" adds a PrescriptionMedicineFragment,
 * and any other value leaves the container empty.
 */
package com.obnono.frankross.ui.prescription.prescriptionmedicines;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;

/**
 * "001" shows the medicines the user ordered before (PrescriptionMedicineFragment).
 */
public class PrescriptionMedicineActivity extends BaseActivity {

    public static Intent newIntent(Context context, String fragmentId) {
        Intent intent = new Intent(context, PrescriptionMedicineActivity.class);
        intent.putExtra("fragment_id", fragmentId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constant is the receiver of equals, so a missing extra is simply no match.
        if ("001".equals(getIntent().getStringExtra("fragment_id"))) {
            replaceFragment(getFragmentContainerId(), PrescriptionMedicineFragment.newInstance(), null,
                    R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD);
        }
    }
}
