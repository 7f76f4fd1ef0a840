/*
 * Dialog asking how a prescription will be supplied, offering to upload it now or hand it over at
 * delivery. newInstance stores the order, address, delivery slot and names in the arguments and
 * sets the checkout flow directly on the instance. onCreate copies the arguments into fields.
 * Either choice dismisses the dialog, logs an analytics event and replaces the parent fragment's
 * container with the next screen, passing the same values and flow along. Upload goes to
 * UploadPrescriptionFragment; delivery goes straight to checkout with no prescription id.
 */
package com.obnono.frankross.ui.cart;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.ui.checkout.CheckoutFragment;
import com.obnono.frankross.ui.common.BaseDialogFragment;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.customviews.RobotoTextView;

public class PlaceOrderDialog extends BaseDialogFragment implements View.OnClickListener {
    public final static String TAG = PlaceOrderDialog.class.getSimpleName();

    private long orderId = -1;
    private long addressId = -1;
    private long deliveryId = -1;
    private String doctorName;
    private String patientName;
    /**
     * Defaults to CART unless setFlow is called; the flow is kept only in this field, not in the
     * arguments bundle.
     */
    private CheckoutFragment.CheckoutFlow flow = CheckoutFragment.CheckoutFlow.CART;

    public static PlaceOrderDialog newInstance(String doctorName, String patientName, long orderId, long addressId, long deliverySlotId, CheckoutFragment.CheckoutFlow flow) {
        PlaceOrderDialog f = new PlaceOrderDialog();
        Bundle args = new Bundle();
        args.putLong("orderId", orderId);
        args.putLong("addressId", addressId);
        args.putLong("deliveryId", deliverySlotId);
        args.putString("doctorName", doctorName);
        args.putString("patientName", patientName);
        f.setFlow(flow);
        f.setArguments(args);
        return f;
    }

    /**
     * Sets which checkout flow this dialog is a part of.
     */
    public void setFlow(CheckoutFragment.CheckoutFlow cartFlow) {
        flow = cartFlow;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_place_order_dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the ids stay at -1 and both names stay null.
        if (args != null) {
            orderId = args.getLong("orderId");
            addressId = args.getLong("addressId");
            deliveryId = args.getLong("deliveryId");
            doctorName = args.getString("doctorName");
            patientName = args.getString("patientName");
        }
    }

    @Override
    public void bindDialog(Dialog dialog) {
        RobotoTextView uploadNow = (RobotoTextView) dialog.findViewById(R.id.cart_upload_prescription_now_tv);
        RobotoTextView atDelivery = (RobotoTextView) dialog.findViewById(R.id.cart_prescription_at_delivery_tv);

        uploadNow.setOnClickListener(this);
        atDelivery.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cart_upload_prescription_now_tv:
                // Both choices dismiss first and then navigate.
                getDialog().dismiss();
                openUploadPrescriptionFlow();
                break;
            case R.id.cart_prescription_at_delivery_tv:
                getDialog().dismiss();
                openDeliveryTimeFlow();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
    }

    private void openDeliveryTimeFlow() {
        AnalyticsManager.getInstance().logEvent("Prescription_Time_Of_Delivery");
        // Uses the parent fragment's container id, so the screen hosting this dialog is replaced.
        // -1 goes in as the prescription id because none has been uploaded on this path.
        fragmentListener.replaceFragment(getParentFragment().getId(), CheckoutFragment.newInstance(doctorName, patientName, orderId, addressId, deliveryId, -1, flow), CheckoutFragment.CheckoutFragmentTag,
                R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    private void openUploadPrescriptionFlow() {
        AnalyticsManager.getInstance().logEvent("Prescription_Upload_Now");
        // Passes a null tag, unlike the checkout transaction; the prescription id is obtained
        // later from the upload activity's result.
        fragmentListener.replaceFragment(getParentFragment().getId(), UploadPrescriptionFragment.newInstance(doctorName, patientName, orderId, addressId, deliveryId, flow), null,
                R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
    }
}
