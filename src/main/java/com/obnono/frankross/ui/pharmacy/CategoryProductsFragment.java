/*
 * Builds the dashboard from one primary-categories response. buildDashboard turns it into an
 * ordered list of rows that the PharmacyAdapter shares, and onItemClick routes taps by each row's
 * type. The category may be passed in, or, when it is null, taken from the response; the toolbar
 * is then configured again so the title appears. Sub-category groups past the fifth wait in
 * hiddenGroups and are spliced in or taken out just before the show-more row. Taps open child list
 * fragments in place of this one on the back stack, or start the product detail, pharmacy, search
 * and cart activities.
 */
package com.obnono.frankross.ui.pharmacy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.algolia.model.AlgoliaProduct;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.model.ProductCategories;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.BrandsAdapter;
import com.obnono.frankross.ui.adapters.PharmacyAdapter;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;
import com.obnono.frankross.ui.search.SearchActivity;
import com.obnono.frankross.ui.viewmodels.ProductsItem;
import com.obnono.frankross.ui.viewmodels.TitleItem;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard of one category: its promotion banners, its sub-category groups (the first few, then
 * "show more"), its top brands and its featured products with "view more". A banner opens the
 * promotion's products, a brand its products, "view more" the featured list, a sub-category (or a
 * group without any) the list of its products.
 */
