/*
 * Holds the strip's title and a mutable list of inner items that RecommendationBinder hands to
 * HomeFeaturedAdapter. The title defaults to empty, so the binder hides it, and the list starts
 * empty.
 */
package com.obnono.frankross.ui.viewmodels;

import com.obnono.frankross.ui.adapters.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled horizontal strip of products: items are HomeFeaturedAdapter.HomeFeaturedProductData,
 * optionally ending with a HomeSectionItem. Its view type, 308, must stay equal to
 * RecommendationBinder's.
 */
public class RecommendationItem implements BaseListAdapter.ListItem {

    public String title = "";
    public List<BaseListAdapter.ListItem> items = new ArrayList<>();

    @Override
    public int getViewType() {
        return 308;
    }
}
