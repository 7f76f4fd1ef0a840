package com.obnono.frankross.api.request;

import android.content.Context;
import com.obnono.frankross.R;
import com.obnono.frankross.api.local.CartItemQuantityCallback;
import com.obnono.frankross.api.local.CartItemQuantityTask;
import com.obnono.frankross.api.local.CartItemQuantityTaskFactory;
import com.obnono.frankross.api.model.CartItemRequest;
import com.obnono.frankross.api.model.CommonError;
import com.obnono.frankross.api.model.NonPharmaProductDetail;
import com.obnono.frankross.api.model.OrderModels;
import com.obnono.frankross.api.model.ProductCategories;
import com.obnono.frankross.api.model.ProductDetails;
import com.obnono.frankross.api.model.cart.CartRequest;
import com.obnono.frankross.api.model.cart.CartResponse;
import com.obnono.frankross.api.model.checkout.CartCheckoutError;
import com.obnono.frankross.api.model.checkout.CartCheckoutRequest;
import com.obnono.frankross.api.model.checkout.CartCheckoutResponse;
import com.obnono.frankross.api.model.data.BannerData;
import com.obnono.frankross.api.model.data.CartData;
import com.obnono.frankross.api.model.features.NewFeaturesResponse;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.common.ErrorListener;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes catalogue and cart calls by login state. Logged-in users go to the server with auth
 * headers, and guests use the local item store through CartItemQuantityTask. Every server request
 * registers this class as its RequestCallback and carries apiRequestCancel's tag, so the caller
 * can cancel by tag.
 */
public class ApiRequestManager implements ApiRequest.RequestCallback {

    static Context appContext;
    public CartData authService;
    OrderModels.OrderDetails accountManager;
    private ProductCategories.CartItemsResponse bannerCategories;
    private NewFeaturesResponse newFeaturesResponse;
    private long cartLoopingDelay = AppConstants.DEFAULT_LOOPING_DELAY;
    /**
     * Last known number of cart lines. It is changed through setCartCount from the cart listeners
     * and the guest-store callbacks.
     */
    private int cartCount = 0;
    /**
     * Last cart response that arrived with a cart. Update responses without list items set it to
     * null.
     */
    CartResponse cartCache;

    private ApiRequest.SuccessResponseListener<ProductCategories.PrimaryCategoriesResponse> createPrimaryCategoriesListener(
            final PrimaryCategoriesListener primaryCategoriesResultNotifier, final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<ProductCategories.PrimaryCategoriesResponse>() {
            @Override
            public void onResponse(ProductCategories.PrimaryCategoriesResponse response, Map<String, String> responseHeaders) {
                // A null body is dropped without calling errorHandler, so the caller gets no
                // callback at all.
                if (response != null) {
                    primaryCategoriesResultNotifier.onResult(response);
                }
            }
        };
    }

    public void loadPharmaProductDetail(long variantId, final PharmaProductDetailListener pharmaProductDetailResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        ApiRequest.SuccessResponseListener<ProductDetails> successResponseListener = createPharmaProductDetailListener(pharmaProductDetailResultNotifier, errorHandler);
        // Product detail requests carry no auth headers, unlike the cart calls.
        ApiRequest<ProductDetails, CommonError> getLocationGsonRequest = ApiRequestFactory.getPharmaProductDetailRequest(variantId, buildBaseRequest(), successResponseListener,
                createErrorCallback(errorHandler), apiRequestCancel.getTag());
        getLocationGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(getLocationGsonRequest);
    }

    private ApiRequest.SuccessResponseListener<ProductDetails> createPharmaProductDetailListener(
            final PharmaProductDetailListener pharmaProductDetailResultNotifier, final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<ProductDetails>() {
            @Override
            public void onResponse(ProductDetails response, Map<String, String> responseHeaders) {
                // A successful call with an empty body is shown as a server error.
                if (response != null) {
                    pharmaProductDetailResultNotifier.onProductDetail(response);
                } else {
                    errorHandler.showErrorMessage(R.string.server_error);
                }
            }
        };
    }