public class CategoryProductsFragment extends ErrorHandlingFragment implements ToolbarConfig,
        BaseListAdapter.OnItemClickListener {

    /**
     * With 7 sub-categories, 5 rows are shown and 2 wait in hiddenGroups behind a show-more row.
     * With 5 or fewer, there is no show-more row.
     */
    private static final int VISIBLE_GROUPS = 5;
    /**
     * With 10 featured products returned, 4 cards are shown and then view more. With 2 returned,
     * both cards show and view more still follows.
     */
    private static final int VISIBLE_FEATURED = 4;

    /**
     * May be null when only an id was given; buildDashboard then takes it from the response.
     */
    private ProductCategories.ProductCategory category;
    private long categoryId;

    /**
     * These are the rows the adapter shows, in order; the list is refilled in place because the
     * adapter holds this instance.
     */
    private List<BaseListAdapter.ListItem> dashboardItems = new ArrayList<>();
    /**
     * The groups beyond VISIBLE_GROUPS. While the list is expanded, the same objects also sit in
     * dashboardItems, which is how removeAll takes them back out.
     */
    private List<BaseListAdapter.ListItem> hiddenGroups = new ArrayList<>();
    private PharmacyAdapter adapter;

    /**
     * A featured product card that knows whether it opens the medicine ("001") or the other product
     * ("002") detail; id is the variant id.
     */
    public static class FeaturedProductItem extends ProductsItem {
    }

    /**
     * categoryId 0 means the id of the given category.
     */
    public static CategoryProductsFragment newInstance(ProductCategories.ProductCategory category, long categoryId) {
        CategoryProductsFragment fragment = new CategoryProductsFragment();
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        // For example, (category with id 12, 0) stores 12, (category, 30) stores 30, and (null, 0)
        // stores 0.
        args.putLong("category_id", categoryId != 0 || category == null ? categoryId : category.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so the fragment must be created through
        // newInstance.
        category = (ProductCategories.ProductCategory) getArguments().getSerializable("category");
        categoryId = getArguments().getLong("category_id", 0);
        adapter = new PharmacyAdapter(dashboardItems);
        // The click listener is set on the adapter here, so it holds before any view is bound.
        adapter.setItemClickListener(this);
        loadDashboard();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.home_container);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The swipe refresh in the layout is turned off; the dashboard loads only once, from
        // onCreate.
        view.findViewById(R.id.swipeRefreshLayout).setEnabled(false);
        toolbarListener.setToolbarConfig(this);
    }

    private void loadDashboard() {
        fragmentListener.showProgress();
        eventManager.getPrimaryCategories(categoryId, new ApiRequestManager.PrimaryCategoriesListener() {
            @Override
            public void onResult(ProductCategories.PrimaryCategoriesResponse primaryCategories) {
                // The response can arrive after the fragment was removed. It then stops here,
                // before hideProgress and before getString, which needs an attached fragment.
                if (!isAdded()) {
                    return;
                }
                fragmentListener.hideProgress();
                buildDashboard(primaryCategories);
                adapter.notifyDataSetChanged();
            }
        }, this, this);
    }

    private void buildDashboard(ProductCategories.PrimaryCategoriesResponse response) {
        // Both lists are rebuilt from scratch, so a repeated response doesn't duplicate rows or
        // hidden groups.
        dashboardItems.clear();
        hiddenGroups.clear();
        if (category == null) {
            category = response.getCategory();
            // Configured again because getTitle reads category, which was still null when
            // onViewCreated first set the toolbar.
            toolbarListener.setToolbarConfig(this);
        }
        if (!response.getBanners().isEmpty()) {
            PharmacyAdapter.BannerItem bannerItem = new PharmacyAdapter.BannerItem();
            bannerItem.banners = response.getBanners();
            dashboardItems.add(bannerItem);
        }
        List<ProductCategories.Category> subCategories = response.getSubCategories();
        for (int i = 0; i < subCategories.size(); i++) {
            PharmacyAdapter.ExpandableGroupItem groupItem = new PharmacyAdapter.ExpandableGroupItem();
            groupItem.category = subCategories.get(i);
            (i < VISIBLE_GROUPS ? dashboardItems : hiddenGroups).add(groupItem);
        }
        // The show-more row goes right after the visible groups, and toggleGroups later inserts
        // the hidden ones just before it.
        if (!hiddenGroups.isEmpty()) {
            dashboardItems.add(new PharmacyAdapter.ShowMoreItem());
        }
        if (!response.getBrands().isEmpty()) {
            dashboardItems.add(new TitleItem(getString(R.string.catalogue_top_brands)));
            PharmacyAdapter.TopBrandsItem brandsItem = new PharmacyAdapter.TopBrandsItem();
            brandsItem.brands = response.getBrands();
            dashboardItems.add(brandsItem);
        }
        List<AlgoliaProduct> featured = response.getFeaturedProducts();
        if (!featured.isEmpty()) {
            dashboardItems.add(new TitleItem(getString(R.string.home_featured_products)));
            // Math.min keeps subList in range when fewer than four products come back.
            for (AlgoliaProduct product : featured.subList(0, Math.min(VISIBLE_FEATURED, featured.size()))) {
                dashboardItems.add(toProductItem(product));
            }
            dashboardItems.add(new PharmacyAdapter.LoadMoreItem());
        }
    }

    private static FeaturedProductItem toProductItem(AlgoliaProduct product) {
        FeaturedProductItem item = new FeaturedProductItem();
        item.fill(product);
        return item;
    }

    @Override
    public void onItemClick(int position, View view, Object data) {
        if (data instanceof ProductCategories.Banner) {
            ProductCategories.Banner banner = (ProductCategories.Banner) data;
            // The promotion list gets the dashboard's category id, the banner's promotion id and
            // the banner's name.
            showList(PromotionProductsFragment.newInstance(categoryId, banner.getPromotionId(), banner.getName()));
        } else if (data instanceof BrandsAdapter.BrandItem) {
            showList(BrandProductsFragment.newInstance(categoryId, ((BrandsAdapter.BrandItem) data).title));
        } else if (data instanceof ProductCategories.SubCategory) {
            ProductCategories.SubCategory subCategory = (ProductCategories.SubCategory) data;
            showList(FeaturedProductsFragment.newInstance(subCategory.getId(), subCategory.getName()));
        } else if (data instanceof PharmacyAdapter.ExpandableGroupItem
                && ((PharmacyAdapter.ExpandableGroupItem) data).category.getGrandChildren().isEmpty()) {
            // Only a group with no grandchildren opens a list. A group that has them matches no
            // branch, so this method does nothing for it.
            ProductCategories.Category group = ((PharmacyAdapter.ExpandableGroupItem) data).category;
            showList(FeaturedProductsFragment.newInstance(group.getId(), group.getName()));
        } else if (data instanceof PharmacyAdapter.ShowMoreItem) {
            // The item's expanded flag picks the direction; this method only reads it.
            toggleGroups(((PharmacyAdapter.ShowMoreItem) data).expanded);
        } else if (data instanceof PharmacyAdapter.LoadMoreItem) {
            ((PharmacyAdapter.LoadMoreItem) data).loading = false;
            // The full featured list opens in the pharmacy activity, with "002", the category and
            // its id passed as they stand.
            startActivity(PharmacyActivity.createIntent(getActivity().getApplicationContext(), "002", category, categoryId));
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
        } else if (data instanceof FeaturedProductItem) {
            FeaturedProductItem item = (FeaturedProductItem) data;
            // pharma selects "001", otherwise "002"; item.id goes as the variant id.
            startActivity(ProductDetailActivity.newIntent(getActivity().getApplicationContext(), item.pharma ? "001" : "002", item.id));
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
        }
    }

    /**
     * Shows the groups beyond the first few, or hides them again, just before the "show more" row.
     */
    private void toggleGroups(boolean expanded) {
        // The loop scans the whole list and keeps the last match. buildDashboard adds only one
        // show-more row, and only when hiddenGroups isn't empty, so this branch always finds one.
        int showMoreIndex = -1;
        for (int i = 0; i < dashboardItems.size(); i++) {
            if (dashboardItems.get(i) instanceof PharmacyAdapter.ShowMoreItem) {
                showMoreIndex = i;
            }
        }
        if (expanded) {
            // Inserting at the show-more index puts the hidden groups after the visible ones. With
            // a banner, 5 groups and show-more at index 6, two hidden groups land at 6 and 7 and
            // show-more moves to 8.
            dashboardItems.addAll(showMoreIndex, hiddenGroups);
        } else {
            // The same objects the expand branch inserted are taken back out, which leaves the
            // first five groups in place.
            dashboardItems.removeAll(hiddenGroups);
        }
        adapter.notifyDataSetChanged();
    }

    private void showList(BaseFragment listFragment) {
        // This fragment's own container is replaced and the change goes on the back stack, so Back
        // returns to the dashboard.
        fragmentListener.replaceFragment(getId(), listFragment, null, R.anim.push_left_in, R.anim.fade_out,
                BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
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
        // The title is empty until the category is known; buildDashboard sets the toolbar again
        // once it is.
        return category == null ? "" : AnalyticsUtils.formatName(category.getName());
    }

    @Override
    public int getMenuResource() {
        return R.menu.menu_pharmacy;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_search:
                        AnalyticsManager.getInstance().logEvent("Search_Icon_Tapped");
                        startActivity(SearchActivity.createIntent(getActivity()));
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
                        break;
                    case R.id.action_cart:
                        AnalyticsManager.getInstance().logEvent("Cart_Tapped",
                                AnalyticsUtils.buildClickData("Category Dashboard", "Cart_Tapped_Screen_Name"));
                        startActivity(CartActivity.createIntent(getActivity(), "001"));
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
                        break;
                }
                // Returns false even for the two handled items, so the click is never reported as
                // consumed.
                return false;
            }
        };
    }
}
