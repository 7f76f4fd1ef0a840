/*
 * Starts a product listing from an intent and forwards the answers of its sort and filter screens
 * to ProductListFragment's static notify methods, which find the list among this activity's
 * fragments. createIntent fills the two extras that onCreate reads. Only fragment_id "005" puts a
 * list up, a SearchResultFragment for the search term; any other id leaves the container empty.
 */
package com.obnono.frankross.ui.pharmacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obnono.frankross.R;
import com.obnono.frankross.algolia.model.ProductStats;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.SortOrder;
import com.obnono.frankross.ui.products.FilterDetailFragment;
import com.obnono.frankross.ui.products.ProductFilterFragment;
import com.obnono.frankross.ui.products.SortFragment;
import com.obnono.frankross.ui.search.SearchResultFragment;

/**
 * Hosts a product list opened outside the pharmacy screens: "005" shows the search results for a
 * term. Its list's sort and filter screens report back here.
 */
public class ProductListingActivity extends BaseActivity implements SortFragment.SortListener,
        ProductFilterFragment.FilterApplyListener, FilterDetailFragment.FilterDetailListener {

    /**
     * searchTerm is stored as given, and onCreate passes it straight to SearchResultFragment.
     */
    public static Intent createIntent(Context context, String fragmentId, String searchTerm) {
        Intent intent = new Intent(context, ProductListingActivity.class);
        intent.putExtra("fragment_id", fragmentId);
        intent.putExtra("search_term", searchTerm);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its list back from the fragment manager.
        if (savedInstanceState == null && "005".equals(getIntent().getStringExtra("fragment_id"))) {
            replaceFragment(getFragmentContainerId(), SearchResultFragment.newInstance(getIntent().getStringExtra("search_term")),
                    null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD);
        }
    }

    @Override
    public void onSortSelected(SortOrder sortOrder, String titleText) {
        ProductListFragment.notifySortSelected(this, sortOrder);
    }

    @Override
    public void onFilterApplied(ProductStats algoliaProductFilterInfo, boolean isBrandSelected) {
        ProductListFragment.notifyFilterApplied(this, algoliaProductFilterInfo);
    }

    @Override
    public void onFilterApplied(boolean isBrandSelected) {
        ProductListFragment.notifyFilterSelectionChanged(this, isBrandSelected);
    }
}
