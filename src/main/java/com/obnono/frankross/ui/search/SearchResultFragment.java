/*
 * Shows paged product results for one search term by reusing the shared product-list screen and
 * supplying the term to its two fetch paths. The term is read from the arguments in onCreate,
 * ahead of the base setup, and is then shown as the list header and sent with the paging state on
 * each fetch. A bottom bar slides out while the list scrolls up and back in otherwise, and it
 * shows only when there are products. The toolbar adds a cart action.
 */
package com.obnono.frankross.ui.search;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.service.ProductInfoApi;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.pharmacy.ProductListFragment;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.Map;

/*
    This is search result screen fragment, it contains the result of search after tapping search button.
 */
public class SearchResultFragment extends ProductListFragment {

    private static final String TAG = SearchResultFragment.class.getSimpleName();
    /**
     * Empty until onCreate copies it from the arguments; it is used as the header text and as the
     * query for both fetches.
     */
    private String searchTerm;

    public SearchResultFragment() {
        searchTerm = "";
    }

    public static SearchResultFragment newInstance(String searchTerm) {
        SearchResultFragment searchResultFragment = new SearchResultFragment();
        Bundle args = new Bundle();
        // Stored under "search_term" and read back in onCreate, so a fragment the framework
        // recreates from its arguments keeps the same search.
        args.putString("search_term", searchTerm);
        searchResultFragment.setArguments(args);
        return searchResultFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // From the arguments, before the base class loads the first page, so a recreated
        // fragment shows the same search.
        setSearchTerm(getArguments().getString("search_term"));
        super.onCreate(savedInstanceState);
    }

    private void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
        // The list type is set here rather than in the constructor, from onCreate.
        listType = ProductListType.SEARCH_RESULT;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Runs after the base bindViews so the inherited views exist. The bottom bar with the sort
        // and category tile starts hidden when productCount is 0, so it does not show over an
        // empty result.
        headerTextView.setText(searchTerm);
        headerView.setVisibility(View.VISIBLE);
        if (productCount != 0) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void trackScreenView() {
        AnalyticsManager.getInstance().logEvent("Search_Result_Screen_Visited");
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
        return getString(R.string.drawer_menu_search_result);
    }

    @Override
    public int getMenuResource() {
        return R.menu.menu_search_result;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_cart:
                        Map<String, String> cartClickData = AnalyticsUtils.buildClickData("Search Result",
                                "Cart_Tapped_Screen_Name");
                        AnalyticsManager.getInstance().logEvent("Cart_Tapped", cartClickData);
                        // Logs the tap with the screen name before starting the cart screen; the
                        // transition is set right after startActivity so that it applies.
                        startActivity(CartActivity.createIntent(getActivity(), "001"));
                        getActivity().overridePendingTransition(com.obnono.frankross.R.anim.push_left_in, com.obnono.frankross.R.anim.fade_out);
                        break;
                }
                return false;
            }
        };
    }

    @Override
    protected void loadProducts(ProductInfoApi.ProductInfoResultNotifier productInfoResultNotifier) {
        // Fetches page pageNumber with 10 items, using the inherited sort field, sort order and
        // filters together with the notifier passed in.
        ProductInfoApi.getInstance().fetchProducts(getActivity()
                .getApplicationContext(), searchTerm, sortField, sortOrder, filters, 10, pageNumber, productInfoResultNotifier);
    }

    @Override
    protected void loadProductsWithFilter(ProductInfoApi.ProductInfoWithFilterResultNotifier productInfoWithFilterResultNotifier) {
        // The filtered fetch sends only the term, page size 10 and the page number, without the
        // sort or filter state.
        ProductInfoApi.getInstance().fetchFilteredProducts(
                getActivity(),
                searchTerm,
                10,
                pageNumber,
                productInfoWithFilterResultNotifier);
    }

    @Override
    protected void onScrollChanged(boolean scrolledUp) {
        super.onScrollChanged(scrolledUp);
        // Scrolling up hides the bar, and any other scroll shows it. Each helper checks visibility
        // first, so repeated scroll events in the same direction start no new animation.
        if (scrolledUp) {
            hideBottomBar();
        } else {
            showBottomBar();
        }
    }

    /*
   For showing bottom Sort by and Category tile with animation
    */
    public void showBottomBar() {
        // Starts only from GONE. The bar becomes VISIBLE when the slide-up begins, and only if
        // products exist, so an empty result keeps it hidden.
        if (bottomBar.getVisibility() == View.GONE) {
            bottomBar.clearAnimation();
            Animation bottomUp = AnimationUtils.loadAnimation(getActivity(),
                    com.obnono.frankross.R.anim.slide_up);
            bottomUp.setDuration(500L);
            bottomUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (productCount != 0) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomBar.setAnimation(bottomUp);
            bottomBar.animate();
            bottomUp.start();
        }
    }

    /*
     For hiding bottom Sort by and Category tile with animation
    */
    public void hideBottomBar() {
        if (bottomBar.getVisibility() == View.VISIBLE) {
            Animation bottomDown = AnimationUtils.loadAnimation(getActivity(),
                    com.obnono.frankross.R.anim.slide_bottom);
            bottomDown.setDuration(500L);

            // The bar stays VISIBLE while the slide-down plays. The post, delayed by the same 500
            // ms, sets GONE once it finishes, which is the state showBottomBar checks for.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    bottomBar.clearAnimation();
                    bottomBar.setVisibility(View.GONE);
                }
            }, bottomDown.getDuration());
            bottomBar.setAnimation(bottomDown);
            bottomBar.animate();
            bottomDown.start();
        }
    }
}
