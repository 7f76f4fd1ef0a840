/*
 * Shows the shopping cart as a RecyclerView list and lets the user change quantities, remove
 * items, apply or remove a coupon, and place an order. Every cart response, whether from loading,
 * a quantity change, a removal or a coupon call, goes through displayCartItems. That method
 * replaces the shared cartItems list and recomputes the stock, prescription and coupon flags.
 * placeOrder and the coupon handling read those flags later. Login is sent out for a result: code
 * 211 reloads the cart and then retries placeOrder. Code 222 marks a remembered guest coupon to be
 * filled in and applied on the next cart display.
 */
package com.obnono.frankross.ui.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.account.login.LogInActivity;
import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.BaseListAdapter.OnItemClickListener;
import com.obnono.frankross.ui.adapters.CartItemsAdapter;
import com.obnono.frankross.ui.checkout.CheckoutFragment;
import com.obnono.frankross.ui.common.AlertDialogListeners;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.PositionListener;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.home.HomeActivity;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;
import com.obnono.frankross.ui.search.SearchActivity;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows the shopping cart.
 */
public class CartFragment extends ErrorHandlingFragment implements View.OnClickListener, OnItemClickListener, PositionListener, ToolbarConfig {

    /**
     * Used as the fragment tag when the quantity picker and the place-order dialog are shown.
     */
    private static final String TAG = CartFragment.class.getSimpleName();

    /**
     * Filled from the "doctorName" argument in onCreate and passed unchanged to every checkout
     * screen that placeOrder opens.
     */
    private String doctorName;
    private String patientName;
    /**
     * Copied from the order summary row by readCheckoutOptions. It keeps its earlier value when
     * the list has no such row.
     */
    private long orderId;
    /**
     * Variant of the last product row tapped (view types 120 or 112). onSelected uses it to know
     * which item the quantity picker's answer belongs to.
     */
    private long selectedVariantId;

    protected Button placeOrderButton;
    protected CartItemsAdapter cartAdapter;
    /**
     * The adapter is built from this list in onCreate. displayCartItems therefore changes it in
     * place with clear and addAll, then calls notifyDataSetChanged.
     */
    protected List<ListItem> cartItems = new ArrayList<>();
    /**
     * A guest's typed coupon code, kept across the login round trip by rememberCouponCode.
     * applyCoupon resets it to empty before each request.
     */
    private String couponCode = "";
    protected boolean hasAvailableItems = false;
    protected boolean hasInsufficientStock = false; // cart contains one or more out of inventory items, shows warning dialog
    /**
     * Set by displayCartItems when a remembered code was copied into the coupon row. That makes
     * displayCartItems chain into applyCoupon instead of hiding the progress indicator.
     */
    private boolean couponApplied = false;
    /**
     * Raised when login started from the coupon button returns OK (request 222). It is cleared by
     * the next displayCartItems pass that meets a coupon row.
     */
    private boolean pendingCouponApply = false;
    /**
     * Taken from the order summary row's orderWithoutPrescription flag. It picks the
     * PlaceOrderDialog over UploadPrescriptionFragment when prescription items are present.
     */
    private boolean useDialogCheckout = false;

