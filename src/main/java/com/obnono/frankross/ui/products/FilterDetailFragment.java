/*
 * Shows one filter group's items as a list and reports back when the user taps Done. newInstance
 * stores the header text and the item list before the fragment is created. onCreate wraps that
 * list in a SortAdapter, and onViewCreated binds the adapter to the RecyclerView and registers
 * this fragment as the toolbar config. Done calls the host activity's FilterDetailListener with
 * whether the header equals the brand header string, then goes back. The toolbar back arrow goes
 * back without that call.
 */
package com.obnono.frankross.ui.products;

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

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.BaseListAdapter.OnItemClickListener;
import com.obnono.frankross.ui.adapters.SortAdapter;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;

import java.util.ArrayList;
import java.util.List;

public class FilterDetailFragment extends ErrorHandlingFragment implements View.OnClickListener,
		OnItemClickListener, ToolbarConfig {

	/**
	 * Implemented by the host activity. The flag is true when the confirmed group is the brand
	 * group; ProductFilterFragment.onFilterSelectionChanged takes the same flag.
	 */
	public interface FilterDetailListener {
		void onFilterApplied(boolean isBrandSelected);
	}

	private FilterDetailListener listener;

	private SortAdapter filterAdapter;
	/**
	 * setFilterData stores the caller's list object itself, not a copy of the list. The items
	 * shown here are therefore the same objects the calling screen keeps and later reads.
	 */
	private List<ListItem> filterItems = new ArrayList<>();
	/**
	 * Stays empty until setFilterData runs. It is both the toolbar title and the value
	 * applySelection compares with the brand header string.
	 */
	private String filterHeader = "";

	public static FilterDetailFragment newInstance(String filterDetailHeader, List<ListItem> filterItems) {
		FilterDetailFragment frag = new FilterDetailFragment();
		frag.setFilterData(filterDetailHeader, filterItems);
		return frag;
	}

	/**
	 * Sets filter data
	 *
	 * @param filterList           list of filter items
	 */
	public void setFilterData(String filterDetailHeader, List<ListItem> filterList) {
		// Must run before onCreate, because onCreate builds the adapter from filterItems.
		filterHeader = filterDetailHeader;
		filterItems = filterList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filterAdapter = new SortAdapter(filterItems);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement FilterDetailListener, or attaching fails with the
			// rethrown ClassCastException.
			listener = (FilterDetailListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IFilterDetailFragmentActionListener");
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		toolbarListener.setToolbarConfig(this);
	}


	private void initViews(View view) {

		Button doneBtn = (Button) view.findViewById(R.id.filter_details_done_btn);
		doneBtn.setOnClickListener(this);

		RecyclerView productFilterRecyclerView = (RecyclerView) view.findViewById(R.id.filter_details_container);
		productFilterRecyclerView.setHasFixedSize(false);
		productFilterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The adapter already exists here, because onCreate runs before onViewCreated.
		filterAdapter.setItemClickListener(this);
		productFilterRecyclerView.setAdapter(filterAdapter);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_filter_details, container, false);
	}

	@Override
	public void onItemClick(int position, View view, Object object) {
		if (object == null) {
			return;
		}

		switch (((ListItem) object).getViewType()) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.filter_details_done_btn:
				applySelection();
				break;
		}
	}

	private void applySelection() {

		// Exact equality decides the group. A header equal to the brand string sends true; any
		// other header, such as the category one, sends false.
		boolean isBrandSelected = filterHeader.equals(getString(R.string.filter_header_brand));
		// Only Done reports a selection, and it does so before leaving the screen.
		listener.onFilterApplied(isBrandSelected);
		navigateBack();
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
				// Leaves without calling the listener, so nothing picked on this visit is
				// confirmed.
				navigateBack();
			}
		};
	}

	@Override
	public String getTitle() {
		return filterHeader;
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
