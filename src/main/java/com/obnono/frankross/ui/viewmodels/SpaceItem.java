/*
 * Holds only the gap height, set at construction and read by SpaceDelegate as pixels on each bind.
 */
package com.obnono.frankross.ui.viewmodels;

import com.obnono.frankross.ui.adapters.BaseListAdapter;

/**
 * An empty gap of the given height in pixels. Its view type, 301, must stay equal to
 * SpaceDelegate's.
 */
public class SpaceItem implements BaseListAdapter.ListItem {

    public int height;

    public SpaceItem(int height) {
        this.height = height;
    }

    @Override
    public int getViewType() {
        return 301;
    }
}
