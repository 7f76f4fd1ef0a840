/*
 * Shows the order-confirmation screen for a placed or updated order. newIntent packs the order id,
 * update flag and payment method as extras, and onCreate reads them back and adds a
 * CheckoutSuccessFragment to the container with a push-left animation. Pressing back while that
 * fragment is on top opens HomeActivity instead of popping the stack.
 */
package com.obnono.frankross.ui.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.home.HomeActivity;

public class CheckOutSuccessActivity extends BaseActivity {

    /**
     * The extra keys here must match the keys read in onCreate, or the fragment gets the defaults
     * instead.
     */
    public static Intent newIntent(Context context, long orderId , boolean isOrderUpdate, String paymentMethod) {
        Intent intent = new Intent(context, CheckOutSuccessActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("isOrderUpdate",isOrderUpdate);
        intent.putExtra("payment_method",paymentMethod);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If there is no intent, no fragment is added and the container stays empty.
        if(getIntent() != null){
            // A missing extra gives -1 for the order id and false for the update flag.
            long orderId = getIntent().getLongExtra("orderId", -1);
            boolean isOrderUpdate = getIntent().getBooleanExtra("isOrderUpdate", false);
            String paymentMethod = getIntent().getStringExtra("payment_method");

            replaceFragment(getFragmentContainerId(), CheckoutSuccessFragment.newInstance(orderId,isOrderUpdate, paymentMethod), null,
                    R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD);
        }

    }



    @Override
    public void onBackPressed() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        // Only checks the fragment currently in the container; no finish() is called here, so this
        // activity stays in the back stack under the new HomeActivity.
        if(fragment instanceof  CheckoutSuccessFragment){
            startActivity(HomeActivity.newIntent(this, "002"));
            overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
        }else{
            // For any other fragment, normal back handling applies.
            super.onBackPressed();
        }
    }
}
