/*
 * Supplies the rows of a home-screen list of featured products mixed with section rows from
 * HomeSectionViewType. HomeFeaturedProductData objects report id 18, and HomeFeaturedProductType
 * reports the same id, inflates a horizontal-scroll product cell and binds it. Binding loads the
 * product image over the network through the image loader from ImageLoaderProvider, fills the
 * name, and shows a discount label only for a non-zero percentage. Unlike the drawer rows, a tap
 * on the image passes the product data object itself to the listener.
 */
package com.obnono.frankross.ui.adapters;

import android.content.Context;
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
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.viewmodels.HomeSectionViewType;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFeaturedAdapter extends BaseListAdapter {

    public HomeFeaturedAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        // Registers the product delegate and the section delegate; any item whose id matches
        // neither has no delegate here.
        List<ViewType> viewHolderTypeList = new ArrayList<ViewType>(3);
        viewHolderTypeList.add(new HomeFeaturedProductType());
        viewHolderTypeList.add(new HomeSectionViewType());
        return viewHolderTypeList;
    }

    public static class HomeFeaturedProductHolder extends RecyclerView.ViewHolder {
        private NetworkImageView productImage;
        private RobotoTextView productName;
        private RobotoTextView discountText;

        public HomeFeaturedProductHolder(View itemView) {
            super(itemView);
            productImage = (NetworkImageView) itemView.findViewById(R.id.home_horizontal_scroll_item_icon_iv);
            productName = (RobotoTextView) itemView.findViewById(R.id.home_horizontal_scroll_item_product_name_tv);
            discountText = (RobotoTextView) itemView.findViewById(R.id.home_horizontal_scroll_item_product_discount_tv);
        }
    }

    /**
     * Every field starts at zero, an empty string or false; binding reads only imageUrl,
     * productName and discountPercent, and the rest travel to the click listener with the item.
     */
    public static class HomeFeaturedProductData implements ListItem {
        public long primaryId = 0;
        public long secondaryId = 0;
        public String subtitle = "";
        public String imageUrl = "";
        public String brand = "";
        public boolean featured = false;
        public double price = 0;
        public double offerPrice = 0;
        public float discountPercent = 0F;
        public boolean available = false;
        public String productName = "";


        @Override
        public int getViewType() {
            // Must equal HomeFeaturedProductType.getViewType, because bind casts the item to this
            // class.
            return 18;
        }
    }

    public static class HomeFeaturedProductType implements ViewType {

        @Override
        public int getViewType() {
            return 18;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener listener) {
            bindData((HomeFeaturedProductHolder) holder, (HomeFeaturedAdapter.HomeFeaturedProductData) item, position, listener);
        }


        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateHolder(parent);
        }

        public HomeFeaturedProductHolder inflateHolder(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View featuredProductsView = inflater.inflate(R.layout.home_featured_products_horizontal_scroll_list_item, parent, false);
            return new HomeFeaturedProductHolder(featuredProductsView);
        }

        public void bindData(HomeFeaturedProductHolder viewHolder, final HomeFeaturedProductData item, final int position,
                             final OnItemClickListener recyclerViewClickListener) {
            // The fade-in starts again on every bind, including when a recycled cell is bound to
            // another product.
            Animation animation = AnimationUtils.loadAnimation(viewHolder.productImage.getContext(), R.anim.fade_in);
            viewHolder.productImage.startAnimation(animation);
            // The image loader comes from ImageLoaderProvider for the image view's context, and
            // the product_logo drawable is set as both the placeholder and the error image.
            viewHolder.productImage.setImageUrl(item.imageUrl,
                    ImageLoaderProvider.getInstance(viewHolder.productImage.getContext()).getImageLoader());
            viewHolder.productImage.setErrorImageResId(R.drawable.product_logo);
            viewHolder.productImage.setDefaultImageResId(R.drawable.product_logo);
            viewHolder.productName.setText(item.productName);
            // The label is hidden only when the percentage is exactly 0.0F; the text is still set,
            // so a cell reused for a discounted product needs only the visibility change.
            viewHolder.discountText.setVisibility(item.discountPercent == 0.0F ? View.GONE : View.VISIBLE);
            // For example, discountPercent 12.5 shows whatever AnalyticsUtils.formatAmount returns
            // for 12.5, followed by "% off".
            viewHolder.discountText.setText(AnalyticsUtils.formatAmount(item.discountPercent) + "% off");
            if (recyclerViewClickListener != null) {
                // Only the image is clickable, and it reports the bound position, the view and the
                // item.
                viewHolder.productImage.setOnClickListener(new RecyclerView.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, item);
                    }
                });
            }
        }
    }
}
