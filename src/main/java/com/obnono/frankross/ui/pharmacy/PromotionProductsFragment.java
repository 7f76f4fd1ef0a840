/*
 * Lists one promotion's products within a category. newInstance stores the category id, promotion
 * id and promotion name as arguments. onCreate copies them into fields and sets the promotional
 * list type before the base class starts. The load methods send the promotion id and category id
 * to ProductInfoApi, along with the inherited sort, filter and page fields. The toolbar menu opens
 * search or the cart.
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

public class PromotionProductsFragment extends ProductListFragment {

    /**
     * These defaults hold until onCreate copies the arguments in. The loads and the title read
     * these fields, not the arguments.
     */
    private long categoryId = 0;
    private long promotionId = 0;

    private String promotionName = "";


    public static PromotionProductsFragment newInstance(long categoryId, long promotionId, String promotionName) {
        PromotionProductsFragment fragment = new PromotionProductsFragment();
        Bundle args = new Bundle();
        args.putLong("category_id", categoryId);
        args.putLong("promotion_id", promotionId);
        args.putString("promotion_name", promotionName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The values come from the arguments before the base class loads the first page, so a
     * recreated fragment lists the same promotion under the same title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initArgs(getArguments().getLong("category_id"), getArguments().getLong("promotion_id"), getArguments().getString("promotion_name"));
        super.onCreate(savedInstanceState);
    }

    /**
     * promotionName is null when the argument is missing, and getTitle then returns null.
     */
    private void initArgs(long categoryId, long promotionId, String promotionName) {
        this.promotionId = promotionId;
        this.categoryId = categoryId;
        this.promotionName = promotionName;
        this.listType = ProductListFragment.ProductListType.CATEGORY_PROMOTIONAL_PRODUCTS;
    }

    @Override
    public String getTitle() {
        // Shown as given, without the formatName step the brand list applies.
        return promotionName;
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
        // The promotion id goes in the position where the brand list passes its brand name. The
        // page size of 10 matches the filtered load below.
        ProductInfoApi.getInstance().fetchProducts(getActivity().getApplicationContext(), sortField, sortOrder, promotionId, categoryId, 10, filters, pageNumber, productInfoResultNotifier);
    }

    @Override
    protected void loadProductsWithFilter(ProductInfoApi.ProductInfoWithFilterResultNotifier productInfoWithFilterResultNotifier) {
        // Takes the activity rather than its application context, and no sort or page values,
        // unlike loadProducts.
        ProductInfoApi.getInstance().fetchProductsWithFilter(getActivity(), promotionId, categoryId, 10, filters, productInfoWithFilterResultNotifier);
    }
}
