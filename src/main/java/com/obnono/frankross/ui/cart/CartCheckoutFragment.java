/*
 * Cart screen for the REVISED_CART checkout flow. It carries an order id, address, delivery slot,
 * prescription id and doctor and patient names, and on place order hands all of them to the
 * checkout screen. newInstance packs the values into the arguments bundle and onCreate reads them
 * back into fields, so they come back when the fragment is recreated. placeOrder then reads those
 * fields.
 */
package com.obnono.frankross.ui.cart;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.checkout.CheckoutFragment;
import com.obnono.frankross.ui.common.BaseFragment;

public class CartCheckoutFragment extends CartFragment {
    private static final String TAG = CartCheckoutFragment.class.getSimpleName();

    /**
     * Each id starts at -1 and is overwritten in onCreate whenever arguments exist.
     */
    private long addressId = -1;
    private long deliveryId = -1;
    private long prescriptionId = -1;
    private long orderId = -1;
    private String patientName = "";
    private String doctorName = "";

    public static CartCheckoutFragment newInstance(long orderId, String doctorName, String patientName, long addressId, long deliverySlotId, long prescriptionId) {
        CartCheckoutFragment f = new CartCheckoutFragment();
        Bundle args = new Bundle();
        args.putLong("orderId", orderId);
        args.putLong("addressId", addressId);
        args.putLong("deliveryId", deliverySlotId);
        args.putLong("prescriptionId", prescriptionId);
        args.putString("doctorName", doctorName);
        args.putString("patientName", patientName);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the fields keep their -1 and empty-string defaults.
        if (args != null) {
            addressId = args.getLong("addressId");
            deliveryId = args.getLong("deliveryId");
            prescriptionId = args.getLong("prescriptionId");
            orderId = args.getLong("orderId");
            doctorName = args.getString("doctorName");
            patientName = args.getString("patientName");
        }
    }

    /**
     * Starts the order placement process.
     */
    @Override
    public void placeOrder() {
        // hasInsufficientStock is inherited from CartFragment. When it is set, a single-button
        // alert is shown and checkout is not opened.
        if (hasInsufficientStock) {
            fragmentListener.showAlertDialog(
                    getString(R.string.cart_insufficient_inventory_title),
                    getString(R.string.cart_insufficient_inventory_msg),
                    getString(R.string.ok),
                    null, null, null, false);
        } else {
            // Replaces this fragment's container with checkout and adds the change to the back
            // stack, so back returns to this cart.
            fragmentListener.replaceFragment(getId(), CheckoutFragment.newInstance(doctorName, patientName, orderId, addressId, deliveryId, prescriptionId, CheckoutFragment.CheckoutFlow.REVISED_CART), CheckoutFragment.CheckoutFragmentTag,
                    R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
        }
    }
}
