/*
 * Supplies the home screen list with its row kinds: each binder pairs a numeric view type with
 * inflating and filling a row, and each item class reports the same number so the base adapter can
 * route an item to its binder. Banner rows put their pager's auto-scroll notifier into a static
 * list that startAutoScroll walks, and forward page changes to a looper binder. That list is
 * shared by every HomeAdapter and emptied by the constructor. setLooperBinder needs
 * createViewTypes to have run first, because only that method creates bannerBinder.
 */
package com.obnono.frankross.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.banner.BannerData;
import com.obnono.frankross.ui.customviews.AutoScrollViewPager;
import com.obnono.frankross.ui.customviews.CirclePageIndicator;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.home.LooperService;
import com.obnono.frankross.ui.viewmodels.BorderDelegate;
import com.obnono.frankross.ui.viewmodels.RecommendationBinder;
import com.obnono.frankross.ui.viewmodels.SearchBinder;
import com.obnono.frankross.ui.viewmodels.ShowcaseBinder;
import com.obnono.frankross.ui.viewmodels.TopSellingProductDelegate;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseListAdapter {

    // Auto scroll notifiers of all bound banner pagers
    private static List<AutoScrollable> autoScrollers = new ArrayList<>(1);
    /**
     * Kept so setLooperBinder can reach the banner binder; it stays null until createViewTypes
     * runs.
     */
    private HomeAdapter.BannerBinder bannerBinder;

    /**
     * Because the notifier list is static, this drops notifiers left by earlier adapters, so
     * startAutoScroll does not reach pagers from a discarded list.
     */
    public HomeAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
        autoScrollers.clear();
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        // Eleven binders are added; the capacity of 9 is only the starting size. The banner binder
        // is also stored in bannerBinder so a looper binder can be passed to it later.
        List<ViewType> viewDataBinderList = new ArrayList<>(9);
        viewDataBinderList.add(new PrescriptionBinder());
        viewDataBinderList.add(new DeliveryStatusBinder());
        viewDataBinderList.add(new ShowcaseBinder());
        viewDataBinderList.add(new SearchBinder());
        viewDataBinderList.add(new TopSellingProductDelegate());
        bannerBinder = new BannerBinder();
        viewDataBinderList.add(bannerBinder);
        viewDataBinderList.add(new BorderDelegate());
        viewDataBinderList.add(new HeaderBinder());
        viewDataBinderList.add(new FeaturedProductsBinder());
        viewDataBinderList.add(new PharmacyAdapter.LoadMoreDelegate());
        viewDataBinderList.add(new RecommendationBinder());
        return viewDataBinderList;
    }

    /**
     * Row type 17 shows a pager of featured items with a circle indicator under it.
     */
    public static class FeaturedProductsBinder implements ViewType {


        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int pos, OnItemClickListener listener) {
            bindFeaturedProducts((FeaturedProductsViewHolder)holder,(FeaturedProductsItem) item,pos,listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
            return createFeaturedProductsViewHolder(parent);
        }

        public FeaturedProductsViewHolder createFeaturedProductsViewHolder(final ViewGroup parent) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.home_featured_products, parent, false);
            return new FeaturedProductsViewHolder(view);
        }

        /**
         * A new FeaturedProductsAdapter is built on every bind from data.items, so a reused holder
         * shows only the current item's products. The indicator is attached before the page
         * listener is set.
         */
        public void bindFeaturedProducts(final FeaturedProductsViewHolder viewHolder, final FeaturedProductsItem data, final int position, final OnItemClickListener recyclerViewClickListener) {

            final FeaturedProductsAdapter homeFeaturedProductsAdapter = new FeaturedProductsAdapter(data.items);
            viewHolder.pager.setAdapter(homeFeaturedProductsAdapter);
            // An alpha of 178 out of 255 leaves the indicator background about 70% opaque (178 /
            // 255 ≈ 0.70).
            viewHolder.indicator.getBackground().setAlpha(178);
            viewHolder.indicator.setViewPager(viewHolder.pager);

            // With no listener, clicks on featured products are not reported.
            if (recyclerViewClickListener != null) {
                homeFeaturedProductsAdapter.setItemClickListener(recyclerViewClickListener);
            }

            // Keeps the indicator's highlighted dot in step with the page the user swipes to.
            viewHolder.pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    viewHolder.indicator.setCurrentItem(position);
                }
            });
        }

        /**
         * Must match FeaturedProductsItem.getViewType, or the base adapter cannot pair the item
         * with this binder.
         */
        @Override
        public int getViewType() {
            return 17;
        }
    }

    private static class FeaturedProductsViewHolder extends RecyclerView.ViewHolder {
        private ViewPager pager;
        private CirclePageIndicator indicator;

        public FeaturedProductsViewHolder(View itemView) {
            super(itemView);
            pager = (ViewPager) itemView.findViewById(R.id.home_featured_products_pager);
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.home_featured_products_pager_indicator);
        }
    }

    /**
     * items starts empty and is handed to the pager adapter on each bind.
     */
    public static class FeaturedProductsItem implements ListItem {
        public List<ListItem> items = new ArrayList<>();

        @Override
        public int getViewType() {
            return 17;
        }
    }

    /**
     * Row type 5 is a fixed "view all" header. The item carries no data, so binding only wires the
     * click.
     */
    private static class HeaderBinder implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int pos, OnItemClickListener listener) {
            bindHeader((HeaderViewHolder) holder, (HeaderItem) item, pos, listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createHeaderViewHolder(parent);
        }

        public HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_header_text_layout, parent, false);
            return new HeaderViewHolder(headerView, parent.getContext());
        }

        /**
         * The click reports this row's position and item. When the listener is null, no click
         * handler is set on the title.
         */
        public void bindHeader(HeaderViewHolder viewHolder, final HeaderItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            if (recyclerViewClickListener != null) {
                viewHolder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclerViewClickListener.onItemClick(position, view, data);
                    }
                });
            }
        }

        @Override
        public int getViewType() {
            return 5;
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView title;

        /**
         * Text, colour and face are set once per inflated view, so binding never needs to touch
         * them.
         */
        public HeaderViewHolder(View itemView, Context context) {
            super(itemView);
            title = (RobotoTextView) itemView.findViewById(R.id.common_header_tv);
            title.setTextColor(context.getResources().getColor(R.color.frankross_common_text_color));
            title.setRobotoFaceType(RobotoTextView.FaceType.REGULAR);
            title.setText(context.getString(R.string.home_categories_view_all));
        }
    }

    public static class HeaderItem implements ListItem {
        @Override
        public int getViewType() {
            return 5;
        }
    }

    /**
     * Row type 4 shows a banner pager that scrolls by itself. It forwards page selections to a
     * looper binder and registers each pager's scroll notifier in the shared static list.
     */
    public static class BannerBinder implements ViewType {

        /**
         * Null until setLooperBinder is called; page changes are ignored while it is null.
         */
        private LooperService.LooperBinder looperBinder = null;
        /**
         * Holds the notifier of the pager bound most recently.
         */
        private AutoScrollable currentScroller = null;



        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int pos, OnItemClickListener listener) {
            bindBanner((BannerViewHolder) holder, (BannerItem) item, pos, listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createBannerViewHolder(parent);
        }

        public BannerViewHolder createBannerViewHolder(ViewGroup parent) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.home_auto_scroll_view_pager, parent, false);
            return new BannerViewHolder(view);
        }

        /**
         * A fresh BannerPagerAdapter is built from the whole item on every bind. The pager is also
         * told the adapter's count through setAdapterSize.
         */
        public void bindBanner(BannerViewHolder viewHolder, final BannerItem data, final int position, final OnItemClickListener recyclerViewClickListener) {

            final BannerPagerAdapter homeBannerAdapter = new BannerPagerAdapter(viewHolder.pager.getContext(),true, data);
            homeBannerAdapter.setItemClickListener(recyclerViewClickListener);
            viewHolder.pager.setAdapter(homeBannerAdapter);
            viewHolder.pager.setAdapterSize(homeBannerAdapter.getCount());

            // A reused holder drops the listeners of its earlier bind, the indicator's among them;
            // the indicator adds its own again below.
            viewHolder.pager.clearOnPageChangeListeners();
            // The anonymous listener reads looperBinder when a page changes, not when the row is
            // bound, so a binder set later still gets calls from rows bound earlier.
            viewHolder.pager.addPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    if(looperBinder != null){
                        looperBinder.onPageChanged();
                    }
                }
            });

            // Each pager's notifier is in the shared list once, however often its holder is bound.
            // Only the HomeAdapter constructor empties it.
            currentScroller = viewHolder.pager.getAutoScrollNotifier();
            if (!autoScrollers.contains(currentScroller)) {
                autoScrollers.add(currentScroller);
            }

            viewHolder.indicator.setViewPager(viewHolder.pager);

        }

        /**
         * Must match BannerItem.getViewType.
         */
        @Override
        public int getViewType() {
            return 4;
        }

        /**
         * This applies to every banner row bound by this binder, including rows already on screen,
         * because their listeners read this field.
         */
        public void setLooperBinder(LooperService.LooperBinder looperBinder){
            this.looperBinder = looperBinder;
        }
    }

    /**
     * The cast of the pager's context to Activity requires the row to be inflated inside an
     * Activity; any other context throws ClassCastException here.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public AutoScrollViewPager pager;
        public CirclePageIndicator indicator;
        public FrameLayout container;

        public BannerViewHolder(View itemView) {
            super(itemView);
            pager = (AutoScrollViewPager) itemView.findViewById(R.id.home_top_offers_pager);
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.top_offers_pager_indicator);
            container = (FrameLayout) itemView.findViewById(R.id.auto_scroll_view_pager_container_lyt);
            // Banner height is 23% of the screen width
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)(0.23 * AnalyticsUtils.getScreenWidth((Activity) pager.getContext())));
            // For example, a screen 1080 px wide gives (int)(0.23 * 1080) = (int)248.4 = 248 px of
            // banner height.
            pager.setLayoutParams(layoutParams);
            pager.setAutoScrollRequired(true);
            // Same 70% opacity as the other indicators.
            indicator.getBackground().setAlpha(178);

        }
    }

    /**
     * The whole item is passed to BannerPagerAdapter; banners is null until the caller sets it.
     */
    public static class BannerItem implements ListItem {
        public List<BannerData> banners;
        public boolean showIndicators = false;
        public boolean autoScrollEnabled = false;

        @Override
        public int getViewType() {
            return 4;
        }
    }

    /**
     * Row type 11 shows a delivery status pager. It needs no item data; the holder sets up the
     * adapter and indicator once, and binding only sets the page listener.
     */
    private static class DeliveryStatusBinder implements ViewType {


        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int pos, OnItemClickListener listener) {
            bindDeliveryStatus((DeliveryStatusViewHolder)holder,(DeliveryStatusItem) item,pos,listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
            return createDeliveryStatusViewHolder(parent);
        }

        public DeliveryStatusViewHolder createDeliveryStatusViewHolder(final ViewGroup parent) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.home_delivery_status, parent, false);
            return new DeliveryStatusViewHolder(view);
        }

        /**
         * The listener is set again on each bind and follows the swiped page on the indicator.
         */
        public void bindDeliveryStatus(final DeliveryStatusViewHolder viewHolder, final DeliveryStatusItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            viewHolder.pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    viewHolder.indicator.setCurrentItem(position);
                }
            });
        }

        @Override
        public int getViewType() {
            return 11;
        }
    }

    private static class DeliveryStatusViewHolder extends RecyclerView.ViewHolder {
        private ViewPager pager;
        private CirclePageIndicator indicator;

        /**
         * The adapter is set before setViewPager so the indicator is linked to a pager that
         * already has pages.
         */
        public DeliveryStatusViewHolder(View itemView) {
            super(itemView);
            pager = (ViewPager) itemView.findViewById(R.id.home_delivery_status_pager);
            pager.setAdapter(new DeliveryStatusAdapter());
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.home_delivery_status_pager_indicator);
            indicator.getBackground().setAlpha(178);
            indicator.setViewPager(pager);
        }
    }

    public static class DeliveryStatusItem implements ListItem {
        @Override
        public int getViewType() {
            return 11;
        }
    }

    /**
     * Row type 10 shows a title and an upload button, both reporting clicks for the same item.
     */
    private static class PrescriptionBinder implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int pos, OnItemClickListener listener) {
            bindPrescription((PrescriptionViewHolder) holder, (PrescriptionItem) item, pos, listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createPrescriptionViewHolder(parent);
        }

        public PrescriptionViewHolder createPrescriptionViewHolder(ViewGroup parent) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.home_uplaod_prescription, parent, false);
            return new PrescriptionViewHolder(view);
        }

        public void bindPrescription(PrescriptionViewHolder viewHolder, final PrescriptionItem data, final int position, final OnItemClickListener recyclerViewClickListener) {

            // TextUtils.isEmpty is true for both null and empty text, so either case falls back to
            // the string resource.
            viewHolder.titleText.setText(!TextUtils.isEmpty(data.text) ? data.text :
                    viewHolder.titleText.getContext().getString(R.string.search_medicines_and_other_products));

            // The container and the button report the same position and item; the listener can
            // tell them apart only by the view it receives.
            if (recyclerViewClickListener != null) {
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclerViewClickListener.onItemClick(position, view, data);
                    }
                });

                viewHolder.uploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclerViewClickListener.onItemClick(position, view, data);
                    }
                });
            }
        }

        @Override
        public int getViewType() {
            return 10;
        }
    }

    private static class PrescriptionViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private Button uploadButton;
        private RobotoTextView titleText;

        public PrescriptionViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.home_search_linLay);
            uploadButton = (Button) itemView.findViewById(R.id.home_upload_button);
            titleText = (RobotoTextView) itemView.findViewById(R.id.home_search_linLay_title_tv);
        }
    }

    /**
     * text starts empty, so the fallback string is shown unless the caller sets it.
     */
    public static class PrescriptionItem implements ListItem {
        public String text = "";

        @Override
        public int getViewType() {
            return 10;
        }
    }

    /**
     * Calls scroll on every notifier in the shared list. Notifiers are removed only by the
     * constructor, so this includes pagers bound earlier that are no longer on screen.
     */
    public void startAutoScroll() {
        for (AutoScrollable autoScroll : autoScrollers) {
            autoScroll.scroll();
        }
    }

    /**
     * Throws NullPointerException if called before createViewTypes has created bannerBinder.
     */
    public void setLooperBinder(LooperService.LooperBinder looperBinder){
        bannerBinder.setLooperBinder(looperBinder);
    }

}
