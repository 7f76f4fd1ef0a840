/*
 * Opens the sign-in flow. newIntent packs the screen number and the came-from-cart flag into the
 * intent extras, and onCreate reads them back to place the matching fragment in the container that
 * BaseActivity provides.
 */
package com.obnono.frankross.ui.account.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;

/**
 * Hosts the sign-in screens. The fragments end it with RESULT_OK once the user is logged in, so
 * callers start it for a result.
 */
public class LogInActivity extends BaseActivity {

    /**
     * @param isAlreadyPlacedOrder true when the user comes from the cart, for the texts of the
     *                             mobile number and password screens
     * @param screen               1 opens the sign-in screen
     */
    public static Intent newIntent(Context context, boolean isAlreadyPlacedOrder, int screen) {
        // These extra keys must match the ones that onCreate and showFragment read back.
        Intent intent = new Intent(context, LogInActivity.class);
        intent.putExtra("isAlreadyPlacedOrder", isAlreadyPlacedOrder);
        intent.putExtra("fragment_id", screen);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no screen extra, 1 is the default, so the sign-in screen is shown.
        showFragment(getIntent().getIntExtra("fragment_id", 1));
    }

    private void showFragment(int screen) {
        switch (screen) {
            case 1:
                replaceFragment(getFragmentContainerId(), LogInFragment.newInstance(getIntent().getBooleanExtra("isAlreadyPlacedOrder", false)),
                        null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.REPLACE);
                break;
            // Any other number places no fragment, which leaves the container empty.
            default:
                break;
        }
    }
}
