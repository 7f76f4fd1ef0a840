/*
 * Screen listing the items that need a prescription before checkout, with a button that opens the
 * prescription upload activity. onCreate reads the order, address, delivery slot and names from
 * the arguments, builds the adapter over the prescriptions list and starts loading at once. The
 * view is created later; it attaches that adapter to a RecyclerView and registers this screen as
 * the toolbar configuration. The load picks its request by checkout flow and refills the list when
 * the result arrives. When the upload activity returns a positive prescription id, this screen is
 * replaced by checkout with all collected values and the same flow.
 */
package com.obnono.frankross.ui.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obnono.frankross.R;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.UploadPrescriptionAdapter;
import com.obnono.frankross.ui.checkout.CheckoutFragment;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.prescription.uploadprescription.UploadPrescriptionActivity;

import java.util.ArrayList;
import java.util.List;

public class UploadPrescriptionFragment extends ErrorHandlingFragment implements View.OnClickListener,
        BaseListAdapter.OnItemClickListener, ToolbarConfig {

    /**
     * List handed to the adapter in onCreate; the load callback clears and refills this same list
     * rather than assigning a new one.
     */
    private List<BaseListAdapter.ListItem> prescriptions = new ArrayList<BaseListAdapter.ListItem>();
    private UploadPrescriptionAdapter adapter;
    /**
     * newInstance sets this through setFlow before onCreate runs, so loadPrescriptions sees the
     * chosen flow; otherwise it stays CART.
     */
    private CheckoutFragment.CheckoutFlow flow = CheckoutFragment.CheckoutFlow.CART;

    private long orderId = -1;
    private long addressId = -1;
    private long deliveryId = -1;
    /**
     * Stays -1 until the upload activity returns an id.
     */
    private long prescriptionId = -1;
    private String patientName = "";
    private String doctorName = "";

    public static UploadPrescriptionFragment newInstance(String doctorName, String patientName, long orderId, long addressId, long deliverySlotId, CheckoutFragment.CheckoutFlow cartFlow) {
        UploadPrescriptionFragment f = new UploadPrescriptionFragment();
        Bundle args = new Bundle();
        args.putLong("orderId", orderId);
        args.putLong("addressId", addressId);
        args.putLong("deliveryId", deliverySlotId);
        args.putString("doctorName", doctorName);
        args.putString("patientName", patientName);
        f.setFlow(cartFlow);
        f.setArguments(args);
        return f;
    }

    /**
     * Sets which checkout flow this screen is a part of.
     */
    public void setFlow(CheckoutFragment.CheckoutFlow cartFlow) {
        flow = cartFlow;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            orderId = args.getLong("orderId");
            addressId = args.getLong("addressId");
            deliveryId = args.getLong("deliveryId");
            doctorName = args.getString("doctorName");
            patientName = args.getString("patientName");
        }

        // The adapter must exist before loadPrescriptions, since the result callback notifies it.
        adapter = new UploadPrescriptionAdapter(prescriptions);
        loadPrescriptions();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart_upload_prescription, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecycler(view);
        toolbarListener.setToolbarConfig(this);
    }

    private void setupRecycler(View view) {
        RecyclerView prescriptionRecyclerView = (RecyclerView) view.findViewById(R.id.cart_upload_prescription_recycler_view);
        prescriptionRecyclerView.setHasFixedSize(false);
        prescriptionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Item clicks go to onItemClick, and the bottom button goes to onClick.
        adapter.setItemClickListener(this);
        prescriptionRecyclerView.setAdapter(adapter);
        Button uploadPrescriptionBtn = (Button) view.findViewById(R.id.cart_upload_prescription_bottom_btn);
        uploadPrescriptionBtn.setOnClickListener(this);
    }

    private void loadPrescriptions() {
        ApiRequestManager.CartUploadPrescriptionRequiredResultNotifier prescriptionRequiredResultNotifier = new ApiRequestManager.CartUploadPrescriptionRequiredResultNotifier() {
            @Override
            public void onPrescriptionRequired(List<BaseListAdapter.ListItem> uploadPrescriptionData) {
                // Clearing first means a repeated result replaces the list instead of appending to
                // it; hideProgress then ends the host's progress display.
                prescriptions.clear();
                prescriptions.addAll(uploadPrescriptionData);
                adapter.notifyDataSetChanged();
                fragmentListener.hideProgress();
            }
        };

        // REVISED_ORDER uses the revised-order request. Every other flow uses the load request. Both
        // deliver results to the same callback.
        if (flow != CheckoutFragment.CheckoutFlow.REVISED_ORDER)
            eventManager.loadUploadPrescriptionRequired(prescriptionRequiredResultNotifier);
        else
            eventManager.loadRevisedOrderPrescriptionRequired(prescriptionRequiredResultNotifier);
    }

    @Override
    public void onItemClick(int position, View v, Object data) {
        if (data != null) {
            ((BaseListAdapter.ListItem) data).getViewType();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cart_upload_prescription_bottom_btn:
                // Request code 111 must match the check in onActivityResult, or the returned
                // prescription is ignored.
                startActivityForResult(UploadPrescriptionActivity.createIntent(getActivity(), true, true), 111);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
                break;

        }
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        // The toolbar's back icon calls navigateBack.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_cart_upload_prescription);
    }

    @Override
    public int getMenuResource() {
        // Zero means no menu resource, matching the null menu listener below.
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 111 is handled; a cancellation or any other request
        // leaves the screen as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            if (data != null && data.hasExtra("prescriptionId")) {
                // A missing value reads as -1. A result of 0 or -1 fails the check below and
                // nothing happens, while 42 opens checkout with prescription 42 and the current
                // flow.
                prescriptionId = data.getLongExtra("prescriptionId", -1);
                if (prescriptionId > 0)
                    fragmentListener.replaceFragment(getId(), CheckoutFragment.newInstance(doctorName, patientName, orderId, addressId, deliveryId, prescriptionId, flow), CheckoutFragment.CheckoutFragmentTag,
                            R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
            }
        }
    }
}
