/*
 * Shows product categories as rows with an icon loaded from the category's image URL and a title
 * passed through AnalyticsUtils.formatName, reporting row taps to an optional listener.
 * createViewTypes registers one PharmacyCategoryViewType, whose createViewHolder inflates the row
 * layout and whose bind casts the holder and item to this adapter's own classes before filling
 * them. The fade-in and default icon are set up when a holder is built, while image and title are
 * set on each bind.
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
import com.obnono.frankross.api.model.ProductCategories;
import com.obnono.frankross.ui.customviews.ImageLoaderProvider;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class PharmacyCategoryAdapter extends BaseListAdapter {

    public PharmacyCategoryAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @Override
    @NonNull
    protected List<ViewType> createViewTypes() {
        ArrayList<ViewType> viewHolderTypes = new ArrayList<ViewType>(1);
        viewHolderTypes.add(new PharmacyCategoryAdapter.PharmacyCategoryViewType());
        return viewHolderTypes;
    }

    /**
     * Declared as an inner class rather than a static one, so each instance is tied to the adapter
     * that creates it in createViewTypes.
     */
    private class PharmacyCategoryViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item,
                         int position, OnItemClickListener listener) {
            bindItem((PharmacyCategoryAdapter.PharmacyCategoryViewHolder) holder, (PharmacyCategoryAdapter.PharmacyCategoryItem) item, position, listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return PharmacyCategoryItem.VIEW_TYPE;
        }

        public PharmacyCategoryAdapter.PharmacyCategoryViewHolder inflateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.pharmacy_list_item, parent, false);
            return new PharmacyCategoryAdapter.PharmacyCategoryViewHolder(view);
        }

        public void bindItem(final PharmacyCategoryAdapter.PharmacyCategoryViewHolder viewHolder,
                             final PharmacyCategoryAdapter.PharmacyCategoryItem data, final int position, final OnItemClickListener
                                     recyclerViewClickListener) {
            // The image URL comes straight from the category; until it loads, the icon shows the
            // default drawable set when the holder was built.
            viewHolder.iconView.setImageUrl(data.category.getCategoryImageUrl(), ImageLoaderProvider.getInstance(viewHolder.iconView.getContext()).getImageLoader());
            viewHolder.titleView.setText(AnalyticsUtils.formatName(data.category.getName()));

            // The whole row, not just the icon, takes the click, and the item handed back is the
            // PharmacyCategoryItem carrying its category.
            if (recyclerViewClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }

        }
    }

    public static class PharmacyCategoryItem implements ListItem {
        public static final int VIEW_TYPE = 0x51;

        /**
         * Must be set before the item is bound, since bindItem reads its image URL and name
         * without a null check.
         */
        public ProductCategories.ProductCategory category;

        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }

    }

    private static class PharmacyCategoryViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageView iconView;
        private RobotoTextView titleView;

        public PharmacyCategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (RobotoTextView) itemView.findViewById(R.id.pharmacy_category_title_tv);
            iconView = (NetworkImageView) itemView.findViewById(R.id.pharmacy_category_icon_iv);

            // The fade-in and default image are applied once, when the holder is created, so a
            // recycled holder rebound to another category does not animate again.
            Animation animFadeIn = AnimationUtils.loadAnimation(iconView.getContext(), R.anim.fade_in);
            iconView.startAnimation(animFadeIn);
            iconView.setDefaultImageResId(R.drawable.product_logo);
        }
    }

}
