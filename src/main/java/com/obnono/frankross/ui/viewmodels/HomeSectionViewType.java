/*
 * Inflates the section tile layout and keeps its title view in HomeSectionViewHolder; bind then
 * sets that title from the HomeSectionItem.
 */
package com.obnono.frankross.ui.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.customviews.RobotoTextView;

/**
 * Draws a HomeSectionItem tile in a horizontal strip; a tap reports the item.
 */
public class HomeSectionViewType implements BaseListAdapter.ViewType {
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, BaseListAdapter.ListItem viewModel, final int position, final BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        // Both casts assume this delegate only gets type-309 items and holders made by its own
        // createViewHolder; any other type throws ClassCastException.
        HomeSectionViewHolder holder = (HomeSectionViewHolder) viewHolder;
        final HomeSectionItem data = (HomeSectionItem) viewModel;
        holder.title.setText(data.title);
        // The click listener is set only when a listener is given. Position and data are captured
        // as they are at bind time and reported on tap.
        if (recyclerViewClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerViewClickListener.onItemClick(position, view, data);
                }
            });
        }
    }

    @Override
    public int getViewType() {
        return 309;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_section_item, parent, false);
        return new HomeSectionViewHolder(view);
    }

    public static class HomeSectionViewHolder extends RecyclerView.ViewHolder {

        public RobotoTextView title;

        public HomeSectionViewHolder(View itemView) {
            super(itemView);
            // The title view is looked up once per holder rather than on every bind.
            title = itemView.findViewById(R.id.home_section_title_tv);
        }
    }
}
