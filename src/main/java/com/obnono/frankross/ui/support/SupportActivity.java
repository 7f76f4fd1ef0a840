/*
 * Opens the support screen. newIntent gives an explicit intent for this activity, and onCreate,
 * after the base activity's own setup, places a new SupportFragment into the base activity's
 * fragment container with push-left enter and exit animations and the REPLACE transition.
 */
package com.obnono.frankross.ui.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;

/**
 * Hosts the support screen, opened from a product detail's Support button.
 */
public class SupportActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, SupportActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragment(getFragmentContainerId(), SupportFragment.newInstance(), null,
                R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.REPLACE);
    }
}
