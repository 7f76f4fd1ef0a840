/*
 * Lists the products of one home-screen promotion, reusing the paging, sorting and filtering of
 * ProductListFragment and supplying only the title, the toolbar actions and the two API requests.
 * The promotion id travels in the arguments and is copied into promotionId in onCreate before the
 * base class runs. Both loadProducts and loadProductsWithFilter then read it, and the base class
 * calls them with its own notifiers and its pageNumber, sortOrder and filters state.
 */
package com.obnono.frankross.ui.home;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.service.ProductInfoApi;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.pharmacy.ProductListFragment;
import com.obnono.frankross.ui.pharmacy.ProductListFragment.ProductListType;
import com.obnono.frankross.ui.search.SearchActivity;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.Map;

public class HomePromotionalProductsFragment extends ProductListFragment {

    /**
     * Private and never assigned again, so both requests send -1 here.
     */
    private long filterId = -1;
    private long promotionId = 0;

    /**
     * Stores the id under "promotion_id", the key onCreate reads back; a fragment built without
     * this factory has no arguments, so getArguments() there returns null.
     */
    public static HomePromotionalProductsFragment newInstance(long promotionId) {
        HomePromotionalProductsFragment fragment = new HomePromotionalProductsFragment();
        Bundle args = new Bundle();
        args.putLong("promotion_id", promotionId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The promotion comes from the arguments before the base class loads the first page, so a
     * recreated fragment lists the same one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPromotionId(getArguments().getLong("promotion_id"));
        super.onCreate(savedInstanceState);
    }

    /**
     * Also sets the inherited listType, so the base class sees the home promotional list type as
     * well as the id.
     */
    private void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
        listType = ProductListType.HOME_PROMOTIONAL_PRODUCTS;
    }

    @Override
    public String getTitle() {
        return getString(R.string.home_promotional_products_title);
    }


    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        // Search and cart taps each log an analytics event and open their screen with a slide-in
        // animation. Other item ids fall through with no action, and the listener returns false
        // for every item, including the two it handles.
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
                        Map<String, String> clickMap = AnalyticsUtils.buildClickData(
                                "Product Listing",
                                "Cart_Tapped_Screen_Name");
                        AnalyticsManager.getInstance().logEvent("Cart_Tapped", clickMap);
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
        // Asks for one page of 10 products in this promotion, using the base class's current
        // pageNumber, sortOrder and filters; the result goes to the notifier passed in.
        ProductInfoApi.getInstance().getPromotionalProducts(getActivity().getApplicationContext(),
                pageNumber, sortOrder, promotionId, filterId, 10, filters, productInfoResultNotifier);
    }

    @Override
    protected void loadProductsWithFilter(ProductInfoApi.ProductInfoWithFilterResultNotifier productInfoWithFilterResultNotifier) {
        // Unlike loadProducts, it sends no page number or sort order, and it passes the activity
        // instead of the application context.
        ProductInfoApi.getInstance().getPromotionalProductsWithFilter(getActivity(), promotionId, filterId, 10, filters,
                productInfoWithFilterResultNotifier);
    }
}
