/*
 * Hosts one pharmacy screen, chosen by a fragment id in the starting intent. It also relays sort
 * and filter choices from the sort and filter fragments to the product list through static
 * ProductListFragment methods. createIntent packs the id, an optional category and a category id.
 * onCreate reads them back and shows the matching fragment only on a fresh start.
 */
package com.obnono.frankross.ui.pharmacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obnono.frankross.R;
import com.obnono.frankross.algolia.model.ProductStats;
import com.obnono.frankross.api.model.ProductCategories;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.SortOrder;
import com.obnono.frankross.ui.products.FilterDetailFragment;
import com.obnono.frankross.ui.products.ProductFilterFragment;
import com.obnono.frankross.ui.products.SortFragment;

public class PharmacyActivity extends BaseActivity implements SortFragment.SortListener,
        ProductFilterFragment.FilterApplyListener, FilterDetailFragment.FilterDetailListener {

    /**
     * onCreate overwrites this with the intent's fragment id. That id is null when the extra is
     * absent, and then this default is not used.
     */
    private String currentFragmentId = "003";

    public static Intent createIntent(Context appContext, String fragmentId, ProductCategories.ProductCategory category, long categoryId) {
        Intent intent = new Intent(appContext, PharmacyActivity.class);
        intent.putExtra("fragment_id", fragmentId);
        intent.putExtra("category", category);
        // Read back with a default of 0 when the extra is absent.
        intent.putExtra("categoryId", categoryId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fragmentId = getIntent().getStringExtra("fragment_id");
        ProductCategories.ProductCategory category = null;
        // The category is optional and stays null when the extra is missing.
        if (getIntent().getSerializableExtra("category") != null) {
            category = (ProductCategories.ProductCategory) getIntent().getSerializableExtra("category");
        }
        long categoryId = getIntent().getLongExtra("categoryId", 0);

        currentFragmentId = fragmentId;
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            showFragment(category, categoryId);
        }
    }

    private void showFragment(ProductCategories.ProductCategory category, long categoryId) {
        // A null or empty id, or one matching no case, shows no fragment. 001 shows category
        // products with the category and id, 002 shows featured products by id alone, and 003
        // shows the pharmacy home with no arguments.
        if (!TextUtils.isEmpty(currentFragmentId)) {
            switch (currentFragmentId) {
                case "001":
                    replaceFragment(getFragmentContainerId(), CategoryProductsFragment.newInstance(category, categoryId), null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD);
                    break;
                case "002":
                    replaceFragment(getFragmentContainerId(), FeaturedProductsFragment.newInstance(categoryId), null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD);
                    break;
                case "003":
                    replaceFragment(getFragmentContainerId(), PharmacyHomeFragment.newInstance(), null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD);
                    break;
                default:
            }
        }
    }

    @Override
    public void onSortSelected(SortOrder sortOrder, String titleText) {
        // titleText is not used; only the sort order is forwarded.
        ProductListFragment.notifySortSelected(this, sortOrder);
    }

    @Override
    public void onFilterApplied(ProductStats algoliaProductFilterInfo, boolean isBrandSelected) {
        // isBrandSelected is dropped here. The overload below forwards only that flag.
        ProductListFragment.notifyFilterApplied(this, algoliaProductFilterInfo);
    }

    @Override
    public void onFilterApplied(boolean isBrandSelected) {
        ProductListFragment.notifyFilterSelectionChanged(this, isBrandSelected);
    }
}
