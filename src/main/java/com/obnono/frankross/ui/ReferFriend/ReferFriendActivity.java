/*
 * Hosts the refer-a-friend screens. It chooses the first fragment from a "fragment_id" extra and
 * keeps that id as the current screen, so a back press on "002" returns to the "001" referral
 * screen instead of closing the activity.
 */
package com.obnono.frankross.ui.ReferFriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;

public class ReferFriendActivity extends BaseActivity {

    /**
     * Read by onBackPressed to decide between stepping back to "001" and finishing.
     */
    private String fragmentId = "001"; // 001 - default fragmentId

    public static Intent newIntent(Context context, String fragmentId) {
        Intent intent = new Intent(context, ReferFriendActivity.class);
        intent.putExtra("fragment_id", fragmentId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra replaces the "001" default when it is present.
        fragmentId = getIntent().getStringExtra("fragment_id") != null ? getIntent().getStringExtra("fragment_id") : fragmentId;

        showFragment(fragmentId);
    }

    @Override
    public void onBackPressed() {
        if (fragmentId.equals("002")) {
            // Reset first, so the next back press falls through to super and leaves.
            fragmentId = "001";
            replaceFragment(getFragmentContainerId(), ReferFriendFragment.newInstance(), null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.REPLACE);
        } else {
            super.onBackPressed();
        }
    }

    private void showFragment(String fragmentId) {
        // A null or empty id, or any id other than "001", adds no fragment here.
        if (!TextUtils.isEmpty(fragmentId)) {
            switch (fragmentId) {
                case "001":
                    replaceFragment(getFragmentContainerId(), ReferFriendFragment.newInstance(), null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.REPLACE);
                    break;
                default:
                    break;
            }
        }
    }
}
