/*
 * Shows a product list whose source a subclass supplies. It loads more rows as the reader reaches
 * the end, and reloads from the start when a sort or filter is chosen. onCreate builds the adapter
 * and calls loadFirstPage, which asks for products together with filter statistics; later pages
 * and reloads go through fetchPage and loadProducts. Each request gets a ProductsNotifier that
 * either appends to or replaces the shared products list, updates productCount and loaded, and
 * clears the loading flag that keeps page requests from overlapping. Sort and filter screens
 * answer through the host activity, which calls the static notify methods; these find the added
 * list in the fragment manager and reload it.
 */
package com.obnono.frankross.ui.pharmacy;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.algolia.model.AlgoliaProduct;
import com.obnono.frankross.algolia.model.ProductStats;
import com.obnono.frankross.api.service.ProductInfoApi;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.SortAdapter;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.SortOrder;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.products.ProductFilterFragment;
import com.obnono.frankross.ui.products.SortFragment;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;
import com.obnono.frankross.ui.viewmodels.TopSellingProductDelegate;
import com.obnono.frankross.ui.viewmodels.TopSellingProductItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged product list (10 a page) with a Sort by / Filter bar. Subclasses say what to load; the
 * first load also brings the filter statistics. A tap opens the product's detail. The hosting
 * activity implements SortFragment.SortListener, ProductFilterFragment.FilterApplyListener and
 * FilterDetailFragment.FilterDetailListener by calling notifySortSelected, notifyFilterApplied and
 * notifyFilterSelectionChanged.
 */