    /**
     * The argument keys set here must match the ones onCreate reads back.
     */
    public static CartFragment newInstance(String doctorName, String patientName) {
        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle();
        args.putString("doctorName", doctorName);
        args.putString("patientName", patientName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            doctorName = arguments.getString("doctorName");
            patientName = arguments.getString("patientName");
        }
        // A quantity picker still open when the screen is recreated answers for this variant.
        if (savedInstanceState != null) {
            selectedVariantId = savedInstanceState.getLong("selectedVariantId");
        }
        // Created here rather than in onCreateView so the adapter and its list outlive view
        // recreation.
        cartAdapter = new CartItemsAdapter(cartItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so a picker answer after recreation still targets
        // the right variant.
        outState.putLong("selectedVariantId", selectedVariantId);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter and click listener are attached first. initViews may then show the
        // place-order button when items are already in the list.
        setupRecyclerView(view);
        initViews(view);
        // Registers this fragment as the ToolbarConfig, which supplies the navigation icon, title
        // and menu below.
        toolbarListener.setToolbarConfig(this);
    }

    /**
     * Public entry point used by onStart; it simply reloads the whole cart from the server.
     */
    public void refreshCart() {
        loadCart();
    }

    protected void initViews(View view) {
        placeOrderButton = (Button) view.findViewById(R.id.cart_place_order_btn);
        RobotoTextView emptyShopNowButton = (RobotoTextView) view.findViewById(R.id.cart_empty_view_tv);

        placeOrderButton.setOnClickListener(this);
        emptyShopNowButton.setOnClickListener(this);

        // Covers a view rebuilt while the fragment keeps its earlier list. Otherwise the button
        // stays in its layout state until displayCartItems runs.
        if (cartItems.size() > 0) {
            placeOrderButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupRecyclerView(View view) {
        RecyclerView cartRecyclerView = (RecyclerView) view.findViewById(R.id.cart_recycler_view);
        cartRecyclerView.setHasFixedSize(false);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        cartAdapter.setItemClickListener(this);
        cartRecyclerView.setAdapter(cartAdapter);

        // Log an event when user visits Cart screen
        AnalyticsManager.getInstance().logEvent("Cart_Screen_Visited");
    }

    protected void displayCartItems(List<ListItem> cartDataList) {
        // Responses can arrive after the view is gone. Without this guard, getView().findViewById
        // and the button access would fail.
        if (getActivity() == null || getView() == null) {
            return;
        }

        // Both flags are recomputed from scratch on each response. Stale values from a previous
        // cart cannot block or redirect checkout.
        hasInsufficientStock = false;
        hasAvailableItems = false;
        if (cartDataList.isEmpty()) {
            // Show Empty View
            getView().findViewById(R.id.cart_empty_view_linLyt).setVisibility(View.VISIBLE);
            placeOrderButton.setVisibility(View.GONE);
            // An empty cart has no coupon row, so no remembered code is applied to it.
            couponApplied = false;
            cartItems.clear();
            cartAdapter.notifyDataSetChanged();
        } else {
            getView().findViewById(R.id.cart_empty_view_linLyt).setVisibility(View.GONE);
            placeOrderButton.setVisibility(View.VISIBLE);
            for (ListItem data : cartDataList) {
                // Any unavailable (119) or inactive (111) row, or an out-of-stock 120 row, sets
                // hasInsufficientStock. placeOrder then stops with a warning dialog.
                if (data.getViewType() == 119 || data.getViewType() == 111) {
                    // Unavailable and inactive items block checkout
                    hasInsufficientStock = true;
                } else if (data.getViewType() == 120) {
                    // Check if this item Out of Inventory or not
                    CartItemsAdapter.StockInfoData productData = (CartItemsAdapter.StockInfoData) data;
                    if (!productData.inStock) {
                        // Items is Out of Stock
                        hasInsufficientStock = true;
                    }
                } else if (data.getViewType() == 112) {
                    // Check if we have available items that need a prescription.
                    CartItemsAdapter.ProductData productData = (CartItemsAdapter.ProductData) data;
                    // Example: a 112 row with inStock true, soldOut false and prescriptionRequired
                    // true sets hasAvailableItems. If any one of those differs, the row leaves the
                    // flag as it is.
                    if (productData.inStock
                            && !productData.soldOut && productData.prescriptionRequired) {
                        // We have available items for checkout that need a prescription.
                        hasAvailableItems = true;
                    }
                } else if (data.getViewType() == 116) {
                    CartItemsAdapter.ProductData revisedProductData = (CartItemsAdapter.ProductData) data;
                    if (revisedProductData.inStock
                            && !revisedProductData.soldOut && revisedProductData.prescriptionRequired) {
                        // We have Revised Order items for checkout.
                        hasAvailableItems = true;
                    }
                } else if (data.getViewType() == 113) {
                    CartItemsAdapter.CouponData couponData = (CartItemsAdapter.CouponData) data;
                    // Only an empty coupon row is filled, and only when returning from a coupon
                    // login. A row that already shows a code leaves couponApplied false, so
                    // nothing is re-applied.
                    if (TextUtils.isEmpty(couponData.code) && pendingCouponApply) {
                        couponData.code = couponCode;
                        couponApplied = true;
                    } else {
                        couponApplied = false;
                    }
                    // Consumed on the first coupon row seen, so the remembered code is applied at
                    // most once per login.
                    pendingCouponApply = false;
                }
            }
            cartItems.clear();
            cartItems.addAll(cartDataList);
            cartAdapter.notifyDataSetChanged();
        }

        // Example: after a guest logs in with code typed, couponApplied is true here, so
        // applyCoupon sends the code. Its response comes back through this method with the flag
        // already cleared, and the progress indicator is then hidden.
        if (couponApplied) {
            applyCoupon(couponCode);
        } else {
            fragmentListener.hideProgress();
        }
    }

    @Override
    public void onItemClick(final int position, View view, final Object object) {
        // The adapter passes the row's data object. A null object has no view type to dispatch on.
        if (object == null) {
            return;
        }

        // The row's view type picks the data class to cast to. The id of the tapped child view
        // then picks delete, quantity, coupon or detail handling.
        switch (((ListItem) object).getViewType()) {
            case 111:
                CartItemsAdapter.InactiveItemData inActiveDataItem = (CartItemsAdapter.InactiveItemData) object;
                switch (view.getId()) {
                    case R.id.cart_list_item_product_delete_iv:
                        removeItem(inActiveDataItem.id);
                        break;
                    default:
                        showAlertMessage(getString(R.string.cart_inactive_item_alert_message));
                        break;
                }
                break;
            case 120:
                // Stored before the inner switch so that both removeItem here and a later
                // onSelected from the quantity picker use this variant.
                selectedVariantId = ((CartItemsAdapter.StockInfoData) object).variantId;
                CartItemsAdapter.StockInfoData backInStockDataItem = (CartItemsAdapter.StockInfoData) object;
                switch (view.getId()) {
                    case R.id.cart_stock_info_list_item_product_delete_iv:
                        removeItem(selectedVariantId);
                        break;
                    case R.id.cart_stock_info_list_item_product_amount_tv:
                        // The picker opens only when the cart holds more than can be ordered.
                        // Example: quantity 5 with maxOrderableQty 3 opens it; quantity 2 with max
                        // 3 ignores the tap.
                        if (backInStockDataItem.quantity > backInStockDataItem.maxOrderableQty) {
                            showQuantityPicker(backInStockDataItem.quantity, backInStockDataItem.maxOrderableQty, AnalyticsUtils.buildStripInfo(backInStockDataItem.stripPrefix, backInStockDataItem.stripValue, backInStockDataItem.stripSuffix));
                        }
                        break;
                    default:
                        openProductDetail(backInStockDataItem.active, backInStockDataItem.pharma, backInStockDataItem.variantId);
                        break;
                }
                break;
            case 112:
                selectedVariantId = ((CartItemsAdapter.ProductData) object).variantId;
                CartItemsAdapter.ProductData cartDataItem = (CartItemsAdapter.ProductData) object;
                switch (view.getId()) {
                    case R.id.cart_list_item_product_delete_iv:
                        removeItem(selectedVariantId);
                        break;
                    case R.id.cart_list_item_product_amount_tv:
                        // Unlike view type 120, a normal product row always opens the picker. The
                        // current quantity and maximum are the picker's bounds.
                        showQuantityPicker(cartDataItem.quantity, cartDataItem.maxOrderableQty, AnalyticsUtils.buildStripInfo(cartDataItem.stripPrefix, cartDataItem.stripValue, cartDataItem.stripSuffix));
                        break;
                    default:
                        openProductDetail(cartDataItem.active, cartDataItem.pharma, cartDataItem.variantId);
                        break;
                }
                break;
            case 119:
                CartItemsAdapter.UnavailableItemData unavailableDataItem = (CartItemsAdapter.UnavailableItemData) object;
                switch (view.getId()) {
                    case R.id.cart_list_unavialable_item_product_delete_iv:
                        removeItem(unavailableDataItem.variantId);
                        break;
                    default:
                        openProductDetail(unavailableDataItem.active, unavailableDataItem.pharma, unavailableDataItem.variantId);
                        break;
                }
                break;
            case 124:
                // Taps on 124 rows are deliberately ignored.
                doNothing();
                break;
            case 113:
                switch (view.getId()) {
                    case R.id.cart_enter_coupon_code_apply_btn:
                        // The keyboard is hidden before the coupon request starts, so it does not
                        // cover the refreshed list.
                        hideKeyboard(getActivity(), view);
                        applyCouponItem((CartItemsAdapter.CouponData) object);
                        break;
                }
                break;
            case 115:
                switch (view.getId()) {
                    case R.id.cart_enter_coupon_code_apply_btn:
                        // Rows of type 115 reuse the coupon apply button id, but a tap only shows
                        // the invalid pincode message.
                        showInvalidPincodeToast();
                        break;
                }
                break;
            case 116:
                // Every tap on a 116 row, whatever child view, opens the product detail screen.
                CartItemsAdapter.SimpleProductData revisedOrderCartDataItem = (CartItemsAdapter.SimpleProductData) object;
                openProductDetail(revisedOrderCartDataItem.active, revisedOrderCartDataItem.pharma, revisedOrderCartDataItem.variantId);
                break;
            default:
                break;
        }
    }

    private void doNothing() {
        // Do Nothing
    }

    private void openProductDetail(boolean active, boolean isPharma, long variantId) {
        // Inactive products have no detail page to open, so the user gets an alert instead. The
        // pharma flag picks which of the two fragment ids the detail activity receives.
        if (active) {
            String fragmentId;
            if (isPharma) {
                fragmentId = "001";
            } else {
                fragmentId = "002";
            }
            startActivity(ProductDetailActivity.newIntent(getActivity().getApplicationContext(), fragmentId, variantId));
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
        } else {
            showAlertMessage(getString(R.string.no_variant_information));
        }
    }

    private void showQuantityPicker(int quantity, int maxQuantity, String stripInfo) {
        CartQuantityPickerDialog cartQuantityPickerDialogFragment = new CartQuantityPickerDialog();
        // The picker calls back into onSelected through the PositionListener passed here.
        cartQuantityPickerDialogFragment.setPickerArgs(this, quantity, maxQuantity, stripInfo);
        cartQuantityPickerDialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
    }

    private void showInvalidPincodeToast() {
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.cart_invalid_pincode), Toast.LENGTH_SHORT).show();
    }

    private void applyCouponItem(final CartItemsAdapter.CouponData couponCodeDataItem) {
        // An empty code is rejected locally before any login check or network call.
        if (TextUtils.isEmpty(couponCodeDataItem.code)) {
            // Show alert if user doesn't entered coupon code
            showAlertMessage(getString(R.string.cart_coupon_code_please_enter_msg));
            return;
        }
        // Check if the user is logged in or not.
        if (AnalyticsUtils.isLoggedIn(getActivity().getApplicationContext())) {
            // For logged-in users the button toggles: an already applied code is removed, any
            // other code is sent to be applied.
            if (couponCodeDataItem.applied) {
                removeCoupon(couponCodeDataItem.code);
            } else {
                applyCoupon(couponCodeDataItem.code);
            }
            return;
        }
        // Show login alert for Guest user.
        rememberCouponCode();
        fragmentListener.showAlertDialog(null, getString(R.string.cart_login_coupon_code_apply_msg), getString(R.string.ok), null,
                new AlertDialogListeners.ClickListener() {
                    @Override
                    public void onClick() {
                        // Request code 222 marks this login as coming from the coupon button;
                        // onActivityResult uses it to set pendingCouponApply.
                        startActivityForResult(LogInActivity.newIntent(getActivity().getApplicationContext(), true, 1), 222);
                    }
                }, null, false);
    }

    private void rememberCouponCode() {
        // Scans every coupon row. The last unapplied row with a non-empty code wins, and applied
        // codes are never saved.
        for (ListItem data : cartItems) {
            if (data.getViewType() == 113) {
                CartItemsAdapter.CouponData cartCouponCodeDataItem = (CartItemsAdapter.CouponData) data;
                if (!cartCouponCodeDataItem.applied
                        && !TextUtils.isEmpty(cartCouponCodeDataItem.code)) {
                    couponCode = cartCouponCodeDataItem.code;
                }
            }
        }
    }

    private void applyCoupon(String code) {
        // Cleared before the request, so a later displayCartItems pass cannot copy the same code
        // into the coupon row again.
        couponCode = "";
        fragmentListener.showProgress();
        // The response replaces the whole cart list. The two trailing arguments pass this fragment
        // to the event manager alongside the result callback.
        eventManager.applyCoupon(code, new ApiRequestManager.CartItemsResultNotifier() {
            @Override
            public void onCartItems(List<ListItem> cartDataList) {
                // Log an event when user applies coupon code
                AnalyticsManager.getInstance().logEvent("Coupon_Code_Applied");
                // The answer may come after the screen was left; displayCartItems then drops it.
                if (getActivity() != null) {
                    ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500L);
                }
                displayCartItems(cartDataList);
            }
        }, this, this);
    }

