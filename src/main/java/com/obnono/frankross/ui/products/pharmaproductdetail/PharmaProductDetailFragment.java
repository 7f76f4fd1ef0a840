package com.obnono.frankross.ui.products.pharmaproductdetail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.analytics.FacebookEvents;
import com.obnono.frankross.analytics.UserSession;
import com.obnono.frankross.api.model.ApiResponses;
import com.obnono.frankross.api.model.ProductDetails;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.PharmaProductDetailAdapter;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.products.NotifyMeHereDialogFragment;
import com.obnono.frankross.ui.products.NotifyMeSuccessDialogFragment;
import com.obnono.frankross.ui.products.ProductDetailBaseFragment;
import com.obnono.frankross.ui.support.SupportActivity;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment class to handle the Pharma products, where basic info and more info tab is displayed.
 * If the product is out of stock notify me will be offered to the user.
 *
 * @see ProductDetailBaseFragment
 * @see BaseListAdapter
 * @see PharmaProductInfoFragment
 */
public class PharmaProductDetailFragment extends ProductDetailBaseFragment implements BaseListAdapter.OnItemClickListener {
    private static final String TAG = PharmaProductDetailFragment.class.getSimpleName();
    PharmaProductDetailAdapter adapter;
    List<BaseListAdapter.ListItem> dataItems = new ArrayList<>();
    ProductDetails productDetail;
    private long variantId;
    private boolean inStock = false;
    private boolean notifyMeAvailable = false;

    /**
     * The variant id is passed in the arguments bundle so it is still available when the framework
     * recreates the fragment.
     */
    public static PharmaProductDetailFragment newInstance(final long variantId) {
        PharmaProductDetailFragment f = new PharmaProductDetailFragment();
        Bundle args = new Bundle();
        args.putLong("bundle_key_variant_id", variantId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument reads as 0, which is then used in every request for this screen.
        variantId = getArguments().getLong("bundle_key_variant_id", 0);
        adapter = new PharmaProductDetailAdapter(dataItems);
        AnalyticsManager.getInstance().logEvent("Pharma_PDP_Visited");
        // The fetch starts in onCreate, so a view recreated from the back stack does not trigger a
        // new request.
        loadProductDetails();
    }

    /**
     * Sets up the list and the add to cart area once the view is created.
     *
     * @param view               The {@link View} created for this fragment.
     * @param savedInstanceState A {@link Bundle} object which provide data about the previous
     *                           state of the components.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        toolbarListener.setToolbarConfig(this);
        // The add to cart area is shown only if the adapter's list already has items. Otherwise it
        // stays hidden until the fetch callback shows it.
        addToCartLayout.setVisibility(dataItems.size() > 0 ? View.VISIBLE : View.GONE);
        updateCartButton();
    }

    private void initViews(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.product_detail_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * This method is used to validate the user network and fetch the product details accordingly.
     */
    private void loadProductDetails() {
        if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            fetchProductDetails();
        } else {
            showAlertMessage(getString(R.string.please_check_your_network_connection));
        }
    }

    private void fetchProductDetails() {
        fragmentListener.showProgress();

        // Fetches product detail based on the variant id.
        eventManager.loadPharmaProductDetail(variantId, new ApiRequestManager.PharmaProductDetailListener() {
            @Override
            public void onProductDetailsFetched(ProductDetails productDetailItem) {
                productDetail = productDetailItem;
                fragmentListener.hideProgress();
                // These two flags drive updateCartButton. Until the first response arrives, both
                // are false and the button is left unchanged.
                inStock = productDetailItem.isAvailable();
                notifyMeAvailable = productDetailItem.isNotifyWhenAvailable();
                addToCartLayout.setVisibility(View.VISIBLE);
                showBasicInfoTab();
            }
        }, this, this);
    }

