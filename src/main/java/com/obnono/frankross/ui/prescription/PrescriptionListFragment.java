/*
 * Lists the user's prescriptions and collects the doctor and patient names offered on the filter
 * screen. onCreate shows progress, builds the adapter over the displayed prescriptions list and
 * fetches. The fetch callback copies the results into allPrescriptions and then into the displayed
 * list, and appends the names. Item clicks start an upload, open a prescription's details by id,
 * or open the filter screen with the collected names. applyFilters runs FilterPrescriptionsTask,
 * and refreshList puts the full list back on screen without fetching again.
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
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsHelper;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.PrescriptionAdapter;
import com.obnono.frankross.ui.adapters.PrescriptionSortAdapter;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.prescription.uploadprescription.UploadPrescriptionActivity;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionListFragment extends ErrorHandlingFragment implements View.OnClickListener, BaseListAdapter.OnItemClickListener, ToolbarConfig {

	public static final String TAG = PrescriptionListFragment.class.getName();

	PrescriptionAdapter adapter;
	private LinearLayout emptyState;
	/**
	 * prescriptions is the list the adapter shows and may hold a filtered subset. allPrescriptions
	 * keeps the full fetch result so refreshList can restore it.
	 */
	List<BaseListAdapter.ListItem> prescriptions = new ArrayList<>();
	List<BaseListAdapter.ListItem> allPrescriptions = new ArrayList<>();
	/**
	 * Passed by reference to PrescriptionFilterFragment, so the filter screen sees exactly these
	 * list objects.
	 */
	private List<PrescriptionSortAdapter.SortItem> doctorNames = new ArrayList<>();
	private List<PrescriptionSortAdapter.SortItem> patientNames = new ArrayList<>();

	public static PrescriptionListFragment newInstance() {
		return  new PrescriptionListFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hidden again at the end of the fetch callback on both branches.
		fragmentListener.showProgress();
		adapter = new PrescriptionAdapter(prescriptions);
		loadPrescriptions();
		AnalyticsHelper.logScreenView(getActivity());
	}

	private void loadPrescriptions() {
		eventManager.fetchPrescriptionList((prescriptions,doctorNames,patientNames) -> {
            // When the result is null or empty, the lists stay unchanged and the empty-state
            // layout is shown instead.
            if (prescriptions != null && prescriptions.size() > 0) {
                allPrescriptions.clear();
                allPrescriptions.addAll(prescriptions);
                this.prescriptions.clear();
                // The displayed list is filled from allPrescriptions, not from the callback's own
                // list, so both start with the same items.
                this.prescriptions.addAll(allPrescriptions);
                adapter.notifyDataSetChanged();
                // Names are appended rather than replaced; this callback is the only place that
                // fills them.
                this.patientNames.addAll(patientNames);
                this.doctorNames.addAll(doctorNames);
            } else {
                emptyState.setVisibility(View.VISIBLE);
            }
            fragmentListener.hideProgress();
        }, this,this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Uses the fragment_home layout, whose home_container RecyclerView holds the
		// prescriptions.
		return inflater.inflate(R.layout.fragment_home,container,false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupViews(view);

		// Hand the toolbar config to the host
		toolbarListener.setToolbarConfig(this);
	}

	private void setupViews(View view) {
		RecyclerView prescriptionRecyclerView = (RecyclerView) view.findViewById(R.id.home_container);
		// emptyState is assigned only here, and the fetch callback shows it when there are no
		// prescriptions.
		emptyState = (LinearLayout) view.findViewById(R.id.prescription_empty_linLyt);
		prescriptionRecyclerView.setHasFixedSize(false);
		prescriptionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter.setItemClickListener(this);
		prescriptionRecyclerView.setAdapter(adapter);

		Button uploadPrescriptionBtn = (Button) view.findViewById(R.id.prescription_upload_button);
		uploadPrescriptionBtn.setOnClickListener(this);

		AnalyticsManager.getInstance().logEvent("Prescriptions_Screen_Visited");
	}

	@Override
	public void onItemClick(int position, View view, Object object) {
		if (object == null) return;
		switch (((BaseListAdapter.ListItem) object).getViewType()) {
			case PrescriptionAdapter.PrescriptionUploadItem.VIEW_TYPE:
				// onUploadClicked checks the id of the clicked view, so an upload item starts the
				// upload screen only when that view is the upload button.
				onUploadClicked(view);
				break;
			case PrescriptionAdapter.PrescriptionInfoItem.VIEW_TYPE:
				AnalyticsManager.getInstance().logEvent("Prescription_Tapped");
				PrescriptionAdapter.PrescriptionInfoItem prescriptionInfoItem = (PrescriptionAdapter.PrescriptionInfoItem) object;
				// Logs the tap, then replaces this fragment with the details screen for the tapped
				// prescription's id and adds it to the back stack.
				fragmentListener.replaceFragment(getId(), PrescriptionDetailsFragment.newInstance(prescriptionInfoItem.prescription.getId()), null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
				break;
			case PrescriptionAdapter.PrescriptionFiltersItem.VIEW_TYPE:
				openFilters();
				break;
			default:
				break;
		}
	}

	private void openFilters() {
		// Hands over the current name lists; before the fetch returns, they are still empty.
		fragmentListener.replaceFragment(getId(), PrescriptionFilterFragment.newInstance(doctorNames,patientNames), null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
	}

	/**
	 * Public so it can be called from outside this fragment. It shows progress and filters through
	 * FilterPrescriptionsTask with the chosen doctor and patient names.
	 */
	public void applyFilters(List<PrescriptionSortAdapter.SortItem> doctornames, List<PrescriptionSortAdapter.SortItem> patientnames) {
		fragmentListener.showProgress();
		new FilterPrescriptionsTask(this,doctornames,patientnames).execute();
	}

	/**
	 * Restores every fetched prescription from allPrescriptions in place, so the adapter keeps the
	 * same list object.
	 */
	public void refreshList() {
		prescriptions.clear();
		prescriptions.addAll(allPrescriptions);
		adapter.notifyDataSetChanged();
	}

	private void onUploadClicked(View view) {
		switch (view.getId()) {
			case R.id.prescription_upload_button:
				startActivity(UploadPrescriptionActivity.createIntent(getActivity(), false, false));
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.prescription_upload_button:
				startActivity(UploadPrescriptionActivity.createIntent(getActivity(), false, false));
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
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

	@Override
	public int getNavigationIcon() {
		return R.mipmap.back;
	}

	@Override
	public View.OnClickListener getNavigationClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the whole host activity rather than popping a fragment, unlike the
				// details and filter screens.
				getActivity().finish();
			}
		};
	}

	@Override
	public String getTitle() {
		return getString(R.string.drawer_menu_prescriptions);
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
