package com.obnono.frankross.ui.pharmacy;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.service.ProductInfoApi;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.search.SearchActivity;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.Map;

/**
 * Product list for the featured category, using the featured list type. Given a category name, it
 * lists all the products of that (sub-)category instead, titled with the name.
 */
public class FeaturedProductsFragment extends ProductListFragment {

    private String categoryName;

    public static FeaturedProductsFragment newInstance(long categoryId, String categoryName) {
        FeaturedProductsFragment fragment = newInstance(categoryId);
        fragment.getArguments().putString("category_name", categoryName);
        return fragment;
    }

    public static FeaturedProductsFragment newInstance(long categoryId) {
        FeaturedProductsFragment fragment = new FeaturedProductsFragment();
        Bundle args = new Bundle();
        // The category id goes into the arguments under "category_id". The loads below read the
        // inherited featuredCategoryId, not this value directly.
        args.putLong("category_id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The name and list type are set from the arguments before the base class loads the first
     * page, so a recreated fragment lists the same products.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        categoryName = getArguments().getString("category_name");
        setFeaturedCategory();
        super.onCreate(savedInstanceState);
    }

    private void setFeaturedCategory() {
        this.listType = ProductListFragment.ProductListType.CATEGORY_FEATURED;
    }

    @Override
    public String getTitle() {
        // Uses getString, so this needs the fragment to be attached.
        return categoryName != null ? AnalyticsUtils.formatName(categoryName) : getString(R.string.home_featured_products);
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
                        Map<String, String> map = AnalyticsUtils.buildClickData("Product Listing", "Cart_Tapped_Screen_Name");
                        AnalyticsManager.getInstance().logEvent("Cart_Tapped", map);
                        startActivity(CartActivity.createIntent(getActivity(), "001"));
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
                        break;
                }
                return false;
            }
        };
    }

    @Override
    protected void loadProducts(ProductInfoApi.ProductInfoResultNotifier productInfoResultNotifier) {
        // The leading flag selects the featured form of fetchProducts. Keep the 10 the same as in
        // the filtered load.
        ProductInfoApi.getInstance().fetchProducts(categoryName == null, getActivity().getApplicationContext(), sortField, sortOrder, featuredCategoryId, 10, filters, pageNumber, productInfoResultNotifier);
    }

    @Override
    protected void loadProductsWithFilter(ProductInfoApi.ProductInfoWithFilterResultNotifier productInfoWithFilterResultNotifier) {
        // The flag and the 10 match loadProducts.
        ProductInfoApi.getInstance().fetchProductsWithFilter(getActivity(), categoryName == null, featuredCategoryId, 10, filters, productInfoWithFilterResultNotifier);
    }

}
