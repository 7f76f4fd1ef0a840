/*
 * Lists sort choices in a RecyclerView and reports the chosen order to the host activity.
 * newInstance stores the caller's item list, and onCreate wraps it in a SortAdapter. onViewCreated
 * binds the adapter, hides the bottom-bar Done button and registers this fragment as the toolbar
 * config. A tap on a row of view type 21 maps row 0 to LOW_TO_HIGH and row 1 to HIGH_TO_LOW and
 * unticks the other row. It then goes back and calls SortListener.onSortSelected with the tapped
 * row's text.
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
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.BaseListAdapter.OnItemClickListener;
import com.obnono.frankross.ui.adapters.SortAdapter;
import com.obnono.frankross.ui.adapters.SortAdapter.ResetSortItem;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.SortOrder;
import com.obnono.frankross.ui.common.ToolbarConfig;

import java.util.ArrayList;
import java.util.List;

public class SortFragment extends BaseFragment implements OnItemClickListener, ToolbarConfig {

	public interface SortListener {
		void onSortSelected(SortOrder sortOrder, String titleText);
	}

	private SortListener listener;
	private SortAdapter sortAdapter;
	/**
	 * Holds the caller's list itself, not a copy. The selected flags cleared in applySort are
	 * therefore on the caller's items and persist for the next time the list is shown.
	 */
	private List<ListItem> sortItems = new ArrayList<>();

	public static SortFragment newInstance(List<ListItem> sortDataItems) {
		SortFragment frag = new SortFragment();
		frag.setSortItems(sortDataItems);
		return frag;
	}

	/**
	 * Sets sort items data
	 *
	 * @param sortDataItems new list of sort items
	 */
	private void setSortItems(List<ListItem> sortDataItems) {
		sortItems = sortDataItems;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs sortItems, which newInstance sets before the fragment is created; built with the
		// default empty list, the screen would show no rows.
		setupAdapter();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement SortListener, or attaching fails with the rethrown
			// ClassCastException.
			listener = (SortListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ISortClickListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_product_sort, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews(view);
		toolbarListener.setToolbarConfig(this);

	}

	private void setupAdapter() {
		sortAdapter = new SortAdapter(sortItems);
		sortAdapter.notifyDataSetChanged();

	}

	private void initViews(View view) {

		RecyclerView productSortRecyclerView = (RecyclerView) view.findViewById(R.id.products_sort_recycler_view);

		productSortRecyclerView.setHasFixedSize(false);
		productSortRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The adapter was made in onCreate, which runs before onViewCreated, so it is ready here.
		sortAdapter.setItemClickListener(this);
		productSortRecyclerView.setAdapter(sortAdapter);

		Button doneBtn =(Button) view.findViewById(R.id.bottom_bar_done_btn);
		// A tap on a row applies the sort at once, so this screen shows no Done button.
		doneBtn.setVisibility(View.GONE);

	}

	@Override
	public void onItemClick(int position, View view, Object object) {

		// Rows of other view types are ignored, and the tapped item is cast to ResetSortItem only
		// for view type 21.
		switch (((ListItem)object).getViewType()) {
			case 21:
				applySort((ResetSortItem)object, position);
				break;

		}
	}

	private void applySort(ResetSortItem item, int position) {

		// Logged for every tap of that view type, before the position is checked.
		AnalyticsManager.getInstance().logEvent("Sort_Applied");

		// Row position, not item content, picks the order. Only positions 0 and 1 do more than log
		// the event, and both read the other row, so sortItems needs at least two entries.
		switch (position) {
			case 0:
				// Only the other row is unticked here; the tapped row's own flag is not touched in
				// this method.
				if(sortItems.get(1) instanceof ResetSortItem)
					((ResetSortItem)sortItems.get(1)).selected = false;
				navigateBack();
				listener.onSortSelected(SortOrder.LOW_TO_HIGH, item.text);
				break;

			case 1:

				if(sortItems.get(0) instanceof ResetSortItem)
					((ResetSortItem)sortItems.get(0)).selected = false;
				navigateBack();
				// Mirrors row 0: the first row is unticked, and the listener gets HIGH_TO_LOW with
				// the tapped row's text.
				listener.onSortSelected(SortOrder.HIGH_TO_LOW,item.text);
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
				// Leaves without a listener call, so the order the caller already had stays in
				// effect.
				navigateBack();
			}
		};
	}

	@Override
	public String getTitle() {
		return getString(R.string.drawer_menu_sort);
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
