package com.obnono.frankross.api.request;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obnono.frankross.FrankRossApplication;
import com.obnono.frankross.R;
import com.obnono.frankross.api.model.CartItemRequest;
import com.obnono.frankross.api.model.CommonError;
import com.obnono.frankross.api.model.cart.CartResponse;
import com.obnono.frankross.api.model.category.CartItemsResponse;
import com.obnono.frankross.api.model.changenumber.ChangeNumberRequest;
import com.obnono.frankross.api.model.changenumber.ChangeNumberResponse;
import com.obnono.frankross.api.model.customercare.CustomerCareResponse;
import com.obnono.frankross.api.model.home.BannerData;
import com.obnono.frankross.api.model.home.CartData;
import com.obnono.frankross.api.model.location.AddressOptionsResponse;
import com.obnono.frankross.api.model.location.ApiCity;
import com.obnono.frankross.api.model.logout.LogoutResponse;
import com.obnono.frankross.api.model.OrderDetails;
import com.obnono.frankross.api.model.EmailOtpRequest;
import com.obnono.frankross.api.model.EmptyBody;
import com.obnono.frankross.api.model.password.PasswordRequest;
import com.obnono.frankross.api.model.PhoneOtpRequest;
import com.obnono.frankross.api.model.RegistrationRequest;
import com.obnono.frankross.api.model.RegistrationResponse;
import com.obnono.frankross.api.model.EmailRequest;
import com.obnono.frankross.api.model.OtpRequest;
import com.obnono.frankross.api.model.OtpSentResponse;
import com.obnono.frankross.api.model.PhoneNumberRequest;
import com.obnono.frankross.api.model.EmailLoginRequest;
import com.obnono.frankross.api.model.EmptyOtpRequest;
import com.obnono.frankross.api.model.LoginRequest;
import com.obnono.frankross.api.model.OtpFailureResponse;
import com.obnono.frankross.api.model.PhoneLoginRequest;
import com.obnono.frankross.data.CartItemQuantityCallback;
import com.obnono.frankross.data.CartItemQuantityTaskFactory;
import com.obnono.frankross.data.DatabaseAsyncTask;
import com.obnono.frankross.analytics.UserSession;
import com.obnono.frankross.ui.adapter.BaseRecyclerAdapter;
import com.obnono.frankross.ui.adapters.LocationItem;
import com.obnono.frankross.ui.common.AlertError;
import com.obnono.frankross.ui.common.ErrorListener;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.PreferenceStore;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiRequestManager implements ApiRequest.RequestCallback {
    static Context appContext;
    public CartData authService;
    private CartItemsResponse bannerCategories;
    CartResponse cartCache;
    OrderDetails accountManager;
    /**
     * Starts at zero before any cart data is loaded.
     */
    private int cartCount = 0;
    private List<String> requestTags = new ArrayList<String>();

    // Uploads the cart items cached on the device, then reports the login result.
    private void syncCartAfterLogin(final LoginResultListener loginResultNotifier, final String auth_token) {
        DatabaseAsyncTask cartItemQuantityTask = new DatabaseAsyncTask(appContext,
                CartItemQuantityTaskFactory.createCartItemQuantityTask(new CartItemQuantityCallback() {
            @Override
            public <T> void onResult(T result) {
                try {
                    List<CartItemRequest> requestCartItems = (List<CartItemRequest>) result;
                    // An empty cached cart sends no request and reports the login result at once.
                    if (requestCartItems.size() > 0) {
                        // One tag object is shared by addRequest, the upload request and every
                        // cancelRequest call below, so the same instance must be used in all of
                        // them.
                        final ApiTagged apiRequestCancel = new ApiTagged() {
                            @Override
                            public String getTag() {
                                return "cart Cache";
                            }
                        };
                        addRequest(apiRequestCancel);
                        // Every outcome of the upload (success, failure and both error callbacks)
                        // cancels the "cart Cache" tag and still reports the login result with the
                        // same token, so login always completes even when the cart sync does not.
                        addItemsToCart(requestCartItems, new ActionResultNotifier() {

                            @Override
                            public void onSuccess() {
                                // The local cart cache is cleared only after a successful upload;
                                // on failure or error the cached items stay on the device.
                                clearCartCache();
                                cancelRequest(apiRequestCancel);
                                loginResultNotifier.onLoginResult(auth_token);
                            }

                            @Override
                            public void onFailure() {
                                cancelRequest(apiRequestCancel);
                                loginResultNotifier.onLoginResult(auth_token);
                            }

                        }, new ErrorListener() {

                            @Override
                            public <T> void showError(AlertError<T> errorResponse, int errorFrom) {
                                cancelRequest(apiRequestCancel);
                                loginResultNotifier.onLoginResult(auth_token);
                            }

                            @Override
                            public void showErrorMessage(int errorMessageId) {
                                cancelRequest(apiRequestCancel);
                                loginResultNotifier.onLoginResult(auth_token);
                            }
                        }, apiRequestCancel);

                    } else {
                        loginResultNotifier.onLoginResult(auth_token);
                    }

                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }));
        // The task takes no arguments, so a zero-length array is passed.
        Void[] params = new Void[0];
        // An AsyncTask is started through AsyncTaskInstrumentation so the run is traced; any other
        // DatabaseAsyncTask is executed directly. Both paths get the same empty parameter array.
        if (!(cartItemQuantityTask instanceof AsyncTask)) {
            cartItemQuantityTask.execute(params);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) cartItemQuantityTask, params);
        }
    }


    /**
     * Runs a database task built from the fixed code passed below and ignores its result. Nothing
     * waits for it, so the login result may be reported before it finishes.
     */
    private void clearCartCache() {
        DatabaseAsyncTask cartItemQuantityTask = new DatabaseAsyncTask(appContext,
                CartItemQuantityTaskFactory.createTaskWithCode(new CartItemQuantityCallback() {
            @Override
            public <T> void onResult(T result) {
            }
        }, (byte) 53));
        Void[] params = new Void[0];
        if (!(cartItemQuantityTask instanceof AsyncTask)) {
            cartItemQuantityTask.execute(params);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) cartItemQuantityTask, params);
        }
    }


    public void logout(final LogoutResultListener logoutResultNotifier, final ErrorListener errorHandler, final ApiTagged requestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addJsonHeaders(requestHeader);
        addAuthHeaders(requestHeader);
        // The push token stored under the "gcmToken" preference key is sent with the logout
        // request together with the JSON and auth headers.
        String gcmToken = PreferenceStore.getString(FrankRossApplication.getAppContext(), "gcmToken");
        ApiRequest.SuccessResponseListener<LogoutResponse> successResponseListener = createLogoutListener(logoutResultNotifier);
        ApiRequest<LogoutResponse, CommonError> registerGsonRequest = ApiRequestFactory.createLogoutRequest(gcmToken, requestHeader
                , successResponseListener, createErrorCallback(errorHandler), requestCancel.getTag());

        registerGsonRequest.setTag(this);

        RequestManager.getInstance(appContext).addToRequestQueue(registerGsonRequest);
    }


    private ApiRequest.SuccessResponseListener<LogoutResponse> createLogoutListener(final LogoutResultListener logoutResultNotifier) {
        return new ApiRequest.SuccessResponseListener<LogoutResponse>() {
            @Override
            public void onResponse(LogoutResponse response, Map<String, String> responseHeaders) {
                // Cart state and the user session are reset before the listener runs, so the
                // listener already sees the logged-out state. Neither happens when the request
                // fails; the error goes to the ErrorListener instead.
                resetCart();
                UserSession.getInstance(appContext).clearSession();

                logoutResultNotifier.onLogout();
            }
        };
    }


    public void register(@NonNull String name, String email, String password,
                         String phoneNumber, final String phoneNumberType,
                         final RegisterResultListener registerResultNotifier,
                         ErrorListener errorHandler, final ApiTagged requestCancel) {

        RegistrationRequest requestData = buildRegisterRequest(name, email, password, phoneNumber, phoneNumberType);

        ApiRequest.SuccessResponseListener<RegistrationResponse> successResponseListener = createRegisterSuccessListener(registerResultNotifier);
        ApiRequest.ErrorResponseListener<RegistrationResponse> errorResponseListener = createRegisterErrorListener(registerResultNotifier);

        final ApiRequest<RegistrationResponse, RegistrationResponse> registerGsonRequest =
                ApiRequestFactory.createRegisterRequest(requestData, successResponseListener,
                        errorResponseListener, requestCancel.getTag());

        registerGsonRequest.setTag(this);

        RequestManager.getInstance(appContext).addToRequestQueue(registerGsonRequest);

    }


    private RegistrationRequest buildRegisterRequest(String name, String email, String password,
                                                     String phoneNumber, String phoneNumberType) {

        RegistrationRequest registerBodyRequest = new RegistrationRequest();
        RegistrationRequest.UserDetails registerUser = new RegistrationRequest.UserDetails();
        registerUser.setName(name);
        registerUser.setEmail(email);
        registerUser.setPassword(password);
        registerUser.setPrimaryPhone(phoneNumber);
        registerUser.setPrimaryPhoneType(phoneNumberType);
        registerBodyRequest.setUser(registerUser);
        return registerBodyRequest;
    }


    private ApiRequest.ErrorResponseListener<RegistrationResponse> createRegisterErrorListener(final RegisterResultListener registerResultNotifier) {
        return new ApiRequest.ErrorResponseListener<RegistrationResponse>() {
            @Override
            public void onError(RegistrationResponse errorResponse, int errorCode) {
                // Server-side registration errors are parsed into a RegistrationResponse and
                // reported through the result listener rather than an ErrorListener.
                registerResultNotifier.onRegisterFailure(errorResponse);
            }

            @Override
            public void onError(int errorCode) {

            }
        };
    }


    private ApiRequest.SuccessResponseListener<RegistrationResponse> createRegisterSuccessListener(final RegisterResultListener registerResultNotifier) {
        return new ApiRequest.SuccessResponseListener<RegistrationResponse>() {
            @Override
            public void onResponse(RegistrationResponse response, Map<String, String> responseHeaders) {
                // A null body on a success response reaches neither onRegisterSuccess nor
                // onRegisterFailure.
                if (response != null) {
                    registerResultNotifier.onRegisterSuccess(response);
                }

            }
        };
    }


    public void verifyOtp(String enteredOPT, @NonNull final String emailOrPhoneNumber
            , final VerifyOtpListener verifyOtpResultNotifier, final ApiTagged requestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addJsonHeaders(requestHeader);

        ApiRequest.SuccessResponseListener<EmptyOtpRequest> successResponseListener = createVerifyOtpSuccessListener(verifyOtpResultNotifier);
        ApiRequest.ErrorResponseListener<OtpFailureResponse> errorResponseListener = createVerifyOtpErrorListener(verifyOtpResultNotifier);
        LoginRequest requestData;
        // Any value that AnalyticsUtils.isEmail rejects is sent as a phone number; there is no
        // third case.
        if (AnalyticsUtils.isEmail(emailOrPhoneNumber)) {
            requestData = new EmailLoginRequest(emailOrPhoneNumber);
        } else {
            requestData = new PhoneLoginRequest(emailOrPhoneNumber);
        }

        final ApiRequest<EmptyOtpRequest, OtpFailureResponse> registerGsonRequest =
                ApiRequestFactory.createVerifyOtpRequest(enteredOPT, requestData, requestHeader
                        , successResponseListener, errorResponseListener, requestCancel.getTag());

        registerGsonRequest.setTag(this);

        RequestManager.getInstance(appContext).addToRequestQueue(registerGsonRequest);
    }


    private ApiRequest.ErrorResponseListener<OtpFailureResponse> createVerifyOtpErrorListener(final VerifyOtpListener verifyOtpResultNotifier) {
        return new ApiRequest.ErrorResponseListener<OtpFailureResponse>() {

            @Override
            public void onError(OtpFailureResponse errorResponse, int errorCode) {
                // The server's failure text is preferred; a null body or an empty reason falls
                // back to the generic server_error string resource.
                if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getFailureReason())) {
                    verifyOtpResultNotifier.onOtpFailed(errorResponse.getFailureReason());
                } else {
                    verifyOtpResultNotifier.onOtpFailed(R.string.server_error);
                }
            }

            @Override
            public void onError(int errorCode) {
                verifyOtpResultNotifier.onOtpFailed(errorCode);
            }


        };
    }


    private ApiRequest.SuccessResponseListener<EmptyOtpRequest> createVerifyOtpSuccessListener(final VerifyOtpListener verifyOtpResultNotifier) {
        return new ApiRequest.SuccessResponseListener<EmptyOtpRequest>() {
            @Override
            public void onResponse(EmptyOtpRequest response, Map<String, String> responseHeaders) {
                // A null body on a success response is not reported as verified or failed.
                if (response != null) {
                    verifyOtpResultNotifier.onOtpVerified();
                }

            }
        };
    }


    public void resendOtp(String emailOrPhoneNumber, final ResendOtpListener resendOTPResultNotifier
            , ErrorListener errorHandler, final ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addJsonHeaders(requestHeader);

        ApiRequest.SuccessResponseListener<OtpSentResponse> successResponseListener = createResendOtpListener(resendOTPResultNotifier, errorHandler);
        OtpRequest requestData;
        // Same email-or-phone split as verifyOtp: anything that is not an email goes out as a
        // phone number.
        if (AnalyticsUtils.isEmail(emailOrPhoneNumber)) {
            requestData = new EmailRequest(emailOrPhoneNumber);
        } else {
            requestData = new PhoneNumberRequest(emailOrPhoneNumber);
        }
        final ApiRequest<OtpSentResponse, CommonError> getLocationGsonRequest =
                ApiRequestFactory.createResendOtpRequest(requestData, requestHeader
                        , successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());

        getLocationGsonRequest.setTag(this);

        RequestManager.getInstance(appContext).addToRequestQueue(getLocationGsonRequest);

    }

    private ApiRequest.SuccessResponseListener<OtpSentResponse> createResendOtpListener(final ResendOtpListener resendOTPResultNotifier, final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<OtpSentResponse>() {
            @Override
            public void onResponse(OtpSentResponse response, Map<String, String> responseHeaders) {
                // A null body is shown as a generic server error through the ErrorListener, not
                // through the resend listener.
                if (response != null) {
                    resendOTPResultNotifier.onOtpSent(response.getMessage());
                } else {
                    errorHandler.showErrorMessage(R.string.server_error);
                }
            }
        };
    }


    public void updatePassword(String newPassword, String enteredOTP, String emailOrPhoneNumber
            , final UpdatePasswordListener updatePasswordResultNotifier, ErrorListener errorHandler
            , final ApiTagged apiRequestCancel) {

        ApiRequest.SuccessResponseListener<EmptyBody> successResponseListener = createUpdatePasswordListener(updatePasswordResultNotifier, errorHandler);
        PasswordRequest requestData;
        // The email or phone variant only decides how the account is identified; the OTP and new
        // password are set the same way on both.
        if (AnalyticsUtils.isEmail(emailOrPhoneNumber)) {
            requestData = new EmailOtpRequest(emailOrPhoneNumber);
        } else {
            requestData = new PhoneOtpRequest(emailOrPhoneNumber);
        }
        requestData.setOtp(enteredOTP);
        PasswordRequest.NewPasswordUser user = new PasswordRequest.NewPasswordUser();
        user.setNewPassword(newPassword);
        requestData.setUser(user);
        final ApiRequest<EmptyBody, CommonError> setPasswordGsonRequest =
                ApiRequestFactory.createUpdatePasswordRequest(requestData, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());

        setPasswordGsonRequest.setTag(this);

        RequestManager.getInstance(appContext).addToRequestQueue(setPasswordGsonRequest);
    }


    private ApiRequest.SuccessResponseListener<EmptyBody> createUpdatePasswordListener(final UpdatePasswordListener setPasswordResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<EmptyBody>() {
            @Override
            public void onResponse(EmptyBody response, Map<String, String> responseHeaders) {
                // A null body is silently dropped, so the caller gets no callback at all in that
                // case.
                if (response != null) {
                    setPasswordResultNotifier.onPasswordUpdated();
                }

            }
        };
    }


    public void changeNumber(final String email, String password, String newPhoneNumber
            , ChangeNumberListener changeNumberResultNotifier, ErrorListener errorHandler
            , final ApiTagged apiRequestCancel) {


        ApiRequest.SuccessResponseListener<ChangeNumberResponse> successResponseListener = createChangeNumberListener(changeNumberResultNotifier);
        ChangeNumberRequest changeNumberRequest = new ChangeNumberRequest();
        changeNumberRequest.setEmail(email);
        changeNumberRequest.setPassword(password);
        // getUser() is used without a null check, so a freshly built ChangeNumberRequest must
        // already hold a user object.
        changeNumberRequest.getUser().setPrimaryPhone(newPhoneNumber);
        final ApiRequest<ChangeNumberResponse, CommonError> setPasswordGsonRequest =
                ApiRequestFactory.createChangeNumberRequest(changeNumberRequest, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());

        setPasswordGsonRequest.setTag(this);

        RequestManager.getInstance(appContext).addToRequestQueue(setPasswordGsonRequest);
    }


    private ApiRequest.SuccessResponseListener<ChangeNumberResponse> createChangeNumberListener(final ChangeNumberListener changeNumberResultNotifier) {
        return new ApiRequest.SuccessResponseListener<ChangeNumberResponse>() {
            @Override
            public void onResponse(ChangeNumberResponse response, Map<String, String> responseHeaders) {
                // A null body is silently dropped, so the caller gets no callback at all in that
                // case.
                if (response != null) {
                    changeNumberResultNotifier.onNumberChanged();
                }
            }
        };
    }


    public void getLocations(final LocationListener locationResultNotifier
            , @NonNull final ErrorListener errorHandler, final ApiTagged apiRequestCancel) {

        ApiRequest.SuccessResponseListener<AddressOptionsResponse> successResponseListener = createLocationListener(locationResultNotifier, errorHandler);
        final ApiRequest<AddressOptionsResponse, CommonError> getLocationGsonRequest =
                ApiRequestFactory.createLocationRequest(successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());

        getLocationGsonRequest.setTag(this);

        RequestManager.getInstance(appContext).addToRequestQueue(getLocationGsonRequest);

    }

    private ApiRequest.SuccessResponseListener<AddressOptionsResponse> createLocationListener(final LocationListener locationListener, final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<AddressOptionsResponse>() {
            @Override
            public void onResponse(AddressOptionsResponse response, Map<String, String> responseHeaders) {
                // An empty location list is treated like a missing body and shown as
                // no_data_found_in_server. Cities are passed through unchecked and may be null.
                if (response != null && response.getLocations() != null && response.getLocations().size() > 0) {
                    locationListener.onLocationsLoaded(response.getLocations(), response.getCities());
                } else {
                    errorHandler.showErrorMessage(R.string.no_data_found_in_server);
                }
            }
        };
    }


    public void getCustomerCareNumber(final CustomerCareListener customerCareNumberResultNotifier
            , @NonNull final ErrorListener errorHandler, final ApiTagged apiRequestCancel) {

        ApiRequest.SuccessResponseListener<CustomerCareResponse> successResponseListener = createCustomerCareListener(customerCareNumberResultNotifier);
        final ApiRequest<CustomerCareResponse, CommonError> getLocationGsonRequest =
                ApiRequestFactory.createCustomerCareRequest((long) getCustomerId(), successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());

        getLocationGsonRequest.setTag(this);

        RequestManager.getInstance(appContext).addToRequestQueue(getLocationGsonRequest);

    }

    private ApiRequest.SuccessResponseListener<CustomerCareResponse> createCustomerCareListener(final CustomerCareListener customerCareNumberResultNotifier) {
        return new ApiRequest.SuccessResponseListener<CustomerCareResponse>() {
            @Override
            public void onResponse(CustomerCareResponse response, Map<String, String> responseHeaders) {
                // A missing body or customer-care block yields an empty string rather than an
                // error, so the listener must handle "".
                if (response != null && response.getCustomerCare() != null) {
                    customerCareNumberResultNotifier.onCustomerCareNumber(response.getCustomerCare().getNumber());
                } else {
                    customerCareNumberResultNotifier.onCustomerCareNumber("");
                }
            }
        };
    }


    /**
     * Lifecycle callbacks for a request: onStarted, then either onCompleted or onFailed.
     */
    public interface ApiStatusListener {
        void onStarted();

        void onCompleted();

        void onFailed();
    }


    public interface RegisterResultListener {
         void onRegisterSuccess(RegistrationResponse successResponse);

         void onRegisterFailure(RegistrationResponse errorResponse);
    }

    /**
     * The int overload receives a string resource id; the String overload receives text taken from
     * the server response.
     */
    public interface VerifyOtpListener {
         void onOtpVerified();

         void onOtpFailed(int errorMessageId);

         void onOtpFailed(String errorMessage);

    }

    public interface ResendOtpListener {
         void onOtpSent(String message);
    }

    /**
     * Receives the auth token once the post-login cart sync has finished or been skipped.
     */
    public interface LoginResultListener {
         void onLoginResult(String authToken);

    }

    public interface UpdatePasswordListener {
         void onPasswordUpdated();

    }

    public interface ChangeNumberListener {
         void onNumberChanged();

    }

    public interface LogoutResultListener {

         void onLogout();
    }


    public interface LocationListener {

         void onLocationsLoaded(List<LocationItem> locations, List<ApiCity> cities);

    }
    public interface CustomerCareListener {
         void onCustomerCareNumber(String customerCareNumber);
    }



    public interface ActionNotifier {
         void onActionDone();
    }


    /**
     * A CartItemsResultNotifier that is also told when the whole operation has completed.
     */
    public interface CartItemsCompletedNotifier extends CartItemsResultNotifier {
         void onCompleted();
    }

    public interface CartSummaryResultNotifier {
         void onCartSummary(List<BaseRecyclerAdapter.ListItem> listItems);
    }

    /**
     * onOrderPlaced carries the new order id; onCheckoutResult reports a verification result with
     * a message and the grand total as an int.
     */
    public interface CartCheckoutNotifier {
         void onOrderPlaced(long orderId);

         void onCheckoutResult(boolean isVerified, String message, int grandTotal);
    }

    public interface DeleteAddressResultNotifier {

         void onAddressDeleted();
    }


    /**
     * Used by the cart upload after login; both outcomes let the login flow continue.
     */
    public interface ActionResultNotifier {

         void onSuccess();

         void onFailure();
    }


    public interface AddressListListener {

         /**
          * The first list holds the shipping and billing addresses and the second the full address
          * list.
          */
         void onAddressesLoaded(List<BannerData> shippingBillingAddresses, List<BannerData> addresses);
    }


    public interface MessageListener {
         void onMessage(String errorMessage);
    }

    public interface ErrorMessageNotifier {
         void onErrorMessage(String errorMessage);
    }


    /**
     * Separate callbacks for errors, stock notices and the two charge texts, each delivered as a
     * ready-made string.
     */
    public interface CartItemMessageListener {

         void onErrorMessage(String errorMessage);

         void onStockMessage(String stockMessage);

         void onCartItemsCharge(String cartItemsCharge);

         void onShippingCharge(String shippingCharge);
    }


}
