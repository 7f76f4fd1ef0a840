/*
 * Builds the pharmacy screen as a RecyclerView list: an auto-scrolling banner, expandable category
 * groups with tappable subcategories, show-more and load-more rows, a horizontal strip of brands,
 * and shared spacer, header, separator and product rows. createViewTypes registers one delegate
 * per row kind; each item class and its delegate return the same getViewType number. The banner
 * delegate publishes its pager's auto-scroll notifier into a static field, so scrollBanner can
 * advance whichever banner was bound most recently. An optional LooperService binder attached
 * through attachLooper is told about every banner page change. Row clicks, banner taps,
 * subcategory taps and brand taps all reach one OnItemClickListener.
 */
package com.obnono.frankross.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.ProductCategories;
import com.obnono.frankross.ui.customviews.AutoScrollViewPager;
import com.obnono.frankross.ui.customviews.CirclePageIndicator;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.home.LooperService;
import com.obnono.frankross.ui.viewmodels.ProductsDelegate;
import com.obnono.frankross.ui.viewmodels.SectionHeaderDelegate;
import com.obnono.frankross.ui.viewmodels.SeparatorDelegate;
import com.obnono.frankross.ui.viewmodels.SpaceDelegate;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class PharmacyAdapter  extends BaseListAdapter {

    /**
     * Kept as a field because attachLooper must reach the same BannerDelegate instance that was
     * registered with the base adapter.
     */
    private BannerDelegate bannerDelegate;
    /**
     * Static, so it is shared by every PharmacyAdapter in the process and points at the notifier
     * of the last banner bound by any of them.
     */
    private static AutoScrollable activeBanner = null;

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {

        List<ViewType> viewDataBinderList = new ArrayList<>();

        // This assignment is the only place bannerDelegate is set, so attachLooper works only
        // after createViewTypes has run.
        bannerDelegate = new BannerDelegate();
        viewDataBinderList.add(bannerDelegate);
        viewDataBinderList.add(new ExpandableGroupDelegate());
        viewDataBinderList.add(new SpaceDelegate());
        viewDataBinderList.add(new SectionHeaderDelegate());
        viewDataBinderList.add(new SeparatorDelegate());
        viewDataBinderList.add(new ShowMoreDelegate());
        viewDataBinderList.add(new LoadMoreDelegate());
        viewDataBinderList.add(new TopBrandsDelegate());
        // The featured-products binder is taken from HomeAdapter, so its layout and behaviour are
        // shared with that adapter.
        viewDataBinderList.add(new HomeAdapter.FeaturedProductsBinder());
        viewDataBinderList.add(new ProductsDelegate());

        return viewDataBinderList;
    }

    public PharmacyAdapter(@NonNull List<ListItem> dataList) {

        super(dataList);
        // Runs after super(dataList) and clears the shared banner, so a new adapter has nothing to
        // scroll until one of its banner rows is bound.
        activeBanner = null;
    }
    /**
     * Does nothing until a banner has been bound. After that it moves the most recently bound
     * banner, which may not be the one on screen if several are bound.
     */
    public void scrollBanner() {
        if(activeBanner != null) {
            activeBanner.scroll();
        }
    }

    /**
     * Forwards the binder to the banner delegate. Because the page listener reads the field at
     * event time, attaching after the banner is bound still takes effect.
     */
    public void attachLooper(LooperService.LooperBinder looperBinder) {

        bannerDelegate.attachLooper(looperBinder);
    }

    /**
     * Its banners list is handed whole to BannerPagerAdapter; 186 pairs it with BannerDelegate.
     */
    public static class BannerItem implements BaseListAdapter.ListItem {

        public List<ProductCategories.Banner> banners;

        public boolean autoScroll = false;
        @Override
        public int getViewType() {

            return 186;
        }
    }

    /**
     * Binds the auto-scrolling banner row and keeps the optional looper binder that is told about
     * page changes.
     */
    public static class BannerDelegate implements BaseListAdapter.ViewType {

        /**
         * Overwritten on each bind, so it tracks the last pager bound by this delegate.
         */
        private AutoScrollable bannerController = null;
        private LooperService.LooperBinder looperBinder=null;
        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem data, int position,
                                   OnItemClickListener recyclerViewClickListener) {

            BannerItem bannerItem = (BannerItem) data;

            bindBannerViewHolder((BannerViewHolder) holder, bannerItem, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

            return createBannerViewHolder(parent);
        }

        public BannerViewHolder createBannerViewHolder(final ViewGroup parent) {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacy_auto_scroll_view_pager, parent, false);
            final BannerViewHolder viewHolder = new BannerViewHolder(view);

            return viewHolder;
        }

        public void bindBannerViewHolder(final BannerViewHolder viewHolder, final BannerItem data, int position, OnItemClickListener recyclerViewClickListener) {

            // A new pager adapter is created on each bind. It gets the same click listener as the
            // list rows, so banner taps reach the screen's listener, and setAdapterSize gives the
            // pager the page count.
            final BannerPagerAdapter homeBannerAdapter = new BannerPagerAdapter(viewHolder.bannerPager.getContext(), true, data);
            homeBannerAdapter.setItemClickListener(recyclerViewClickListener);
            viewHolder.bannerPager.setAdapter(homeBannerAdapter);
            viewHolder.bannerPager.setAdapterSize(homeBannerAdapter.getCount());

            // A reused holder drops the listeners of its earlier bind, the indicator's among them;
            // the indicator adds its own again below.
            viewHolder.bannerPager.clearOnPageChangeListeners();
            // The listener reads looperBinder when a page is selected, not when it is bound, so a
            // binder set or cleared later applies right away.
            viewHolder.bannerPager.addPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
            {
                @Override
                public void onPageSelected(int position)
                {
                    super.onPageSelected(position);

                    if(looperBinder!=null){
                        looperBinder.onPageChanged();
                    }
                }
            });

            // Stored both on the delegate and in the static activeBanner, so scrollBanner() reaches
            // this pager's notifier.
            bannerController = viewHolder.bannerPager.getAutoScrollNotifier();
            activeBanner = bannerController;
            // The indicator is attached after the listeners are cleared, so its own page listener
            // survives this bind.
            viewHolder.pageIndicator.setViewPager(viewHolder.bannerPager);
        }

        @Override
        public int getViewType() {

            return 186;
        }
        /**
         * Replaces any earlier binder; passing null stops page-change notices.
         */
        public void attachLooper(LooperService.LooperBinder looperBinder){
            this.looperBinder=looperBinder;
        }

    }



    /**
     * Sizes the pager when the holder is created, so the height is fixed for every banner this
     * holder shows.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        public AutoScrollViewPager bannerPager;
        public CirclePageIndicator pageIndicator;

        public BannerViewHolder(View view) {
            super(view);

            bannerPager = (AutoScrollViewPager) itemView.findViewById(R.id.home_top_offers_pager);
            pageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.top_offers_pager_indicator);

            // Setup measurement of top offers pager view
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) (0.23 * AnalyticsUtils.getScreenWidth((Activity) bannerPager.getContext())));
            // The height is 23% of the screen width: a 1080-pixel-wide screen gives 248.4, which
            // the int cast makes 248 pixels. The pager's context must be an Activity, or the cast
            // throws ClassCastException.
            bannerPager.setLayoutParams(params);
            bannerPager.setAutoScrollRequired(true);
            // Drawable alpha runs from 0 to 255, so 178 leaves the indicator background about 70%
            // opaque.
            pageIndicator.getBackground().setAlpha(178);

        }

    }


    /**
     * Keeps the expanded state in the item rather than the holder, so it survives recycling and is
     * restored on the next bind. category starts non-null.
     */
    public static class ExpandableGroupItem implements BaseListAdapter.ListItem {

        public boolean expanded = false;
        public ProductCategories.Category category = new ProductCategories.Category();

        @Override
        public int getViewType() {

            return 181;
        }

    }

    private static class ExpandableGroupDelegate implements BaseListAdapter.ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, BaseListAdapter.ListItem data, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {

            bindExpandableGroupViewHolder((ExpandableGroupViewHolder) holder, (ExpandableGroupItem) data, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

            return createExpandableGroupViewHolder(parent);
        }

        public ExpandableGroupViewHolder createExpandableGroupViewHolder(ViewGroup parent) {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacy_expandable_group_item, parent, false);
            return new ExpandableGroupViewHolder(view);
        }
        
        /**
         * Sets the title, rebuilds the subcategory views, then applies the expanded or collapsed
         * look from data.expanded.
         */
        public void bindExpandableGroupViewHolder(final ExpandableGroupViewHolder viewHolder, final PharmacyAdapter.ExpandableGroupItem data, final int position, final BaseListAdapter.OnItemClickListener recyclerViewClickListener) {

            viewHolder.title.setText(AnalyticsUtils.formatName(data.category.getName()));

            // Holders are reused, so without this clear the subcategories of earlier binds would
            // pile up under this group.
            viewHolder.childLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(viewHolder.childLayout.getContext());
            // The children are built on every bind even when collapsed, so expanding later only
            // changes visibility.
            addChildViews(inflater, viewHolder.childLayout, data.category.getGrandChildren(),
                    recyclerViewClickListener, position);

            // Expanded rows turn the arrow 180 degrees and draw the title in black. Collapsed rows
            // reset the arrow to 0 and use the dashboard text colour, so recycled holders never
            // keep the other state.
            if (data.expanded)
            {
                viewHolder.arrow.setRotation(180.0f);
                viewHolder.title.setTextColor(Color.BLACK);
                viewHolder.childLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.arrow.setRotation(0.0f);

                final Context context = viewHolder.title.getContext();
                viewHolder.title.setTextColor(context.getResources().getColor(R.color.pharmacy_dash_board_text_color));
                viewHolder.childLayout.setVisibility(View.GONE);
            }

            // Handle click listener
            if(null != recyclerViewClickListener) {

                viewHolder.groupLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The group toggles only when it has subcategories. A group with none
                        // stays collapsed, but its click is still reported.
                        if (data.category.getGrandChildren().size() > 0)
                        {
                            if (!data.expanded)
                            {
                                data.expanded = true;
                                viewHolder.childLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                data.expanded = false;
                                viewHolder.childLayout.setVisibility(View.GONE);
                            }
                        }

                        // Called after the toggle, so the listener sees the new expanded value.
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }

        /**
         * Inflates one text row per subcategory into the child layout, in list order.
         */
        private void addChildViews(LayoutInflater inflater, LinearLayout childLinearLayout,
                                   List<ProductCategories.SubCategory> grandChildren,
                                   final BaseListAdapter.OnItemClickListener recyclerViewClickListener, int position) {

            for(final ProductCategories.SubCategory children: grandChildren) {
                View view = inflater.inflate(R.layout.pharmacy_expandable_child_item, childLinearLayout, false);
                TextView textView = (TextView) view.findViewById(R.id.pharmacy_expandable_child_tv);

                final String subCategoryName = children.getName();
                // A null or empty name shows as blank instead of going through formatName.
                textView.setText((TextUtils.isEmpty(subCategoryName)) ? "" : AnalyticsUtils.formatName(subCategoryName));

                // Handle click listener
                if (null != recyclerViewClickListener) {
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A child tap passes the SubCategory, not the group item, together
                            // with the group's own position.
                            recyclerViewClickListener.onItemClick(position, v, children);
                        }
                    });
                }
                childLinearLayout.addView(view);
            }
        }

        @Override
        public int getViewType() {

            return 181;
        }

    }

    /**
     * The group row's title, arrow, clickable header and child container, looked up once.
     */
    private static class ExpandableGroupViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout childLayout, groupLayout;
        private ImageView arrow;
        private TextView title;

        public ExpandableGroupViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.pharmacy_expandable_group_title_tv);
            arrow = (ImageView) view.findViewById(R.id.pharmacy_expandable_group_expand_iv);
            childLayout = (LinearLayout) view.findViewById(R.id.pharmacy_expandable_child_layout);
            groupLayout = (LinearLayout) view.findViewById(R.id.pharmacy_expanadable_group_layout);
        }

    }

    /**
     * The show-more/show-less toggle; expanded picks its label. 183 pairs it with
     * ShowMoreDelegate.
     */
    public static class ShowMoreItem implements BaseListAdapter.ListItem {

        @Override
        public int getViewType() {

            return 183;
        }

        public boolean expanded = false;
    }

    private static class ShowMoreDelegate implements BaseListAdapter.ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem data, int position,
                                   OnItemClickListener recyclerViewClickListener) {

            PharmacyAdapter.ShowMoreItem showMoreItem =
                    (PharmacyAdapter.ShowMoreItem) data;

            bindShowMoreViewHolder((PharmacyAdapter.ShowMoreViewHolder) holder,
                    showMoreItem, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

            return createShowMoreViewHolder(parent);
        }

        public PharmacyAdapter.ShowMoreViewHolder createShowMoreViewHolder(final ViewGroup parent) {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_selling_product_list_load_more, parent, false);
            final PharmacyAdapter.ShowMoreViewHolder viewHolder = new PharmacyAdapter.ShowMoreViewHolder(view);

            return viewHolder;
        }

        public void bindShowMoreViewHolder(final PharmacyAdapter.ShowMoreViewHolder viewHolder, final PharmacyAdapter.ShowMoreItem data,
                                           final int position, final OnItemClickListener recyclerViewClickListener) {

            // The label is set from data.expanded on every bind, so a recycled holder shows the
            // right wording.
            if (data.expanded)
            {
                viewHolder.label.setText("Show less");
            }
            else
            {
                viewHolder.label.setText("Show more");
            }
            // Handle click listener
            if(null != recyclerViewClickListener) {

                // A click flips expanded and updates the label at once, then tells the listener,
                // which therefore sees the state after the flip.
                viewHolder.label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (data.expanded)
                        {
                            data.expanded = false;
                            viewHolder.label.setText("Show more");
                        }
                        else
                        {
                            data.expanded = true;
                            viewHolder.label.setText("Show less");
                        }

                        recyclerViewClickListener.onItemClick(position, v, data);
                    }

                });
            }
        }

        @Override
        public int getViewType() {

            return 183;
        }

    }

    private static class ShowMoreViewHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public ShowMoreViewHolder(View view) {
            super(view);

            label = (TextView) view.findViewById(R.id.top_selling_list_load_more_tv);
            // The layout is shared with the load-more row, so the progress bar it contains is
            // hidden once, when the holder is created.
            itemView.findViewById(R.id.view_more_progressBar).setVisibility(View.GONE);
        }

    }



    /**
     * The "View more" paging row; label is the text shown, and 14 pairs it with LoadMoreDelegate.
     */
    public static class LoadMoreItem implements BaseListAdapter.ListItem {

        public boolean loading = false;
        public String label = "View more";

        @Override
        public int getViewType() {

            return 14;
        }

    }

    public static class LoadMoreDelegate implements BaseListAdapter.ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem data, int position,
                                   OnItemClickListener recyclerViewClickListener) {

            LoadMoreItem loadMoreItem = (LoadMoreItem) data;

            bindLoadMoreViewHolder((LoadMoreViewHolder) holder, loadMoreItem, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

            return createLoadMoreViewHolder(parent);
        }

        public LoadMoreViewHolder createLoadMoreViewHolder(final ViewGroup parent) {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_selling_product_list_load_more, parent, false);
            final LoadMoreViewHolder viewHolder = new LoadMoreViewHolder(view);

            return viewHolder;
        }

        public void bindLoadMoreViewHolder(final LoadMoreViewHolder viewHolder, final LoadMoreItem data, final int position, final OnItemClickListener recyclerViewClickListener) {

            // The progress bar is hidden on every bind, and loading is not read here, so the
            // spinner never shows from this code.
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.loadMoreText.setText(data.label);

            // Handle click listener
            if(null != recyclerViewClickListener) {

                // The whole row is the click target here, unlike the show-more row, where only the
                // label is.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        recyclerViewClickListener.onItemClick(position, v, data);
                        // Set only after the listener returns, so during onItemClick the listener
                        // still sees the value from before the click.
                        data.loading = true;
                    }

                });
            }
        }

        @Override
        public int getViewType() {

            return 14;
        }

    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;
        public RobotoTextView loadMoreText;

        public LoadMoreViewHolder(View view) {
            super(view);

            progressBar = (ProgressBar) itemView.findViewById(R.id.view_more_progressBar);
            loadMoreText = (RobotoTextView)itemView.findViewById(R.id.top_selling_list_load_more_tv);

        }

    }
    /**
     * The brands for the horizontal strip; 184 pairs it with TopBrandsDelegate.
     */
    public static class TopBrandsItem implements BaseListAdapter.ListItem {

        public List<ProductCategories.Brand> brands;

        @Override
        public int getViewType() {

            return 184;
        }

    }
    private static class TopBrandsDelegate implements BaseListAdapter.ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem data, int position,
                                   OnItemClickListener recyclerViewClickListener) {

            TopBrandsItem topBrandsItem = (TopBrandsItem) data;

            bindTopBrandsViewHolder((TopBrandsViewHolder) holder, topBrandsItem, position,
                    recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

            return createTopBrandsViewHolder(parent);
        }

        public TopBrandsViewHolder createTopBrandsViewHolder(final ViewGroup parent) {

            final View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.pharmacy_brands_horizontal_scroll_view, parent, false);
            final TopBrandsViewHolder viewHolder = new TopBrandsViewHolder(view, parent.getContext());

            return viewHolder;
        }

        public void bindTopBrandsViewHolder(final TopBrandsViewHolder viewHolder,
                                            final TopBrandsItem data, final int position,
                                            final OnItemClickListener recyclerViewClickListener) {

            // A new list and BrandsAdapter are made on each bind, and brand taps go to the same
            // listener as the rest of the list.
            final List<ListItem> brandsDataItemList = new ArrayList<>();
            final BrandsAdapter topBrandsAdapter = new BrandsAdapter(brandsDataItemList);
            topBrandsAdapter.setItemClickListener(recyclerViewClickListener);

            viewHolder.brandsList.setAdapter(topBrandsAdapter);

            // A null brands list throws NullPointerException here; an empty one adds no items.
            // Only the image URL and title of each brand are copied.
            for(ProductCategories.Brand topBrand: data.brands) {

                BrandsAdapter.BrandItem topBrandItem = new BrandsAdapter.BrandItem();
                topBrandItem.imageUrl = topBrand.getImageUrl();
                topBrandItem.title=topBrand.getTitle();
                brandsDataItemList.add(topBrandItem);
            }

            // Items are added after the adapter is attached, so this call tells it to redraw from
            // its data.
            topBrandsAdapter.notifyDataSetChanged();
        }

        @Override
        public int getViewType() {

            return 184;
        }

    }
    private static class TopBrandsViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView brandsList;

        public TopBrandsViewHolder(View view, Context context) {
            super(view);

            brandsList = (RecyclerView) itemView.findViewById(R.id.pharmacy_brands_horizontal_scroll_view);
            brandsList.setHasFixedSize(false);
            // A horizontal layout manager makes the brands scroll sideways inside this single
            // vertical-list row.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            brandsList.setLayoutManager(layoutManager);
        }

    }
}