    public void loadNonPharmaProductDetail(long variantId, final NonPharmaProductDetailListener nonPharmaProductDetailResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        ApiRequest.SuccessResponseListener<NonPharmaProductDetail> successResponseListener = createNonPharmaProductDetailListener(nonPharmaProductDetailResultNotifier, errorHandler);
        ApiRequest<NonPharmaProductDetail, CommonError> getLocationGsonRequest = ApiRequestFactory.getNonPharmaProductDetailRequest(variantId, buildBaseRequest(), successResponseListener,
                createErrorCallback(errorHandler), apiRequestCancel.getTag());
        getLocationGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(getLocationGsonRequest);
    }

    private ApiRequest.SuccessResponseListener<NonPharmaProductDetail> createNonPharmaProductDetailListener(
            final NonPharmaProductDetailListener nonPharmaProductDetailResultNotifier, final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<NonPharmaProductDetail>() {
            @Override
            public void onResponse(NonPharmaProductDetail response, Map<String, String> responseHeaders) {
                if (response != null) {
                    nonPharmaProductDetailResultNotifier.onProductDetail(response);
                } else {
                    errorHandler.showErrorMessage(R.string.server_error);
                }
            }
        };
    }


    public void addItemToCart(long variantId, int quantity, final ActionResultNotifier addCartResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        // The login check decides between the server cart and the local guest store.
        if (AnalyticsUtils.isLoggedIn(appContext.getApplicationContext())) {
            addItemsToCart(buildCartItemRequests(variantId, quantity), addCartResultNotifier, errorHandler, apiRequestCancel);
        } else {
            // Keep the item in the local cart, then refresh the cart count from it
            CartItemRequest requestCartItem = new CartItemRequest();
            requestCartItem.setVariantId(variantId);
            requestCartItem.setQuantity(quantity);
            // The result of the save is ignored. Only its completion triggers the count refresh.
            CartItemQuantityTask task = new CartItemQuantityTask(appContext, CartItemQuantityTaskFactory.saveCartItem(
                    new CartItemQuantityCallback() {
                        @Override
                        public <T> void onResult(T data) {
                            fetchCartCountAndNotify(addCartResultNotifier);
                        }
                    },
                    requestCartItem));
            task.execute();
        }
    }

    /**
     * After a guest save, the local store is read again and the count becomes the number of stored
     * entries, e.g. three saved variants give 3. onSuccess runs even when the cast fails, and then
     * the count keeps its old value.
     */
    private void fetchCartCountAndNotify(final ActionResultNotifier addCartResultNotifier) {
        CartItemQuantityTask task = new CartItemQuantityTask(appContext,
                CartItemQuantityTaskFactory.getCartItems(new CartItemQuantityCallback() {
                    @Override
                    public <T> void onResult(T data) {
                        try {
                            // This generic cast is unchecked, so it throws only when data is not a
                            // List at all. Element types are not checked until an element is used.
                            List<CartItemRequest> requestCartItems = (List<CartItemRequest>) data;
                            if (requestCartItems.size() > 0) {
                                setCartCount(requestCartItems.size());
                            }else{
                                setCartCount(0);
                            }
                        } catch (ClassCastException exception) {
                            exception.printStackTrace();
                        }
                        addCartResultNotifier.onSuccess();
                    }
                }));
        task.execute();
    }

    /**
     * This sends the whole list in one request, and the response replaces cartCache and the count.
     */
    public void addItemsToCart(List<CartItemRequest> requestCartItems, final ActionResultNotifier addCartResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        CartRequest cartRequest = new CartRequest();
        cartRequest.setCartItems(requestCartItems);
        ApiRequest.SuccessResponseListener<CartResponse> successResponseListener = createAddCartListener(addCartResultNotifier, errorHandler);
        ApiRequest<CartResponse, CommonError> addCartGsonRequest = ApiRequestFactory.getAddCartRequest(buildBaseRequest(), cartRequest, requestHeader, successResponseListener,
                createErrorCallback(errorHandler), apiRequestCancel.getTag());
        addCartGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(addCartGsonRequest);
    }

