/*
 * Shows the detail of a non-medicine product variant as one RecyclerView list fed by a shared
 * dataItems list. The variant id from the arguments drives loadProductDetails, and buildItems
 * rebuilds every row from the loaded detail. Related products of the same brand are fetched a page
 * at a time into relatedItems and appended at the end. Choosing a variant in
 * VariantSelectionDialog calls updateVariant, which loads the new detail in place and keeps the
 * related rows already loaded. Add to cart and notify me go through dialogs whose answers come
 * back via addToCart and notifyMeByMobile.
 */
package com.obnono.frankross.ui.products.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obnono.frankross.R;
import com.obnono.frankross.algolia.model.AlgoliaProduct;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.analytics.UserSession;
import com.obnono.frankross.api.model.ApiResponses;
import com.obnono.frankross.api.model.NonPharmaProductDetail;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.api.service.ProductInfoApi;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.ProductDetailAdapter;
import com.obnono.frankross.ui.adapters.VariantSelectionAdapter;
import com.obnono.frankross.ui.common.SortOrder;
import com.obnono.frankross.ui.products.NotifyMeHereDialogFragment;
import com.obnono.frankross.ui.products.NotifyMeSuccessDialogFragment;
import com.obnono.frankross.ui.products.ProductDetailBaseFragment;
import com.obnono.frankross.ui.products.pharmaproductdetail.AddToCartDialogFragment;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;
import com.obnono.frankross.ui.support.SupportActivity;
import com.obnono.frankross.ui.viewmodels.TopSellingProductItem;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of a product that is not a medicine: info, images, variant row, key features and more
 * products of the same brand (a page at a time). The variant row opens VariantSelectionDialog; the
 * chosen variant is loaded in place. Add to cart and notify me work as on the medicine detail.
 */
public class NonPharmaProductDetailFragment extends ProductDetailBaseFragment implements BaseListAdapter.OnItemClickListener {
    private static final String TAG = NonPharmaProductDetailFragment.class.getSimpleName();
    /**
     * Products requested per related page; also used to decide whether a load-more row is needed.
     */
    private static final int RELATED_PAGE_SIZE = 4;

    private ProductDetailAdapter adapter;
    /**
     * Backs the adapter directly, so every change to this list must be followed by
     * notifyDataSetChanged.
     */
    private List<BaseListAdapter.ListItem> dataItems = new ArrayList<>();
    /**
     * Related rows gathered across all pages, plus at most one trailing load-more row; kept across
     * variant switches.
     */
    private List<BaseListAdapter.ListItem> relatedItems = new ArrayList<>();
    /**
     * The variant row built by the latest buildItems; it is rebuilt only when the product has
     * variants.
     */
    private ProductDetailAdapter.VariantItem variantRow;
    private NonPharmaProductDetail productDetail;
    /**
     * The variant on screen; it is sent with every cart, notify-me and share call and changes only
     * in updateVariant.
     */
    private long variantId;
    /**
     * Zero-based page of related products; it is incremented before each load-more fetch.
     */
    private int relatedPage = 0;
    /**
     * Total number of related products reported by the last fetch, used to tell whether more pages
     * exist.
     */
    private int relatedCount = 0;

    /**
     * A variant in the selection dialog, with the id that loads it.
     */
    public static class VariantOption extends VariantSelectionAdapter.VariantItem {
        /**
         * Compared with the shown variantId in updateVariant to decide whether a reload is needed.
         */
        public long variantId;
    }

    /**
     * A related product card; id is the variant id, pharma picks the detail screen.
     */
    public static class RelatedProductItem extends TopSellingProductItem {
    }

