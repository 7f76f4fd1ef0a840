/*
 * Creates a bare View for each holder. On bind it gets full-width layout params with the item's
 * height in pixels and is otherwise left empty.
 */
package com.obnono.frankross.ui.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.ui.adapters.BaseListAdapter;

/**
 * Draws a SpaceItem as an empty view of the item's height.
 */
public class SpaceDelegate implements BaseListAdapter.ViewType {
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, BaseListAdapter.ListItem viewModel, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        // The params are replaced on every bind because a recycled holder carries the previous
        // item's height.
        SpaceItem data = (SpaceItem) viewModel;
        ((BorderViewHolder) viewHolder).borderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, data.height));
    }

    @Override
    public int getViewType() {
        return 301;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new BorderViewHolder(new View(parent.getContext()));
    }
}
