/*
 * Holds the header text, set at construction. SectionHeaderDelegate reads it and reports this item
 * itself on a tap.
 */
package com.obnono.frankross.ui.viewmodels;

import com.obnono.frankross.ui.adapters.BaseListAdapter;

/**
 * A section title row, drawn by SectionHeaderDelegate (view type 303).
 */
public class TitleItem implements BaseListAdapter.ListItem {

    public String title;

    public TitleItem(String title) {
        this.title = title;
    }

    @Override
    public int getViewType() {
        return 303;
    }
}
