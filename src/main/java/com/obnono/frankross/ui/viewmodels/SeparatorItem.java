/*
 * The height is given at construction and used directly as pixels. The colour defaults to the
 * darker grey background resource, and callers may replace it with another colour resource id.
 */
package com.obnono.frankross.ui.viewmodels;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter;

/**
 * A full-width band between sections, height in pixels. Its view type, 302, must stay equal to
 * SeparatorDelegate's.
 */
public class SeparatorItem implements BaseListAdapter.ListItem {

    public int height;
    public int colorRes = R.color.background_darker_grey;

    public SeparatorItem(int height) {
        this.height = height;
    }

    @Override
    public int getViewType() {
        return 302;
    }
}