    /**
     * Wraps one variant and quantity as a one-element list, the shape the cart request expects.
     */
    private List<CartItemRequest> buildCartItemRequests(long variantId, int quantity) {
        List<CartItemRequest> requestCartItems = new ArrayList<>(1);
        CartItemRequest cartItem = new CartItemRequest();
        cartItem.setVariantId(variantId);
        cartItem.setQuantity(quantity);
        requestCartItems.add(cartItem);
        return requestCartItems;
    }

    private ApiRequest.SuccessResponseListener<CartResponse> createAddCartListener(final ActionResultNotifier addCartResultNotifier, final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<CartResponse>() {
            @Override
            public void onResponse(CartResponse response, Map<String, String> responseHeaders) {
                // The count is the number of cart lines, not units: two variants with quantities 5
                // and 1 give 2. A missing body or cart reports onFailure. Transport errors reach
                // errorHandler through createErrorCallback instead.
                if (response != null && response.getCart() != null) {
                    cartCache = response;
                    setCartCount(response.getCart().getItems().size());
                    addCartResultNotifier.onSuccess();
                } else {
                    addCartResultNotifier.onFailure();
                }
            }
        };
    }

    private ApiRequest.SuccessResponseListener<CartResponse> createUpdateCartListener(final CartItemsResultNotifier updateCartResultNotifier, final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<CartResponse>() {
            @Override
            public void onResponse(CartResponse response, Map<String, String> responseHeaders) {
                // When the body or its list items are missing, the cached cart is dropped and the
                // count reset to 0 before the message shows. After a failed refresh the cache and
                // count never describe the previous cart.
                if (response != null && response.getCartListItems() != null) {
                    cartCache = response;
                    setCartCount(response.getCart().getItems().size());
                    updateCartResultNotifier.onCartItems(response.getCartListItems());
                } else {
                    cartCache = null;
                    setCartCount(0);
                    errorHandler.showErrorMessage(R.string.no_data_found_in_server);
                }
            }
        };
    }


    /**
     * The login state picks the source. Both paths end in the same update listener, except an
     * empty guest store, which answers directly.
     */
    public void loadCartItems(final CartItemsResultNotifier cartItemsResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        if (AnalyticsUtils.isLoggedIn(appContext.getApplicationContext())) {
            fetchCartItems(cartItemsResultNotifier, errorHandler, apiRequestCancel);
        } else {
            loadCartItemsOffline(cartItemsResultNotifier, errorHandler, apiRequestCancel);
        }
    }

    /**
     * The guest cart keeps only variant ids and quantities locally, and the server turns them into
     * a full cart through the guest cart request. An empty store sends no request, sets the count
     * to 0 and delivers an empty list. A failed cast delivers nothing to either listener.
     */
    private void loadCartItemsOffline(final CartItemsResultNotifier cartItemsResultNotifier, final ErrorListener errorHandler, final ApiTagged apiRequestCancel) {
        CartItemQuantityTask task = new CartItemQuantityTask(
                appContext,
                CartItemQuantityTaskFactory.getCartItems(new CartItemQuantityCallback() {
                    @Override
                    public <T> void onResult(T data) {
                        try {
                            List<CartItemRequest> requestCartItems = (List<CartItemRequest>) data;
                            if (requestCartItems.size() > 0) {
                                // Ask the server for the cart built from the locally stored items
                                ApiRequest.SuccessResponseListener<CartResponse> successResponseListener = createUpdateCartListener(cartItemsResultNotifier, errorHandler);
                                ApiRequest<CartResponse, CommonError> addCartGsonRequest = ApiRequestFactory.getGuestCartRequest(buildBaseRequest(), requestCartItems, successResponseListener,
                                        createErrorCallback(errorHandler), apiRequestCancel.getTag());
                                // Plain `this` here would be the anonymous
                                // CartItemQuantityCallback, not the RequestCallback this class
                                // implements.
                                addCartGsonRequest.setRequestCallback(ApiRequestManager.this);
                                RequestManager.getInstance(appContext).addToRequestQueue(addCartGsonRequest);
                            } else {
                                setCartCount(0);
                                // An empty list rather than null, so callers can render an empty
                                // cart without a null check.
                                cartItemsResultNotifier.onCartItems(new ArrayList<BaseListAdapter.ListItem>(1));
                            }
                        } catch (ClassCastException exception) {
                            exception.printStackTrace();
                        }
                    }
                })
        );
        task.execute();
    }