    public static NonPharmaProductDetailFragment newInstance(long variantId) {
        NonPharmaProductDetailFragment fragment = new NonPharmaProductDetailFragment();
        Bundle args = new Bundle();
        args.putLong("bundle_key_variant_id", variantId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument gives id 0, which is passed to the detail request as is.
        variantId = getArguments().getLong("bundle_key_variant_id", 0);
        adapter = new ProductDetailAdapter(dataItems);
        adapter.setItemClickListener(this);
        // Loading starts in onCreate and not in onViewCreated, so recreating the view does not
        // repeat the request.
        loadProductDetails();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.product_detail_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        toolbarListener.setToolbarConfig(this);
        // Usually runs before the detail arrives and then returns early; it runs again once the
        // detail has loaded.
        updateCartButton();
    }

    private void loadProductDetails() {
        // Without a network the screen only shows an alert and makes no request.
        if (!NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            showAlertMessage(getString(R.string.please_check_your_network_connection));
            return;
        }
        fragmentListener.showProgress();
        eventManager.loadNonPharmaProductDetail(variantId, new ApiRequestManager.NonPharmaProductDetailListener() {
            @Override
            public void onProductDetail(NonPharmaProductDetail detail) {
                // A response that arrives after the fragment is detached is dropped before any
                // view or fragment method is used.
                if (!isAdded()) {
                    return;
                }
                fragmentListener.hideProgress();
                productDetail = detail;
                buildItems();
                updateCartButton();
                // Related products are fetched only once; after a variant switch, buildItems puts
                // the existing rows back at the end instead.
                if (relatedItems.isEmpty()) {
                    loadRelatedProducts();
                }
            }
        }, this, this);
    }

    private void buildItems() {
        // The list is rebuilt in a fixed order: info, images if any, variant row if any, key
        // features header, description, attributes, then related rows.
        dataItems.clear();
        ProductDetailAdapter.PharmacyProductItem infoItem = new ProductDetailAdapter.PharmacyProductItem();
        infoItem.product = productDetail;
        dataItems.add(infoItem);
        if (!productDetail.getProductImageUrls().isEmpty()) {
            ProductDetailAdapter.TopOffersItem imagesItem = new ProductDetailAdapter.TopOffersItem();
            imagesItem.imageUrls = productDetail.getProductImageUrls();
            dataItems.add(imagesItem);
        }
        List<BaseListAdapter.ListItem> variants = new ArrayList<>();
        // Stays empty if the shown variant id is not among the product's variants.
        String selectedName = "";
        for (NonPharmaProductDetail.Variant variant : productDetail.getVariants()) {
            VariantOption option = new VariantOption();
            option.variantId = variant.getVariantId();
            option.name = variant.getName();
            // The shown variant is SELECTED even if it is unavailable; for example, with variants
            // 5 (available) and 6 (not) and variant 7 shown, 5 is UNSELECTED and 6 is
            // NOT_AVAILABLE.
            option.state = variant.getVariantId() == variantId ? VariantSelectionAdapter.VariantState.SELECTED
                    : variant.isAvailable() ? VariantSelectionAdapter.VariantState.UNSELECTED
                    : VariantSelectionAdapter.VariantState.NOT_AVAILABLE;
            if (variant.getVariantId() == variantId) {
                selectedName = variant.getName();
            }
            variants.add(option);
        }
        // A product without variants gets no variant row, so onItemClick never sees one for it.
        if (!variants.isEmpty()) {
            variantRow = new ProductDetailAdapter.VariantItem();
            variantRow.name = getString(R.string.catalogue_variant_title);
            variantRow.value = selectedName;
            variantRow.variants = variants;
            dataItems.add(variantRow);
        }
        ProductDetailAdapter.KeyFeaturesHeaderItem featuresHeader = new ProductDetailAdapter.KeyFeaturesHeaderItem();
        featuresHeader.title = getString(R.string.catalogue_key_features);
        dataItems.add(featuresHeader);
        if (!TextUtils.isEmpty(productDetail.getProductDescription())) {
            addKeyFeature(productDetail.getProductDescription());
        }
        for (NonPharmaProductDetail.Attribute attribute : productDetail.getAttributes()) {
            // Each attribute becomes HTML text with the name in bold; the name and value are
            // escaped so that characters such as < or & in them show as text and not as markup.
            addKeyFeature("<b>" + TextUtils.htmlEncode(attribute.getName()) + ":</b> " + TextUtils.htmlEncode(attribute.getValue()));
        }
        // Related rows already loaded stay below the rebuilt detail rows, so a variant switch
        // keeps them.
        dataItems.addAll(relatedItems);
        adapter.notifyDataSetChanged();
    }

    private void addKeyFeature(String text) {
        ProductDetailAdapter.KeyFeatureItem item = new ProductDetailAdapter.KeyFeatureItem();
        item.text = text;
        dataItems.add(item);
    }

    /**
     * Next page of the other products of the same brand; the rows go after the key features, followed by a
     * load-more row while more are left.
     */
    private void loadRelatedProducts() {
        // Filters on the loaded product's brand name, asking for RELATED_PAGE_SIZE products of
        // page relatedPage; productDetail must already be loaded, which the callers ensure.
        ProductInfoApi.getInstance().fetchProducts(getActivity().getApplicationContext(), "", SortOrder.NONE,
                productDetail.getBrandName(), 0, RELATED_PAGE_SIZE, "", relatedPage, new ProductInfoApi.ProductInfoResultNotifier() {
                    @Override
                    public void onProductsLoaded(List<AlgoliaProduct> products, int productCount) {
                        if (!isAdded()) {
                            return;
                        }
                        relatedCount = productCount;
                        // Takes the old related rows off the end of the list, and then the old
                        // load-more row out of relatedItems, so that after this page is appended
                        // there is still a single load-more row and it stays last.
                        dataItems.removeAll(relatedItems);
                        removeLoadMore();
                        for (AlgoliaProduct product : products) {
                            // Skips the product's own variants, so a page may add fewer than
                            // RELATED_PAGE_SIZE rows.
                            if (!isShown(product.getProductId())) {
                                relatedItems.add(toRelatedItem(product));
                            }
                        }
                        // The check counts whole pages, not the rows kept: with 10 results, page 0
                        // gives 4 < 10, so a load-more row is added; page 2 gives 12, which is not
                        // below 10, so none is added.
                        if ((relatedPage + 1) * RELATED_PAGE_SIZE < relatedCount) {
                            relatedItems.add(new ProductDetailAdapter.LoadMoreItem());
                        }
                        dataItems.addAll(relatedItems);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onProductsFailed(String message) {
                    }
                });
    }

    /**
     * Whether the variant is one of the product shown, which is not related to itself.
     */
    private boolean isShown(long variantId) {
        for (NonPharmaProductDetail.Variant variant : productDetail.getVariants()) {
            if (variant.getVariantId() == variantId) {
                return true;
            }
        }
        return false;
    }

    private void removeLoadMore() {
        // Walks backwards so a removal does not shift indexes that are still to be checked.
        for (int i = relatedItems.size() - 1; i >= 0; i--) {
            if (relatedItems.get(i) instanceof ProductDetailAdapter.LoadMoreItem) {
                relatedItems.remove(i);
            }
        }
    }

    private static RelatedProductItem toRelatedItem(AlgoliaProduct product) {
        RelatedProductItem item = new RelatedProductItem();
        item.fill(product);
        return item;
    }

    @Override
    public void onItemClick(int position, View view, Object data) {
        if (data instanceof ProductDetailAdapter.VariantItem) {
            ProductDetailAdapter.VariantItem item = (ProductDetailAdapter.VariantItem) data;
            // With only one variant there is nothing to choose, so a tap on the row does nothing.
            if (item.variants.size() > 1) {
                VariantSelectionDialog dialog = new VariantSelectionDialog();
                dialog.setVariants(item.name, item.variants, true);
                try {
                    // show throws IllegalStateException once the activity has saved its state; the
                    // tap is then ignored and the app does not crash.
                    dialog.show(getActivity().getSupportFragmentManager(), VariantSelectionDialog.TAG);
                } catch (IllegalStateException ignored) {
                }
            }
        } else if (data instanceof ProductDetailAdapter.LoadMoreItem) {
            // The page is advanced before the fetch, so the callback's load-more check uses the
            // new page number.
            relatedPage++;
            loadRelatedProducts();
        } else if (data instanceof RelatedProductItem) {
            RelatedProductItem item = (RelatedProductItem) data;
            // The pharma flag picks which of two type codes is passed, which chooses the detail
            // screen; item.id is the variant id.
            startActivity(ProductDetailActivity.newIntent(getActivity().getApplicationContext(), item.pharma ? "001" : "002", item.id));
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
        }
    }

    /**
     * The variant picked in VariantSelectionDialog: loads that variant in place.
     */
    public void updateVariant(VariantSelectionAdapter.VariantItem variantItem, boolean isPrimaryVariant) {
        // Any other item type, and a pick of the variant already shown, are ignored, so no request
        // is made for them.
        if (variantItem instanceof VariantOption && ((VariantOption) variantItem).variantId != variantId) {
            variantId = ((VariantOption) variantItem).variantId;
            // Writing the id back into the arguments makes a recreated fragment load the chosen
            // variant in onCreate.
            getArguments().putLong("bundle_key_variant_id", variantId);
            loadProductDetails();
        }
    }

    /**
     * The variant dialog closed without a pick: the current variant stays.
     */
    public void updatePrimaryVariant(boolean isPrimaryVariant) {
    }

    /**
     * Add to cart when in stock, notify me when the product can be asked for, else the out of
     * stock text.
     */
    private void updateCartButton() {
        if (productDetail == null || addToCartButton == null) {
            return;
        }
        addToCartLayout.setVisibility(View.VISIBLE);
        // For example, an item out of stock but open to notify requests shows the button titled
        // notify me; when neither is true, only the out of stock message shows.
        boolean canOrder = productDetail.isAvailable() || productDetail.isNotifyWhenAvailable();
        addToCartButton.setVisibility(canOrder ? View.VISIBLE : View.GONE);
        outOfStockMsg.setVisibility(canOrder ? View.GONE : View.VISIBLE);
        addToCartButton.setText(getString(productDetail.isAvailable() ? R.string.product_detail_add_to_cart_button_title
                : R.string.product_detail_notify_me_button_title));
    }

    @Override
    protected void onAddToCartClicked() {
        super.onAddToCartClicked();
        if (!NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            showAlertMessage(getString(R.string.please_check_your_network_connection));
            return;
        }
        if (productDetail != null) {
            // The current quantity in the cart is fetched first so the dialog opens on it; 0,
            // meaning not in the cart, starts the dialog at 1.
            eventManager.fetchCartItemQuantity(variantId, new ApiRequestManager.CartItemQuantityListener() {
                @Override
                public void onQuantity(int quantity) {
                    if (!isAdded()) {
                        return;
                    }
                    AddToCartDialogFragment dialogFragment = new AddToCartDialogFragment();
                    // The dialog is capped at the product's maximum orderable quantity.
                    dialogFragment.setQuantityInfo(productDetail.getProductName(), productDetail.getMaxOrderableQuantity(),
                            quantity == 0 ? 1 : quantity);
                    dialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
                }
            });
        }
    }

    /**
     * Called by ProductDetailActivity with the quantity chosen in AddToCartDialogFragment.
     */
    public void addToCart(int quantity) {
        fragmentListener.showProgress();
        // Sends the variant on screen with the quantity chosen in the dialog.
        eventManager.addItemToCart(variantId, quantity, new ApiRequestManager.ActionResultNotifier() {
            @Override
            public void onSuccess() {
                fragmentListener.hideProgress();
                AnalyticsManager.getInstance().logEvent("Add_To_Cart_PDP");
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.add_to_cart_success_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                fragmentListener.hideProgress();
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.add_to_cart_failure_msg), Toast.LENGTH_SHORT).show();
            }
        }, this, this);
    }

