/*
 * Hosts the FAQ screens and picks the first fragment from a string id passed in the launch intent.
 * createIntent stores the id under "fragment_id", and onCreate reads it back. showFragment then
 * maps "001" to FAQHomeFragment and "002" to a FaqData screen with an empty topic and id 0. The
 * back handler checks currentFragmentId so that "002" returns to the home list instead of closing
 * the activity.
 */
package com.obnono.frankross.ui.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.prescription.PrescriptionListFragment;

public class FAQActivity extends BaseActivity {

    // default is FAQ home
    private String currentFragmentId = "001";

    public static Intent createIntent(Context appContext, String fragmentId) {
        Intent intent = new Intent(appContext, FAQActivity.class);
        intent.putExtra("fragment_id", fragmentId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra keeps "001". An empty string is kept but shows nothing, since
        // showFragment skips empty ids, and unknown ids reach the no-op default.
        currentFragmentId = getIntent().getStringExtra("fragment_id") != null ? getIntent().getStringExtra("fragment_id") : currentFragmentId;

        showFragment(currentFragmentId);

    }

    @Override
    public void onBackPressed() {
        if (currentFragmentId.equals("002")) {
            currentFragmentId = "001";
            replaceFragment(getFragmentContainerId(), FAQHomeFragment.newInstance(),
                    null, R.anim.push_left_in, R.anim.push_left_out,
                    BaseFragment.FragmentTransition.REPLACE);
        } else {
            super.onBackPressed();
        }
    }


    private void showFragment(String fragmentId) {
        if (!TextUtils.isEmpty(fragmentId)) {
            switch (fragmentId) {
                case "001":
                    replaceFragment(getFragmentContainerId(), FAQHomeFragment.newInstance(),
                            null, R.anim.push_left_in, R.anim.push_left_out,
                            BaseFragment.FragmentTransition.REPLACE);
                    break;
                case "002":
                    replaceFragment(getFragmentContainerId(), FaqData.newInstance("", 0),
                            PrescriptionListFragment.TAG, R.anim.push_left_in, R.anim.push_left_out,
                            BaseFragment.FragmentTransition.REPLACE);
                    break;
                default:
                    break;
            }
        }
    }
}
