/*
 * Holds only the bar's text. It defaults to "", so the binder shows its prompt when nothing is
 * set.
 */
package com.obnono.frankross.ui.viewmodels;

import com.obnono.frankross.ui.adapters.BaseListAdapter;

/**
 * A search bar row; an empty text shows the default search prompt. Its view type, 306, must stay
 * equal to SearchBinder's.
 */
public class SearchItem implements BaseListAdapter.ListItem {

    public String text = "";

    @Override
    public int getViewType() {
        return 306;
    }
}
