/*
 * Holds the banners shown in one row as a mutable list that starts empty. Its size sets each
 * tile's share of the width, and an empty list draws an empty row.
 */
package com.obnono.frankross.ui.viewmodels;

import com.obnono.frankross.api.model.banner.BannerData;
import com.obnono.frankross.ui.adapters.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of banner tiles side by side (e.g. the home screen's secondary banners). Its view type,
 * 307, must stay equal to ShowcaseBinder's.
 */
public class ShowcaseItem implements BaseListAdapter.ListItem {

    public List<BannerData> banners = new ArrayList<>();

    @Override
    public int getViewType() {
        return 307;
    }
}
