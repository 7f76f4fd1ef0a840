/*
 * Builds a filter screen from a ProductStats facet set. It shows two header rows, brand then
 * category, and keeps a list of toggle items per group built from the facet counts. newInstance
 * supplies the stats before onCreate, which loads the lists in an AsyncTask and adds the headers
 * on the main thread. Tapping a header opens FilterDetailFragment on that group's list, and
 * onFilterSelectionChanged marks a group confirmed and refreshes its header count. Apply turns the
 * ticked titles of confirmed groups into filterInfo.facetFilters and hands filterInfo to the
 * activity's FilterApplyListener. Reset clears the selections and rebuilds the categories.
 */
package com.obnono.frankross.ui.products;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.obnono.frankross.algolia.model.ProductStats;
import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.BaseListAdapter.OnItemClickListener;
import com.obnono.frankross.ui.adapters.ProductFilterAdapter;
import com.obnono.frankross.ui.adapters.SortAdapter;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.pharmacy.ProductListFragment.ProductListType;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class ProductFilterFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener, ToolbarConfig {

	public interface FilterApplyListener {
		void onFilterApplied(ProductStats algoliaProductFilterInfo, boolean isBrandSelected);
	}

	/**
	 * Wraps filterItems, the list that the load's onPostExecute fills with the header rows.
	 */
	ProductFilterAdapter productAdapter;
	ProductStats filterInfo;
	FilterApplyListener listener;

	/**
	 * Rows shown on this screen. Once loaded, brandHeader sits at position 0 and categoryHeader at
	 * 1, which are the positions onFilterSelectionChanged refreshes.
	 */
	List<ListItem> filterItems = new ArrayList<>();
	/**
	 * Each group list is passed whole to FilterDetailFragment. The selected flags that
	 * countSelected and applyFilters read are therefore on the very objects that screen lists.
	 */
	ArrayList<ListItem> brandItems = new ArrayList<>();
	ArrayList<ListItem> categoryItems = new ArrayList<>();

	/**
	 * Reused across reloads, so a reset updates the header rows already in filterItems instead of
	 * adding new ones.
	 */
	ProductFilterAdapter.SortItem brandHeader = new ProductFilterAdapter.SortItem();
	ProductFilterAdapter.SortItem categoryHeader = new ProductFilterAdapter.SortItem();

	/**
	 * When true, no brand items are built, though the brand header row is still added.
	 */
	boolean singleBrand = false;
	/**
	 * True once a group's detail screen was confirmed. Only a confirmed group keeps its ticks when
	 * reopened and feeds applyFilters.
	 */
	boolean brandSelected = false;
	/**
	 * Set only by resetFilters. While it is true, a reload leaves the headers and brand items as
	 * they are and only rebuilds the categories.
	 */
	boolean filterPending = false;
	boolean categorySelected = false;
	ProductListType listType;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement FilterApplyListener, or attaching fails with the
			// rethrown ClassCastException.
			listener = (FilterApplyListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IFilterDetailFragmentActionListener");
		}
	}

	public static ProductFilterFragment newInstance(@NonNull ProductStats algoliaProductFilterInfo,
													boolean singleBrand, ProductListType listType) {
		ProductFilterFragment frag = new ProductFilterFragment();
		frag.setFilterInfo(algoliaProductFilterInfo, singleBrand, listType);
		return frag;
	}

	/**
	 * Sets filter data
	 *
	 * @param algoliaProductsFilterInfo           the Algolia filter info set
	 */
	public void setFilterInfo(ProductStats algoliaProductsFilterInfo, boolean singleBrand,ProductListType listType) {
		filterInfo = algoliaProductsFilterInfo;
		this.singleBrand = singleBrand;
		this.listType = listType;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loading starts in onCreate, before the views exist. filterItems is the same list later
		// handed to the adapter, so rows added here show up after notifyDataSetChanged. Shown again,
		// the screen keeps its rows and their ticks.
		if (filterItems.isEmpty()) {
			loadFilterData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_product_filter, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews(view);
		toolbarListener.setToolbarConfig(this);
	}

	private void initViews(View view) {

		RecyclerView productFilterRecyclerView = (RecyclerView) view.findViewById(R.id.products_filter_recycler_view);
		Button filterApplyBtn = (Button) view.findViewById(R.id.filter_products_apply_btn);
		Button filterResetBtn = (Button) view.findViewById(R.id.filter_products_reset_btn);
		filterApplyBtn.setOnClickListener(this);
		filterResetBtn.setOnClickListener(this);

		productFilterRecyclerView.setHasFixedSize(false);
		productFilterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		productAdapter = new ProductFilterAdapter(filterItems);
		productAdapter.setItemClickListener(this);
		productFilterRecyclerView.setAdapter(productAdapter);
	}

	private void loadFilterData() {

		fragmentListener.showProgress();

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				//add heading
				if(!filterPending) {

					// The shared header object is reset in place here, off the main thread; it
					// joins filterItems later in onPostExecute.
					ProductFilterAdapter.SortItem headerItem = brandHeader;
					headerItem.title = getString(R.string.filter_header_brand);
					headerItem.selectedCount = 0;
				}

				if(!singleBrand && !filterPending) {

					//process brands
					if (filterInfo != null) {
						// Each key becomes a title with underscores turned into spaces. For
						// example, key Foo_Bar with value 12.0 gives title Foo Bar and count 12.
						LinkedTreeMap<String, Object> brandInfo = filterInfo.facets.brands;
						Set<String> brandsKeys = brandInfo.keySet();
						for (String key : brandsKeys) {
							// A missing value counts as 0, and a value that is not a Double makes
							// this cast throw.
							Double count = (Double) brandInfo.get(key);
							if (count == null) count = 0.0;
							SortAdapter.ToggleSortItem gridItem = new SortAdapter.ToggleSortItem();
							gridItem.title = key.replace("_", " ");
							// The double-to-int cast truncates, so 4.9 becomes 4.
							gridItem.count = (int) (double) count;
							gridItem.selected = false;
							brandItems.add(gridItem);
						}
						// String.compareTo orders by character code, so upper case sorts before
						// lower case: Zeta comes before alpha.
						Collections.sort(brandItems, new Comparator<ListItem>() {
							public int compare(ListItem o1, ListItem o2) {
								if (o1 instanceof SortAdapter.ToggleSortItem && o2 instanceof SortAdapter.ToggleSortItem) {
									SortAdapter.ToggleSortItem s1 = (SortAdapter.ToggleSortItem) o1;
									SortAdapter.ToggleSortItem s2 = (SortAdapter.ToggleSortItem) o2;
									return s1.title.compareTo(s2.title);
								}
								return 0;
							}
						});
					}
				}

				if(!filterPending) {
					//add heading
					ProductFilterAdapter.SortItem catHeaderItem = categoryHeader;
					catHeaderItem.title = getString(R.string.filter_header_category);
					catHeaderItem.selectedCount = 0;
				}

				//process categories
				if(filterInfo!=null) {
					// Runs on every load, a reset included. That is why resetFilters clears
					// categoryItems first; without the clear, each reset would append a second
					// copy of every category.
					LinkedTreeMap<String, Object> cateInfo = filterInfo.facets.categories;
					Set<String> categoryKeys = cateInfo.keySet();
					for (String key : categoryKeys) {
						Double count = (Double) cateInfo.get(key);
						if (count == null) count = 0.0;
						SortAdapter.ToggleSortItem gridItem = new SortAdapter.ToggleSortItem();
						gridItem.title = key.replace("_", " ");
						gridItem.count = (int) (double) count;
						gridItem.selected = false;
						categoryItems.add(gridItem);
					}
					Collections.sort(categoryItems, new Comparator<ListItem>() {
						public int compare(ListItem o1, ListItem o2) {
							if (o1 instanceof SortAdapter.ToggleSortItem&& o2 instanceof SortAdapter.ToggleSortItem) {
								SortAdapter.ToggleSortItem s1 = (SortAdapter.ToggleSortItem) o1;
								SortAdapter.ToggleSortItem s2 = (SortAdapter.ToggleSortItem) o2;
								return s1.title.compareTo(s2.title);
							}
							return 0;
						}
					});
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// The headers join the adapter's list here, on the main thread, brand first.
				if (!filterPending) {
					filterItems.add(brandHeader);
					filterItems.add(categoryHeader);
				}
				// Also repaints the header counts that a reset set to 0.
				productAdapter.notifyDataSetChanged();
				fragmentListener.hideProgress();
			}
		}.execute();
	}

	@Override
	public void onItemClick(int position, View view, Object object) {
		// Only rows of view type 31 respond. The row is cast to SortItem, and its title chooses
		// the group.
		if(object == null) return;

		switch (((ListItem)object).getViewType()) {
			case 31:
				openFilterDetail(((ProductFilterAdapter.SortItem) object).title);
				break;
		}

	}

	private void openFilterDetail(String filterHeader) {
		// Uses contains, not equals, and tries brand first, so a title holding both strings opens
		// the brand list.
		if(filterHeader.contains(getString(R.string.filter_header_brand))) {

			//Clear the selection if the previous one is not applied

			if(!brandSelected){
				// Drops ticks left from a visit that ended by going back without Done, since that
				// path never sets brandSelected.
				for (ListItem brandDataItem : brandItems) {
					if (brandDataItem instanceof SortAdapter.ToggleSortItem) {
						SortAdapter.ToggleSortItem brandItem = (SortAdapter.ToggleSortItem) brandDataItem;
						brandItem.selected = false;
					}
				}
			}
			// getId() is this fragment's container, so the detail screen replaces this one there
			// and is added to the back stack.
			fragmentListener.replaceFragment(getId(), FilterDetailFragment.newInstance(filterHeader, brandItems), null,
					R.anim.push_left_in, R.anim.fade_out, FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
		}else if(filterHeader.contains(getString(R.string.filter_header_category))) {

			//Clear the selection if the previous one is not applied

			if(!categorySelected){
				for (ListItem categoryDataItem : categoryItems) {
					if (categoryDataItem instanceof SortAdapter.ToggleSortItem) {
						SortAdapter.ToggleSortItem categoryItem = (SortAdapter.ToggleSortItem) categoryDataItem;
						categoryItem.selected = false;
						}
					}
				}
			// Same flow as for brands, with categoryItems and categorySelected.
			fragmentListener.replaceFragment(getId(), FilterDetailFragment.newInstance(filterHeader, categoryItems), null,
					R.anim.push_left_in, R.anim.fade_out, FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
		}
	}

	/**
	 * Marks the given group confirmed and stores on its header how many of its items are ticked.
	 * Positions 0 and 1 match the order in which onPostExecute adds the headers.
	 */
	public void onFilterSelectionChanged(boolean isBrandSelected) {
		filterPending = false;
		if (isBrandSelected) {
			brandSelected = true;
			brandHeader.selectedCount = countSelected(true);
			productAdapter.notifyItemChanged(0);
		} else {
			categorySelected = true;
			categoryHeader.selectedCount = countSelected(false);
			productAdapter.notifyItemChanged(1);
		}
	}

	/**
	 * Counts the items whose selected flag is set, so three ticked brands give 3. Entries that are
	 * not ToggleSortItem are skipped.
	 */
	private int countSelected(boolean isBrandSelected) {
		int selectedCount = 0;
		if (isBrandSelected) {
			for (ListItem brandDataItem : brandItems) {
				if (brandDataItem instanceof SortAdapter.ToggleSortItem) {
					SortAdapter.ToggleSortItem brandItem = (SortAdapter.ToggleSortItem) brandDataItem;
					if (brandItem.selected) {
						selectedCount++;
					}
				}
			}
		} else {
			for (ListItem categoryDataItem : categoryItems) {
				if (categoryDataItem instanceof SortAdapter.ToggleSortItem) {
					SortAdapter.ToggleSortItem categoryItem = (SortAdapter.ToggleSortItem) categoryDataItem;
					if (categoryItem.selected) {
						selectedCount++;
					}
				}
			}
		}
		return selectedCount;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.filter_products_apply_btn:
				AnalyticsManager.getInstance().logEvent("Filter_Applied");
				applyFilters();
				break;

			case R.id.filter_products_reset_btn:
				resetFilters();
				break;
		}
	}

	/**
	 * Drops every selection and the applied filter, and rebuilds the categories; filterPending
	 * makes the reload keep the headers and brands (brand ticks are cleared when they are next
	 * opened, as brandSelected is false).
	 */
	private void resetFilters() {
		brandSelected = false;
		brandHeader.selectedCount = 0;
		// Cleared here so that an apply with no group confirmed passes on an empty filter rather
		// than the previous one.
		filterInfo.facetFilters = "";
		categorySelected = false;
		categoryHeader.selectedCount = 0;
		categoryItems.clear();
		// Set before loadFilterData so that both its background step and onPostExecute see it.
		filterPending = true;
		loadFilterData();
	}

	private void applyFilters() {

		// Builds the string off the main thread; onPostExecute then reports to the listener on the
		// main thread.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// facetFilters is left unchanged unless a group was confirmed through the detail
				// screen. The ticks of both groups are kept between visits, so they are the whole
				// filter: the string is built anew from them, and a tick taken off drops its title.
				if(brandSelected || categorySelected) {
					filterInfo.facetFilters = "";

					String facet = "";
					int brandCount = 0;
					if (brandSelected) {

						for (ListItem brandDataItem : brandItems) {
							if (brandDataItem instanceof SortAdapter.ToggleSortItem) {
								SortAdapter.ToggleSortItem brand = (SortAdapter.ToggleSortItem) brandDataItem;
								if (brand.selected) {
									// contains is a substring test on the facet string, which is
									// empty here, so every ticked title is added and counted.
									if(!filterInfo.facetFilters.contains(brand.title)) {
										if(!facet.isEmpty())
											facet = facet + ", ";
										facet = facet + "\"" + brand.title + "\"";

									}
									// Counted even when the title is not appended; the counts only
									// decide whether the merge below runs.
									brandCount++;
								}
							}
						}

					}

					int categoryCount = 0;

					if (categorySelected) {
						for (ListItem categoryDataItem : categoryItems) {
							if (categoryDataItem instanceof SortAdapter.ToggleSortItem) {
								SortAdapter.ToggleSortItem category = (SortAdapter.ToggleSortItem) categoryDataItem;
								if (category.selected) {
									if(!filterInfo.facetFilters.contains(category.title)) {

										if(!facet.isEmpty())
											facet = facet + ", ";

										facet = facet + "\"" + category.title + "\"";
									}
									categoryCount++;
								}
							}
						}

					}

					// Titles would follow facet filters already present; the string was emptied above.
					if(brandCount != 0 ||categoryCount!=0) {

						//add new selection to previous selection
						if(!filterInfo.facetFilters.isEmpty()){
							if(facet.isEmpty()){
								facet = filterInfo.facetFilters;
							}else {
								facet = filterInfo.facetFilters +","+ facet;
							}
						}
					}

					// Brackets inside titles are stripped too. Ticked brands X and Y with no
					// category give facet "X", "Y" and the result ["X", "Y"]. Confirmed groups
					// with nothing ticked give [].
					filterInfo.facetFilters = '[' + facet.replace("[", "").replace("]", "") + ']';
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The flag tells the host whether facetFilters was rebuilt. When it is false,
				// facetFilters keeps its earlier value, such as the empty string a reset leaves.
				listener.onFilterApplied(filterInfo,(brandSelected || categorySelected));
			}
		}.execute();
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
				navigateBack();
			}
		};
	}

	@Override
	public String getTitle() {
		return getString(R.string.drawer_menu_filter);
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
