/*
 * Supplies a list adapter with one view type that shows each BrandItem as a network image, faded
 * in and loaded through the shared image loader, with taps on the image reported to an optional
 * listener. createViewTypes registers the single BrandsViewType, whose createViewHolder inflates
 * the row and whose bind casts to BrandsViewHolder and BrandItem, so every list item is expected
 * to be a BrandItem.
 */
package com.obnono.frankross.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.ImageLoaderProvider;

import java.util.ArrayList;
import java.util.List;

public class BrandsAdapter extends BaseListAdapter{

    public BrandsAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @Override
    @NonNull
    protected List<ViewType> createViewTypes() {
        List<ViewType> viewHolderTypeList = new ArrayList<ViewType>(1);
        viewHolderTypeList.add(new BrandsViewType());
        return viewHolderTypeList;
    }

    private static class BrandsViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position,
                         OnItemClickListener listener) {
            // The casts assume the holder came from this type's createViewHolder and the item is a
            // BrandItem; any other pairing throws ClassCastException.
            bindItem((BrandsViewHolder) holder, (BrandItem) item, position, listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return BrandItem.VIEW_TYPE;
        }

        public BrandsViewHolder inflateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.brands_horizontal_scroll_list_item, parent, false);
            return new BrandsViewHolder(view);
        }

        public void bindItem(final BrandsViewHolder viewHolder, final BrandItem data, final int position,
                             final OnItemClickListener recyclerViewClickListener) {
            // The fade-in restarts on every bind, so a recycled holder animates again each time it
            // is shown.
            Animation animFadeIn = AnimationUtils.loadAnimation(viewHolder.imageView.getContext(), R.anim.fade_in);
            viewHolder.imageView.startAnimation(animFadeIn);
            viewHolder.imageView.setImageUrl(data.imageUrl, ImageLoaderProvider.getInstance(viewHolder.imageView.getContext()).getImageLoader() );

            // Only the image takes clicks, and position is the value captured at bind time, handed
            // back with the item.
            if (recyclerViewClickListener != null) {
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }
    }

    public static class BrandItem implements ListItem {
        public static final int VIEW_TYPE = 0xB9;

        /**
         * Empty rather than null by default, so setImageUrl gets a non-null string unless a caller
         * assigns null.
         */
        public String imageUrl = "";
        public String title = "";

        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }
    }

    private static class BrandsViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageView imageView;

        public BrandsViewHolder(View imageView) {
            super(imageView);
            // Only the icon child is looked up; it must be a NetworkImageView in that layout or
            // the cast fails.
            this.imageView = (NetworkImageView) imageView.findViewById(R.id.horizontal_scroll_item_icon_iv);
        }
    }
}