    /**
     * A logged-in cart fetch needs no body, only the auth headers.
     */
    private void fetchCartItems(CartItemsResultNotifier cartItemsResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<CartResponse> successResponseListener = createUpdateCartListener(cartItemsResultNotifier, errorHandler);
        ApiRequest<CartResponse, CommonError> addCartGsonRequest = ApiRequestFactory.getCartRequest(buildBaseRequest(), requestHeader, successResponseListener,
                createErrorCallback(errorHandler), apiRequestCancel.getTag());
        addCartGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(addCartGsonRequest);
    }


    /**
     * Logged-in quantity changes reuse the add-cart request with a single item carrying the new
     * quantity. The server's cart comes back through the shared update listener.
     */
    public void updateCartItemQuantity(long variantId, int quantity, final CartItemsCompletedNotifier updateCartResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        if (AnalyticsUtils.isLoggedIn(appContext)) {
            HashMap<String, String> requestHeader = new HashMap<>();
            addAuthHeaders(requestHeader);
            CartRequest cartRequest = new CartRequest();
            cartRequest.setCartItems(buildCartItemRequests(variantId, quantity));
            ApiRequest.SuccessResponseListener<CartResponse> successResponseListener = createUpdateCartListener(updateCartResultNotifier, errorHandler);
            ApiRequest<CartResponse, CommonError> addCartGsonRequest = ApiRequestFactory.getAddCartRequest(buildBaseRequest(), cartRequest, requestHeader, successResponseListener,
                    createErrorCallback(errorHandler), apiRequestCancel.getTag());
            addCartGsonRequest.setRequestCallback(this);
            RequestManager.getInstance(appContext).addToRequestQueue(addCartGsonRequest);

        } else {

            CartItemRequest requestCartItem = new CartItemRequest();
            requestCartItem.setVariantId(variantId);
            requestCartItem.setQuantity(quantity);


            CartItemQuantityTask task = new CartItemQuantityTask(appContext, CartItemQuantityTaskFactory.saveCartItem(
                    new CartItemQuantityCallback() {
                        @Override
                        public <T> void onResult(T data) {
                            updateCartResultNotifier.onCartItemsFailed();
                        }
                    },
                    requestCartItem));
            task.execute();
        }
    }

    public void removeCartItem(long variantId, final CartItemsUpdatedListener cartItemsResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        if (AnalyticsUtils.isLoggedIn(appContext.getApplicationContext())) {
            HashMap<String, String> requestHeader = new HashMap<>();
            addAuthHeaders(requestHeader);
            ApiRequest.SuccessResponseListener<CartResponse> successResponseListener = createUpdateCartListener(cartItemsResultNotifier, errorHandler);
            ApiRequest<CartResponse, CommonError> addCartGsonRequest = ApiRequestFactory.getRemoveCartItemRequest(variantId, buildBaseRequest(), requestHeader, successResponseListener,
                    createErrorCallback(errorHandler), apiRequestCancel.getTag());
            addCartGsonRequest.setRequestCallback(this);
            RequestManager.getInstance(appContext).addToRequestQueue(addCartGsonRequest);

        } else {

            // The guest removal deletes the local entry for this variant before calling
            // onCartEmpty.
            CartItemQuantityTask task = new CartItemQuantityTask(
                    appContext,
                    CartItemQuantityTaskFactory.deleteCartItem(new CartItemQuantityCallback() {
                        @Override
                        public <T> void onResult(T data) {
                            cartItemsResultNotifier.onCartEmpty();
                            setCartCount(cartCount++);
                        }
                    }, variantId)
            );
            task.execute();
        }
    }

    /**
     * There is no login check here, so coupon requests always go to the server with auth headers,
     * whatever the login state.
     */
    public void applyCoupon(String couponCode, final CartItemsResultNotifier cartItemsResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);

        ApiRequest.SuccessResponseListener<CartResponse> successResponseListener = createUpdateCartListener(cartItemsResultNotifier, errorHandler);
        ApiRequest<CartResponse, CommonError> applyCouponCodeGsonRequest = ApiRequestFactory.getApplyCouponRequest(couponCode, buildBaseRequest(),
                requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        applyCouponCodeGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(applyCouponCodeGsonRequest);
    }

