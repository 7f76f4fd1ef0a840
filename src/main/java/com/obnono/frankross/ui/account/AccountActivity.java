/*
 * Hosts one account screen, chosen by the "fragment_id" string extra that each static factory
 * writes into its Intent. onCreate reads that id and passes it to showFragment, which builds the
 * matching fragment from the other extras and adds it to the container with a slide-in animation.
 * Callers should use the factories so the id and its extras stay consistent.
 */
package com.obnono.frankross.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.Address;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.viewmodels.UserInformation;

/**
 * Activity for showing and managing user account information
 */
public class AccountActivity extends BaseActivity {

    /**
     * Id "001" opens profile editing; the user info travels as a Parcelable extra under
     * "userInfo".
     */
    public static Intent createIntentWithUserInfo(Context appContext, UserInformation userInformation) {
        Intent accountIntent = new Intent(appContext, AccountActivity.class);
        accountIntent.putExtra("fragment_id", "001");
        accountIntent.putExtra("userInfo", userInformation);
        return accountIntent;
    }

    public static Intent createAddIntent(Context appContext) {
        Intent accountIntent = new Intent(appContext, AccountActivity.class);
        accountIntent.putExtra("fragment_id", "002");
        return accountIntent;
    }

    /**
     * Id "003" opens the address form prefilled with the given address. It is stored under
     * "Address" and read back with getSerializableExtra, so both sides must use the same key and
     * extra type.
     */
    public static Intent createEditAddressIntent(Context appContext, Address selectedAddress) {
        Intent accountIntent = new Intent(appContext, AccountActivity.class);
        accountIntent.putExtra("fragment_id", "003");
        accountIntent.putExtra("Address", selectedAddress);
        return accountIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String fragmentTag = getIntent().getStringExtra("fragment_id");
        showFragment(fragmentTag);
    }

    private void showFragment(String fragmentTag) {
        // A null or empty id, or any id other than the three codes below, adds no fragment, which
        // leaves the container empty.
        if (!TextUtils.isEmpty(fragmentTag)) {
            switch (fragmentTag) {
                case "001":
                    // Profile editing needs a non-null user info; without it, case "001" adds
                    // nothing instead of opening an empty form.
                    if (getIntent().hasExtra("userInfo") && getIntent().getParcelableExtra("userInfo") != null) {
                        UserInformation userInformation = getIntent().getParcelableExtra("userInfo");
                        replaceFragment(getFragmentContainerId(), EditProfileFragment.newInstance(userInformation), EditProfileFragment.class.getName(), R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD);
                    }
                    break;
                case "002":
                    // Add and edit share one fragment; the no-argument newInstance gives a blank
                    // form.
                    replaceFragment(getFragmentContainerId(), AddNewDeliveryAddressFragment.newInstance(), null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD);
                    break;
                case "003":
                    Address editAddress = (Address) getIntent().getSerializableExtra("Address");
                    replaceFragment(getFragmentContainerId(), AddNewDeliveryAddressFragment.newInstance(editAddress), null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD);
                    break;
            }
        }
    }
}
