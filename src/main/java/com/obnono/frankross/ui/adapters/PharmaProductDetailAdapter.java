/*
 * Builds and draws the rows of a product detail list with two tabs. The static builders turn a
 * ProductDetails into a fresh list of ListItems, with shared header rows followed by either
 * basic-info or more-info rows. The adapter draws each row with the binder whose view type number
 * matches the item. Each binder pairs a ListItem class of plain fields, a holder that looks up its
 * views once, and a bind method that copies fields onto views and attaches handlers passing the
 * position and item back to the OnItemClickListener. updateTabLayout works apart from the list,
 * setting visibility of outside views from stock state.
 */
package com.obnono.frankross.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.obnono.frankross.FrankRossApplication;
import com.obnono.frankross.R;
import com.obnono.frankross.api.model.ProductDetails;
import com.obnono.frankross.ui.customviews.CirclePageIndicator;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.viewmodels.BorderDelegate;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the product detail screen. Each item is drawn by the binder whose getViewType()
 * equals the item's getViewType().
 */
public class PharmaProductDetailAdapter extends BaseListAdapter {
    public static final int TAB_HEADER_FIRST_INDEX = 0;
    public static final int TAB_HEADER_SECOND_INDEX = 1;

    /**
     * Takes a list such as one built by getBasicInfoItemList or getMoreInfoItemList.
     */
    public PharmaProductDetailAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    /**
     * Rows shared by both tabs: product info, the image pager (when there are images) and the tab
     * header. The header keeps basicInfoSelected = true, which is what its click colouring expects.
     */
    private static List<ListItem> getHeaderItemList(ProductDetails product) {
        // A new list on every call, so each tab builder gets its own list to append to.
        List<ListItem> items = new ArrayList<>();
        ProductInfoItem productInfo = new ProductInfoItem();
        productInfo.product = product;
        items.add(productInfo);
        // Null or empty image lists add no pager row, which also keeps bindTopOffers from calling
        // size() on null. For example, two image URLs give [ProductInfoItem, TopOffersItem,
        // TabHeaderItem], while no URLs give [ProductInfoItem, TabHeaderItem], so the tab header
        // moves from position 2 to position 1.
        if (product.getProductImageUrls() != null && !product.getProductImageUrls().isEmpty()) {
            // Product images reuse TopOffersItem, so they are drawn by the same binder and paged
            // by OffersPagerAdapter just like offers.
            TopOffersItem images = new TopOffersItem();
            images.offers = product.getProductImageUrls();
            items.add(images);
        }
        // The header is a new TabHeaderItem each time, so a rebuilt list always starts again with
        // basicInfoSelected true.
        items.add(new TabHeaderItem());
        return items;
    }

    /**
     * Basic info tab. The ingredients row opens the full ingredient text (title) when the medicine
     * has several active ingredients.
     */
    public static List<ListItem> getBasicInfoItemList(ProductDetails product) {
        // Starts from the shared header rows, so the first two or three positions are the same in
        // both tabs.
        List<ListItem> items = getHeaderItemList(product);
        ProductDetails.MedicineDetails details = product.getMedicineDetails();
        // Without medicine details this tab shows only the header rows.
        if (details != null) {
            BasicInfoItem basicInfo = new BasicInfoItem();
            basicInfo.ingredients = details.getActiveIngredient();
            // TextUtils.isEmpty treats null and empty alike, so title falls back to the active
            // ingredient in both cases. For example, an empty additional ingredient leaves title
            // equal to ingredients, while a non-empty one replaces it.
            basicInfo.title = TextUtils.isEmpty(details.getAdditionalActiveIngredient()) ? details.getActiveIngredient() : details.getAdditionalActiveIngredient();
            basicInfo.form = details.getForm();
            basicInfo.route = details.getRouteOfAdmin();
            // Copied straight from isMultipleActiveIngredient(), so the icon appears only when
            // that returns true.
            basicInfo.hasIngredientsIcon = details.isMultipleActiveIngredient();
            items.add(basicInfo);
        }
        return items;
    }