    /**
     * Switches between the tabs when a tab title is clicked and opens the detail screen
     * when an item with details is clicked.
     *
     * @param viewPosition An int that represents the position of the item clicked
     * @param view         A {@link View} object that represents the view.
     * @param data         A {@link BaseListAdapter.ListItem} object that represents the data at the position.
     */
    @Override
    public void onItemClick(int viewPosition, View view, Object data) {
        if (null != data) {
            // Tab switches rebuild their items from the productDetail already fetched, and no new
            // request is made. Even so, a switch is refused while offline.
            switch (((BaseListAdapter.ListItem) data).getViewType()) {
                // tab titles
                case 45:
                    switch (view.getId()) {
                        case R.id.pharma_tab_title_basic_info_tv:
                            if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                                showBasicInfoTab();
                            } else {
                                showAlertMessage(getString(R.string.please_check_your_network_connection));
                            }
                            break;
                        case R.id.pharma_tab_title_more_info_tv:
                            if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                                showMoreInfoTab();
                            } else {
                                showAlertMessage(getString(R.string.please_check_your_network_connection));
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // basic info item
                case 46:
                    PharmaProductDetailAdapter.BasicInfoItem basicInfoItem = (PharmaProductDetailAdapter.BasicInfoItem) data;
                    // Only basic info items flagged with the ingredients icon open a detail
                    // screen; taps on other items do nothing.
                    if (basicInfoItem.hasIngredientsIcon) {
                        showIngredientsDetail(getString(R.string.product_details_active_ingridients), basicInfoItem.title);
                    }
                    break;

                // more info item
                case 47:
                    showMedicineDetail((PharmaProductDetailAdapter.MoreInfoItem) data);
                    break;
            }
        }


    }

    private void showIngredientsDetail(String header, String activeIngredients) {
        // Replaces this fragment in its own container and adds the change to the back stack, so
        // Back returns to the tabs.
        fragmentListener.replaceFragment(getId(), PharmaProductInfoFragment.newInstance(header, activeIngredients), null,
                R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);

    }