public abstract class ProductListFragment extends ErrorHandlingFragment implements ToolbarConfig,
        BaseListAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Kinds of list; in this class only CATEGORY_SHOP_BY_BRAND changes behaviour, by turning on
     * the filter screen's brand flag, and the type itself is also handed to that screen.
     */
    public enum ProductListType {
        HOME_PROMOTIONAL_PRODUCTS, CATEGORY_FEATURED, CATEGORY_SHOP_BY_BRAND, CATEGORY_PROMOTIONAL_PRODUCTS, SEARCH_RESULT
    }

    /**
     * Never assigned in this class; the filter button reads it when it first builds the filter
     * screen.
     */
    protected ProductListType listType;
    /**
     * Zero-based page index; every full reload resets it to 0, and each further page requested at
     * the list end raises it by one.
     */
    protected int pageNumber = 0;
    /**
     * Empty until the first sortProducts call, which sets it to "price" together with sortOrder;
     * nothing in this class reads either field.
     */
    protected String sortField = "";
    protected SortOrder sortOrder = SortOrder.NONE;
    /**
     * The filter screen's facetFilters, e.g. ["Brand A", "Category B"]; empty for no filter.
     */
    protected String filters = "";
    /**
     * Read from the "category_id" argument in onCreate; stays 0 when there are no arguments or the
     * key is absent.
     */
    protected long featuredCategoryId = 0;
    /**
     * Total reported by the last load, not the number of rows held; the page-end check compares
     * the adapter's offset with it to decide whether more pages exist.
     */
    protected int productCount = 0;

    protected View headerView;
    protected TextView headerTextView;
    protected View bottomBar;
    private View emptyView;

    /**
     * Handed to the adapter in onCreate and only ever changed in place, never reassigned.
     */
    private List<BaseListAdapter.ListItem> products = new ArrayList<>();
    /**
     * The two price choices, built once in onCreate and given to the sort screen each time it
     * opens.
     */
    private List<BaseListAdapter.ListItem> sortItems = new ArrayList<>();
    private BaseListAdapter adapter;
    /**
     * Null until a first-page load reports statistics, and the filter button does nothing while it
     * is null; filterProducts replaces it with the filter screen's result.
     */
    private ProductStats filterInfo;
    /**
     * Built on the first filter tap and reused afterwards, so later taps show the same screen
     * object.
     */
    private ProductFilterFragment filterFragment;
    /**
     * True from the moment a request is sent until its notifier answers, on success or failure;
     * while it is true, page-end callbacks start no new load.
     */
    private boolean loading = false;
    /**
     * Set by the first successful answer, so the empty text stays hidden until then.
     */
    private boolean loaded = false;

    /**
     * Used for later pages and for sort and filter reloads; loading stays true until the notifier
     * is answered.
     */
    protected abstract void loadProducts(ProductInfoApi.ProductInfoResultNotifier productInfoResultNotifier);

    /**
     * Used only for the first page; its notifier also takes the filter statistics through
     * onFilterInfoLoaded.
     */
    protected abstract void loadProductsWithFilter(ProductInfoApi.ProductInfoWithFilterResultNotifier productInfoWithFilterResultNotifier);

    /**
     * A product card that also knows whether the product is a medicine (detail "001") or not ("002").
     * id is the variant id.
     */
    public static class ProductItem extends TopSellingProductItem {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them featuredCategoryId keeps 0.
        if (getArguments() != null) {
            featuredCategoryId = getArguments().getLong("category_id", 0);
        }
        // One view type only, so every row is drawn by TopSellingProductDelegate.
        adapter = new BaseListAdapter(products) {
            @NonNull
            @Override
            protected List<ViewType> createViewTypes() {
                List<ViewType> viewTypes = new ArrayList<>(1);
                viewTypes.add(new TopSellingProductDelegate());
                return viewTypes;
            }
        };
        adapter.setItemClickListener(this);
        // Loads the next page only when no request is in flight and offset is below the reported
        // total. Example: productCount 25 and offset 20 raise pageNumber from 1 to 2 and append a
        // page; offset 25 does nothing.
        adapter.setPageEndListener(new BaseListAdapter.OnPageEndListener() {
            @Override
            public void onPageEnd(int offset) {
                if (!loading && offset < productCount) {
                    pageNumber++;
                    fetchPage(false);
                }
            }
        });
        // Built once per fragment, so the sort screen always gets the same two entries in this
        // order.
        sortItems.add(createSortItem(getString(R.string.catalogue_sort_price_low_to_high)));
        sortItems.add(createSortItem(getString(R.string.catalogue_sort_price_high_to_low)));
        trackScreenView();
        // Loading starts before any view exists, which is why the notifier checks getView before
        // binding.
        loadFirstPage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached for bindViews, which therefore must not run before this point.
        headerView = view.findViewById(R.id.product_list_header_linLay);
        headerTextView = (TextView) view.findViewById(R.id.product_list_header_tv);
        bottomBar = view.findViewById(R.id.product_list_bottom_bar);
        emptyView = view.findViewById(R.id.product_list_empty_tv);
        view.findViewById(R.id.product_list_sort_btn).setOnClickListener(this);
        view.findViewById(R.id.product_list_filter_btn).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.product_list_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Callbacks with zero vertical movement, such as those after a layout pass, are
                // skipped, so only real movement reaches onScrollChanged.
                if (dy != 0) {
                    onScrollChanged(dy > 0);
                }
            }
        });
        // Binds whatever state is already loaded, which matters when the view is created after the
        // first answer has arrived.
        bindViews();
        toolbarListener.setToolbarConfig(this);
    }

    /**
     * Shows the loaded state: the Sort by / Filter bar when there are products, else the empty text.
     */
    protected void bindViews() {
        // Example: an answer with count 0 sets loaded, hides the bar and shows the empty text;
        // before any answer, both stay hidden.
        bottomBar.setVisibility(productCount != 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(loaded && productCount == 0 ? View.VISIBLE : View.GONE);
    }

    protected void trackScreenView() {
    }

    /**
     * scrolledUp is true while the list moves up (the user reads further down).
     */
    protected void onScrollChanged(boolean scrolledUp) {
    }

    private static SortAdapter.ResetSortItem createSortItem(String text) {
        SortAdapter.ResetSortItem item = new SortAdapter.ResetSortItem();
        item.text = text;
        return item;
    }

    /**
     * First page together with the filter statistics.
     */
    private void loadFirstPage() {
        // Marks the request in flight and resets paging, so the first page-end load asks for page
        // 1.
        loading = true;
        pageNumber = 0;
        fragmentListener.showProgress();
        // replace is true, so the first page replaces any rows already held.
        loadProductsWithFilter(new ProductsNotifier(true));
    }

    /**
     * replace is true for sort and filter reloads and false for pages appended at the list end.
     */
    private void fetchPage(boolean replace) {
        loading = true;
        fragmentListener.showProgress();
        loadProducts(new ProductsNotifier(replace));
    }

    /**
     * One notifier per request; its replace flag decides whether the answer clears the rows first.
     */
    private class ProductsNotifier implements ProductInfoApi.ProductInfoWithFilterResultNotifier {
        private final boolean replace;

        ProductsNotifier(boolean replace) {
            this.replace = replace;
        }

        @Override
        public void onFilterInfoLoaded(ProductStats productStats) {
            // Stored even when the fragment is no longer added.
            filterInfo = productStats;
        }

        @Override
        public void onProductsLoaded(List<AlgoliaProduct> productList, int count) {
            // Cleared before the isAdded check, so a detached fragment is not left in the loading
            // state.
            loading = false;
            if (!isAdded()) {
                return;
            }
            fragmentListener.hideProgress();
            // Clearing on the answer rather than when the request starts keeps the old rows
            // visible until the new ones arrive.
            if (replace) {
                products.clear();
            }
            for (AlgoliaProduct product : productList) {
                products.add(toProductItem(product));
            }
            // The whole result's total, which may exceed the rows held; the page-end check relies
            // on it.
            productCount = count;
            loaded = true;
            adapter.notifyDataSetChanged();
            // Only full loads rebind. getView is null when the answer arrives before the view
            // exists, and onViewCreated binds later.
            if (replace && getView() != null) {
                bindViews();
            }
        }

        @Override
        public void onProductsFailed(String message) {
            // Rows and productCount are left untouched, though a page-end pageNumber increment
            // stays.
            loading = false;
            if (!isAdded()) {
                return;
            }
            fragmentListener.hideProgress();
            showAlertMessage(message);
        }
    }

    private static ProductItem toProductItem(AlgoliaProduct product) {
        ProductItem item = new ProductItem();
        item.fill(product);
        return item;
    }

    @Override
    public void onItemClick(int position, View view, Object data) {
        // Only product rows open a detail; item.id is passed as the product id.
        if (data instanceof ProductItem) {
            ProductItem item = (ProductItem) data;
            startActivity(ProductDetailActivity.newIntent(getActivity().getApplicationContext(), item.pharma ? "001" : "002", item.id));
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.product_list_sort_btn:
                // The sort screen replaces this fragment on the back stack; its choice comes back
                // through notifySortSelected.
                fragmentListener.replaceFragment(getId(), SortFragment.newInstance(sortItems), null,
                        R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
                break;
            case R.id.product_list_filter_btn:
                // The filter screen is built once, from the statistics of the first page, and shown
                // again with what it has applied.
                if (filterInfo != null) {
                    if (filterFragment == null) {
                        // The brand flag is true only for shop-by-brand lists.
                        filterFragment = ProductFilterFragment.newInstance(filterInfo, listType == ProductListType.CATEGORY_SHOP_BY_BRAND, listType);
                    }
                    // Tagged with the class name so that notifyFilterSelectionChanged can find it.
                    fragmentListener.replaceFragment(getId(), filterFragment, ProductFilterFragment.class.getSimpleName(), R.anim.push_left_in, R.anim.fade_out,
                            BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
                }
                break;
        }
    }

    /**
     * Reloads the list from its first page in the chosen price order.
     */
    public void sortProducts(SortOrder order) {
        // Every call sets the field to "price"; only the order tells the two choices apart.
        sortOrder = order;
        sortField = "price";
        // Restarts paging so the reload replaces rows from page 0.
        pageNumber = 0;
        fetchPage(true);
    }

    /**
     * Reloads the list from its first page with the filter screen's choice.
     */
    public void filterProducts(ProductStats productStats) {
        // Replaces the stored statistics, but an already built filterFragment is reused, because
        // it is created only while the field is null.
        filterInfo = productStats;
        filters = productStats.facetFilters;
        pageNumber = 0;
        fetchPage(true);
    }

    /**
     * Returns the first added ProductListFragment the manager lists, or null; with several added
     * lists, the manager's order decides.
     */
    private static ProductListFragment findList(FragmentActivity host) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProductListFragment && fragment.isAdded()) {
                return (ProductListFragment) fragment;
            }
        }
        return null;
    }

    /**
     * For the host's SortFragment.SortListener: the sort screen has already gone back to the list.
     */
    public static void notifySortSelected(FragmentActivity host, SortOrder order) {
        // Nothing happens when no list is added.
        ProductListFragment list = findList(host);
        if (list != null) {
            list.sortProducts(order);
        }
    }

    /**
     * For the host's ProductFilterFragment.FilterApplyListener: goes back to the list and reloads it.
     */
    public static void notifyFilterApplied(FragmentActivity host, ProductStats productStats) {
        // Pops synchronously first, so the list replaced by the filter screen is added again
        // before findList looks for it.
        host.getSupportFragmentManager().popBackStackImmediate();
        ProductListFragment list = findList(host);
        if (list != null) {
            list.filterProducts(productStats);
        }
    }

    /**
     * For the host's FilterDetailFragment.FilterDetailListener: updates the filter screen's headers.
     */
    public static void notifyFilterSelectionChanged(FragmentActivity host, boolean isBrandSelected) {
        // Found by the tag given when the filter screen was shown; nothing happens if it is not in
        // the manager.
        Fragment filterFragment = host.getSupportFragmentManager().findFragmentByTag(ProductFilterFragment.class.getSimpleName());
        if (filterFragment instanceof ProductFilterFragment) {
            ((ProductFilterFragment) filterFragment).onFilterSelectionChanged(isBrandSelected);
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
    public int getMenuResource() {
        return R.menu.menu_pharmacy;
    }
}