    /**
     * More info tab: one row per non-empty text, under its heading.
     */
    public static List<ListItem> getMoreInfoItemList(ProductDetails product) {
        // Uses the same header rows as the basic-info tab, so only the rows after the tab header
        // differ between tabs.
        List<ListItem> items = getHeaderItemList(product);
        // Headings are read through the application context, so this builder can run without an
        // Activity at hand.
        Context context = FrankRossApplication.getAppContext();
        ProductDetails.MedicineDetails details = product.getMedicineDetails();
        // Row order is fixed: the three detail texts, then the four safety texts. For example, if
        // only the dosage and side-effects texts are non-empty, the list is the header rows
        // followed by two MoreInfoItems, dosage first.
        if (details != null) {
            addMoreInfoItem(items, context.getString(R.string.product_more_info_why_prescribed), details.getWhyPrescribe());
            addMoreInfoItem(items, context.getString(R.string.product_more_info_how_taken), details.getHowItShouldBeTaken());
            addMoreInfoItem(items, context.getString(R.string.product_more_info_dosage), details.getRecommendedDosage());
        }
        ProductDetails.MedicineSafety safety = product.getMedicineSafety();
        // Details and safety are checked separately, so either may be null without dropping the
        // other's rows.
        if (safety != null) {
            addMoreInfoItem(items, context.getString(R.string.product_more_info_when_not_taken), safety.getWhenNotToBeTaken());
            addMoreInfoItem(items, context.getString(R.string.product_more_info_warnings), safety.getWarningAndPrecautions());
            addMoreInfoItem(items, context.getString(R.string.product_more_info_side_effects), safety.getSideEffects());
            addMoreInfoItem(items, context.getString(R.string.product_more_info_other_precautions), safety.getOtherPrecautions());
        }
        return items;
    }

    private static void addMoreInfoItem(List<ListItem> items, String heading, String text) {
        // Skips both null and empty text, so no row ever shows a heading with nothing under it.
        if (!TextUtils.isEmpty(text)) {
            MoreInfoItem item = new MoreInfoItem();
            item.heading = heading;
            item.text = text;
            items.add(item);
        }
    }

    /**
     * Shows the add-to-cart button when the product can be bought or asked for (notify me), and
     * the out-of-stock message otherwise. The same for both tabs.
     */
    public static void updateTabLayout(ProductDetails product, int tabIndex, View addToCartButton, View outOfStockMsg, View notifyMeDoneTxt) {
        // A product that is unavailable but flagged notify-when-available still counts as
        // orderable. For example, isAvailable false and isNotifyWhenAvailable true shows the
        // button and hides the message; only both false shows the out-of-stock message.
        boolean canOrder = product.isAvailable() || product.isNotifyWhenAvailable();
        addToCartButton.setVisibility(canOrder ? View.VISIBLE : View.GONE);
        outOfStockMsg.setVisibility(canOrder ? View.GONE : View.VISIBLE);
        // The notify-me confirmation text is always hidden here, whatever the product state.
        notifyMeDoneTxt.setVisibility(View.GONE);
    }

    @Override
    @NonNull
    protected List<ViewType> createViewTypes() {
        // The binders report 41, 4, 45, 46 and 47, each matching one item class below;
        // BorderDelegate supplies the number used by border items.
        final List<ViewType> viewDataBinderList = new ArrayList<>(5);
        viewDataBinderList.add(new ProductInfoBinder());
        viewDataBinderList.add(new TopOffersBinder());
        viewDataBinderList.add(new TabHeaderBinder());
        viewDataBinderList.add(new BasicInfoBinder());
        viewDataBinderList.add(new MoreInfoBinder());
        // BorderDelegate is registered alongside the product-detail binders so border items can
        // appear in the same list.
        viewDataBinderList.add(new BorderDelegate());
        return viewDataBinderList;
    }