    private void removeCoupon(String code) {
        // The progress indicator stays up until displayCartItems hides it on the returned cart.
        fragmentListener.showProgress();
        eventManager.removeCoupon(code, new ApiRequestManager.CartItemsResultNotifier() {
            @Override
            public void onCartItems(List<ListItem> cartDataList) {
                displayCartItems(cartDataList);
            }
        }, this, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cart_place_order_btn:
                // Log an event when user place order
                AnalyticsManager.getInstance().logEvent("Cart_Place_Order");
                // The network is checked before placeOrder, which may start login or checkout
                // screens that expect a connection.
                if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                    placeOrder();
                } else {
                    showAlertMessage(getString(R.string.please_check_your_network_connection));
                }
                break;
            case R.id.cart_empty_view_tv:
                // The empty-cart "shop now" link leaves the cart for the home screen.
                startActivity(HomeActivity.newIntent(getActivity(), "002", true));
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    /**
     * Place Order for buying Products.
     */
    public void placeOrder() {

        // Checked first, so carts with blocked items never reach the login or checkout steps.
        if (hasInsufficientStock) {
            // Warn the user that some products are out of inventory.
            fragmentListener.showAlertDialog(getString(R.string.cart_insufficient_inventory_title), getString(R.string.cart_insufficient_inventory_msg), getString(R.string.ok), null, null, null, false);
            return;
        }

        // Read before branching because orderId and useDialogCheckout are passed to every
        // checkout path below.
        readCheckoutOptions();

        // Guests are sent to login with request 211; onActivityResult reloads the cart and calls
        // this method again.
        if (!AnalyticsUtils.isLoggedIn(getActivity().getApplicationContext())) {
            // Show Login screen if user is not logged in.
            startActivityForResult(LogInActivity.newIntent(getActivity().getApplicationContext(), true, 1), 211);
        } else {
            // hasAvailableItems comes from displayCartItems. It is true only when some in-stock,
            // not sold-out row requires a prescription.
            if (hasAvailableItems) {
                if (useDialogCheckout) {
                    // The two -1L values are passed in the same positions as for
                    // UploadPrescriptionFragment below, and CheckoutFlow.CART marks the entry
                    // point.
                    PlaceOrderDialog placeOrderDialogFragment = PlaceOrderDialog.newInstance(
                            doctorName,
                            patientName,
                            orderId,
                            -1L,
                            -1L,
                            CheckoutFragment.CheckoutFlow.CART);
                    placeOrderDialogFragment.show(getChildFragmentManager(), TAG);
                } else {
                    // If user has available items for checkout, open Upload Prescription fragment.
                    fragmentListener.replaceFragment(getId(),
                            UploadPrescriptionFragment.newInstance(
                                    doctorName,
                                    patientName,
                                    orderId,
                                    -1L,
                                    -1L,
                                    CheckoutFragment.CheckoutFlow.CART),
                            null,
                            R.anim.push_left_in,
                            R.anim.fade_out,
                            BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
                }
            } else {
                // If no available item needs a prescription, open Checkout fragment instead of Upload Prescription fragment.
                fragmentListener.replaceFragment(getId(),
                        CheckoutFragment.newInstance(doctorName, patientName, orderId, -1L, -1L, -1L, CheckoutFragment.CheckoutFlow.CART),
                        CheckoutFragment.CheckoutFragmentTag,
                        R.anim.push_left_in,
                        R.anim.fade_out,
                        BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
            }
        }
    }

    private void readCheckoutOptions() {
        // If several order summary rows exist, the last one's values win. If none exist, orderId
        // and useDialogCheckout keep their previous values.
        for (ListItem data : cartItems) {
            if (data.getViewType() == 114) {
                CartItemsAdapter.OrderSummaryData orderSummaryData = (CartItemsAdapter.OrderSummaryData) data;
                useDialogCheckout = orderSummaryData.orderWithoutPrescription;
                orderId = orderSummaryData.orderId;
            }
        }
    }


    private void loadCart() {
        // The progress indicator is hidden by displayCartItems, or by the applyCoupon chain it may
        // start.
        fragmentListener.showProgress();
        eventManager.loadCartItems(new ApiRequestManager.CartItemsResultNotifier() {
            @Override
            public void onCartItems(List<ListItem> cartDataList) {
                // The view can be gone by the time the response arrives; then the result is
                // dropped.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                displayCartItems(cartDataList);
            }
        }, this, this);
    }

    /**
     * After a guest cart change the progress is hidden and the whole cart is reloaded from the
     * device.
     */
    private void updateItemQuantity(long variantId, int quantity) {
        fragmentListener.showProgress();
        // The server path returns the new cart directly. The guest path only signals completion,
        // so the cart is fetched again.
        eventManager.updateCartItemQuantity(variantId, quantity, new ApiRequestManager.CartItemsCompletedNotifier() {
            @Override
            public void onGuestCartUpdated() {
                // Hidden before loadCart, which shows it again for its own request.
                fragmentListener.hideProgress();
                loadCart();
            }

            @Override
            public void onCartItems(List<ListItem> cartDataList) {
                displayCartItems(cartDataList);
            }
        }, this, this);
    }

    private void removeItem(long variantId) {
        fragmentListener.showProgress();
        eventManager.removeCartItem(variantId, new ApiRequestManager.CartItemsUpdatedListener() {
            @Override
            public void onCartEmpty() {
                // The emptied cart is reloaded, so displayCartItems shows the empty view and
                // resets the coupon state.
                fragmentListener.hideProgress();
                loadCart();
            }

            @Override
            public void onCartItems(List<ListItem> cartItems) {
                displayCartItems(cartItems);
            }
        }, this, this);
    }

    @Override
    public void onSelected(int quantity) {
        // Called by the quantity picker with the chosen quantity, which is applied to the variant
        // saved in selectedVariantId.
        if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            updateItemQuantity(selectedVariantId, quantity);
        } else {
            showAlertMessage(getString(R.string.please_check_your_network_connection));
        }
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow uses the same back navigation as the rest of the
                // fragment.
                navigateBack();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_cart);
    }

    @Override
    public int getMenuResource() {
        return R.menu.menu_cart;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_search:
                        AnalyticsManager.getInstance().logEvent("Search_Icon_Tapped");
                        startActivity(new Intent(getActivity(), SearchActivity.class));
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
                        break;
                    default:
                        break;
                }
                // Returns false for every item, including search after it starts SearchActivity.
                return false;
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().onStart(getActivity());
        // The cart is reloaded each time the fragment starts. Changes made on other screens, or
        // after login, therefore show up here.
        refreshCart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the onStart call so the analytics session matches the visible time of the
        // fragment.
        AnalyticsManager.getInstance().onStop(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed login changes nothing; the cart stays as loaded by onStart.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 211) {
            // If user logged in successfully after clicking place order button.
            fragmentListener.showProgress();
            // The cart is loaded again because the signed-in cart can differ from the guest one.
            // placeOrder then runs on the fresh flags.
            eventManager.loadCartItems(
                    new ApiRequestManager.CartItemsResultNotifier() {
                        @Override
                        public void onCartItems(List<ListItem> cartDataList) {
                            displayCartItems(cartDataList);
                            // After loading the cart items, place the order right away, unless the
                            // screen was left meanwhile.
                            if (getActivity() != null) {
                                placeOrder();
                            }
                        }
                    }, this, this);
        } else if (requestCode == 222) {
            fragmentListener.showProgress();
            // No request is made here. The flag is consumed by the next displayCartItems pass from
            // the cart reload, which fills in and applies the remembered coupon.
            pendingCouponApply = true;
        }
    }
}
