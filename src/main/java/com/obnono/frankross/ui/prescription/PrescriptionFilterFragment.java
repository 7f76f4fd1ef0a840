/*
 * Lets the user choose doctor and patient names for filtering the prescription list, with Apply
 * and Reset buttons that run ApplyFiltersTask and ResetFiltersTask. The candidate name lists are
 * handed over by newInstance as plain field references, not through the arguments bundle. The host
 * activity must implement PrescriptionFilterSelectNotifier, and onAttach enforces this. onCreate
 * starts LoadFiltersTask, and setupViews wires the list and buttons.
 */
package com.obnono.frankross.ui.prescription;

import android.app.Activity;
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
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.PrescriptionSortAdapter;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionFilterFragment extends BaseFragment implements View.OnClickListener, BaseListAdapter.OnItemClickListener, ToolbarConfig {

	/**
	 * The fully qualified class name.
	 */
	public static final String TAG = PrescriptionFilterFragment.class.getName();
	PrescriptionSortAdapter filterAdapter;
	/**
	 * The host activity, cast in onAttach, which receives changed or cleared selections.
	 */
	PrescriptionFilterSelectNotifier listener;
	LinearLayout bottomBar;
	List<BaseListAdapter.ListItem> filterItems = new ArrayList<>();
	/**
	 * newInstance replaces these empty defaults with the caller's own list objects, so both sides
	 * share them.
	 */
	List<PrescriptionSortAdapter.SortItem> doctorNames = new ArrayList<>();
	List<PrescriptionSortAdapter.SortItem> patientNames = new ArrayList<>();
	/**
	 * Start empty on every new instance.
	 */
	List<PrescriptionSortAdapter.SortItem> selectedDoctorNames = new ArrayList<>();
	List<PrescriptionSortAdapter.SortItem> selectedPatientNames = new ArrayList<>();

	/**
	 * Because the names live only in fields, a fragment the framework recreates through the
	 * implicit no-argument constructor starts with empty lists.
	 */
	public static PrescriptionFilterFragment newInstance(List<PrescriptionSortAdapter.SortItem> doctorNames, List<PrescriptionSortAdapter.SortItem> patientNames) {
		PrescriptionFilterFragment filterFragment = new PrescriptionFilterFragment();
		filterFragment.setNames(doctorNames,patientNames);
		return filterFragment;
	}

	private void setNames(List<PrescriptionSortAdapter.SortItem> doctorNames, List<PrescriptionSortAdapter.SortItem> patientNames) {
		this.doctorNames = doctorNames;
		this.patientNames = patientNames;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here at attach time, with a
			// message naming the activity.
			listener =  (PrescriptionFilterSelectNotifier) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IPrescriptionFilterSelectNotifier");
		}
	}

	/**
	 * The host is told either the chosen doctor and patient names or that the selection was
	 * cleared.
	 */
	public interface PrescriptionFilterSelectNotifier {
		void onFilterSelectionChanged(List<PrescriptionSortAdapter.SortItem> selectedDoctorNames,List<PrescriptionSortAdapter.SortItem> selectedPatientNames);
		void onFilterSelectionCleared();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filterAdapter = new PrescriptionSortAdapter(filterItems);
		// LoadFiltersTask starts before any view exists, working with filterItems.
		loadFilters();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_prescriptions_filter, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupViews(view);

		// Hand the toolbar config to the host
		toolbarListener.setToolbarConfig(this);
	}

	private void loadFilters() {
		new LoadFiltersTask(this).execute();
	}

	private void setupViews(View view) {
		RecyclerView prescriptionFilterRecyclerView = (RecyclerView) view.findViewById(R.id.prescriptions_recycler_view);
		prescriptionFilterRecyclerView.setHasFixedSize(false);
		prescriptionFilterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// A new adapter over the same filterItems list replaces the one from onCreate. This one
		// gets the click listener and is attached to the RecyclerView.
		filterAdapter = new PrescriptionSortAdapter(filterItems);
		filterAdapter.setItemClickListener(this);
		prescriptionFilterRecyclerView.setAdapter(filterAdapter);

		Button applyBtn = (Button) view.findViewById(R.id.prescriptions_apply_btn);
		Button clearBtn = (Button) view.findViewById(R.id.prescriptions_reset_btn);
		bottomBar = (LinearLayout) view.findViewById(R.id.prescriptions_bottom_bar_linLyt);

		applyBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
	}

	@Override
	public void onItemClick(int position, View view, Object object) {
		if (object == null) return;
		((BaseListAdapter.ListItem) object).getViewType();
	}

	private void resetFilters() {
		new ResetFiltersTask(this).execute();
	}

	private void applyFilters() {
		new ApplyFiltersTask(this).execute();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id are ignored.
		switch (v.getId()) {
			case R.id.prescriptions_apply_btn:
				applyFilters();
				break;
			case R.id.prescriptions_reset_btn:
				resetFilters();
				break;
		}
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
		return getString(R.string.drawer_menu_prescription_filters);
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