    private void showMedicineDetail(PharmaProductDetailAdapter.MoreInfoItem item) {
        // The item's heading and text fill the two arguments used elsewhere for the header and the
        // ingredients text.
        fragmentListener.replaceFragment(getId(), PharmaProductInfoFragment.newInstance(item.heading, item.text),
                null,
                R.anim.push_left_in, R.anim.fade_out,
                BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Builds the Basic Info tab items in the background and shows them.
     */
    private void showBasicInfoTab() {
        // Items are built off the main thread. Views and the adapter are touched only in
        // onPostExecute, which runs on the main thread.
        new AsyncTask<Void, Void, List<BaseListAdapter.ListItem>>() {
            @Override
            protected List<BaseListAdapter.ListItem> doInBackground(Void... params) {
                return PharmaProductDetailAdapter.getBasicInfoItemList(productDetail);
            }

            @Override
            protected void onPostExecute(List<BaseListAdapter.ListItem> listItems) {
                // The tab header, button and stock messages are updated before the new list
                // replaces the old one.
                PharmaProductDetailAdapter.updateTabLayout(productDetail, PharmaProductDetailAdapter.TAB_HEADER_FIRST_INDEX,
                        addToCartButton, outOfStockMsg, notifyMeDoneTxt);
                updateCartButton();
                adapter.setData(listItems);
            }
        }.execute();
    }

    /**
     * Builds the More Info tab items in the background and shows them.
     */
    private void showMoreInfoTab() {
        new AsyncTask<Void, Void, List<BaseListAdapter.ListItem>>() {
            @Override
            protected List<BaseListAdapter.ListItem> doInBackground(Void... params) {
                return PharmaProductDetailAdapter.getMoreInfoItemList(productDetail);
            }

            @Override
            protected void onPostExecute(List<BaseListAdapter.ListItem> listItems) {
                // Same order as the basic tab, but the second header index is marked as selected.
                PharmaProductDetailAdapter.updateTabLayout(productDetail, PharmaProductDetailAdapter.TAB_HEADER_SECOND_INDEX,
                        addToCartButton, outOfStockMsg, notifyMeDoneTxt);
                updateCartButton();
                adapter.setData(listItems);

            }
        }.execute();
    }

    /**
     * Called when notify me is requested for an out of stock product.
     */
    @Override
    protected void onNotifyMeClicked() {
        super.onNotifyMeClicked();

        // A user that is not signed in is asked for a mobile number first,
        // a signed in user is registered for the notification directly.
        if (TextUtils.isEmpty(AnalyticsUtils.getUserToken(getActivity().getApplicationContext()))) {
            showNotifyMeDialog();
        } else {
            notifyMeSignedIn();
        }
    }

    /**
     * Public because ProductDetailActivity.onNumberSubmitted calls it with the number from the
     * notify me dialog.
     */
    public void notifyMeByMobile(String mobileNo) {
        fragmentListener.showProgress();
        eventManager.notifyMeNonSignedIn(variantId, mobileNo,
                new ApiRequestManager.NonSignedInNotifyMeResultNotifier() {
                    @Override
                    public void onNotified(ApiResponses.NotifyMeResponse notifyMeResponse) {
                        fragmentListener.hideProgress();
                        // The signed in path logs the same event, so both paths count together.
                        AnalyticsManager.getInstance().logEvent("Notify_Me_confirmation_tapped");
                        showNotifySuccessDialog();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        fragmentListener.hideProgress();
                        showAlertMessage(errorMsg);
                    }
                }, this, this);
    }

    private void notifyMeSignedIn() {
        fragmentListener.showProgress();
        eventManager.notifyMeSignedIn(variantId, new ApiRequestManager.SignedInNotifyMeResultNotifier() {
                    @Override
                    public void onNotified(ApiResponses.NotifyMeResponse notifyMeResponse) {
                        fragmentListener.hideProgress();
                        AnalyticsManager.getInstance().logEvent("Notify_Me_confirmation_tapped");
                        showNotifySuccessDialog();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        fragmentListener.hideProgress();
                        showAlertMessage(errorMsg);
                    }
                }, this, this
        );
    }

    /**
     * This method is used to display the notify me dialog, where a user that is
     * not signed in can enter a mobile number.
     */
    private void showNotifyMeDialog() {
        // If the activity state is already saved, show throws IllegalStateException. The dialog is
        // then skipped instead of crashing the screen.
        try {
            NotifyMeHereDialogFragment f = new NotifyMeHereDialogFragment();
            f.show(getActivity().getSupportFragmentManager(), TAG);
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * This method is used to display a dialog fragment notifying the user
     * regarding the successful status of the notify me process.
     */
    private void showNotifySuccessDialog() {
        try {
            NotifyMeSuccessDialogFragment f = new NotifyMeSuccessDialogFragment();
            f.show(getActivity().getSupportFragmentManager(), TAG);
        } catch (IllegalStateException ignored) {
        }

    }


    /**
     * This method is used to update the Add to Cart button
     * based on whether the particular product is in stock or out of stock.
     */
    final void updateCartButton() {
        // This only ever enables the button. When the product is neither in stock nor available
        // for notify me, the button keeps whatever state it already had.
        if (inStock) {
            addToCartButton.setEnabled(true);
            addToCartButton.setTextColor(getResources().getColor(R.color.white_background));
            addToCartButton.setText(getResources().getString(R.string.product_detail_add_to_cart_button_title));
        } else if (!inStock && notifyMeAvailable) {
            addToCartButton.setEnabled(true);
            addToCartButton.setTextColor(getResources().getColor(R.color.white_background));
            addToCartButton.setText(getResources().getString(R.string.product_detail_notify_me_button_title));
        }
    }

    /**
     * Adds the given quantity of this variant to the cart.
     */
    public void addToCart(final int qty) {
        // Called from ProductDetailActivity.onSelected with the quantity chosen in
        // AddToCartDialogFragment.
        fragmentListener.showProgress();
        eventManager.addItemToCart(variantId, qty, new ApiRequestManager.ActionResultNotifier() {
                    @Override
                    public void onSuccess() {
                        // Logs the add to cart event to Facebook.
                        FacebookEvents.logAddToCart(getActivity(), productDetail.getProductName(), variantId + "",
                                getString(R.string.facebook_events_parameter_currency));

                        AnalyticsManager.getInstance().logEvent("Add_To_Cart_PDP");
                        fragmentListener.hideProgress();
                        Toast.makeText(getActivity().getApplicationContext(),
                                getString(R.string.add_to_cart_success_msg), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure() {
                        fragmentListener.hideProgress();
                        Toast.makeText(getActivity().getApplicationContext(),
                                getString(R.string.add_to_cart_failure_msg), Toast.LENGTH_SHORT).show();
                    }
                }, this, this
        );
    }

    @Override
    public void onAddToCartClicked() {
        super.onAddToCartClicked();

        if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            // Until the details response arrives, productDetail is null and the tap does nothing.
            if (null != productDetail) {
                eventManager.fetchCartItemQuantity(variantId, new ApiRequestManager.CartItemQuantityListener() {
                    @Override
                    public void onQuantity(int quantity) {
                        // The quantity already in the cart is fetched first so the dialog starts
                        // from it. A product not yet in the cart (0) starts at 1, and 3 already in
                        // the cart starts at 3.
                        int qty = quantity == 0 ? 1 : quantity;
                        AddToCartDialogFragment dialogFragment = new AddToCartDialogFragment();
                        dialogFragment.setQuantityInfo(AnalyticsUtils.buildStripInfo(productDetail.getInnerPackageQuantity(),
                                productDetail.getOuterPackageQuantity(), ""), productDetail.getMaxOrderableQuantity(), qty);
                        dialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
                    }
                });

            }
        } else {
            showAlertMessage(getString(R.string.please_check_your_network_connection));
        }
    }

    @Override
    public void onSupportClicked() {
        super.onSupportClicked();
        startActivity(SupportActivity.newIntent(getActivity().getApplicationContext()));
    }

    /**
     * Logs the cart tap event before the cart is opened.
     */
    @Override
    protected void openCart() {
        // The event is logged before super.openCart so it is recorded before the cart is opened.
        Map<String, String> event = AnalyticsUtils.buildClickData("Pharma Product Details",
                "Cart_Tapped_Screen_Name");
        AnalyticsManager.getInstance().logEvent("Cart_Tapped", event);
        super.openCart();
    }

    @Override
    protected void onShareClicked() {
        AnalyticsManager.getInstance().logEvent("PDP_sharing_tapped");
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            String message = eventManager.getAppSettings().getPdpShareSubject();
            String branchMessage = eventManager.getAppSettings().getPdpShareText();
            // Empty defaults let sharing proceed even when the details have not loaded yet.
            String productName = "";
            String description = "";
            String productImageUrl = "";
            if (productDetail != null) {
                productName = productDetail.getProductName();
                description = productDetail.getProductDescription();
                if (!productDetail.getProductImageUrls().isEmpty()) {
                    // The first image's first "/normal/" segment becomes "/small/", for example
                    // ".../normal/a.jpg" becomes ".../small/a.jpg".
                    productImageUrl = productDetail.getProductImageUrls().get(0).replaceFirst("/normal/", "/small/");
                }
            }
            // The placeholders and the product name are taken as plain text, so "$" or "\" in a
            // name is copied as it is.
            if (message.contains(getResources().getString(R.string.settings_product_name_placeholder))) {
                message = message.replace(getResources()
                        .getString(R.string.settings_product_name_placeholder), productName);
            }
            if (branchMessage.contains(getResources().getString(R.string.settings_product_name_placeholder))) {
                branchMessage = branchMessage.replace(getResources()
                        .getString(R.string.settings_product_name_placeholder), productName);
            }
            // The link placeholder is removed from the text, leaving it empty where the
            // placeholder stood.
            if (branchMessage.contains(getString(R.string.settings_link_name_placeholder))) {
                branchMessage = branchMessage.replace(getResources()
                        .getString(R.string.settings_link_name_placeholder), "");
            }
            UserSession.shareProduct(getActivity(), message, branchMessage, variantId
                    , getString(R.string.pharma_product_share_using_branch), productName, description, productImageUrl);
        } else {
            showAlertMessage(getString(R.string.no_connection_error));
        }
        // The super call runs whether or not the network was available.
        super.onShareClicked();
    }
}
