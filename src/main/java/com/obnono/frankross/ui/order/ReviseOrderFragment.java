/*
 * Reuses the cart screen to edit an existing order. Instead of loading the cart, refreshCart reads
 * the order id and names from the fragment arguments and fetches that order's details, keeping its
 * delivery slot, shipping address id and editable flag for later. placeOrder then sends the order,
 * in the revised-order flow, to a confirmation dialog, to prescription upload or to checkout,
 * depending on those values and on whether the cart has available items.
 */
package com.obnono.frankross.ui.order;

import android.os.Bundle;
import android.view.View;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.OrderModels;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.cart.CartFragment;
import com.obnono.frankross.ui.cart.PlaceOrderDialog;
import com.obnono.frankross.ui.cart.UploadPrescriptionFragment;
import com.obnono.frankross.ui.checkout.CheckoutFragment;
import com.obnono.frankross.ui.common.BaseFragment;

public class ReviseOrderFragment extends CartFragment {

    /**
     * Used as the tag of the confirmation dialog.
     */
    private static final String TAG = ReviseOrderFragment.class.getName();
    /**
     * These ids stay -1 until the order details arrive. slotId and shippingId stay -1 if they
     * never arrive.
     */
    private long slotId = -1;
    private long orderId = -1;
    private long shippingId = -1;
    private String doctorName = "";
    private String patientName = "";
    /**
     * Set from the loaded order; it stays false until details arrive, which sends placeOrder down
     * the prescription-upload path.
     */
    private boolean canEdit =false;

    public static ReviseOrderFragment newInstance(String doctorName, String patientName, long orderId) {

        ReviseOrderFragment fragment = new ReviseOrderFragment();

        // Stores the values that refreshCart reads back, and fragment arguments survive recreation
        // by the framework.
        Bundle bundle = new Bundle();
        bundle.putLong("orderId", orderId);
        bundle.putString("doctorName", doctorName);
        bundle.putString("patientName", patientName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void refreshCart() {
        // Without arguments the fields keep their defaults, so details are requested for order id
        // -1.
        if (getArguments() != null) {
            orderId = getArguments().getLong("orderId");
            doctorName = getArguments().getString("doctorName");
            patientName = getArguments().getString("patientName");
        }
        loadOrderDetails();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        placeOrderButton.setText(R.string.update_order);
    }

    @Override
    public void placeOrder() {
        if (hasAvailableItems) {
            // Editable orders go to the confirmation dialog with the loaded shipping and slot ids.
            // Other orders must pass through prescription upload, which gets -1 for both.
            if(canEdit){
                PlaceOrderDialog placeOrderDialogFragment = PlaceOrderDialog.newInstance(doctorName, patientName, orderId, shippingId, slotId, CheckoutFragment.CheckoutFlow.REVISED_ORDER);
                placeOrderDialogFragment.show(getChildFragmentManager(), TAG);
            }else {
                fragmentListener.replaceFragment(getId(), UploadPrescriptionFragment.newInstance(doctorName, patientName, orderId, -1, -1, CheckoutFragment.CheckoutFlow.REVISED_ORDER), null,
                        R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
            }
        } else {
            // With no available items the checkout screen is opened directly, passing the loaded
            // shipping and slot ids and -1 as the extra argument.
            fragmentListener.replaceFragment(getId(), CheckoutFragment.newInstance(doctorName, patientName, orderId, shippingId, slotId, -1, CheckoutFragment.CheckoutFlow.REVISED_ORDER),
                    CheckoutFragment.CheckoutFragmentTag, R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
        }
    }

    private void loadOrderDetails() {
        fragmentListener.showProgress();
        eventManager.fetchOrderDetailsSingle(orderId, new ApiRequestManager.OrderDetailsNotifier() {
            @Override
            public void onOrderDetails(OrderModels.OrderDetails response) {
                fragmentListener.hideProgress();
                // Only a response with an order and at least one item updates the ids and shows
                // items; otherwise progress is hidden and the cart is left as it was.
                if (response != null && response.getOrder() != null && response.getUiItems().size() > 0) {
                    // A missing slot resets slotId to -1, while a missing address leaves
                    // shippingId at its previous value.
                    slotId = response.getOrder().getDeliverySlot() != null ? response.getOrder().getDeliverySlot().getId() : -1;
                    if (response.getOrder().getShippingAddress() != null)
                        shippingId = response.getOrder().getShippingAddress().getAddressId();
                    canEdit = response.getOrder().isEditable();
                    displayCartItems(response.getUiItems());
                }
            }
        }, this, this);
    }

    @Override
    public String getTitle() {
        return getString(R.string.revised_order);
    }
}
