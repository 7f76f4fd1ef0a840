/*
 * Builds the rows of the notification list for a BaseListAdapter. createViewTypes hands the base
 * class one delegate per row kind. Each item model returns the same getViewType id as the delegate
 * that inflates and binds it, and the casts in each bind rely on that pairing. A delegate's
 * inflate step builds a holder that looks up its views once. Its bindItem step copies the model's
 * fields into those views, loads images through the ImageLoaderProvider loader and forwards taps
 * to the OnItemClickListener with the position, the tapped view and the model. Read and unread
 * rows differ in background colour.
 */
package com.obnono.frankross.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.ImageLoaderProvider;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.viewmodels.BorderDelegate;
import com.obnono.frankross.ui.viewmodels.SearchBinder;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The data list and the delegate lookup live in BaseListAdapter. This subclass only supplies the
 * delegates and the row models they bind.
 */
public class NotificationsAdapter extends BaseListAdapter {

    /**
     * The rows go straight to BaseListAdapter, and the list must not be null. Each element must be
     * one of the item types whose id matches a delegate registered below.
     */
    public NotificationsAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        // The constructor argument is only the starting capacity. The ArrayList grows as the seven
        // delegates are added after it.
        List<ViewType> viewHolderTypeList = new ArrayList<>(1);
        viewHolderTypeList.add(new OffersViewType());
        viewHolderTypeList.add(new BorderDelegate());
        viewHolderTypeList.add(new BackInStockViewType());
        viewHolderTypeList.add(new DefaultViewType());
        viewHolderTypeList.add(new SearchBinder());
        viewHolderTypeList.add(new EmptyViewType());
        viewHolderTypeList.add(new PdpViewType());
        return viewHolderTypeList;
    }

    /**
     * This delegate handles offer rows, which show only an image, under id 233. Being static, it
     * holds no reference to the enclosing adapter, unlike the inner delegate classes below it.
     */
    private static class OffersViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, final OnItemClickListener recyclerViewClickListener) {
            // The casts assume the holder came from this delegate's createViewHolder and the item
            // is an OffersItem. Any other pairing throws ClassCastException at bind time.
            bindItem((OffersViewHolder) holder, (OffersItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // Each call inflates a new row, and its holder keeps the looked-up views for later
            // binds.
            return inflate(parent);
        }

        public OffersViewHolder inflate(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_list_item, parent, false);
            return new OffersViewHolder(view);
        }

        @Override
        public int getViewType() {
            // Kept equal to OffersItem.getViewType. Changing one without the other breaks the
            // casts in bind.
            return 233;
        }

        public void bindItem(final OffersViewHolder viewHolder, final OffersItem data, final int position
                , final OnItemClickListener recyclerViewClickListener) {
            // The loader is fetched from ImageLoaderProvider on every bind rather than cached in
            // the holder.
            ImageLoader imageLoader = ImageLoaderProvider.getInstance(viewHolder.imageView.getContext()).getImageLoader();
            viewHolder.imageView.setImageUrl(data.imageUrl, imageLoader);
            viewHolder.imageView.setDefaultImageResId(R.drawable.pdp_placeholder);
            viewHolder.imageView.setErrorImageResId(R.drawable.pdp_placeholder);
            // The fade-in runs on every bind, so a recycled row also fades in when it gets a new
            // offer.
            Animation fadeInAnimation = AnimationUtils.loadAnimation(viewHolder.imageView.getContext(), R.anim.fade_in);
            viewHolder.imageView.startAnimation(fadeInAnimation);

            // When the listener is null, no click handler is attached. Otherwise a tap reports the
            // position captured at this bind, the container view and this model.
            if (recyclerViewClickListener != null) {
                viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclerViewClickListener.onItemClick(position, view, data);
                    }
                });
            }
        }
    }

    private static class OffersViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageView imageView;
        private LinearLayout containerLayout;

        public OffersViewHolder(View view) {
            super(view);
            // Both views come from offers_list_item, and the casts require the ids to be a
            // LinearLayout and a NetworkImageView.
            this.containerLayout = (LinearLayout) view.findViewById(R.id.offers_item_background_linLyt);
            this.imageView = (NetworkImageView) view.findViewById(R.id.offer_image_iv);
            // Image height is a fixed fraction of the screen size
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (0.23 * AnalyticsUtils.getScreenWidth((Activity) imageView.getContext())));
            // Example: a screen 1080 pixels wide gives 0.23 × 1080 = 248.4, cut to 248 pixels of
            // height, with the width filling the parent. The cast needs the holder's context to be
            // an Activity, so the parent must be inflated from one.
            this.imageView.setLayoutParams(imageLayoutParams);
        }

    }

    /**
     * This is the model for offer rows. OffersViewType reads only imageUrl, and the other fields
     * are not read in this file. Every field starts as an empty string, zero or false.
     */
    public static class OffersItem implements ListItem {
        public int sortIndex = 0;
        public int badgeCount = 0;
        public String imageUrl = "";
        public String sku = "";
        public String code = "";
        public String title = "";
        public String subtitle = "";
        public String message = "";
        public long createdAt = 0;
        public long updatedAt = 0;
        public long expiresAt = 0;
        public long scheduledAt = 0;
        public long lastSeenAt = 0;
        public boolean dismissed = false;
        public boolean read = false;

        @Override
        public int getViewType() {
            // Must stay equal to OffersViewType's id, or the cast in its bind fails.
            return 233;
        }

    }

    /**
     * This delegate handles plain text notifications under id 231. As an inner class, each
     * instance holds a reference to the adapter that created it.
     */
    private class DefaultViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, final OnItemClickListener recyclerViewClickListener) {
            // The cast expects a DefaultItem, and any other model with id 231 would throw here.
            bindItem((DefaultViewHolder) holder, (DefaultItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflate(parent);
        }

        public DefaultViewHolder inflate(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_default_item, parent, false);
            return new DefaultViewHolder(view);
        }

        @Override
        public int getViewType() {
            // Paired with DefaultItem.getViewType.
            return 231;
        }

        public void bindItem(final DefaultViewHolder viewHolder, final DefaultItem data, final int position
                , final OnItemClickListener recyclerViewClickListener) {
            // Three strings fill three text views. title goes to the title view, subtitle to the
            // subtitle view, and message to the view held as dateView.
            viewHolder.titleView.setText(data.title);
            viewHolder.subtitleView.setText(data.subtitle);
            viewHolder.dateView.setText(data.message);
            // Placeholder ids are set before any request, so the logo shows while loading and on
            // failure.
            viewHolder.iconView.setDefaultImageResId(R.drawable.product_logo);
            viewHolder.iconView.setErrorImageResId(R.drawable.product_logo);
            Context context = viewHolder.containerLayout.getContext();
            // The colour is set on every bind so a recycled holder never keeps the previous row's
            // colour. Read rows get background_darker_grey, and unread rows get
            // notification_center_read_text_color.
            viewHolder.containerLayout.setBackgroundColor(data.read ? context.getResources().getColor(R.color.background_darker_grey)
                    : context.getResources().getColor(R.color.notification_center_read_text_color));
            // Both branches set visibility so a recycled holder can't keep the other state. For
            // example, an empty imageUrl gives GONE, while any non-empty string gives VISIBLE and
            // starts a request through the loader.
            if (!TextUtils.isEmpty(data.imageUrl)) {
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.iconView.setImageUrl(data.imageUrl, ImageLoaderProvider.getInstance(viewHolder.iconView.getContext()).getImageLoader());
            } else {
                viewHolder.iconView.setVisibility(View.GONE);
            }

            // Without a listener no click handler is set. A tap anywhere on the container reports
            // the captured position, the container and this model.
            if (recyclerViewClickListener != null) {
                viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclerViewClickListener.onItemClick(position, view, data);
                    }
                });
            }
        }
    }

    public static class DefaultViewHolder extends RecyclerView.ViewHolder {


        private RobotoTextView titleView;
        private RobotoTextView subtitleView;
        private RobotoTextView dateView;
        private NetworkImageView iconView;
        private LinearLayout containerLayout;

        public DefaultViewHolder(View view) {
            super(view);
            // These ids are looked up in notification_default_item. BackInStockViewHolder looks up
            // the same title, icon, container and date ids in its own layout.
            titleView = (RobotoTextView) view.findViewById(R.id.notification_title_tv);
            iconView = (NetworkImageView) view.findViewById(R.id.notification_icon_iv);
            containerLayout = (LinearLayout) view.findViewById(R.id.notification_linLyt);
            subtitleView = (RobotoTextView) view.findViewById(R.id.notification_sub_title_tv);
            dateView = (RobotoTextView) view.findViewById(R.id.notification_date_tv);
        }

    }

    /**
     * It has the same field set as OffersItem. DefaultViewType reads title, subtitle, message,
     * imageUrl and read.
     */
    public static class DefaultItem implements ListItem {
        public int sortIndex = 0;
        public int badgeCount = 0;
        public String imageUrl = "";
        public String sku = "";
        public String code = "";
        public String title = "";
        public String subtitle = "";
        public String message = "";
        public long createdAt = 0;
        public long updatedAt = 0;
        public long expiresAt = 0;
        public long scheduledAt = 0;
        public long lastSeenAt = 0;
        public boolean dismissed = false;
        public boolean read = false;

        @Override
        public int getViewType() {
            // Must match DefaultViewType's 231.
            return 231;
        }

    }

    /**
     * This delegate handles rows that carry prices and an add-to-cart label, under id 232.
     */
    private class BackInStockViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, final OnItemClickListener recyclerViewClickListener) {
            // The cast needs a BackInStockItem, the model that reports 232.
            bindItem((BackInStockViewHolder) holder, (BackInStockItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflate(parent);
        }

        public BackInStockViewHolder inflate(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_back_in_stock_item, parent, false);
            return new BackInStockViewHolder(view);
        }

        @Override
        public int getViewType() {
            return 232;
        }

        /**
         * Fills title, message and both prices, then the icon and the click callback. Each price
         * is formatted with AnalyticsUtils.formatAmount before formatAmount(Context, ...) builds the shown text.
         */
        public void bindItem(final BackInStockViewHolder viewHolder, final BackInStockItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            // title fills the title view and message fills the view held as dateView. The subject
            // field is not read here.
            viewHolder.titleView.setText(data.title);
            viewHolder.dateView.setText(data.message);
            // actualPrice and offerPrice go through the same two formatting calls. A model whose
            // prices were never set shows the formatting of 0 for both.
            viewHolder.actualPriceView.setText(AnalyticsUtils.formatAmount(viewHolder.actualPriceView.getContext()
                    , "", AnalyticsUtils.formatAmount(data.actualPrice)));
            viewHolder.offerPriceView.setText(AnalyticsUtils.formatAmount(viewHolder.offerPriceView.getContext()
                    , "", AnalyticsUtils.formatAmount(data.offerPrice)));
            Context context = viewHolder.containerLayout.getContext();
            // Read and unread rows are coloured the same way as the default row, and the colour is
            // reset on each bind.
            viewHolder.containerLayout.setBackgroundColor(data.read ? context.getResources().getColor(R.color.background_darker_grey)
                    : context.getResources().getColor(R.color.notification_center_read_text_color));
            // Only a non-empty URL is requested; without one the icon shows the placeholder, not
            // the picture of the row's earlier item. Unlike the default row, the icon stays
            // visible either way.
            if (!TextUtils.isEmpty(data.imageUrl)) {
                viewHolder.iconView.setImageUrl(data.imageUrl, ImageLoaderProvider.getInstance(viewHolder.iconView.getContext()).getImageLoader());
            } else {
                viewHolder.iconView.setImageUrl(null, ImageLoaderProvider.getInstance(viewHolder.iconView.getContext()).getImageLoader());
            }
            // Placeholder ids are set on every bind, after the URL request.
            viewHolder.iconView.setDefaultImageResId(R.drawable.product_logo);
            viewHolder.iconView.setErrorImageResId(R.drawable.product_logo);

            // Both handlers are attached only when a listener exists, and both report the same
            // position and model.
            if (recyclerViewClickListener != null) {
                viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclerViewClickListener.onItemClick(position, view, data);
                    }
                });
                // The add-to-cart label reports the same item; the host tells it apart by the
                // view's id.
                viewHolder.addToCartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclerViewClickListener.onItemClick(position, view, data);
                    }
                });
            }

        }

    }

    public static class BackInStockViewHolder extends RecyclerView.ViewHolder {

        private RobotoTextView titleView;
        private RobotoTextView dateView;
        private RobotoTextView offerPriceView;
        private RobotoTextView actualPriceView;
        private NetworkImageView iconView;
        private LinearLayout containerLayout;
        private RobotoTextView addToCartView;
        private RobotoTextView remindLaterView;


        /**
         * All eight views are looked up once in notification_back_in_stock_item, and the casts
         * require their types to match the layout.
         */
        public BackInStockViewHolder(View view) {
            super(view);
            titleView = (RobotoTextView) view.findViewById(R.id.notification_title_tv);
            iconView = (NetworkImageView) view.findViewById(R.id.notification_icon_iv);
            containerLayout = (LinearLayout) view.findViewById(R.id.notification_linLyt);
            dateView = (RobotoTextView) view.findViewById(R.id.notification_date_tv);
            offerPriceView = (RobotoTextView) view.findViewById(R.id.notification_product_offer_price_tv);
            actualPriceView = (RobotoTextView) view.findViewById(R.id.notification_product_actual_price_tv);
            addToCartView = (RobotoTextView) view.findViewById(R.id.notification_product_add_to_cart_tv);
            remindLaterView = (RobotoTextView) view.findViewById(R.id.notification_product_remind_later_tv);
        }

    }

    /**
     * This model uses subject where DefaultItem has subtitle, and adds offerPrice and actualPrice
     * as doubles. bindItem reads title, message, both prices, imageUrl and read.
     */
    public static class BackInStockItem implements ListItem {
        public int sortIndex = 0;
        public int badgeCount = 0;
        public String imageUrl = "";
        public String sku = "";
        public String code = "";
        public String title = "";
        public String subject = "";
        public String message = "";
        public long createdAt = 0;
        public long updatedAt = 0;
        public long expiresAt = 0;
        public long scheduledAt = 0;
        public long lastSeenAt = 0;
        public boolean dismissed = false;
        public double offerPrice = 0;
        public double actualPrice = 0;
        public boolean read = false;

        @Override
        public int getViewType() {
            // Paired with BackInStockViewType's id.
            return 232;
        }
    }

    /**
     * This delegate handles a row made of a button, under id 234. bindItem sets no text and loads
     * no image.
     */
    private class EmptyViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, final OnItemClickListener recyclerViewClickListener) {
            // The cast requires an EmptyItem. bind uses no field of it and passes it to the
            // callback.
            bindItem((EmptyViewHolder) holder, (EmptyItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflate(parent);
        }

        public EmptyViewHolder inflate(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_empty_item, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public int getViewType() {
            return 234;
        }

        /**
         * Only the button reports taps, not the whole row. The host receives the field-less
         * EmptyItem and the button view.
         */
        public void bindItem(EmptyViewHolder holder, final EmptyItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            if (recyclerViewClickListener != null) {
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclerViewClickListener.onItemClick(position, view, data);
                    }
                });
            }

        }

    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        private Button actionButton;

        public EmptyViewHolder(View view) {
            super(view);
            // The button id comes from notifications_empty_item, and the cast requires a Button
            // there.
            this.actionButton = (Button) view.findViewById(R.id.notifications_continue_shopping_btn);
        }

    }

    /**
     * It has no fields, so only its view type tells the adapter which delegate to use.
     */
    public static class EmptyItem implements ListItem {

        @Override
        public int getViewType() {
            return 234;
        }
    }

    /**
     * This delegate handles rows with a wide image and two text lines, under id 235. It pairs with
     * PdpItem.
     */
    private class PdpViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, final OnItemClickListener recyclerViewClickListener) {
            // Both casts depend on the item reporting 235 and the holder coming from this
            // delegate's inflate.
            bindItem((PdpViewHolder) holder, (PdpItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflate(parent);
        }

        public PdpViewHolder inflate(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_pdp_item, parent, false);
            return new PdpViewHolder(view);
        }

        /**
         * This follows the same steps as the back-in-stock row, minus the prices: text, read
         * colour, image, placeholders and then the click handler.
         */
        public void bindItem(final PdpViewHolder viewHolder, final PdpItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            viewHolder.titleView.setText(data.title);
            // subject fills messageView and message fills dateView. This model has no subtitle.
            viewHolder.messageView.setText(data.subject);
            viewHolder.dateView.setText(data.message);
            // Read rows use background_darker_grey and unread rows use
            // notification_center_read_text_color. The colour is reset on every bind.
            Context context = viewHolder.containerLayout.getContext();
            viewHolder.containerLayout.setBackgroundColor(data.read ? context.getResources().getColor(R.color.background_darker_grey)
                    : context.getResources().getColor(R.color.notification_center_read_text_color));
            // The image is requested only for a non-empty URL. Null and "" both show the
            // placeholder.
            if (!TextUtils.isEmpty(data.imageUrl)) {
                viewHolder.iconView.setImageUrl(data.imageUrl, ImageLoaderProvider.getInstance(viewHolder.iconView.getContext()).getImageLoader());
            } else {
                viewHolder.iconView.setImageUrl(null, ImageLoaderProvider.getInstance(viewHolder.iconView.getContext()).getImageLoader());
            }
            // Placeholder ids are set after the URL on each bind.
            viewHolder.iconView.setDefaultImageResId(R.drawable.product_logo);
            viewHolder.iconView.setErrorImageResId(R.drawable.product_logo);

            // A tap on the container reports the captured position, the container and the model.
            // Without a listener nothing is attached.
            if (recyclerViewClickListener != null) {
                viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclerViewClickListener.onItemClick(position, view, data);
                    }
                });
            }

        }

        @Override
        public int getViewType() {
            // Kept equal to PdpItem.getViewType.
            return 235;
        }

    }

    public static class PdpViewHolder extends RecyclerView.ViewHolder {

        private RobotoTextView titleView;
        private RobotoTextView messageView;
        private RobotoTextView dateView;
        private NetworkImageView iconView;
        private LinearLayout containerLayout;

        public PdpViewHolder(View view) {
            super(view);
            // These ids are looked up in notification_pdp_item, not in the default notification
            // layout.
            titleView = (RobotoTextView) view.findViewById(R.id.notifications_pdp_title_tv);
            messageView = (RobotoTextView) view.findViewById(R.id.notifications_pdp_message_tv);
            iconView = (NetworkImageView) view.findViewById(R.id.notifications_pdp_icon_iv);
            containerLayout = (LinearLayout) view.findViewById(R.id.notificathions_pdp_item_background_linLyt);
            dateView = (RobotoTextView) view.findViewById(R.id.notification_pdp_date_tv);
            // Image height is a fixed fraction of the screen size
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (0.23 * AnalyticsUtils.getScreenWidth((Activity) iconView.getContext())));
            // Example: a screen 720 pixels wide gives 0.23 × 720 = 165.6, cut to 165 pixels high.
            // The cast requires an Activity context, as in the offers holder.
            iconView.setLayoutParams(imageLayoutParams);
        }

    }

    /**
     * This is the model for rows bound by PdpViewType, which reads title, subject, message,
     * imageUrl and read. All fields start non-null.
     */
    public static class PdpItem implements ListItem {
        public int sortIndex = 0;
        public int badgeCount = 0;
        public String imageUrl = "";
        public String sku = "";
        public String code = "";
        public String title = "";
        public String subject = "";
        public String message = "";
        public long createdAt = 0;
        public long updatedAt = 0;
        public long expiresAt = 0;
        public long scheduledAt = 0;
        public long lastSeenAt = 0;
        public boolean dismissed = false;
        public boolean read = false;

        /**
         * Creates an item with every field at its declared default.
         */
        public PdpItem() {

        }

        @Override
        public int getViewType() {
            // Must match PdpViewType's 235, or PdpViewType's cast fails.
            return 235;
        }

    }

}
