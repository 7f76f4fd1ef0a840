/*
 * Lists one brand's products within a category. newInstance stores the category id and brand name
 * as arguments. onCreate copies them into fields and sets the shop-by-brand list type before the
 * base class runs. Both load methods send the brand name and category id to ProductInfoApi, along
 * with the inherited sort, filter and page fields.
 */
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

public class BrandProductsFragment extends ProductListFragment {

    /**
     * These defaults hold until onCreate copies the arguments in. The load methods read these
     * fields, not the arguments.
     */
    private long categoryId = 0;
    private String brandName = "";

    public static BrandProductsFragment newInstance(long categoryId, String brandName) {
        BrandProductsFragment fragment = new BrandProductsFragment();
        // Brand and category go into the arguments, so a recreated fragment lists the same brand.
        Bundle args = new Bundle();
        args.putLong("category_id", categoryId);
        args.putString("brand_name", brandName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the base class loads the first page.
        initArgs(getArguments().getLong("category_id"), getArguments().getString("brand_name"));
        super.onCreate(savedInstanceState);
    }

    private void initArgs(long categoryId, String brandName) {
        this.brandName = brandName;
        this.categoryId = categoryId;
        this.listType = ProductListFragment.ProductListType.CATEGORY_SHOP_BY_BRAND;
    }

    @Override
    public String getTitle() {
        // The brand name passes through formatName here, while the promotion list shows its name
        // unchanged.
        return AnalyticsUtils.formatName(brandName);
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        // Search and cart taps each log an analytics event, open the matching screen and slide it
        // in. The listener returns false for every item, handled or not.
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
        // The page size of 10 matches the filtered load below. sortField, sortOrder, filters and
        // pageNumber are inherited fields.
        ProductInfoApi.getInstance().fetchProducts(getActivity().getApplicationContext(), sortField, sortOrder, brandName, categoryId, 10, filters, pageNumber, productInfoResultNotifier);
    }

    @Override
    protected void loadProductsWithFilter(ProductInfoApi.ProductInfoWithFilterResultNotifier productInfoWithFilterResultNotifier) {
        // Unlike loadProducts, this passes the activity rather than its application context, and
        // no sort or page values.
        ProductInfoApi.getInstance().fetchProductsWithFilter(getActivity(), brandName, categoryId, 10, filters, productInfoWithFilterResultNotifier);
    }
}