    /**
     * Same shape as applyCoupon, and its reply refreshes the cart through the shared update
     * listener.
     */
    public void removeCoupon(String couponCode, final CartItemsResultNotifier cartItemsResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<CartResponse> successResponseListener = createUpdateCartListener(cartItemsResultNotifier, errorHandler);
        ApiRequest<CartResponse, CommonError> deleteCouponCodeGsonRequest = ApiRequestFactory.getDeleteCouponRequest(couponCode, buildBaseRequest(),
                requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        deleteCouponCodeGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(deleteCouponCodeGsonRequest);
    }

    /**
     * Checkout has its own error type, and its error listener receives the checkout notifier as
     * well as errorHandler. That lets checkout failures reach the caller through
     * onCartCheckoutError.
     */
    public void checkOut(CartCheckoutRequest apiCartCheckOut, final CartCheckoutNotifier cartCheckoutResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);

        ApiRequest.SuccessResponseListener<CartCheckoutResponse> successResponseListener = createCheckoutSuccessListener(cartCheckoutResultNotifier, errorHandler);
        ApiRequest.ErrorResponseListener<CartCheckoutError> errorResponseListener = createCheckoutErrorListener(errorHandler, cartCheckoutResultNotifier);
        ApiRequest<CartCheckoutResponse, CartCheckoutError> addCartGsonRequest = ApiRequestFactory.getCartCheckoutRequest(
                buildBaseRequest(), apiCartCheckOut, requestHeader, successResponseListener, errorResponseListener, apiRequestCancel.getTag());
        addCartGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(addCartGsonRequest);
    }

    public interface AddressListListener {
        void onCartItems(List<BannerData> cityList, List<BannerData> areaList);
    }

    /**
     * Used by add-to-cart. onFailure covers a server reply without a cart, while request errors go
     * to the ErrorListener.
     */
    public interface ActionResultNotifier {
        void onSuccess();
        void onFailure();
    }

    public interface CartItemsResultNotifier {
        void onCartItems(List<BaseListAdapter.ListItem> cartItems);
    }

    /**
     * onCartCheckout reports the order ids as one string together with how many orders were
     * placed.
     */
    public interface CartCheckoutNotifier {
        void onCartCheckoutError(long cartCheckoutErrorCode);
        void onCartCheckout(boolean isValidData, String orderIdList, int orderCount);
    }

    public interface CartCheckoutResultNotifier {
        void onCartCountChanged(int cartCount);
    }

    /**
     * This extends CartItemsResultNotifier so the shared update-cart listener can deliver to it.
     */
    public interface CartItemsCompletedNotifier extends CartItemsResultNotifier {
        void onCartItemsFailed();
    }

    /**
     * This extends CartItemsResultNotifier so the shared update-cart listener can deliver to it,
     * and onCartEmpty serves the guest removal path.
     */
    public interface CartItemsUpdatedListener extends CartItemsResultNotifier {
        void onCartEmpty();
    }

    public interface CartItemMessageListener {
        void onError(String errorMessage);

        void onWarning(String warningMessage);

        void onInfo(String infoMessage);

        void onSuccess(String successMessage);
    }

    public interface CartSummaryResultNotifier {
        void onCartSummary(List<BaseListAdapter.ListItem> cartSummary);
    }

    public interface ErrorMessageNotifier {
        void onCheckoutResult(String orderIdList);
    }

    public interface MessageListener {
        void onMessage(String errorMessage);
    }

    public interface NonPharmaProductDetailListener {
        void onProductDetail(NonPharmaProductDetail productDetail);
    }

    public interface PharmaProductDetailListener {
        void onProductDetail(ProductDetails productDetail);
    }

    public interface PrimaryCategoriesListener {
        void onResult(ProductCategories.PrimaryCategoriesResponse primaryCategories);
    }

    public interface ActionNotifier {
        void onComplete();
    }

    public interface ApiStatusListener {
        void onCancel();
        void onDiscontinued();
        void onDeprecated();
    }


}