    /**
     * Resetting the animation and clearing the view's current one makes a recycled view replay the
     * fade from the start. It runs on every bind, so scrolling an item back into view fades it in
     * again.
     */
    private static void playFadeIn(View itemView) {
        // A new Animation is loaded from resources on each call, so holders never share one
        // animation object.
        final Animation fadeIn = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fade_in);
        fadeIn.reset();
        itemView.clearAnimation();
        itemView.startAnimation(fadeIn);
    }

    //MoreInfo Delegates
    public static class MoreInfoItem implements ListItem {
        /**
         * heading is written into the holder's nameTv and text into companyTv.
         */
        public String heading;
        public String text;

        @Override
        public int getViewType() {
            // Must equal MoreInfoBinder.getViewType() so these items reach that binder. The same
            // pairing holds for 46, 45, 4 and 41 below.
            return 47;
        }
    }

    public static class MoreInfoBinder implements ViewType {
        @Override
        public void bind(RecyclerView.ViewHolder holder, final ListItem item,
                         final int position, final OnItemClickListener recyclerViewClickListener) {
            // The casts assume this holder was created by createViewHolder here and the item's
            // view type is 47. A mismatched pair throws ClassCastException.
            bindMoreInfo((MoreInfoViewHolder) holder, (MoreInfoItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
            return inflateMoreInfoHolder(viewGroup);
        }

        public MoreInfoViewHolder inflateMoreInfoHolder(ViewGroup viewGroup) {
            // Inflated with the parent so layout params apply, but not attached, since the
            // RecyclerView attaches the holder's view itself.
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.pharma_product_details_more_info, viewGroup, false);
            return new MoreInfoViewHolder(itemView);
        }

        public void bindMoreInfo(MoreInfoViewHolder viewHolder, final MoreInfoItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            // Both texts are set on every bind, so a recycled row never shows the previous item's
            // heading or text.
            viewHolder.nameTv.setText(data.heading);
            viewHolder.companyTv.setText(data.text);
            playFadeIn(viewHolder.itemView);
            // With a null listener no click handler is attached in this bind.
            if (recyclerViewClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured at bind time. It is reported as-is until
                        // the item is bound again.
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }

        @Override
        public int getViewType() {
            return 47;
        }
    }

    private static class MoreInfoViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView nameTv;
        private RobotoTextView companyTv;

        /**
         * Looks up the two text views once; bindMoreInfo only writes their text.
         */
        public MoreInfoViewHolder(View view) {
            super(view);
            nameTv = (RobotoTextView) view.findViewById(R.id.pharmacy_basic_info_medicine_name_tv);
            companyTv = (RobotoTextView) view.findViewById(R.id.pharmacy_basic_info_medicine_company_tv);
        }
    }

    //Basic Info Delegates
    public static class BasicInfoItem implements ListItem {
        /**
         * title is not drawn by bindBasicInfo; it reaches the click listener only inside the item
         * passed to onItemClick.
         */
        public String title;
        public String ingredients;
        public String form;
        public String route;
        public boolean hasIngredientsIcon = false;

        @Override
        public int getViewType() {
            return 46;
        }
    }

    private static class BasicInfoBinder implements ViewType {
        @Override
        public void bind(RecyclerView.ViewHolder holder, final ListItem item,
                         final int position, final OnItemClickListener recyclerViewClickListener) {
            bindBasicInfo((BasicInfoViewHolder) holder, (BasicInfoItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
            return inflateBasicInfoHolder(viewGroup);
        }

        public BasicInfoViewHolder inflateBasicInfoHolder(ViewGroup viewGroup) {
            // Same inflate pattern as the more-info row: the parent is given for layout params and
            // the view is left detached.
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.pharma_product_details_basic_info, viewGroup, false);
            return new BasicInfoViewHolder(itemView);
        }

        public void bindBasicInfo(BasicInfoViewHolder viewHolder, final BasicInfoItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            // All three texts are overwritten on every bind, so no stale text survives recycling.
            viewHolder.ingredientsTv.setText(data.ingredients);
            viewHolder.formTv.setText(data.form);
            viewHolder.routeTv.setText(data.route);
            playFadeIn(viewHolder.itemView);

            // The icon is hidden unless the item sets hasIngredientsIcon, which defaults to false.
            viewHolder.ingredientsIv.setVisibility(data.hasIngredientsIcon ? View.VISIBLE : View.GONE);

            if (recyclerViewClickListener != null) {
                // Only the active-ingredients row is clickable, not the whole item.
                viewHolder.ingredientsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole item is passed so the listener can read title and the other
                        // fields of the tapped row.
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }

        @Override
        public int getViewType() {
            return 46;
        }
    }

    private static class BasicInfoViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView ingredientsTv;
        private RobotoTextView formTv;
        private RobotoTextView routeTv;
        private ImageView ingredientsIv;
        private LinearLayout ingredientsLayout;

        /**
         * Caches all five views once. ingredientsLayout is the area that takes taps, and
         * ingredientsIv is the icon toggled by hasIngredientsIcon.
         */
        public BasicInfoViewHolder(View view) {
            super(view);
            ingredientsTv = (RobotoTextView) view.findViewById(R.id.pharmacy_attributes_active_ingredients_tv);
            formTv = (RobotoTextView) view.findViewById(R.id.pharmacy_attributes_form_tv);
            routeTv = (RobotoTextView) view.findViewById(R.id.pharmacy_attributes_route_of_admin_tv);
            ingredientsIv = (ImageView) view.findViewById(R.id.pharmacy_attributes_active_ingredients_iv);
            ingredientsLayout = (LinearLayout) view.findViewById(R.id.pharmacy_attributes_active_ingredients_linLyt);
        }
    }

    //Tab Header Delegates
    public static class TabHeaderItem implements ListItem {
        /**
         * Starts with the basic-info tab as selected.
         */
        public boolean basicInfoSelected = true;

        @Override
        public int getViewType() {
            return 45;
        }
    }

    private static class TabHeaderBinder implements ViewType {
        @Override
        public void bind(RecyclerView.ViewHolder holder, final ListItem item,
                         final int position, final OnItemClickListener recyclerViewClickListener) {
            // The casts hold only when the holder came from this binder and the item reports 45; a
            // mismatched pair throws ClassCastException.
            bindTabHeader((TabHeaderViewHolder) holder, (TabHeaderItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
            return inflateTabHeaderHolder(viewGroup);
        }

        public TabHeaderViewHolder inflateTabHeaderHolder(ViewGroup viewGroup) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.pharma_product_detail_tab_header, viewGroup, false);
            return new TabHeaderViewHolder(itemView);
        }

        /**
         * The colours are set only on click, never on bind, so until the first click the tabs keep
         * the colours from the layout. The flag is read before onItemClick runs, so any change the
         * listener makes to it shows only on the next click. With basicInfoSelected true, the
         * clicked tab gets the sub-header colour and the other tab the header colour; with false
         * it is the reverse.
         */
        public void bindTabHeader(final TabHeaderViewHolder viewHolder, final TabHeaderItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            // With a null listener neither tab gets a handler in this bind, so taps recolour
            // nothing, and a recycled holder keeps any handlers from an earlier bind.
            if (recyclerViewClickListener != null) {
                viewHolder.basicInfoTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.basicInfoTab.setTextColor(data.basicInfoSelected ? viewHolder.basicInfoTab.getContext().getResources().getColor(R.color.common_sub_header_text_color) :
                                viewHolder.basicInfoTab.getContext().getResources().getColor(R.color.common_header_text_color));
                        viewHolder.moreInfoTab.setTextColor(!data.basicInfoSelected ? viewHolder.moreInfoTab.getContext().getResources().getColor(R.color.common_sub_header_text_color) :
                                viewHolder.moreInfoTab.getContext().getResources().getColor(R.color.common_header_text_color));
                        // The listener gets the whole TabHeaderItem and the tapped tab view, and
                        // the view is what tells a basic-info tap from a more-info tap.
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
                viewHolder.moreInfoTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirrors the basic-info handler with the tabs swapped. For example, with
                        // basicInfoSelected false, tapping more info paints more info in the
                        // header colour and basic info in the sub-header colour.
                        viewHolder.moreInfoTab.setTextColor(data.basicInfoSelected ? viewHolder.moreInfoTab.getContext().getResources().getColor(R.color.common_sub_header_text_color) :
                                viewHolder.moreInfoTab.getContext().getResources().getColor(R.color.common_header_text_color));
                        viewHolder.basicInfoTab.setTextColor(!data.basicInfoSelected ? viewHolder.basicInfoTab.getContext().getResources().getColor(R.color.common_sub_header_text_color) :
                                viewHolder.basicInfoTab.getContext().getResources().getColor(R.color.common_header_text_color));
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }

        @Override
        public int getViewType() {
            return 45;
        }
    }

    private static class TabHeaderViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView basicInfoTab;
        private RobotoTextView moreInfoTab;

        /**
         * Caches both tab titles; the handlers set in bindTabHeader recolour them through these
         * fields.
         */
        public TabHeaderViewHolder(View itemView) {
            super(itemView);
            basicInfoTab = (RobotoTextView) itemView.findViewById(R.id.pharma_tab_title_basic_info_tv);
            moreInfoTab = (RobotoTextView) itemView.findViewById(R.id.pharma_tab_title_more_info_tv);
        }
    }

    //TopOffers Delegates
    public static class TopOffersItem implements ListItem {
        public List<String> offers;

        @Override
        public int getViewType() {
            return 4;
        }
    }

    private static class TopOffersBinder implements ViewType {
        @Override
        public void bind(RecyclerView.ViewHolder holder, final ListItem item,
                         final int position, final OnItemClickListener recyclerViewClickListener) {
            // The cast ties this binder to TopOffersItem rows, which in the tab lists come only
            // from getHeaderItemList.
            bindTopOffers((TopOffersViewHolder) holder, (TopOffersItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
            return inflateTopOffersHolder(viewGroup);
        }

        public TopOffersViewHolder inflateTopOffersHolder(ViewGroup viewGroup) {
            // Reuses the home screen's top-offers layout, which provides the pager and indicator
            // ids looked up in the holder.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_top_offers, viewGroup, false);
            return new TopOffersViewHolder(itemView);
        }

        public void bindTopOffers(final TopOffersViewHolder viewHolder, TopOffersItem data, int position,
                                  OnItemClickListener recyclerViewClickListener) {
            // A new pager adapter is created on every bind from the item's own offer list.
            viewHolder.offersPager.setAdapter(new OffersPagerAdapter(data.offers));

            if (data.offers.size() > 1) {
                // 178 of 255 is about 70% opacity. The indicator is linked to the pager only when
                // there are at least two offers, so zero or one offer shows no paging dots. offers
                // must be non-null, since size() is called on it.
                viewHolder.pageIndicator.getBackground().setAlpha(178);
                viewHolder.pageIndicator.setViewPager(viewHolder.offersPager);
            }

            // setOnPageChangeListener replaces any listener from an earlier bind, so a recycled
            // holder keeps exactly one listener driving the indicator.
            viewHolder.offersPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // This position is the selected page index, not the list position passed to
                    // bindTopOffers, which it shadows.
                    viewHolder.pageIndicator.setCurrentItem(position);
                }
            });
        }

        @Override
        public int getViewType() {
            return 4;
        }
    }

    private static class TopOffersViewHolder extends RecyclerView.ViewHolder {
        private ViewPager offersPager;
        private CirclePageIndicator pageIndicator;

        public TopOffersViewHolder(View itemView) {
            super(itemView);

            offersPager = (ViewPager) itemView.findViewById(R.id.home_top_offers_pager);
            // The pager height is 35% of the screen width, computed once per holder, e.g. a 1080
            // px wide screen gives a 378 px tall pager. The cast means the RecyclerView must be
            // inflated from an Activity context, or this throws ClassCastException.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) (0.35 * AnalyticsUtils.getScreenWidth((Activity) offersPager.getContext())));
            offersPager.setLayoutParams(layoutParams);
            pageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.top_offers_pager_indicator);
        }
    }

    //ProductInfo Delegates
    public static class ProductInfoItem implements ListItem {
        /**
         * Set by getHeaderItemList from the product passed to the tab builders.
         */
        public ProductDetails product;

        @Override
        public int getViewType() {
            return 41;
        }
    }

    private static class ProductInfoBinder implements ViewType {
        @Override
        public void bind(RecyclerView.ViewHolder holder, final ListItem item,
                         final int position, final OnItemClickListener recyclerViewClickListener) {
            // In lists from the tab builders, the product info row is always at position 0.
            bindProductInfo((ProductInfoViewHolder) holder, (ProductInfoItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
            return inflateProductInfoHolder(viewGroup);
        }

        public ProductInfoViewHolder inflateProductInfoHolder(ViewGroup viewGroup) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.pharmacy_product_info, viewGroup, false);
            return new ProductInfoViewHolder(itemView);
        }

        public void bindProductInfo(ProductInfoViewHolder viewHolder, final ProductInfoItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            // product must be non-null, because every field below is read from it without null
            // checks.
            viewHolder.productNameTv.setText(data.product.getProductName());
            viewHolder.medicineCompanyTv.setText(data.product.getManufacturer());
            // This is plain string concatenation, so a null quantity appears as the text "null".
            viewHolder.stripInfoTv.setText(data.product.getOuterPackageQuantity() + " of "
                    + data.product.getInnerPackageQuantity());
            viewHolder.availabilityTv.setText(data.product.getInventoryLabel());
            // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
            // between prescription and non-prescription products.
            viewHolder.prescriptionTv.setVisibility(data.product.isPrescriptionRequired() ?
                    View.VISIBLE : View.INVISIBLE);

            // The cashback text is written only when the layout is shown. When hidden, a recycled
            // holder may keep stale text that is not visible.
            if (data.product.isCashBack()) {
                viewHolder.cashBackLayout.setVisibility(View.VISIBLE);
                // The message text is shown as it is; only isCashBack decides whether the layout
                // appears.
                viewHolder.cashBackMessageTv.setText(data.product.getCashBackMessage());
            } else {
                viewHolder.cashBackLayout.setVisibility(View.GONE);
            }

            // Only a discount above zero shows the struck-through MRP beside the promotional
            // price. Zero or a negative discount shows just the selling price. Both branches set
            // visibility explicitly because a recycled holder may carry the other branch's state.
            if (data.product.getDiscount() > 0) {
                viewHolder.discountTv.setVisibility(View.VISIBLE);
                viewHolder.actualPriceTv.setVisibility(View.VISIBLE);

                // The discount is formatted with the one-argument formatAmount and then followed
                // by "% off", while both price texts also go through the context overload.
                viewHolder.discountTv.setText(AnalyticsUtils.formatAmount(data.product.getDiscount()) + "% off");
                // The MRP goes into actualPriceTv, the view given the strike-through flag in the
                // holder constructor.
                viewHolder.actualPriceTv.setText(AnalyticsUtils.formatAmount(viewHolder.actualPriceTv.getContext(),
                        "", AnalyticsUtils.formatAmount(data.product.getMrp())));
                // With a discount the large price is the promotional price, and without one it is
                // the selling price, so the two branches read different fields.
                viewHolder.offerPriceTv.setText(AnalyticsUtils.formatAmount(viewHolder.offerPriceTv.getContext(),
                        "", AnalyticsUtils.formatAmount(data.product.getPromotionalPrice())));
            } else {
                viewHolder.discountTv.setVisibility(View.GONE);
                viewHolder.actualPriceTv.setVisibility(View.GONE);

                viewHolder.offerPriceTv.setText(AnalyticsUtils.formatAmount(viewHolder.offerPriceTv.getContext(),
                        "", AnalyticsUtils.formatAmount(data.product.getSellingPrice())));
            }
        }

        @Override
        public int getViewType() {
            return 41;
        }
    }

    private static class ProductInfoViewHolder extends RecyclerView.ViewHolder {
        private final RobotoTextView productNameTv;
        private final RobotoTextView medicineCompanyTv;
        private final RobotoTextView stripInfoTv;
        private final RobotoTextView offerPriceTv;
        private final RobotoTextView actualPriceTv;
        private final RobotoTextView discountTv;
        private final RobotoTextView availabilityTv;
        private final RobotoTextView prescriptionTv;
        private final NetworkImageView productIconIv;
        private final LinearLayout cashBackLayout;
        private final RobotoTextView cashBackMessageTv;

        public ProductInfoViewHolder(View itemView) {
            super(itemView);
            // All view lookups happen once here, and the bind code only sets text and visibility
            // on these fields.
            productNameTv = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_name_tv);
            medicineCompanyTv = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_medicine_company_tv);
            stripInfoTv = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_strip_info_tv);
            offerPriceTv = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_offer_price_tv);
            actualPriceTv = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_actual_price_tv);
            discountTv = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_discount_tv);
            availabilityTv = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_availabilty_txt_tv);
            prescriptionTv = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_prescription_required_txt_tv);
            productIconIv = (NetworkImageView) itemView.findViewById(R.id.product_info_medicine_icon);
            cashBackLayout = (LinearLayout) itemView.findViewById(R.id.pharmacy_product_detail_cashback_message_linLyt);
            cashBackMessageTv = (RobotoTextView) itemView.findViewById(R.id.pharmacy_product_detail_cashback_message_tv);
            // The strike-through flag is OR-ed into the existing paint flags once per holder. It
            // stays on the view across rebinds, so the bind code never has to set it again.
            actualPriceTv.setPaintFlags(actualPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
