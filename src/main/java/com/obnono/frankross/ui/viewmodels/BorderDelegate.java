/*
 * Draws a plain coloured strip as a list row: createViewHolder inflates the border layout, and
 * bind casts the adapter's generic holder and item to the border types, then sizes and colours the
 * strip from the BorderItem. getViewType returns 3, the same code BorderItem reports, which is how
 * the adapter pairs the two.
 */
package com.obnono.frankross.ui.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter;

public class BorderDelegate implements BaseListAdapter.ViewType {
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, BaseListAdapter.ListItem viewModel, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        bindBorder((BorderViewHolder) viewHolder, (BorderItem) viewModel, position, recyclerViewClickListener);
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public BorderViewHolder createHolder(ViewGroup parent) {
        View  borderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.border_item, parent, false);
        BorderViewHolder viewHolder = new BorderViewHolder(borderView);
        return viewHolder;
    }

    public void bindBorder(BorderViewHolder viewHolder, BorderItem data, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        // A fresh params object is built on every bind: the width fills the parent and the height
        // is data.height in pixels, so a BorderItem(2) gives a 2-pixel line; marginStart and
        // marginEnd become the left and right margins.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, data.height);
        params.setMargins(data.marginStart, 0, data.marginEnd, 0);
        viewHolder.borderView.setLayoutParams(params);
        viewHolder.borderView.setBackgroundColor(viewHolder.borderView.getContext().getResources().getColor(data.colorRes));
    }


}
