package com.obnono.frankross.api.request;

import android.content.Context;
import com.obnono.frankross.R;
import com.obnono.frankross.api.model.Address;
import com.obnono.frankross.api.model.AddressModels.AddressRequest;
import com.obnono.frankross.api.model.AddressModels.AddressWrapper;
import com.obnono.frankross.api.model.AddressModels.EmptyAddress;
import com.obnono.frankross.api.model.AddressModels.EmptyAddressRequest;
import com.obnono.frankross.api.model.ChangePasswordModels.ChangePasswordRequest;
import com.obnono.frankross.api.model.ChangePasswordModels.EmptyBody;
import com.obnono.frankross.api.model.CommonError;
import com.obnono.frankross.api.model.ProductCategories.CategoriesResponse;
import com.obnono.frankross.api.model.ProductCategories.CategoryGroup;
import com.obnono.frankross.api.model.ProductCategories.HomeCategoriesResponse;
import com.obnono.frankross.api.model.ProductCategories.PrimaryCategoriesResponse;
import com.obnono.frankross.api.model.UpdateProfileModels;
import com.obnono.frankross.api.model.UpdateProfileModels.EmptyResult;
import com.obnono.frankross.api.model.UserInfoModels.UserInfoResponse;
import com.obnono.frankross.api.model.addresslist.AddressListResponse;
import com.obnono.frankross.api.model.appdata.AppData;
import com.obnono.frankross.api.model.banner.BannerData;
import com.obnono.frankross.api.model.banner.BannerResponse;
import com.obnono.frankross.api.model.cart.CartResponse;
import com.obnono.frankross.api.model.delivery.DeliverySlotsResponse;
import com.obnono.frankross.api.model.features.NewFeaturesResponse;
import com.obnono.frankross.api.request.ApiRequest.ErrorResponseListener;
import com.obnono.frankross.api.request.ApiRequest.SuccessResponseListener;
import com.obnono.frankross.ui.adapters.AccountAdapter.AddressItem;
import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.common.ErrorListener;
import com.obnono.frankross.ui.viewmodels.UserInformation;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds each API call the same way: fill headers, wrap the caller's notifier in a success
 * listener, attach an error callback and the caller's tag, register this manager as the request
 * callback, then enqueue on the shared RequestManager. appContext must be set before any method
 * here runs, because every call ends in RequestManager.getInstance(appContext).
 */
public class ApiRequestManager implements ApiRequest.RequestCallback {

    /**
     * Callbacks for API status: deprecated, discontinued or cancelled.
     */
    public interface ApiStatusListener {
        void onDeprecated();

        void onDiscontinued();

        void onCancel();
    }

    public interface ActionNotifier {
        void onComplete();
    }

    /**
     * Static, so one context serves every instance of this manager and every request queue lookup.
     */
    static Context appContext;

    public BannerResponse bannerResponse;

    /**
     * Cached from the categories response and replaced only when a later response carries a
     * non-null checkout group.
     */
    private CategoryGroup checkoutResponse;

    /**
     * Same caching rule as checkoutResponse.
     */
    private CategoryGroup bannerCategories;

    CartResponse cartResponse;

    AppData appData;

    private NewFeaturesResponse newFeaturesResponse;

    /**
     * Starts at zero until a count is set.
     */
    private int cartCount = 0;

    public interface CartCheckoutResultNotifier {
        void onCartCountChanged(int cartCount);
    }

    public interface MessageListener {
        void onMessage(String message);
    }

    public interface ErrorNotifier {
        void onErrorMessage(String message);
    }

    public interface CartSummaryResultNotifier {
        void onCartSummary(List<ListItem> cartSummaryItem);
    }

    public interface CartItemsResultNotifier {
        void onCartItems(List<ListItem> cartItems);
    }

    /**
     * Adds a failure callback, so callers learn of failures as well as loaded items.
     */
    public interface CartItemsCompletedNotifier extends CartItemsResultNotifier{
        void onCartItemsFailed();
    }

    public interface CategoriesResultNotifier {
        void onCategories(List<ListItem> listItems);
    }

    public interface UpdateUserInfoResultNotifier {
        void onSuccess();
    }