    @Override
    protected void onNotifyMeClicked() {
        super.onNotifyMeClicked();
        // An empty user token means nobody is signed in; the mobile-number dialog is then shown,
        // and its answer comes back through notifyMeByMobile.
        if (TextUtils.isEmpty(AnalyticsUtils.getUserToken(getActivity().getApplicationContext()))) {
            try {
                new NotifyMeHereDialogFragment().show(getActivity().getSupportFragmentManager(), TAG);
            } catch (IllegalStateException ignored) {
            }
        } else {
            fragmentListener.showProgress();
            // A signed-in user is registered directly, with no dialog before the request.
            eventManager.notifyMeSignedIn(variantId, new ApiRequestManager.SignedInNotifyMeResultNotifier() {
                @Override
                public void onNotified(ApiResponses.NotifyMeResponse notifyMeResponse) {
                    onNotifyMeDone();
                }

                @Override
                public void onError(String errorMsg) {
                    fragmentListener.hideProgress();
                    showAlertMessage(errorMsg);
                }
            }, this, this);
        }
    }

    /**
     * Called by ProductDetailActivity with the number entered in NotifyMeHereDialogFragment.
     */
    public void notifyMeByMobile(String mobileNo) {
        fragmentListener.showProgress();
        eventManager.notifyMeNonSignedIn(variantId, mobileNo, new ApiRequestManager.NonSignedInNotifyMeResultNotifier() {
            @Override
            public void onNotified(ApiResponses.NotifyMeResponse notifyMeResponse) {
                onNotifyMeDone();
            }

            @Override
            public void onError(String errorMsg) {
                fragmentListener.hideProgress();
                showAlertMessage(errorMsg);
            }
        }, this, this);
    }

