/*
 * Inflates the shared header-text layout into a SectionHeaderViewHolder, which finds the title
 * view and re-aligns it once. bind then writes the TitleItem's title and wires taps on the row.
 */
package com.obnono.frankross.ui.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.customviews.RobotoTextView;

/**
 * Draws a TitleItem as a section header; a tap reports the item.
 */
public class SectionHeaderDelegate implements BaseListAdapter.ViewType {
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, final BaseListAdapter.ListItem viewModel, final int position, final BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        SectionHeaderViewHolder holder = (SectionHeaderViewHolder) viewHolder;
        // Casts viewModel to TitleItem, so only type-303 items may reach this delegate.
        holder.title.setText(((TitleItem) viewModel).title);
        if (recyclerViewClickListener != null) {
            // The whole row is clickable. The reported item is the TitleItem itself, captured
            // together with the bound position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerViewClickListener.onItemClick(position, view, viewModel);
                }
            });
        }
    }

    @Override
    public int getViewType() {
        // Equal to TitleItem's 303, which pairs the item with this delegate.
        return 303;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflated with parent so the layout's params apply, but not attached, because
        // RecyclerView attaches rows itself.
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_header_text_layout, parent, false);
        return new SectionHeaderViewHolder(headerView);
    }

    public static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

        public RobotoTextView title;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.common_header_tv);
            // The shared header layout aligns its text right (a "view all" link); titles read from
            // the left.
            title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }
}