    public interface CommonResultNotifier {
        void onSuccess();
        void onFailure();
    }

    public interface PrimaryCategoriesListener {
        void onResult(PrimaryCategoriesResponse primaryCategoriesResponse);
    }

    public interface UserInfoListener {
        void onUserInfo(UserInformation userInfo);
    }

    public interface AddressesResultNotifier {
        void onAddresses(List<AddressItem> addresses, List<Address> responseAddress);
    }

    public interface AddressListListener {
        void onCartItems(List<BannerData> cartItems, List<BannerData> unaviableCartItems);
    }

    public interface UpdatePasswordResultNotifier {
        void onSuccess();
    }

    public interface CartNotifier {
        void onCartItemsLoaded(List<ListItem> listItems);

        void onCartAction();
    }

    public interface DeliverySlotsResultNotifier {
        void onDeliverySlots(List<ListItem> listItems);
    }

    public interface DeleteAddressResultNotifier {
        void onSuccess();
    }

    public interface UpdateAddressResultNotifier {
        void onSuccess();
    }

    public interface ActionListener {
        void onAction();
    }

    /**
     * apiRequestCancel must be non-null; its tag is attached to the request so requests can be
     * grouped by caller.
     */
    public void getUserInfo(final UserInfoListener userInfoListener, final ErrorListener errorListener, ApiTagged apiRequestCancel) {
        SuccessResponseListener<UserInfoResponse> userInfoListener2 = createUserInfoListener(userInfoListener, errorListener);

        HashMap<String, String> headers = new HashMap<>();
        // Auth headers are added to the map before the map is handed to the factory.
        addAuthHeaders(headers);

        ApiRequest<UserInfoResponse, CommonError> getLocationGsonRequest = ApiRequestFactory.createRequest(headers,
                userInfoListener2,
                createErrorCallback(errorListener),
                apiRequestCancel.getTag());
        // Registering this manager is why the class implements ApiRequest.RequestCallback. Every
        // request below does the same.
        getLocationGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(getLocationGsonRequest);
    }

    private SuccessResponseListener<UserInfoResponse> createUserInfoListener(final UserInfoListener userInfoListener, final ErrorListener errorListener) {
        return new SuccessResponseListener<UserInfoResponse>() {
            @Override
            public void onResponse(UserInfoResponse response, Map<String, String> headers) {
                // Both the response and its user must be present. The listener then gets the UI
                // form from getUiData, not the raw user object.
                if (response != null && response.getUser() != null) {
                    userInfoListener.onUserInfo(response.getUiData());
                } else {
                    errorListener.showErrorMessage(R.string.no_data_found_in_server);
                }
            }
        };
    }

    public void updateUserInfo(String name, String mobile, final UpdateUserInfoResultNotifier updateUserInfoResultNotifier
            , ErrorListener errorListener, ApiTagged apiRequestCancel) {

        UpdateProfileModels.UpdateProfileRequest updateProfileData = new UpdateProfileModels.UpdateProfileRequest(name, mobile);
        SuccessResponseListener<EmptyResult> createUpdatePasswordListener = createUpdateUserInfoListener(updateUserInfoResultNotifier);

        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);

