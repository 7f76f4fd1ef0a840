/*
 * Builds the rows of a RecyclerView product detail screen by handing BaseListAdapter a list of
 * ViewType binders, each of which inflates one row layout, wraps it in a view holder and fills it
 * from a matching ListItem. Each item class here returns the same view-type number as the binder
 * written for it (41, 4, 42, 43, 48 and 14), so the caller fills the list with these public item
 * classes. Clicks on variant and load-more rows are passed back through the OnItemClickListener
 * given to bind, together with the item itself. LoadMoreItem.loading is state shared between a
 * click and the next bind of that row.
 */
package com.obnono.frankross.ui.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.ProductBase;
import com.obnono.frankross.ui.customviews.CirclePageIndicator;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.viewmodels.BorderDelegate;
import com.obnono.frankross.ui.viewmodels.SearchBinder;
import com.obnono.frankross.ui.viewmodels.TopSellingProductDelegate;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailAdapter extends BaseListAdapter {
    public ProductDetailAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        // Four of these binders come from other classes. Adding an item type means adding its
        // binder here, with a number no other binder uses.
        List<ViewType> viewDataBinderList = new ArrayList<>(9);
        viewDataBinderList.add(new ProductInfoBinder());
        viewDataBinderList.add(new TopOffersBinder());
        viewDataBinderList.add(new KeyFeaturesBinder());
        viewDataBinderList.add(new VariantBinder());
        viewDataBinderList.add(new TopSellingProductDelegate());
        viewDataBinderList.add(new BorderDelegate());
        viewDataBinderList.add(new SearchBinder());
        viewDataBinderList.add(new LoadMoreBinder());
        viewDataBinderList.add(new KeyFeaturesHeaderBinder());
        viewDataBinderList.add(new PharmaProductDetailAdapter.MoreInfoBinder());
        return viewDataBinderList;
    }

    /**
     * Binds view type 43, a row showing one variant attribute as a name and a value, with an arrow
     * when there is more than one variant to choose from.
     */
    private static class VariantBinder implements ViewType<VariantViewHolder, VariantItem> {
        @Override
        public int getViewType() {
            return 43;
        }

        @Override
        public VariantViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.non_pharma_product_variant, parent, false);
            return new VariantViewHolder(view);
        }

        @Override
        public void bind(VariantViewHolder viewHolder, final VariantItem data, final int position, final OnItemClickListener listener) {
            viewHolder.nameText.setText(data.name);
            viewHolder.valueText.setText(data.value);

            // The arrow is shown only for two or more variants, so a list of one (or an empty
            // list) hides it. The variants list must be non-null, because size() is called on it.
            if (data.variants.size() > 1) {
                viewHolder.nextIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nextIcon.setVisibility(View.GONE);
            }

            // Position and item are captured as finals, and the whole VariantItem is passed back
            // so the click handler can read its variants list.
            if (listener != null) {
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position, v, data);
                    }
                });
            }
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so bind only sets text and
     * visibility.
     */
    private static class VariantViewHolder extends RecyclerView.ViewHolder {
        public RobotoTextView nameText;
        public RobotoTextView valueText;
        public ImageView nextIcon;
        public LinearLayout container;

        public VariantViewHolder(View itemView) {
            super(itemView);
            nameText = (RobotoTextView) itemView.findViewById(R.id.non_pharma_variant_name_tv);
            valueText = (RobotoTextView) itemView.findViewById(R.id.non_pharma_variant_value_tv);
            nextIcon = (ImageView) itemView.findViewById(R.id.non_pharma_variant_next_iv);

            container = (LinearLayout) itemView.findViewById(R.id.non_pharma_variant_linLay);
        }
    }

    /**
     * Item for a variant row: name and value are shown as text, and variants only decides whether
     * the arrow appears.
     */
    public static class VariantItem implements ListItem {
        public String name;
        public String value;
        public List<ListItem> variants;
        public boolean checked;

        @Override
        public int getViewType() {
            return 43;
        }
    }

    /**
     * Binds view type 42, one key-feature line whose text is parsed as HTML, so markup in the text
     * is shown as styled text rather than as raw tags.
     */
    private static class KeyFeaturesBinder implements ViewType<KeyFeatureViewHolder, KeyFeatureItem> {
        @Override
        public int getViewType() {
            return 42;
        }

        @Override
        public KeyFeatureViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.non_pharma_key_features, parent, false);
            return new KeyFeatureViewHolder(view);
        }

        @Override
        public void bind(KeyFeatureViewHolder viewHolder, final KeyFeatureItem data, final int position, final OnItemClickListener listener) {
            viewHolder.featureText.setText(Html.fromHtml(data.text));
        }
    }

    private static class KeyFeatureViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView featureText;

        public KeyFeatureViewHolder(View itemView) {
            super(itemView);
            featureText = (RobotoTextView) itemView.findViewById(R.id.non_pharma_product_detail_key_feature_tv);
        }
    }

    /**
     * Item for a single key-feature line. Its text may contain HTML markup.
     */
    public static class KeyFeatureItem implements ListItem {
        public String text;

        @Override
        public int getViewType() {
            return 42;
        }
    }


    /**
     * Binds view type 48, the title row placed above the key-feature lines. Unlike most binders
     * here, it is public.
     */
    public static class KeyFeaturesHeaderBinder implements ViewType<KeyFeaturesHeaderViewHolder, KeyFeaturesHeaderItem> {
        @Override
        public int getViewType() {
            return 48;
        }

        @Override
        public KeyFeaturesHeaderViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.non_pharma_key_features_header, parent, false);
            return new KeyFeaturesHeaderViewHolder(view);
        }

        @Override
        public void bind(KeyFeaturesHeaderViewHolder viewHolder, final KeyFeaturesHeaderItem data, final int position, final OnItemClickListener listener) {
            viewHolder.titleText.setText(data.title);
        }
    }

    private static class KeyFeaturesHeaderViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView titleText;

        public KeyFeaturesHeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (RobotoTextView) itemView.findViewById(R.id.non_pharma_key_features_title_tv);
        }
    }

    /**
     * Item for the key-features title row.
     */
    public static class KeyFeaturesHeaderItem implements ListItem {
        public String title;

        @Override
        public int getViewType() {
            return 48;
        }
    }

    /**
     * Binds view type 4, a swipeable pager of offer images built from the item's URL list.
     */
    private static class TopOffersBinder implements ViewType<TopOffersViewHolder, TopOffersItem> {

        @Override
        public int getViewType() {
            return 4;
        }

        @Override
        public TopOffersViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_top_offers, parent, false);
            return new TopOffersViewHolder(view);
        }

        @Override
        public void bind(final TopOffersViewHolder viewHolder, TopOffersItem data, int position, OnItemClickListener listener) {
            viewHolder.pager.setAdapter(new OffersPagerAdapter(data.imageUrls));

            // The indicator is tied to the pager only when there are at least two images. Its
            // background alpha is 255 * 0.7 = 178.5, which the cast truncates to 178.
            if (data.imageUrls.size() > 1) {
                viewHolder.pageIndicator.getBackground().setAlpha((int) (255 * 0.7d));
                viewHolder.pageIndicator.setViewPager(viewHolder.pager);
            }

            // Keeps the indicator's current dot on the selected page. setOnPageChangeListener
            // holds a single listener, so binding this holder again replaces the old listener
            // instead of adding another.
            viewHolder.pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    viewHolder.pageIndicator.setCurrentItem(position);
                }
            });
        }
    }

    /**
     * Holds the offer pager and its dot indicator, and sizes the pager once when the holder is
     * created.
     */
    private static class TopOffersViewHolder extends RecyclerView.ViewHolder {
        private ViewPager pager;
        private CirclePageIndicator pageIndicator;

        public TopOffersViewHolder(View itemView) {
            super(itemView);
            // The pager's context is cast to Activity, so this row must be inflated under an
            // Activity context or the cast throws.
            pager = (ViewPager) itemView.findViewById(R.id.home_top_offers_pager);
            // Pager height is a fixed fraction of the screen dimension
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) (0.35 * AnalyticsUtils.getScreenWidth((Activity) pager.getContext()))
            );
            // For example, a screen 1080 px wide gives a pager height of (int) (0.35 * 1080) = 378
            // px, at full width.
            pager.setLayoutParams(layoutParams);
            pageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.top_offers_pager_indicator);
        }
    }

    /**
     * Item for the offers pager. imageUrls must be non-null, since bind calls size() on it.
     */
    public static class TopOffersItem implements ListItem {
        public List<String> imageUrls;

        @Override
        public int getViewType() {
            return 4;
        }
    }

    /**
     * Binds view type 41, the product header: name, "By" plus the manufacturer, inventory label,
     * an optional cashback message and the price block.
     */
    private static class ProductInfoBinder implements ViewType<PharmacyProductViewHolder, PharmacyProductItem> {
        @Override
        public int getViewType() {
            return 41;
        }

        @Override
        public PharmacyProductViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.non_pharmacy_product_info, parent, false);
            return new PharmacyProductViewHolder(view);
        }

        @Override
        public void bind(PharmacyProductViewHolder viewHolder, PharmacyProductItem data, int position, OnItemClickListener listener) {
            viewHolder.productNameText.setText(data.product.getProductName());
            viewHolder.companyText.setText("By " + data.product.getManufacturer());
            viewHolder.availabilityText.setText(data.product.getInventoryLabel());

            // The cashback layout is set to VISIBLE or GONE on every bind, because a recycled
            // holder may still carry the state from another product.
            if (data.product.isCashBack()) {
                viewHolder.cashbackLayout.setVisibility(View.VISIBLE);
                viewHolder.cashbackText.setText(data.product.getCashBackMessage());
            } else {
                viewHolder.cashbackLayout.setVisibility(View.GONE);
            }

            // With a discount, the row shows the discount, the MRP struck through and the
            // promotional price as the offer price. With a discount of 10, an MRP of 200 and a
            // promotional price of 180, it shows the formatted 10 followed by "% off", 200 struck
            // through and 180. With no discount, both extra views are hidden and the selling price
            // is shown.
            if (data.product.getDiscount() > 0) {
                // Both views are made visible again here, because a recycled holder may have
                // hidden them in an earlier bind.
                viewHolder.discountText.setVisibility(View.VISIBLE);
                viewHolder.actualPriceText.setVisibility(View.VISIBLE);
                viewHolder.discountText.setText(AnalyticsUtils.formatAmount(data.product.getDiscount()) + "% off");
                viewHolder.actualPriceText.setText(
                        AnalyticsUtils.formatAmount(viewHolder.actualPriceText.getContext(), "", AnalyticsUtils.formatAmount(data.product.getMrp())));
                viewHolder.offerPriceText.setText(
                        AnalyticsUtils.formatAmount(viewHolder.offerPriceText.getContext(), "", AnalyticsUtils.formatAmount(data.product.getPromotionalPrice())));
            } else {
                viewHolder.discountText.setVisibility(View.GONE);
                viewHolder.actualPriceText.setVisibility(View.GONE);
                viewHolder.offerPriceText.setText(
                        AnalyticsUtils.formatAmount(viewHolder.offerPriceText.getContext(), "", AnalyticsUtils.formatAmount(data.product.getSellingPrice())));
            }
        }

    }

    /**
     * Holds the product header views. The name has a Pharmacy prefix, although the layout it
     * inflates is the non-pharmacy one.
     */
    private static class PharmacyProductViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView productNameText;
        private RobotoTextView companyText;
        private RobotoTextView offerPriceText;
        private RobotoTextView actualPriceText;
        private RobotoTextView discountText;
        private RobotoTextView availabilityText;
        private LinearLayout cashbackLayout;
        private RobotoTextView cashbackText;

        public PharmacyProductViewHolder(View itemView) {
            super(itemView);
            productNameText = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_name_tv);
            companyText = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_medicine_company_tv);
            offerPriceText = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_offer_price_tv);
            actualPriceText = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_actual_price_tv);
            discountText = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_discount_tv);
            availabilityText = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_availabilty_txt_tv);
            cashbackLayout = (LinearLayout) itemView.findViewById(R.id.pharmacy_product_detail_cashback_message_linLyt);
            cashbackText = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_detail_cashback_message_tv);

            // The strike-through flag is set once on the view and stays across binds, so bind only
            // changes the text of the MRP.
            actualPriceText.setPaintFlags(actualPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Item wrapping the ProductBase whose name, manufacturer, prices and cashback fields the
     * header row reads.
     */
    public static class PharmacyProductItem implements ListItem {
        public ProductBase product;

        @Override
        public int getViewType() {
            return 41;
        }
    }

    /**
     * Binds view type 14, a tappable row whose progress bar shows while its item is marked as
     * loading.
     */
    private static class LoadMoreBinder implements ViewType<ProductDetailAdapter.LoadMoreViewHolder, ProductDetailAdapter.LoadMoreItem> {
        @Override
        public int getViewType() {
            return 14;
        }

        @Override
        public ProductDetailAdapter.LoadMoreViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_selling_product_list_load_more, parent, false);
            return new ProductDetailAdapter.LoadMoreViewHolder(view);
        }

        @Override
        public void bind(ProductDetailAdapter.LoadMoreViewHolder viewHolder, final ProductDetailAdapter.LoadMoreItem data, final int position, final OnItemClickListener listener) {
            // Sets visibility both ways on each bind, so a recycled holder never keeps a spinner
            // from another item.
            viewHolder.progressBar.setVisibility(data.loading ? View.VISIBLE : View.GONE);
            if (listener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position, v, data);
                        // The flag changes only the item, so the spinner appears at the row's next
                        // bind. For example: bound with loading false, no spinner; tapped, the
                        // listener runs and loading becomes true; bound again, the spinner shows.
                        // Nothing in this adapter sets loading back to false.
                        data.loading = true;
                    }
                });
            }
        }
    }

    /**
     * Item for the load-more row. It starts with loading false, so its first bind shows no
     * spinner.
     */
    public static class LoadMoreItem implements ListItem {
        public boolean loading;

        public LoadMoreItem() {
            loading = false;
        }

        @Override
        public int getViewType() {
            return 14;
        }
    }

    /**
     * Public holder for the load-more row. It only keeps the progress bar that bind shows or
     * hides.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.view_more_progressBar);
        }
    }
}
