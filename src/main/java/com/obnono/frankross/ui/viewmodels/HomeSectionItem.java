/*
 * Holds the tile's title and category id. Both have defaults, so a tile with nothing set shows an
 * empty title and carries id 0.
 */
package com.obnono.frankross.ui.viewmodels;

import com.obnono.frankross.ui.adapters.BaseListAdapter;

/**
 * A tile at the end of a horizontal product strip, e.g. "View all". Its view type, 309, must stay
 * equal to HomeSectionViewType's.
 */
public class HomeSectionItem implements BaseListAdapter.ListItem {

    public String title = "";
    public long categoryId = 0;

    @Override
    public int getViewType() {
        return 309;
    }
}
