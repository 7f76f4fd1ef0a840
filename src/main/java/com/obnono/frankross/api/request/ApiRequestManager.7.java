package com.obnono.frankross.api.request;

import android.content.Context;
import android.text.TextUtils;
import com.obnono.frankross.api.model.CommonError;
import com.obnono.frankross.analytics.UserSession;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.checkout.CheckoutFragment;
import com.obnono.frankross.ui.common.ErrorListener;
import com.obnono.frankross.ui.viewmodels.UserInformation;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiRequestManager implements ApiRequest.RequestCallback {
    static Context appContext;
    com.obnono.frankross.api.model.OrderDetails accountManager;

    private com.obnono.frankross.api.model.features.NewFeaturesResponse newFeaturesResponse;
    private com.obnono.frankross.api.model.AppSettingsWrapper appSettings;
    public com.obnono.frankross.api.model.cart.CartData authService;

    private int cartCount = 0;
    private com.obnono.frankross.api.model.cartitems.CartItemsResponse bannerCategories;

    private List<String> requestTags = new ArrayList<>();
    private int notificationCount = 0;

    public interface CartItemMessageListener {
        void onLoginSuccess(String message);

        void onUserNotRegistered(String message);

        void onPhoneUnverified(String phoneNumber);

        void onLoginError(String message);
    }

    public interface PaymentFailureResultNotifier {
        void onPaymentFailure(com.obnono.frankross.api.model.wallet.CartResponse cartResponse);
    }

    public interface NewFeaturesResultNotifier {
        void onNewFeatures(com.obnono.frankross.api.model.features.NewFeaturesResponse newFeaturesResponse);
    }

    public interface SettingsResultNotifier {
        void onSettings(com.obnono.frankross.api.model.AppSettingsWrapper settings);
    }

    public interface ReferFriendResultNotifier {
        void onReferFriend(com.obnono.frankross.api.model.ReferralInfo referralInfo);
    }

    public interface InitializePaymentResultNotifier {
        void onPaymentInitialized(com.obnono.frankross.api.model.payment.InitializePaymentResponse paymentResponse);

        void onPaymentError(boolean isValidationError, String message, int messageId);
    }

    public interface UpdateWalletResultNotifier {
        void onWalletUpdated(List<BaseListAdapter.ListItem> items);
    }

    public interface RewardPointsResultNotifier {
        void onRewardPoints(List<BaseListAdapter.ListItem> rewards);

        void onRewardPointsError(String errorMessage);
    }

    public interface CartDataResultNotifier {
        void onCartData(List<com.obnono.frankross.api.model.cart.CartEntry> items,
                        List<com.obnono.frankross.api.model.cart.CartEntry> otherItems);
    }

    public interface CartItemsDetailResultNotifier {
        void onCartItems(List<BaseListAdapter.ListItem> items, String message, String subMessage);
    }

    public interface CartItemsOrEmptyResultNotifier extends CartItemsResultNotifier {
        void onEmptyCart();
    }

    public interface CartItemsResultNotifier {
        void onCartItems(List<BaseListAdapter.ListItem> items);
    }

    public interface ActionCompleteNotifier {
        void onActionComplete();
    }

    public interface RequestSuccessNotifier {
        void onRequestSuccess();
    }

    public interface UserInfoListener {
        void onUserInfo(UserInformation userInformation);
    }

    public interface OperationDoneNotifier {
        void onOperationDone();
    }

    public interface ResultWithMessageNotifier {
        void onSuccess();

        void onFailure(String message);
    }

    public interface RequestStateNotifier {
        void onSuccess();

        void onFailure();

        void onCancelled();
    }

    public interface MessageNotifier {
        void onMessage(String message);
    }

    public interface CartSummaryResultNotifier {
        void onCartSummary(List<BaseListAdapter.ListItem> items);
    }

    public interface CartUploadPrescriptionRequiredResultNotifier {
        void onPrescriptionRequired(List<BaseListAdapter.ListItem> items);
    }

    public interface NotificationsCountChangeNotifier {
        void onNotificationsCountChanged(int count);
    }

    public interface CartCheckoutResultNotifier {
        void onCartCheckout(int cartCount);
    }

    public void getRewardPoints(RewardPointsResultNotifier rewardPointsResultNotifier,
                                ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.WalletDetails> successResponseListener = rewardPointsListener(rewardPointsResultNotifier, errorHandler);
        ApiRequest<com.obnono.frankross.api.model.WalletDetails, CommonError> rewardPointsGsonRequest = ApiRequestFactory.createRewardPointsRequest(requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        rewardPointsGsonRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(rewardPointsGsonRequest);
    }

    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.WalletDetails> rewardPointsListener(final RewardPointsResultNotifier rewardPointsResultNotifier,
                                                                                                                         final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.WalletDetails>() {
            @Override
            public void onResponse(com.obnono.frankross.api.model.WalletDetails details,
                                   Map<String, String> responseHeaders) {
                if (TextUtils.isEmpty(details.getMessage())) {
                    rewardPointsResultNotifier.onRewardPoints(details.getUiItems());
                } else {
                    rewardPointsResultNotifier.onRewardPointsError(details.getMessage());
                }
            }
        };
    }

    /**
     * @param updateWalletRequest request to be passed
     */
    public void updateWallet(CheckoutFragment.CheckoutFlow cartFlow, long orderId,
                             com.obnono.frankross.api.model.wallet.UpdateWalletRequest updateWalletRequest, UpdateWalletResultNotifier updateWalletResultNotifier,
                             ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.wallet.CartResponse> successResponseListener = updateWalletListener(cartFlow, updateWalletResultNotifier, errorHandler);
        ApiRequest<com.obnono.frankross.api.model.wallet.CartResponse, CommonError> updateWalletGsonRequest = ApiRequestFactory.createUpdateWalletRequest(orderId, updateWalletRequest, requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        updateWalletGsonRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(updateWalletGsonRequest);
    }

    /**
     * @param initializePaymentRequest request to be passed
     */
    public void initializePayment(long orderId, com.obnono.frankross.api.model.payment.InitializePaymentRequest initializePaymentRequest,
                                  InitializePaymentResultNotifier initializePaymentResultNotifier,
                                  ErrorListener errorHandler,
                                  ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.payment.InitializePaymentResponse> successResponseListener = initializePaymentSuccessListener(initializePaymentResultNotifier, errorHandler);
        ApiRequest.ErrorResponseListener<com.obnono.frankross.api.model.payment.InitializePaymentError> errorResponseListener = initializePaymentErrorListener(errorHandler, initializePaymentResultNotifier);
        ApiRequest<com.obnono.frankross.api.model.payment.InitializePaymentResponse, com.obnono.frankross.api.model.payment.InitializePaymentError> initializePaymentGsonRequest = ApiRequestFactory.createInitializePaymentRequest(orderId, initializePaymentRequest, requestHeader, successResponseListener, errorResponseListener, apiRequestCancel.getTag());
        initializePaymentGsonRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(initializePaymentGsonRequest);
    }

    private ApiRequest.ErrorResponseListener<com.obnono.frankross.api.model.payment.InitializePaymentError> initializePaymentErrorListener(final ErrorListener errorHandler,
                                                                                                                         final InitializePaymentResultNotifier apiCartResponseResultNotifier) {
        return new ApiRequest.ErrorResponseListener<com.obnono.frankross.api.model.payment.InitializePaymentError>() {
            @Override
            public void onErrorResponse(com.obnono.frankross.api.model.payment.InitializePaymentError error, int statusCode) {
                if (statusCode == 422) {
                    if (error != null && error.getError() != null && error.getError().getMessages().size() > 0) {
                        apiCartResponseResultNotifier.onPaymentError(true,
                                (String) error.getError().getMessages().get(0), 0);
                    } else {
                        apiCartResponseResultNotifier.onPaymentError(true, "", 0);
                    }
                } else {
                    apiCartResponseResultNotifier.onPaymentError(false,
                            "Unable to checkout the order", 0);
                }
            }

            @Override
            public void onErrorMessage(int errorRes) {
                apiCartResponseResultNotifier.onPaymentError(false, "", errorRes);
            }
        };
    }

    /**
     * Success Listener for update wallet
     *
     * @return updateWalletSuccessListener
     */
    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.wallet.CartResponse> updateWalletListener(final CheckoutFragment.CheckoutFlow cartFlow,
                                                                                                                     final UpdateWalletResultNotifier updateWalletResultNotifier,
                                                                                                                     final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.wallet.CartResponse>() {
            @Override
            public void onResponse(com.obnono.frankross.api.model.wallet.CartResponse updateWalletModel, Map<String, String> responseHeaders) {
                if (updateWalletModel != null) {
                    updateWalletResultNotifier.onWalletUpdated(updateWalletModel.getCartItems());
                }
            }
        };
    }

    /**
     * Success Listener for initialize payment
     *
     * @return initializePaymentSuccessListener
     */
    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.payment.InitializePaymentResponse> initializePaymentSuccessListener(final InitializePaymentResultNotifier updateWalletResultNotifier,
                                                                                                                             final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.payment.InitializePaymentResponse>() {
            @Override
            public void onResponse(final com.obnono.frankross.api.model.payment.InitializePaymentResponse paymentResponse,
                                   Map<String, String> responseHeaders) {

                if (paymentResponse != null) {
                    updateWalletResultNotifier.onPaymentInitialized(paymentResponse);
                }
            }
        };
    }

    public void referFriend(final ReferFriendResultNotifier referFriendResultNotifier, final ErrorListener errorHandler,
                            ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.ReferralInfo> successResponseListener = referFriendListener(referFriendResultNotifier, errorHandler);
        ApiRequest<com.obnono.frankross.api.model.ReferralInfo, CommonError> updateWalletGsonRequest = ApiRequestFactory.createReferFriendRequest(requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        updateWalletGsonRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(updateWalletGsonRequest);
    }

    /**
     * Success Listener for refer friend
     *
     * @return referFriendSuccessListener
     */
    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.ReferralInfo> referFriendListener(final ReferFriendResultNotifier referFriendResultNotifier,
                                                                                                                                     final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.ReferralInfo>() {
            @Override
            public void onResponse(com.obnono.frankross.api.model.ReferralInfo referralInfo, Map<String, String> responseHeaders) {
                if (referralInfo != null) {
                    referFriendResultNotifier.onReferFriend(referralInfo);
                }
            }
        };
    }

    public void fetchSettings(final SettingsResultNotifier settingsResultNotifier, final ErrorListener errorHandler,
                              ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.AppSettingsWrapper> successResponseListener = settingsListener(settingsResultNotifier, errorHandler);
        ApiRequest<com.obnono.frankross.api.model.AppSettingsWrapper, CommonError> updateWalletGsonRequest = ApiRequestFactory.createSettingsRequest(requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        updateWalletGsonRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(updateWalletGsonRequest);
    }

    /**
     * Success Listener for settings; keeps the received settings
     *
     * @return settingsSuccessListener
     */
    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.AppSettingsWrapper> settingsListener(final SettingsResultNotifier settingsResultNotifier,
                                                                                                                                     final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.AppSettingsWrapper>() {

            @Override
            public void onResponse(com.obnono.frankross.api.model.AppSettingsWrapper settings, Map<String, String> responseHeaders) {
                ApiRequestManager.this.appSettings = settings;
                settingsResultNotifier.onSettings(settings);
            }
        };
    }

    public void getNewFeatures(com.obnono.frankross.api.model.features.NewTagRequest apiNewTagRequest, NewFeaturesResultNotifier newFeaturesResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.features.NewFeaturesResponse> successResponseListener = newFeaturesListener(newFeaturesResultNotifier, errorHandler);
        ApiRequest<com.obnono.frankross.api.model.features.NewFeaturesResponse, CommonError> updateWalletGsonRequest = ApiRequestFactory.createNewFeaturesRequest(apiNewTagRequest, requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        updateWalletGsonRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(updateWalletGsonRequest);
    }

    /**
     * Success Listener for new features; keeps the received response
     *
     * @return newFeaturesSuccessListener
     */
    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.features.NewFeaturesResponse> newFeaturesListener(final NewFeaturesResultNotifier newFeaturesResultNotifier,
                                                                                                                                 final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.features.NewFeaturesResponse>() {

            @Override
            public void onResponse(com.obnono.frankross.api.model.features.NewFeaturesResponse newFeaturesResponse, Map<String, String> responseHeaders) {
                ApiRequestManager.this.newFeaturesResponse = newFeaturesResponse;
                newFeaturesResultNotifier.onNewFeatures(newFeaturesResponse);
            }
        };
    }

    public void reportPaymentFailure(long orderId, com.obnono.frankross.api.model.PaymentRequest apiPaymentFailureRequest,
                                     PaymentFailureResultNotifier paymentFailureResultNotifier, ErrorListener errorHandler,
                                     ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.wallet.CartResponse> successResponseListener = paymentFailureListener(paymentFailureResultNotifier, errorHandler);
        ApiRequest<com.obnono.frankross.api.model.wallet.CartResponse, CommonError> updateWalletGsonRequest = ApiRequestFactory.createPaymentFailureRequest(orderId, apiPaymentFailureRequest, requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        updateWalletGsonRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(updateWalletGsonRequest);
    }

    /**
     * Success Listener for payment failure
     *
     * @return paymentFailureSuccessListener
     */
    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.wallet.CartResponse> paymentFailureListener(final PaymentFailureResultNotifier paymentFailureResultNotifier,
                                                                                                                         final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.wallet.CartResponse>() {
            @Override
            public void onResponse(com.obnono.frankross.api.model.wallet.CartResponse cartResponse, Map<String, String> responseHeaders) {
                paymentFailureResultNotifier.onPaymentFailure(cartResponse);
            }
        };
    }

    public void socialLogin(com.obnono.frankross.api.model.SocialLoginRequest apiSocialLoginRequest, CartItemMessageListener socialLoginResultNotifier,
                            ErrorListener errorHandler, ApiTagged requestCancel) {
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.login.LoginResponse> successResponseListener = socialLoginSuccessListener(socialLoginResultNotifier, errorHandler, requestCancel.getTag());
        ApiRequest.ErrorResponseListener<com.obnono.frankross.api.model.SocialLoginResponse> errorResponseListener = socialLoginErrorListener(errorHandler, socialLoginResultNotifier);
        ApiRequest<com.obnono.frankross.api.model.login.LoginResponse, com.obnono.frankross.api.model.SocialLoginResponse> loginRequest = ApiRequestFactory.createSocialLoginRequest(apiSocialLoginRequest, successResponseListener, errorResponseListener, requestCancel.getTag());
        loginRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(loginRequest);
    }

    private ApiRequest.ErrorResponseListener<com.obnono.frankross.api.model.SocialLoginResponse> socialLoginErrorListener(final ErrorListener errorHandler,
                                                                                                                                            final CartItemMessageListener apiCartResponseResultNotifier) {
        return new ApiRequest.ErrorResponseListener<com.obnono.frankross.api.model.SocialLoginResponse>() {
            @Override
            public void onErrorResponse(com.obnono.frankross.api.model.SocialLoginResponse error, int statusCode) {
                if (statusCode == 401) {
                    if (error == null || TextUtils.isEmpty(error.getErrorCode())
                            || !error.getErrorCode().equalsIgnoreCase("EFR:Err:SocialLogin:USER_NOT_REGISTERED")) {
                        apiCartResponseResultNotifier.onLoginError(error != null ? error.getMessage() : "");
                    } else {
                        apiCartResponseResultNotifier.onUserNotRegistered(error.getMessage());
                    }
                } else if (statusCode == 403) {
                    if (error == null || TextUtils.isEmpty(error.getErrorCode())
                            || !error.getErrorCode().equalsIgnoreCase("EFR:Err:Login:UNVERIFIED_PHONE")) {
                    } else {
                        apiCartResponseResultNotifier.onPhoneUnverified(error.getPhoneNumber());
                    }
                } else {
                    apiCartResponseResultNotifier.onLoginError(error != null ? error.getMessage() : "");
                }
            }

            @Override
            public void onErrorMessage(int errorRes) {
                errorHandler.showErrorMessage(errorRes);
            }
        };
    }

    /**
     * Success Listener for social login; stores the access token and then fetches the user's information
     *
     * @return socialLoginSuccessListener
     */
    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.login.LoginResponse> socialLoginSuccessListener(final CartItemMessageListener socialLoginResultNotifier,
                                                                                                                                  final ErrorListener errorHandler, final String requestTag) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.login.LoginResponse>() {

            @Override
            public void onResponse(com.obnono.frankross.api.model.login.LoginResponse loginResponse, Map<String, String> responseHeaders) {
                if (loginResponse == null || loginResponse.getToken() == null) {
                    return;
                }

                PreferenceStore.putString(appContext, "accessToken", loginResponse.getToken().getAccessToken());

                restoreCartAfterLogin(socialLoginResultNotifier, loginResponse.getToken().getAccessToken());
                clearCookies();
                ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.UserInfoResponse> successResponseListener = createUserInfoListener(new UserInfoListener() {
                    @Override
                    public void onUserInfo(UserInformation userInformation) {
                        AnalyticsUtils.setUserName(appContext,
                                userInformation.name);
                        AnalyticsUtils.setUserEmail(appContext,
                                userInformation.email);
                        AnalyticsUtils.setUserId(appContext,
                                userInformation.id);
                        UserSession.getInstance(appContext).setUserId(
                                userInformation.id);

                        if (AnalyticsUtils.isSyncPending(appContext) && AnalyticsUtils.isSyncEnabled(appContext)) {
                            UserSession.sync(appContext);
                            AnalyticsUtils.clearSyncPending(appContext);
                        }
                    }
                }, errorHandler);
                HashMap<String, String> requestHeader = new HashMap<>();
                addAuthHeaders(requestHeader);
                ApiRequest<com.obnono.frankross.api.model.UserInfoResponse, CommonError> getLocationGsonRequest = ApiRequestFactory.createUserInfoRequest(requestHeader, successResponseListener, createErrorCallback(errorHandler), requestTag);
                RequestManager.getInstance(appContext).addToRequestQueue(getLocationGsonRequest);
            }

        };
    }

}