    /**
     * Shared ending of both notify-me paths; the success dialog is skipped if the state has
     * already been saved.
     */
    private void onNotifyMeDone() {
        fragmentListener.hideProgress();
        AnalyticsManager.getInstance().logEvent("Notify_Me_confirmation_tapped");
        try {
            new NotifyMeSuccessDialogFragment().show(getActivity().getSupportFragmentManager(), TAG);
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    protected void onSupportClicked() {
        super.onSupportClicked();
        // Opens the support screen after the base class has handled the tap.
        startActivity(SupportActivity.newIntent(getActivity().getApplicationContext()));
    }

    @Override
    protected void onShareClicked() {
        AnalyticsManager.getInstance().logEvent("PDP_sharing_tapped");
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Before the detail loads, sharing still works, with an empty name, description and
            // image.
            String productName = productDetail == null ? "" : productDetail.getProductName();
            String placeholder = getString(R.string.settings_product_name_placeholder);
            // The subject and text come from app settings; the product-name placeholder is
            // replaced by the name, and the link placeholder is removed from the text.
            String message = eventManager.getAppSettings().getPdpShareSubject().replace(placeholder, productName);
            String branchMessage = eventManager.getAppSettings().getPdpShareText().replace(placeholder, productName)
                    .replace(getString(R.string.settings_link_name_placeholder), "");
            String imageUrl = productDetail == null || productDetail.getProductImageUrls().isEmpty() ? ""
                    : productDetail.getProductImageUrls().get(0);
            UserSession.shareProduct(getActivity(), message, branchMessage, variantId, getString(R.string.pharma_product_share_using_branch),
                    productName, productDetail == null ? "" : productDetail.getProductDescription(), imageUrl);
        } else {
            showAlertMessage(getString(R.string.no_connection_error));
        }
        // The base handling runs after sharing, whether or not the network was available.
        super.onShareClicked();
    }
}