        ApiRequest<UpdateProfileModels.EmptyResult, CommonError> getLocationGsonRequest = ApiRequestFactory.createRequest(updateProfileData,
                headers,
                createUpdatePasswordListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getTag());
        getLocationGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(getLocationGsonRequest);
    }

    private SuccessResponseListener<UpdateProfileModels.EmptyResult> createUpdateUserInfoListener(final UpdateUserInfoResultNotifier updateUserInfoResultNotifier) {
        return new SuccessResponseListener<UpdateProfileModels.EmptyResult>() {
            @Override
            public void onResponse(UpdateProfileModels.EmptyResult response, Map<String, String> headers) {
                // The response body is ignored; success carries no data back to the caller.
                updateUserInfoResultNotifier.onSuccess();
            }
        };
    }

    public void updatePassword(String oldPassword, String newPassword, final UpdatePasswordResultNotifier updatePasswordResultNotifier
            , ErrorListener errorListener, ApiTagged apiRequestCancel) {
        ChangePasswordRequest updatePasswordRequestData = new ChangePasswordRequest(oldPassword, newPassword);

        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);

        SuccessResponseListener<EmptyBody> createUpdatePasswordListener = createUpdatePasswordListener(updatePasswordResultNotifier);
        ApiRequest<EmptyBody, CommonError> getLocationGsonRequest = ApiRequestFactory.createRequest(updatePasswordRequestData,
                headers,
                createUpdatePasswordListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getTag());
        getLocationGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(getLocationGsonRequest);
    }

    private SuccessResponseListener<EmptyBody> createUpdatePasswordListener(final UpdatePasswordResultNotifier updateUserPasswordResultNotifier) {
        return new SuccessResponseListener<EmptyBody>() {
            @Override
            public void onResponse(EmptyBody response, Map<String, String> headers) {
                // As with profile updates, only the fact of success is reported.
                updateUserPasswordResultNotifier.onSuccess();
            }
        };
    }

    public void getAddresses(final AddressesResultNotifier addressesResultNotifier, ErrorListener errorListener, ApiTagged apiRequestCancel) {
        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);

        SuccessResponseListener<AddressListResponse> addressesListener = createAddressesListener(addressesResultNotifier);
        ApiRequest<AddressListResponse, CommonError> getLocationGsonRequest = ApiRequestFactory.createRequest(buildBaseRequest(),
                headers,
                addressesListener,
                createAddressErrorListener(errorListener, addressesResultNotifier),
                apiRequestCancel.getTag());
        getLocationGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(getLocationGsonRequest);
    }

    /**
     * Covers both error paths, a parsed CommonError with HTTP status and a bare message resource
     * id, so the address screen is notified in either case.
     */
    private ErrorResponseListener<CommonError> createAddressErrorListener(final ErrorListener errorListener, final AddressesResultNotifier addressesResultNotifier) {
        return new ErrorResponseListener<CommonError>() {
            @Override
            public void onError(CommonError errorResponse, int status) {
                // On failure the notifier is still called, with two null lists, so callers of
                // getAddresses must accept nulls in onAddresses. Both this and the overload below
                // do that only when errorListener is non-null; with a null errorListener the
                // notifier hears nothing.
                if(errorListener != null) {
                    errorListener.showError(getErrorMessage(errorResponse), status);
                    addressesResultNotifier.onAddresses(null, null);
                }
            }
            @Override
            public void onError(int messageId){
                if (errorListener != null) {
                    errorListener.showErrorMessage(messageId);
                    addressesResultNotifier.onAddresses(null, null);
                }
            }
        };
    }

    private SuccessResponseListener<AddressListResponse> createAddressesListener(final AddressesResultNotifier addressesResultNotifier) {
        return new SuccessResponseListener<AddressListResponse>() {
            @Override
            public void onResponse(AddressListResponse response, Map<String, String> headers) {
                // The UI items and the raw Address models are passed together, both taken from the
                // same response.
                addressesResultNotifier.onAddresses(response.getAddressItems(), response.getAddresses());
            }
        };
    }

    public void addAddress(AddressWrapper addAddressRequest, ActionNotifier addressResultNotifier, ErrorListener errorListener, ApiTagged apiRequestCancel) {
        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);

        SuccessResponseListener<EmptyAddressRequest> addAddressListener = createAddAddressListener(addressResultNotifier);
        ApiRequest<EmptyAddressRequest, CommonError> getLocationGsonRequest = ApiRequestFactory.createRequest(buildBaseRequest(),
                addAddressRequest,
                headers,
                addAddressListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getTag());
        getLocationGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(getLocationGsonRequest);
    }

    private SuccessResponseListener<EmptyAddressRequest> createAddAddressListener(final ActionNotifier addAddressResultNotifier) {
        return new SuccessResponseListener<EmptyAddressRequest>() {
            @Override
            public void onResponse(EmptyAddressRequest response, Map<String, String> headers) {
                // Completion is signalled with no data from the body.
                addAddressResultNotifier.onComplete();
            }
        };
    }

    public void setDefaultAddress(String addressId, boolean defaultAddress
            , final ActionListener defaultAddressListener, ErrorListener errorListener, ApiTagged apiRequestCancel) {
        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);
        // The request body holds just the default flag, wrapped in AddressInfo under the address
        // key.
        AddressRequest defaultRequest = new AddressRequest();
        defaultRequest.setAddress(new AddressRequest.AddressInfo(defaultAddress));

        SuccessResponseListener<EmptyAddress> createDefaultAddressListener = createDefaultAddressListener(defaultAddressListener);
        // The address id goes first and separately from the body. The body carries only the
        // default flag.
        ApiRequest<EmptyAddress, CommonError> setDefaultAddressGsonRequest = ApiRequestFactory.createRequest(addressId,
                buildBaseRequest(),
                defaultRequest,
                headers,
                createDefaultAddressListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getTag());
        setDefaultAddressGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(setDefaultAddressGsonRequest);
    }

    private SuccessResponseListener<EmptyAddress> createDefaultAddressListener(final ActionListener defaultAddressResultNotifier) {
        return new SuccessResponseListener<EmptyAddress>() {
            @Override
            public void onResponse(EmptyAddress response, Map<String, String> headers) {
                defaultAddressResultNotifier.onAction();
            }
        };
    }

    public void deleteAddress(long addressId, DeleteAddressResultNotifier deleteResultNotifier
            , ErrorListener errorListener, ApiTagged apiRequestCancel) {
        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);
        SuccessResponseListener<EmptyAddress> deleteAddressListener = createDeleteAddressListener(deleteResultNotifier);
        // addressId is a long here, while setDefaultAddress passes a String id. That type, and its
        // position after the base request, select the delete overload in the factory.
        ApiRequest<EmptyAddress, CommonError> updateAddressGsonRequest = ApiRequestFactory.createRequest(buildBaseRequest(),
                addressId,
                headers,
                deleteAddressListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getTag());
        updateAddressGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(updateAddressGsonRequest);
    }

    private SuccessResponseListener<EmptyAddress> createDeleteAddressListener(final DeleteAddressResultNotifier deleteAddressResultNotifier) {
        return new SuccessResponseListener<EmptyAddress>() {
            @Override
            public void onResponse(EmptyAddress response, Map<String, String> headers) {
                deleteAddressResultNotifier.onSuccess();
            }
        };
    }

    public void updateAddress(AddressWrapper addAddressRequest, UpdateAddressResultNotifier updateAddressResultNotifier
            , ErrorListener errorListener, ApiTagged apiRequestCancel) {
        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);
        SuccessResponseListener<EmptyAddressRequest> createUpdateAddressListener = createUpdateAddressListener(updateAddressResultNotifier);
        // The arguments have the same types as in addAddress. Only the choice of createAltRequest
        // over createRequest separates update from add, so the two factory calls must not be
        // swapped.
        ApiRequest<EmptyAddressRequest, CommonError> updateAddressGsonRequest = ApiRequestFactory.createAltRequest(buildBaseRequest(),
                addAddressRequest,
                headers,
                createUpdateAddressListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getTag());
        updateAddressGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(updateAddressGsonRequest);
    }

    private SuccessResponseListener<EmptyAddressRequest> createUpdateAddressListener(final UpdateAddressResultNotifier iUpdateAddressResultNotifier) {
        return new SuccessResponseListener<EmptyAddressRequest>() {
            @Override
            public void onResponse(EmptyAddressRequest response, Map<String, String> headers) {
                iUpdateAddressResultNotifier.onSuccess();
            }
        };
    }

    public void getDeliverySlots(int areaId, long prescriptionId, int fulFillmentCenterId, final DeliverySlotsResultNotifier deliverySlotsResultNotifier
            , ErrorListener errorListener, ApiTagged apiRequestCancel) {

        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);
        SuccessResponseListener<DeliverySlotsResponse> createDeliverySlotsListener = createDeliverySlotsListener(deliverySlotsResultNotifier);
        // The factory overload is picked by argument types (int, base request, long, int). areaId
        // and fulFillmentCenterId are both int, so passing them in swapped order still compiles
        // and sends wrong values.
        ApiRequest<DeliverySlotsResponse, CommonError> updateAddressGsonRequest = ApiRequestFactory.createRequest(areaId,
                buildBaseRequest(),
                prescriptionId,
                fulFillmentCenterId,
                headers,
                createDeliverySlotsListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getTag());
        updateAddressGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(updateAddressGsonRequest);
    }

    private SuccessResponseListener<DeliverySlotsResponse> createDeliverySlotsListener(final DeliverySlotsResultNotifier deliverySlotsResultNotifier) {
        return new SuccessResponseListener<DeliverySlotsResponse>() {
            @Override
            public void onResponse(DeliverySlotsResponse response, Map<String, String> headers) {
                deliverySlotsResultNotifier.onDeliverySlots(response.getDeliverySlots());
            }
        };
    }

    public void getCategories(final CategoriesResultNotifier categoriesResultNotifier, ErrorListener errorListener, ApiTagged apiRequestCancel) {
        SuccessResponseListener<CategoriesResponse> categoriesListener = createCategoriesListener(categoriesResultNotifier, errorListener);
        // Sent without auth headers, unlike the account and address calls above.
        ApiRequest<CategoriesResponse, CommonError> categoryGsonRequest = ApiRequestFactory.createAltRequest(buildBaseRequest(),
                categoriesListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getTag());
        categoryGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(categoryGsonRequest);
    }

    private SuccessResponseListener<CategoriesResponse> createCategoriesListener(final CategoriesResultNotifier categoriesResultNotifier, final ErrorListener errorListener) {
        return new SuccessResponseListener<CategoriesResponse>() {
            @Override
            public void onResponse(CategoriesResponse response, Map<String, String> headers) {
                // Each part of the response is applied only when present. If categories is null
                // the notifier is never called, and a null checkout or banner group leaves the
                // value cached by an earlier response in place. Only a wholly null response
                // reaches the error listener.
                if (response != null) {
                    if (response.getCategories() != null) {
                        categoriesResultNotifier.onCategories(response.getCategories());
                    }
                    if (response.getCheckout() != null) {
                        checkoutResponse = response.getCheckout();
                    }
                    if (response.getBannerCategories() != null) {
                        bannerCategories = response.getBannerCategories();
                    }
                } else {
                    errorListener.showErrorMessage(R.string.server_error);
                }
            }
        };
    }

    public void getHomeCategories(final CartNotifier homeCategoriesResultNotifier, ErrorListener errorListener, ApiTagged apiRequestCancel) {
        SuccessResponseListener<HomeCategoriesResponse> categoriesListener = createHomeCategoriesListener(homeCategoriesResultNotifier, errorListener);
        // Also built without auth headers. errorListener is used only for request-level errors,
        // since a null response goes to the notifier.
        ApiRequest<HomeCategoriesResponse, CommonError> homeCategoryGsonRequest = ApiRequestFactory.createHomeCategoryRequest(buildBaseRequest(),
                categoriesListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getTag());
        homeCategoryGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(homeCategoryGsonRequest);
    }

    private SuccessResponseListener<HomeCategoriesResponse> createHomeCategoriesListener(final CartNotifier homeCategoriesResultNotifier, final ErrorListener errorListener) {
        return new SuccessResponseListener<HomeCategoriesResponse>() {
            @Override
            public void onResponse(HomeCategoriesResponse response, Map<String, String> headers) {
                // A null response is reported through onCartAction rather than the error listener,
                // so callers of getHomeCategories must treat onCartAction as the empty result.
                if (response != null) {
                    homeCategoriesResultNotifier.onCartItemsLoaded(response.getCategories());
                } else {
                    homeCategoriesResultNotifier.onCartAction();
                }
            }
        };
    }

    public void getPrimaryCategories(long categoryId, final PrimaryCategoriesListener primaryCategoriesResultNotifier, ErrorListener errorListener, ApiTagged apiRequestCancel) {
        SuccessResponseListener<PrimaryCategoriesResponse> categoriesListener = createPrimaryCategoriesListener(primaryCategoriesResultNotifier, errorListener);
        // categoryId is a long placed before the base request, which selects this factory
        // overload. No auth headers are added.
        ApiRequest<PrimaryCategoriesResponse, CommonError> homeCategoryGsonRequest = ApiRequestFactory.createRequest(categoryId,
                buildBaseRequest(),
                categoriesListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getTag());
        homeCategoryGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(homeCategoryGsonRequest);
    }

}
