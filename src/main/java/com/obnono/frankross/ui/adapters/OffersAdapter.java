/*
 * Lists offers as image-only rows for a BaseListAdapter. OfferListViewType inflates and binds
 * OfferListItem rows, and both report id 191. BorderDelegate and SearchBinder are registered
 * alongside it. Binding loads the offer image through the ImageLoaderProvider loader with a
 * fade-in. Tap and long press reach the same OnItemClickListener, and the handler sets the model's
 * selected flag before the call, so the host tells the gestures apart from the item.
 */
package com.obnono.frankross.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.ImageLoaderProvider;
import com.obnono.frankross.ui.viewmodels.BorderDelegate;
import com.obnono.frankross.ui.viewmodels.SearchBinder;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class OffersAdapter extends BaseListAdapter {


    public OffersAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        // The argument is only the starting capacity, and the list grows as three delegates are
        // added.
        List<ViewType> viewHolderTypeList = new ArrayList<>(1);
        viewHolderTypeList.add(new OfferListViewType());
        viewHolderTypeList.add(new BorderDelegate());
        viewHolderTypeList.add(new SearchBinder());
        return viewHolderTypeList;
    }

    /**
     * Static, so it holds no reference to the adapter. It inflates the same offers_list_item
     * layout as the offer rows in NotificationsAdapter.
     */
    private static class OfferListViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, final OnItemClickListener recyclerViewClickListener) {
            // The casts need a holder from this delegate and an OfferListItem. A mismatch throws
            // ClassCastException.
            bindItem((OfferListViewHolder) holder, (OfferListItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflate(parent);
        }

        public OfferListViewHolder inflate(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_list_item, parent, false);
            return new OfferListViewHolder(view);
        }

        @Override
        public int getViewType() {
            // Must equal OfferListItem.getViewType, or the cast in bind fails.
            return 191;
        }

        public void bindItem(final OfferListViewHolder viewHolder, final OfferListItem data, final int position
                , final OnItemClickListener recyclerViewClickListener) {
            ImageLoader imageLoader = ImageLoaderProvider.getInstance(viewHolder.imageView.getContext()).getImageLoader();
            viewHolder.imageView.setImageUrl(data.imageUrl, imageLoader);
            viewHolder.imageView.setDefaultImageResId(R.drawable.pdp_placeholder);
            viewHolder.imageView.setErrorImageResId(R.drawable.pdp_placeholder);
            // The fade-in runs on every bind, including rebinds of recycled rows.
            Animation fadeInAnimation = AnimationUtils.loadAnimation(viewHolder.imageView.getContext(), R.anim.fade_in);
            viewHolder.imageView.startAnimation(fadeInAnimation);

            if (recyclerViewClickListener != null) {
                // A long press sets selected to true and returns true. That consumes the gesture,
                // so Android delivers no click after it.
                viewHolder.containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        data.selected = true;
                        recyclerViewClickListener.onItemClick(position, view, data);
                        return true;
                    }
                });
                viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A plain tap clears selected, so the flag reflects only the latest
                        // gesture. For example, a long press followed by a tap leaves it false.
                        data.selected = false;
                        recyclerViewClickListener.onItemClick(position, view, data);
                    }
                });
            }
        }
    }

    private static class OfferListViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageView imageView;
        private LinearLayout containerLayout;

        public OfferListViewHolder(View view) {
            super(view);
            this.containerLayout = (LinearLayout) view.findViewById(R.id.offers_item_background_linLyt);
            this.imageView = (NetworkImageView) view.findViewById(R.id.offer_image_iv);
            // Image height is a fixed fraction of the screen size
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (0.23 * AnalyticsUtils.getScreenWidth((Activity) imageView.getContext())));
            // Example: a screen 1440 pixels wide gives 0.23 × 1440 = 331.2, cut to 331 pixels
            // high. The cast requires an Activity context.
            this.imageView.setLayoutParams(imageLayoutParams);
        }

    }

    /**
     * Row model for offers. title, subtitle, offerId and visible are not read by this binder,
     * and selected is written on each gesture.
     */
    public static class OfferListItem implements ListItem {
        public String imageUrl = "";
        public String title = "";
        public String subtitle = "";
        public long offerId = 0;
        public boolean selected = false;
        public boolean visible = true;

        @Override
        public int getViewType() {
            // Paired with OfferListViewType's 191.
            return 191;
        }

    }

}
