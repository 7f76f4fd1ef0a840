/*
 * Creates a bare View for each holder. Each bind gives it full width, the item's height in pixels
 * and the item's colour resource as its background.
 */
package com.obnono.frankross.ui.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.ui.adapters.BaseListAdapter;

/**
 * Draws a SeparatorItem as a full-width coloured band of the item's height.
 */
public class SeparatorDelegate implements BaseListAdapter.ViewType {
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, BaseListAdapter.ListItem viewModel, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        SeparatorItem data = (SeparatorItem) viewModel;
        View band = ((BorderViewHolder) viewHolder).borderView;
        // New layout params are set on every bind because a recycled band may still hold another
        // item's height.
        band.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, data.height));
        // Resources.getColor(int) takes a colour resource id, not a colour value, so colorRes must
        // be an R.color id.
        band.setBackgroundColor(band.getContext().getResources().getColor(data.colorRes));
    }

    @Override
    public int getViewType() {
        return 302;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new BorderViewHolder(new View(parent.getContext()));
    }
}
