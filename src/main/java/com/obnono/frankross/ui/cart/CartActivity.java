/*
 * Starts the cart or revised-order screen from intent extras and passes address and delivery-slot
 * picks on to the checkout screen. The static factories put the screen id, the names and the order
 * id into the intent. onCreate reads them only the first time the activity is created. Each picker
 * callback looks the checkout fragment up by tag rather than keeping a reference, and drops the
 * pick when no attached checkout is found.
 */
package com.obnono.frankross.ui.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.Address;
import com.obnono.frankross.ui.adapters.AccountAdapter;
import com.obnono.frankross.ui.adapters.SortProductsAdapter;
import com.obnono.frankross.ui.checkout.AddressSelectionListener;
import com.obnono.frankross.ui.checkout.CheckoutFragment;
import com.obnono.frankross.ui.checkout.DeliverySlotFragment;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.order.ReviseOrderFragment;

import java.util.List;

/**
 * Hosts the cart ("001") or the revised order ("002") and the checkout screens that follow. The
 * address and slot pickers report to this activity, which hands the choice to the checkout screen
 * found by its tag.
 */
public class CartActivity extends BaseActivity implements AddressSelectionListener, DeliverySlotFragment.DeliverySlotListener {

    /**
     * Any fragment_id other than "002", including null, makes onCreate show the cart.
     */
    public static Intent createIntent(Context context, String fragmentId) {
        Intent intent = new Intent(context, CartActivity.class);
        intent.putExtra("fragment_id", fragmentId);
        return intent;
    }

    /**
     * The cart, with the doctor and patient names carried on to checkout.
     */
    public static Intent createIntent(String doctorName, String patientName, Context context) {
        Intent intent = createIntent(context, "001");
        intent.putExtra("doctorName", doctorName);
        intent.putExtra("patientName", patientName);
        return intent;
    }

    public static Intent createReviseOrderIntent(String doctorName, String patientName, Context context, long orderId) {
        Intent intent = createIntent(doctorName, patientName, context);
        // Overwrites the "001" that the chained createIntent put, while keeping the name extras.
        intent.putExtra("fragment_id", "002");
        intent.putExtra("orderId", orderId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }
        String doctorName = getIntent().getStringExtra("doctorName");
        String patientName = getIntent().getStringExtra("patientName");
        BaseFragment fragment;
        if ("002".equals(getIntent().getStringExtra("fragment_id"))) {
            // Without an orderId extra, the revise screen gets -1.
            fragment = ReviseOrderFragment.newInstance(doctorName, patientName, getIntent().getLongExtra("orderId", -1));
        } else {
            fragment = CartFragment.newInstance(doctorName, patientName);
        }
        // The first screen is added with a null tag.
        replaceFragment(getFragmentContainerId(), fragment, null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD);
    }

    private CheckoutFragment getCheckoutFragment() {
        // Looked up on every call, so a fragment instance recreated by the fragment manager is
        // still found.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CheckoutFragment.CheckoutFragmentTag);
        // A checkout restored under a recreated address or slot list is made only when the user
        // goes back to it, and then loads its own choices.
        return fragment instanceof CheckoutFragment && fragment.getActivity() != null ? (CheckoutFragment) fragment : null;
    }

    @Override
    public void onAddressesLoaded(List<AccountAdapter.AddressItem> addressItemList, List<Address> addressList) {
        CheckoutFragment checkoutFragment = getCheckoutFragment();
        if (checkoutFragment != null) {
            checkoutFragment.onAddressesLoaded(addressItemList, addressList);
        }
    }

    @Override
    public void onAddressSelected(AccountAdapter.AddressItem addressItem) {
        CheckoutFragment checkoutFragment = getCheckoutFragment();
        if (checkoutFragment != null) {
            checkoutFragment.onAddressSelected(addressItem);
        }
    }

    @Override
    public void onDeliverySlotSelected(SortProductsAdapter.SortProductItem selectedSlot) {
        CheckoutFragment checkoutFragment = getCheckoutFragment();
        if (checkoutFragment != null) {
            checkoutFragment.onDeliverySlotSelected(selectedSlot);
        }
    }
}
