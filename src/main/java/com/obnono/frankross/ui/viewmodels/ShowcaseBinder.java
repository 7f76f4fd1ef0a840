/*
 * Builds each holder as an empty horizontal LinearLayout in a BorderViewHolder. bind clears the
 * row and adds one NetworkImageView per banner. Each tile loads its image through the shared image
 * loader and shows a placeholder while loading and on error.
 */
package com.obnono.frankross.ui.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.obnono.frankross.R;
import com.obnono.frankross.api.model.banner.BannerData;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.customviews.ImageLoaderProvider;

/**
 * Draws a ShowcaseItem as equal-width banner tiles in one row. A tap reports the tapped
 * BannerData (not the row item) with the row's position.
 */
public class ShowcaseBinder implements BaseListAdapter.ViewType {
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, BaseListAdapter.ListItem viewModel, final int position, final BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        LinearLayout row = (LinearLayout) viewHolder.itemView;
        ShowcaseItem data = (ShowcaseItem) viewModel;
        // Recycled rows still hold the previous item's tiles, so those are removed before new ones
        // are added.
        row.removeAllViews();
        // An empty banner list gives count 1 and no tiles, so the division below never divides by
        // zero. Example: screen width 1080 with two banners gives tiles 540 wide and 270 high.
        int count = Math.max(1, data.banners.size());
        // Tiles are half as high as they are wide.
        int height = row.getResources().getDisplayMetrics().widthPixels / count / 2;
        for (final BannerData banner : data.banners) {
            NetworkImageView tile = new NetworkImageView(row.getContext());
            tile.setScaleType(ImageView.ScaleType.FIT_XY);
            tile.setDefaultImageResId(R.drawable.pdp_placeholder);
            tile.setErrorImageResId(R.drawable.pdp_placeholder);
            tile.setImageUrl(banner.getImageUrl(), ImageLoaderProvider.getInstance(row.getContext()).getImageLoader());
            // Width 0 with weight 1 splits the row equally among the tiles. The height is fixed
            // from the screen width, not from the row's own width.
            row.addView(tile, new LinearLayout.LayoutParams(0, height, 1f));
            if (recyclerViewClickListener != null) {
                tile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclerViewClickListener.onItemClick(position, view, banner);
                    }
                });
            }
        }
    }

    @Override
    public int getViewType() {
        return 307;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BorderViewHolder(row);
    }
}
