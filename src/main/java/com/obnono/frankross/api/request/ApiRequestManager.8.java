package com.obnono.frankross.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.obnono.frankross.FrankRossApplication;
import com.obnono.frankross.api.cache.CartItemQuantityCallback;
import com.obnono.frankross.api.cache.CartItemQuantityTask;
import com.obnono.frankross.api.cache.CartItemQuantityTaskFactory;
import com.obnono.frankross.api.model.Address;
import com.obnono.frankross.api.model.CartItemRequest;
import com.obnono.frankross.api.model.CommonError;
import com.obnono.frankross.api.models.NonPharmaProductDetails;
import com.obnono.frankross.api.model.ProductDetails;
import com.obnono.frankross.api.models.cart.CartResponse;
import com.obnono.frankross.api.models.category.CategoriesResponse;
import com.obnono.frankross.api.models.category.PrimaryCategory;
import com.obnono.frankross.api.models.changenumber.ChangeNumberResponse;
import com.obnono.frankross.api.models.changenumber.SocialUserChangeNumberRequest;
import com.obnono.frankross.api.model.FaqItem;
import com.obnono.frankross.api.models.features.NewFeaturesResponse;
import com.obnono.frankross.api.models.fulfillment.FulfillmentCenterRequest;
import com.obnono.frankross.api.models.fulfillment.FulfillmentCenterResponse;
import com.obnono.frankross.api.models.home.BannerData;
import com.obnono.frankross.api.models.home.CartData;
import com.obnono.frankross.api.models.location.ApiCity;
import com.obnono.frankross.api.models.notificationcenter.NotificationCenterResponse;
import com.obnono.frankross.api.models.notificationcount.NotificationCountResponse;
import com.obnono.frankross.api.models.notifyme.NotifyMeNonSignedInRequest;
import com.obnono.frankross.api.models.notifyme.NotifyMeResponse;
import com.obnono.frankross.api.models.notifyme.NotifyMeSignedInRequest;
import com.obnono.frankross.api.model.OrderDetails;
import com.obnono.frankross.api.model.OrderProductItem;
import com.obnono.frankross.api.model.PageInfo;
import com.obnono.frankross.api.models.payment.PaymentInitResponse;
import com.obnono.frankross.api.model.ReferralInfo;
import com.obnono.frankross.api.model.RegistrationResponse;
import com.obnono.frankross.api.model.AppSettingsWrapper;
import com.obnono.frankross.api.model.UserUpdateRequest;
import com.obnono.frankross.api.request.ApiRequest.ErrorResponseListener;
import com.obnono.frankross.api.request.ApiRequest.SuccessResponseListener;
import com.obnono.frankross.ui.adapters.AddressAdapter;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.LocationItem;
import com.obnono.frankross.ui.adapters.SortItem;
import com.obnono.frankross.ui.common.AlertError;
import com.obnono.frankross.ui.common.ErrorListener;
import com.obnono.frankross.ui.viewmodels.UserInformation;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.AppConstants;
import com.obnono.frankross.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiRequestManager implements ApiRequest.RequestCallback {

    /**
     * The context is static, so every instance and the holder share the one context. The request
     * queue and the cart task both use it.
     */
    static Context appContext;
    private CategoriesResponse bannerCategories;
    private NewFeaturesResponse newFeaturesResponse;

    public CartData authService;
    CartResponse cartCache;
    OrderDetails orderDetails;

    private long cartLoopingDelay = AppConstants.DEFAULT_LOOPING_DELAY;
    private int cartCount = 0;

    private int notificationCount = 0;

    private List<String> requestTags = new ArrayList<>( );

    // Interfaces - Start

    public interface ApiStatusListener {
        void onDeprecated( );

        void onDiscontinued( );

        void onCancel( );
    }

    public interface DeviceRegisterListener {
        void onDeviceRegistered(String deviceId);

        void onDeviceRegisterFailed( );
    }

    public interface LoginResultListener {
        void onLoginResult(String message);
    }

    public interface RegisterResultListener {
        void onRegisterSuccess(RegistrationResponse apiRegistrationResponse);

        void onRegisterFailure(RegistrationResponse errorMessage);
    }

    public interface VerifyOtpListener {
        void onVerified( );

        void onErrorCode(int errorCode);

        void onErrorMessage(String errorMessage);
    }

    public interface ResendOtpListener {
        void onOtpResent(String message);
    }

    public interface UpdatePasswordListener {
        void onSuccess( );
    }

    public interface ChangeNumberListener {
        void onRefresh( );
    }

    public interface LocationListener {
        void onLocations(List<LocationItem> locations, List<ApiCity> cities);
    }

    public interface CustomerCareListener {
        void onCustomerCareNumber(String mobileNumber);
    }

    public interface UserInfoListener {
        void onUserInfo(UserInformation userInformation);
    }

    public interface UpdateUserInfoResultNotifier {
        void onSuccess( );
    }

    public interface UpdatePasswordResultNotifier {
        void onSuccess( );
    }

    public interface AddressesResultNotifier {
        void onAddresses(List<AddressAdapter.AddressItem> addressItems, List<Address> addresses);
    }

    public interface ActionNotifier {
        void onComplete( );
    }

    public interface ActionListener {
        void onAction( );
    }

    public interface DeleteAddressResultNotifier {
        void onSuccess( );
    }

    public interface UpdateAddressResultNotifier {
        void onSuccess( );
    }

    public interface DeliverySlotsResultNotifier {
        void onDeliverySlots(List<BaseListAdapter.ListItem> deliverySlots);
    }

    public interface CategoriesResultNotifier {
        void onCategories(List<BaseListAdapter.ListItem> categories);
    }

    public interface CartNotifier {
        void onCartItemsLoaded(List<BaseListAdapter.ListItem> cartItems);

        void onCartAction( );
    }

    public interface PrimaryCategoriesListener {
        void onResult(PrimaryCategory category);
    }

    public interface PharmaProductDetailListener {
        void onPharmaProductDetail(ProductDetails productDetails);
    }

    public interface NonPharmaProductDetailListener {
        void onNonPharmaProductDetail(NonPharmaProductDetails productDetails);
    }

    public interface ActionResultNotifier {
        void onSuccess( );

        void onFailure( );
    }

    public interface CartItemsResultNotifier {
        void onCartItems(List<BaseListAdapter.ListItem> cartItems);
    }

    /**
     * This adds a failure callback on top of the plain cart-items result.
     */
    public interface CartItemsCompletedNotifier extends CartItemsResultNotifier {
        void onCartItemsFailed( );
    }

    /**
     * This adds a separate callback for the case where the cart has no items left.
     */
    public interface CartItemsUpdatedListener extends CartItemsResultNotifier {
        void onCartEmpty( );
    }

    public interface CartCheckoutNotifier {
        /**
         * A checkout result carries the order number along with a failure code, and both come in a
         * single call.
         */
        void onCartCheckout(boolean userAlreadyOnline, String orderNumber, int failureCode);

        void onCartCheckoutError(long orderId);
    }

    public interface PrescriptionUploadNotifier {
        void onPrescriptionUploaded(long prescription);
    }

    interface PrescriptionImageNotifier {
        void onPrescriptionImage(String url);
    }

    public interface PrescriptionCompleteNotifier {
        void onPrescriptionComplete( );
    }

    public interface PrescriptionListNotifier {
        void onPrescriptionList(List<BaseListAdapter.ListItem> prescriptions,
                                List<SortItem> prescriptionSorts,
                                List<SortItem> prescriptionFilters);
    }

    public interface AddressListener {
        void onAddressesLoaded(List<BaseListAdapter.ListItem> addresses, String firstName, String lastName);
    }

    public interface OrderListResultNotifier {
        void onOrderList(List<BaseListAdapter.ListItem> orders, PageInfo pageInfo);
    }

    public interface OrderDetailsResultNotifier {
        void onOrderDetailsResult(List<BaseListAdapter.ListItem> listItems,
                                  List<OrderProductItem> orderProducts,
                                  String doctorName,
                                  String doctorLicense);
    }

    public interface OrderDetailsNotifier {
        void onOrderDetails(OrderDetails orderDetails);
    }

    public interface MessageListener {
        void onMessage(String message);
    }

    public interface RecentPharmaOrdersResultNotifier {
        void onRecentOrders(List<BaseListAdapter.ListItem> orders);
    }

    public interface ActionNotifier2 {
        void onAction( );
    }

    public interface ReviseOrderResultNotifier {
        void onSuccess( );
    }

    public interface StoreLocatorResultNotifier {
        void onStores(List<BaseListAdapter.ListItem> stores);
    }

    public interface ReOrderReminderResultNotifier {
        void onSuccess( );
    }

    public interface AddressListListener {
        void onCartItems(List<BannerData> addressList, List<BannerData> banners);
    }

    public interface ReminderDeleteResultNotifier {
        void onSuccess( );
    }

    public interface OrderCancellationReasonResultNotifier {
        void onCancellationReasons(List<String> reasons);
    }

    public interface OffersResultNotifier {
        void onOffers(List<BaseListAdapter.ListItem> offers);
    }

    public interface FaqTopicResultNotifier {
        void onFaqTopic(List<FaqItem> faqItems);
    }

    public interface FaqHomeResultNotifier {
        void onFaqHome(List<BaseListAdapter.ListItem> faqItems);
    }

    public interface RewardPointsResultNotifier {
        void onSuccess(List<BaseListAdapter.ListItem> rewardPoints);

        void onError(String message);
    }

    public interface UpdateWalletResultNotifier {
        void onWalletUpdated(List<BaseListAdapter.ListItem> walletStatus);
    }

    public interface InitializePaymentResultNotifier {
        void onError(boolean redirectToUrl, String paymentUrl, int walletAmount);

        void onInitialized(PaymentInitResponse initializePaymentResponse);
    }

    public interface ReferFriendResultNotifier {
        void onReferFriend(ReferralInfo referAndEarnInfo);
    }

    public interface SettingsResultNotifier {
        void onSettings(AppSettingsWrapper appSettingsResponse);
    }

    public interface NewFeaturesResultNotifier {
        void onNewFeatures(NewFeaturesResponse newFeaturesResponse);
    }

    public interface PaymentFailureResultNotifier {
        void onPaymentFailure(CartResponse cartResponse);
    }

    public interface CartItemMessageListener {
        void onSuccess(String message);

        void onFailure(String message);

        void onCancel(String message);

        void onRetry(String message);
    }

    public interface CartItemQuantityListener {
        void onQuantity(int quantity);
    }

    public interface CartSummaryResultNotifier {
        void onCartSummary(List<BaseListAdapter.ListItem> cartSummary);
    }

    public interface CartCheckoutResultNotifier {
        void onCartCountChanged(int cartCount);
    }

    public interface ErrorMessageNotifier {
        void onCheckoutResult(String result);
    }

    public interface CartUploadPrescriptionRequiredResultNotifier {
        void onPrescriptionRequired(List<BaseListAdapter.ListItem> items);
    }

    public interface NotificationsCountChangeNotifier {
        void onNotificationsCountChanged(int notificationCount);
    }

    public interface LogoutResultListener {
        void onLogout( );
    }

    // Interfaces - End

    // Adds the cart items stored before login to the server cart, then reports the login result.
    private void restoreCartAfterLogin(final CartItemMessageListener loginResultNotifier,
                                       final String auth_token) {

        new CartItemQuantityTask( appContext,
                CartItemQuantityTaskFactory.create( new CartItemQuantityCallback( ) {
                    @Override
                    public <T> void onResult(T result) {
                        try {
                            // The cast is unchecked. Generics are erased, so any List passes here
                            // and only a result that is not a List throws. Element types are only
                            // checked when the items are read later.
                            List<CartItemRequest> requestCartItems = (List<CartItemRequest>) result;

                            // An empty list makes no server call and reports the login result at
                            // once.
                            if (requestCartItems.size( ) > 0) {

                                // One tag object covers the whole restore. It is registered before
                                // addItemsToCart, and every outcome below cancels it, so the tag
                                // never stays registered once a result has come back.
                                final ApiTagged apiRequestCancel = new ApiTagged( ) {
                                    @Override
                                    public String getTag( ) {
                                        return "cart Cache";
                                    }
                                };
                                addRequest( apiRequestCancel );

                                addItemsToCart( requestCartItems, new ActionResultNotifier( ) {
                                    @Override
                                    public void onSuccess( ) {
                                        // Only a confirmed add clears the locally stored items. On
                                        // failure or error they stay in place for a later restore.
                                        // The clearing runs before the login result is reported.
                                        clearCartCache( );
                                        cancelRequest( apiRequestCancel );

                                        // Every outcome reports login success with the token: this
                                        // one, onFailure and both error callbacks. A failed cart
                                        // restore never turns a login into a failure.
                                        loginResultNotifier.onSuccess( auth_token );
                                    }

                                    @Override
                                    public void onFailure( ) {
                                        // The login is still reported here, even though the items
                                        // were not added.
                                        cancelRequest( apiRequestCancel );
                                        loginResultNotifier.onSuccess( auth_token );
                                    }
                                }, new ErrorListener( ) {
                                    @Override
                                    public <T> void showError(AlertError<T> alertError, int statusCode) {
                                        cancelRequest( apiRequestCancel );
                                        loginResultNotifier.onSuccess( auth_token );
                                    }

                                    @Override
                                    public void showErrorMessage(int resId) {
                                        cancelRequest( apiRequestCancel );
                                        loginResultNotifier.onSuccess( auth_token );
                                    }
                                }, apiRequestCancel );
                            } else {
                                loginResultNotifier.onSuccess( auth_token );
                            }

                        } catch (ClassCastException e) {
                            e.printStackTrace( );
                        }
                    }
                } ) ).execute( );
    }

    public void registerSocialUser(UserUpdateRequest apiSocialRegisterData,
                                   RegisterResultListener registerResultNotifier,
                                   ErrorListener errorHandler,
                                   ApiTagged requestCancel) {
        SuccessResponseListener<RegistrationResponse> successResponseListener =
                createRegisterSuccessListener( registerResultNotifier );

        // Error replies are also parsed as RegistrationResponse and go to registerResultNotifier,
        // not to errorHandler.
        ErrorResponseListener<RegistrationResponse> errorResponseListener =
                createRegisterErrorListener( registerResultNotifier );


        ApiRequest<RegistrationResponse, RegistrationResponse> registerGsonRequest =
                ApiRequestFactory.create( apiSocialRegisterData,
                        successResponseListener,
                        errorResponseListener,
                        requestCancel.getTag( ) );

        // This manager is the request's ApiRequest.RequestCallback, the same way as the other
        // requests built here.
        registerGsonRequest.setCallback( this );

        // Every request goes through the single queue that RequestManager returns for appContext.
        RequestManager.getInstance( appContext ).addToRequestQueue( registerGsonRequest );
    }

    public void changeSocialNumber(String userId,
                                   String userAuthToken,
                                   String socialProvider,
                                   String newNumber,
                                   ChangeNumberListener changeNumberResultNotifier,
                                   ErrorListener errorHandler,
                                   ApiTagged apiRequestCancel) {
        SuccessResponseListener<ChangeNumberResponse>
                successResponseListener = createChangeNumberListener( changeNumberResultNotifier );

        SocialUserChangeNumberRequest socialUserChangeNumberRequest =
                new SocialUserChangeNumberRequest( );

        socialUserChangeNumberRequest.setAuthToken( userAuthToken );

        socialUserChangeNumberRequest.setUserId( userId );

        socialUserChangeNumberRequest.setSocialProvider( socialProvider );

        // setNewNumber is called directly on getChangeNumberInfo(), so a fresh request must
        // already hold that object or this line throws.
        socialUserChangeNumberRequest.getChangeNumberInfo( ).setNewNumber( newNumber );

        ApiRequest<ChangeNumberResponse, CommonError> setPasswordGsonRequest =
                ApiRequestFactory.create( socialUserChangeNumberRequest,
                        successResponseListener,
                        createErrorCallback( errorHandler ),
                        apiRequestCancel.getTag( ) );

        setPasswordGsonRequest.setCallback( this );

        RequestManager.getInstance( appContext ).addToRequestQueue( setPasswordGsonRequest );
    }

    public void notifyMeSignedIn(long variantId,
                                 SignedInNotifyMeResultNotifier notifyMeSignedInUserResultNotifier,
                                 ErrorListener errorHandler,
                                 ApiTagged apiRequestCancel) {

        HashMap<String, String> headerParams = new HashMap<>( );
        addAuthHeaders( headerParams );

        NotifyMeSignedInRequest apiNotifyMeSignedInUser =
                new NotifyMeSignedInRequest( );

        apiNotifyMeSignedInUser.setVariantId( variantId );

        // The signed-in request carries this device id. The non-signed-in variant carries a mobile
        // number in its place.
        apiNotifyMeSignedInUser.setDeviceId( AnalyticsUtils.getDeviceId( appContext ) );

        SuccessResponseListener<NotifyMeResponse>
                successResponseListener = notifyMeSignedInListener( notifyMeSignedInUserResultNotifier, errorHandler );

        ApiRequest<NotifyMeResponse, CommonError> notifyMeSignedInUserGsonRequest =
                ApiRequestFactory.create( buildBaseRequest( ),
                        apiNotifyMeSignedInUser,
                        headerParams,
                        successResponseListener,
                        createErrorCallback( errorHandler ),
                        apiRequestCancel.getTag( ) );

        notifyMeSignedInUserGsonRequest.setCallback( this );

        RequestManager.getInstance( appContext ).addToRequestQueue( notifyMeSignedInUserGsonRequest );
    }

    private SuccessResponseListener<NotifyMeResponse> notifyMeSignedInListener(final SignedInNotifyMeResultNotifier notifyMeSignedInUserResultNotifier,
                                                                               @SuppressWarnings("UnusedParameters") final ErrorListener errorHandler) {
        return new SuccessResponseListener<NotifyMeResponse>( ) {
            @Override
            public void onResponse(NotifyMeResponse response,
                                   Map<String, String> headers) {
                // TextUtils.isEmpty is true for both null and "", so a missing message counts as
                // success. Any text means failure with that text. A null response calls neither
                // method.
                if (response != null && TextUtils.isEmpty( response.getMessage( ) )) {
                    notifyMeSignedInUserResultNotifier.onSuccess( response );
                } else if (response != null && !TextUtils.isEmpty( response.getMessage( ) )) {
                    notifyMeSignedInUserResultNotifier.onFailure( response.getMessage( ) );
                }
            }
        };
    }

    public void notifyMeNonSignedIn(long variantId,
                                    String mobileNumber,
                                    NonSignedInNotifyMeResultNotifier
                                            notifyMeNonSignedInUserResultNotifier,
                                    ErrorListener errorHandler,
                                    ApiTagged apiRequestCancel) {

        HashMap<String, String> headerParams = new HashMap<>( );
        // This runs the same header step as the signed-in call, although no sign-in is assumed
        // here.
        addAuthHeaders( headerParams );

        NotifyMeNonSignedInRequest apiNotifyMeNonSignedInUser = new NotifyMeNonSignedInRequest( );

        apiNotifyMeNonSignedInUser.setVariantId( variantId );

        apiNotifyMeNonSignedInUser.setMobileNumber( mobileNumber );

        SuccessResponseListener<NotifyMeResponse>
                successResponseListener = notifyMeNonSignedInListener(notifyMeNonSignedInUserResultNotifier, errorHandler );

        ApiRequest<NotifyMeResponse, CommonError> notifyMeNonSignedInUserGsonRequest =
                ApiRequestFactory.create( buildBaseRequest( ),
                        apiNotifyMeNonSignedInUser,
                        headerParams,
                        successResponseListener,
                        createErrorCallback( errorHandler ),
                        apiRequestCancel.getTag( ) );

        notifyMeNonSignedInUserGsonRequest.setCallback( this );

        RequestManager.getInstance( appContext ).addToRequestQueue( notifyMeNonSignedInUserGsonRequest );
    }

    private SuccessResponseListener<NotifyMeResponse> notifyMeNonSignedInListener(final NonSignedInNotifyMeResultNotifier notifyMeNonSignedInUserResultNotifier,
                                                                                  @SuppressWarnings("UnusedParameters") final ErrorListener errorHandler) {
        return new SuccessResponseListener<NotifyMeResponse>( ) {
            @Override
            public void onResponse(NotifyMeResponse response,
                                   Map<String, String> headers) {
                // This uses the same split as notifyMeSignedInListener. No message means success,
                // a message means failure, and a null response is dropped.
                if (response != null && TextUtils.isEmpty( response.getMessage( ) )) {
                    notifyMeNonSignedInUserResultNotifier.onSuccess( response );
                } else if (response != null && !TextUtils.isEmpty( response.getMessage( ) )) {
                    notifyMeNonSignedInUserResultNotifier.onFailure( response.getMessage( ) );
                }
            }
        };
    }


    /**
     * The parameter shadows the notificationCount field. The request is sent with the caller's
     * value, and the field is neither read nor changed here.
     */
    public void getNotificationCenter(int notificationCount,
                                      NotificationCenterResultNotifier notificationCenterResultNotifier,
                                      ErrorListener errorHandler,
                                      ApiTagged apiRequestCancel) {

        HashMap<String, String> headerParams = new HashMap<>( );
        addAuthHeaders( headerParams );

        SuccessResponseListener<NotificationCenterResponse>
                successResponseListener = notificationCenterListener( notificationCenterResultNotifier, errorHandler );

        ApiRequest<NotificationCenterResponse, CommonError> notificationCentreGsonRequest =
                ApiRequestFactory.createNotificationRequest( (long) buildBaseRequest( ),
                        notificationCount,
                        headerParams,
                        successResponseListener,
                        createErrorCallback( errorHandler ),
                        apiRequestCancel.getTag( ) );

        notificationCentreGsonRequest.setCallback( this );

        RequestManager.getInstance( appContext ).addToRequestQueue( notificationCentreGsonRequest );
    }

    private SuccessResponseListener<NotificationCenterResponse> notificationCenterListener(
            final NotificationCenterResultNotifier notificationCenterResultNotifier,
            @SuppressWarnings("UnusedParameters") final ErrorListener errorHandler) {
        return new SuccessResponseListener<NotificationCenterResponse>( ) {
            @Override
            public void onResponse(NotificationCenterResponse response,
                                   Map<String, String> headers) {
                // Only a response with a non-null notification list reaches the notifier.
                // Otherwise nothing is called.
                if (response != null && response.getNotifications( ) != null) {
                    notificationCenterResultNotifier.onNotificationCenter( response.getNotifications( ) );
                }
            }
        };
    }

    public void registerGcmToken(ErrorListener errorHandler,
                                 ApiTagged apiRequestCancel) {

        HashMap<String, String> headerParams = new HashMap<>( );
        addAuthHeaders( headerParams );

        // The reply body is ignored. Only a failure surfaces, through createErrorCallback to
        // errorHandler.
        SuccessResponseListener<NotificationCountResponse>
                successResponseListener = new SuccessResponseListener<NotificationCountResponse>( ) {
            @Override
            public void onResponse(NotificationCountResponse response,
                                   Map<String, String> headers) {
            }
        };

        // The token is read from PreferenceStore under "gcmToken" when the request is built.
        // Whatever is stored at that moment is what gets sent.
        ApiRequest<NotificationCountResponse, CommonError> notificationCountGsonRequest =
                ApiRequestFactory.create( buildBaseRequest( ),
                        PreferenceStore.getString( FrankRossApplication.getAppContext( ),
                                "gcmToken" ),
                        headerParams,
                        successResponseListener,
                        createErrorCallback( errorHandler ),
                        apiRequestCancel.getTag( ) );
        RequestManager.getInstance( appContext ).addToRequestQueue( notificationCountGsonRequest );
    }

    public void getNotificationCount(NotificationCountResultNotifier notificationCountRequestResultNotifier,
                                     ErrorListener errorHandler,
                                     ApiTagged apiRequestCancel) {

        HashMap<String, String> headerParams = new HashMap<>( );
        addAuthHeaders( headerParams );

        SuccessResponseListener<NotificationCountResponse>
                successResponseListener = notificationCountListener( notificationCountRequestResultNotifier, errorHandler );

        // This reads the same stored "gcmToken" value as registerGcmToken, again at the moment the
        // request is built.
        ApiRequest<NotificationCountResponse, CommonError> notificationCountGsonRequest =
                ApiRequestFactory.createNotificationRequest( buildBaseRequest( ),
                        PreferenceStore.getString( FrankRossApplication.getAppContext( ),
                                "gcmToken" ),
                        headerParams,
                        successResponseListener,
                        createErrorCallback( errorHandler ),
                        apiRequestCancel.getTag( ) );

        notificationCountGsonRequest.setCallback( this );

        RequestManager.getInstance( appContext ).addToRequestQueue( notificationCountGsonRequest );
    }

    private SuccessResponseListener<NotificationCountResponse> notificationCountListener(
            final NotificationCountResultNotifier notificationCountRequestResultNotifier,
            @SuppressWarnings("UnusedParameters") final ErrorListener errorHandler) {
        return new SuccessResponseListener<NotificationCountResponse>( ) {
            @Override
            public void onResponse(NotificationCountResponse response,
                                   Map<String, String> headers) {
                if (response != null) {
                    // The field is set before the notifier runs, so the stored count already
                    // matches the value the notifier receives. A null response leaves both the
                    // field and the notifier untouched.
                    notificationCount = response.getNotificationCount( );
                    notificationCountRequestResultNotifier.onNotificationCount( response.getNotificationCount( ) );
                }
            }
        };
    }

    public void getFulfillmentCenter(FulfillmentCenterRequest request,
                                     FulfillmentCenterResultNotifier fulfillmentCenterResultNotifier,
                                     ErrorListener errorHandler,
                                     ApiTagged apiRequestCancel) {

        HashMap<String, String> headerParams = new HashMap<>( );
        addAuthHeaders( headerParams );

        SuccessResponseListener<FulfillmentCenterResponse>
                successResponseListener = fulfillmentCenterListener( fulfillmentCenterResultNotifier );

        ApiRequest<FulfillmentCenterResponse, CommonError> fulfillmentCenterGsonRequest =
                ApiRequestFactory.create( request,
                        buildBaseRequest( ),
                        headerParams,
                        successResponseListener,
                        createErrorCallback( errorHandler ),
                        apiRequestCancel.getTag( ) );

        fulfillmentCenterGsonRequest.setCallback( this );

        RequestManager.getInstance( appContext ).addToRequestQueue( fulfillmentCenterGsonRequest );
    }

    private SuccessResponseListener<FulfillmentCenterResponse> fulfillmentCenterListener(
            final FulfillmentCenterResultNotifier getFulfillmentCenterResultNotifier) {
        return new SuccessResponseListener<FulfillmentCenterResponse>( ) {
            @Override
            public void onResponse(FulfillmentCenterResponse response,
                                   Map<String, String> headers) {
                getFulfillmentCenterResultNotifier.onFulfillmentCenter( response.getFulfillmentCenterId( ) );
            }
        };
    }

    public interface FulfillmentCenterResultNotifier {
        void onFulfillmentCenter(int fulfillmentCenterId);
    }

    public interface NotificationCountResultNotifier {
        void onNotificationCount(int notificationCount);
    }

    public interface NotificationCenterResultNotifier {
        void onNotificationCenter(List<BaseListAdapter.ListItem> notifications);
    }

    public interface NonSignedInNotifyMeResultNotifier {
        void onSuccess(NotifyMeResponse notifyMeSignedInUserResponse);

        /**
         * This parameter is marked unused for lint.
         */
        @SuppressWarnings("UnusedParameters")
        void onFailure(String error);
    }

    public interface SignedInNotifyMeResultNotifier {
        void onSuccess(NotifyMeResponse notifyMeNonSignedInUserResponse);

        @SuppressWarnings("UnusedParameters")
        void onFailure(String error);
    }

    /**
     * This is the holder idiom. The JVM initializes InstanceHolder on its first access, so the
     * instance is created lazily and exactly once, without explicit locking.
     */
    private static class InstanceHolder {
        private static ApiRequestManager instance = new ApiRequestManager( );
    }
}
