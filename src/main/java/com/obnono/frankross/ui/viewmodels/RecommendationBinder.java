/*
 * Inflates the recommendation layout. Its holder finds the title and the inner RecyclerView and
 * gives that list a horizontal LinearLayoutManager once. bind sets the title, hides it when empty,
 * and gives the inner list a new HomeFeaturedAdapter over the item's items.
 */
package com.obnono.frankross.ui.viewmodels;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.HomeFeaturedAdapter;
import com.obnono.frankross.ui.customviews.RobotoTextView;

/**
 * Draws a RecommendationItem as a title over a horizontal HomeFeaturedAdapter strip. Taps on the
 * strip's products and tiles go to this list's listener with the tapped inner item.
 */
public class RecommendationBinder implements BaseListAdapter.ViewType {
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, BaseListAdapter.ListItem viewModel, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        RecommendationViewHolder holder = (RecommendationViewHolder) viewHolder;
        RecommendationItem data = (RecommendationItem) viewModel;
        holder.title.setText(data.title);
        // GONE rather than INVISIBLE, so an untitled strip takes no space above its list.
        holder.title.setVisibility(TextUtils.isEmpty(data.title) ? View.GONE : View.VISIBLE);
        // A new adapter is built over data.items on every bind, so a recycled row drops the
        // previous strip's adapter.
        HomeFeaturedAdapter adapter = new HomeFeaturedAdapter(data.items);
        // The outer list's listener is handed on unchanged, even when it is null.
        adapter.setItemClickListener(recyclerViewClickListener);
        holder.list.setAdapter(adapter);
    }

    @Override
    public int getViewType() {
        return 308;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_recommendation_item, parent, false);
        return new RecommendationViewHolder(view);
    }

    public static class RecommendationViewHolder extends RecyclerView.ViewHolder {

        public RobotoTextView title;
        public RecyclerView list;

        public RecommendationViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.home_recommendation_title_tv);
            list = itemView.findViewById(R.id.home_recommendation_rv);
            // Set once in the holder because the layout manager belongs to the view and survives
            // rebinding.
            list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
