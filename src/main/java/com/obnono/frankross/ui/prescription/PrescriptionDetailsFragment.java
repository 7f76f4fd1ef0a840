/*
 * Shows the items of one prescription, fetched by an id passed in the arguments bundle, and lets
 * the user open an item's product info or order the whole prescription. onCreate builds the
 * adapter over the shared prescriptionDetails list and starts the fetch. The fetch callback
 * refills that list in place, shows the order button and keeps the doctor and patient names.
 * Ordering shows progress and runs PlaceOrderTask. addToCart sends cart items, and on success
 * opens the cart screen with the stored names.
 */
package com.obnono.frankross.ui.prescription;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.CartItemRequest;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.PrescriptionDetailsAdapter;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.products.pharmaproductdetail.PharmaProductInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionDetailsFragment extends ErrorHandlingFragment implements View.OnClickListener, BaseListAdapter.OnItemClickListener, ToolbarConfig {

	private PrescriptionDetailsAdapter adapter;

	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place and never
	 * reassigned; a new list would leave the adapter showing stale items.
	 */
	List<BaseListAdapter.ListItem> prescriptionDetails = new ArrayList<>();
	private Button orderButton;
	/**
	 * Stay null until a fetch returns at least one item; they are forwarded to the cart screen
	 * after a successful add-to-cart.
	 */
	private String doctorName;
	private String patientName;

	public PrescriptionDetailsFragment() {
	}

	/**
	 * The id goes into the arguments bundle under "prescriptionId", which onCreate reads back; the
	 * framework keeps arguments when it recreates the fragment.
	 */
	public static PrescriptionDetailsFragment newInstance(long prescriptionId) {
		PrescriptionDetailsFragment fragment = new PrescriptionDetailsFragment();
		Bundle args = new Bundle();
		args.putLong("prescriptionId", prescriptionId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built before any view exists so the fetch callback can notify it whenever
		// the result arrives.
		adapter = new PrescriptionDetailsAdapter(prescriptionDetails);
		// Without arguments, nothing is fetched and no progress indicator is shown.
		if (getArguments() != null) {
			long prescriptionId = getArguments().getLong("prescriptionId");
			// This progress indicator is hidden at the start of the fetch callback, whatever the
			// result.
			fragmentListener.showProgress();
			loadPrescription(prescriptionId);
		}
	}

	private void loadPrescription(long prescriptionId) {
		eventManager.fetchPrescriptionDescription(prescriptionId, (prescriptionDetails,doctorName,patName) -> {
			fragmentListener.hideProgress();
			// A null or empty result, or a fragment no longer attached, leaves the list and names
			// unchanged and the order button as it was.
			if (getActivity() != null && prescriptionDetails != null && prescriptionDetails.size() > 0) {
				orderButton.setVisibility(View.VISIBLE);
				this.prescriptionDetails.clear();
				this.prescriptionDetails.addAll(prescriptionDetails);
				adapter.notifyDataSetChanged();
				this.doctorName = doctorName;
				this.patientName = patName;
			}
		}, this,this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_prescription_details, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupRecyclerView(view);

		// Hand the toolbar config to the host
		toolbarListener.setToolbarConfig(this);
	}

	private void setupRecyclerView(View view) {
		RecyclerView prescriptionDetailRecyclerView = (RecyclerView) view.findViewById(R.id.prescription_recycler_view);
		prescriptionDetailRecyclerView.setHasFixedSize(false);
		prescriptionDetailRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter.setItemClickListener(this);
		prescriptionDetailRecyclerView.setAdapter(adapter);

		orderButton = (Button) view.findViewById(R.id.prescription_order_btn);
		orderButton.setOnClickListener(this);

		// When the view is rebuilt, for example on returning from product info via the back stack,
		// the button's visibility is restored from the list this fragment instance still holds.
		if (prescriptionDetails != null && prescriptionDetails.size() > 0) {
			orderButton.setVisibility(View.VISIBLE);
		} else {
			orderButton.setVisibility(View.GONE);
		}

		AnalyticsManager.getInstance().logEvent("Prescription_Details_Screen_Visited");
	}

	@Override
	public void onItemClick(int position, View view, Object object) {
		if (object == null) return;
		// Only view type 21 reacts, and items of that type are cast to
		// PrescriptionDetailsAdapter.SortItem; every other type is ignored.
		switch (((BaseListAdapter.ListItem) object).getViewType()) {
			case 21:
				PrescriptionDetailsAdapter.SortItem sortItem = (PrescriptionDetailsAdapter.SortItem) object;
				// Swaps this fragment's container for the product info screen, built from the
				// item's label and description, and adds it to the back stack.
				fragmentListener.replaceFragment(getId(), PharmaProductInfoFragment.newInstance(sortItem.label,sortItem.description), null, R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.prescription_order_btn:
				onOrderClicked();
				break;
			default:
				break;
		}
	}

	private void onOrderClicked() {
		// The progress shown here is hidden by either callback in addToCart.
		fragmentListener.showProgress();
		placeOrder();
	}

	private void placeOrder() {
		new PlaceOrderTask(this).execute();
	}

	/**
	 * Package-visible. Success hides progress and starts CartActivity with the stored doctor and
	 * patient names; failure hides progress and shows a short toast.
	 */
	void addToCart(List<CartItemRequest> requestCartItems) {
		eventManager.addItemsToCart(requestCartItems,new ApiRequestManager.ActionResultNotifier() {
			@Override
			public void onSuccess() {
				fragmentListener.hideProgress();
				startActivity(CartActivity.createIntent(doctorName,patientName,getActivity()));
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
			}

			@Override
			public void onFailure() {
				fragmentListener.hideProgress();
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.add_to_cart_failure_msg), Toast.LENGTH_SHORT).show();
			}
		}, this,this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are tied to this fragment's onStart and onStop.
		AnalyticsManager.getInstance().onStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsManager.getInstance().onStop(getActivity());
	}

	@Override
	public int getNavigationIcon() {
		return R.mipmap.back;
	}

	@Override
	public View.OnClickListener getNavigationClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateBack();
			}
		};
	}

	@Override
	public String getTitle() {
		return getString(R.string.drawer_menu_prescription);
	}

	@Override
	public int getMenuResource() {
		return 0;
	}

	@Override
	public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
		return null;
	}
}
