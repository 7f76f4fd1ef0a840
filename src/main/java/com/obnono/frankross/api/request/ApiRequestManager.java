package com.obnono.frankross.api.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.obnono.frankross.FrankRossApplication;
import com.obnono.frankross.R;
import com.obnono.frankross.api.model.CommonError;
import com.obnono.frankross.api.model.cartdata.BannerData;
import com.obnono.frankross.api.model.device.DeviceRegisterRequest;
import com.obnono.frankross.api.model.device.DeviceRegisterResponse;
import com.obnono.frankross.api.model.features.NewFeaturesResponse;
import com.obnono.frankross.api.model.CartItem;
import com.obnono.frankross.api.model.login.EmailLoginUser;
import com.obnono.frankross.api.model.login.LoginRequest;
import com.obnono.frankross.api.model.login.LoginResponse;
import com.obnono.frankross.api.model.login.PhoneLoginUser;
import com.obnono.frankross.api.model.AppSettingsWrapper;
import com.obnono.frankross.api.model.StatusResponse;
import com.obnono.frankross.api.model.UserInfoResponse;
import com.obnono.frankross.api.tasks.CartItemQuantityCallback;
import com.obnono.frankross.api.tasks.CartItemQuantityTask;
import com.obnono.frankross.api.tasks.CartItemQuantityTaskFactory;
import com.obnono.frankross.analytics.UserSession;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.common.AlertError;
import com.obnono.frankross.ui.common.ErrorHandler;
import com.obnono.frankross.ui.viewmodels.UserInformation;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.AppConstants;
import com.obnono.frankross.utils.AppLogger;
import com.obnono.frankross.utils.PreferenceStore;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiRequestManager implements ApiRequest.RequestCallback {

	public interface ActionListener {
		void onAction();
	}

	public interface ErrorMessageNotifier {
		void onCheckoutResult(String outOfStockProducts);
	}

	public interface CartItemsResultNotifier {
		void onCartItems(List<BaseListAdapter.ListItem> cartItems);
	}

	public interface CartCheckoutResultNotifier {
		void onCartCountChanged(int cartCount);
	}

	public interface CartCheckoutNotifier {
		void onCartCheckoutError(long hasrCode);
		void onCartCheckout(boolean canCheckout, String cartCheckout, int availableItems);
	}

	/**
	 * Adds a failure callback to the plain cart-items result.
	 */
	public interface CartItemsCompletedNotifier extends CartItemsResultNotifier{
		void onCartItemsFailed();
	}

	public interface CartItemsUpdatedListener extends CartItemsResultNotifier {
		void onCartEmpty();
	}

	public interface NotificationsCountChangeNotifier {
		void onNotificationsCountChanged(int notificationCount);
	}

	public interface AddressListener {
		void onAddressesLoaded(List<BaseListAdapter.ListItem> addresses, String checkedId, String newId);
	}

	public interface ActionNotifier {
		void onComplete();
	}

	public interface AddressListListener {
		void onCartItems(List<BannerData> cartItems, List<BannerData> shippingAddresses);
	}

	public interface CartSummaryResultNotifier {
		void onCartSummary(List<BaseListAdapter.ListItem> cartSummary);
	}

	public interface CartUploadPrescriptionRequiredResultNotifier {
		void onPrescriptionRequired(List<BaseListAdapter.ListItem> cartPrescription);
	}

	public interface MessageListener {
		void onMessage(String message);
	}

	public interface ChangeNumberListener {
		void onRefresh();
	}

	public interface LoginResultListener {

		void onLoginResult(String accessToken);
	}

	public interface DeviceRegisterListener {
		void onDeviceRegisterFailed();
		void onDeviceRegistered(String mSubscribedListId);
	}

	public interface ApiStatusListener {
		void onDeprecated();
		void onDiscontinued();
		void onCancel();
	}

	public interface UserInfoListener {

		void onUserInfo(UserInformation userInfo);
	}
	public interface CartItemQuantityListener {

		void onQuantity(int quantity);
	}
	static Context appContext;
	private List<String> requestTags;

	private com.obnono.frankross.api.model.cartitems.CartItemsResponse bannerCategories;
	public com.obnono.frankross.api.model.cartdata.CartData authService;
	com.obnono.frankross.api.model.cart.CartResponse cartCache;
	private com.obnono.frankross.api.model.cartitems.CartItemsResponse checkoutResponse;
	com.obnono.frankross.api.model.OrderDetails accountManager;
	private com.obnono.frankross.api.model.AppSettingsWrapper appSettings;
	private com.obnono.frankross.api.model.features.NewFeaturesResponse newFeaturesResponse;
	/**
	 * Starts at the minimum refresh delay. setLoopingDelay applies no bounds.
	 */
	private long cartLoopingDelay = AppConstants.MINIMUM_REFRESH_DELAY;
	/**
	 * Plain list, so adding the same listener twice notifies it twice.
	 */
	private List<CartCheckoutResultNotifier> cartCountListeners = new ArrayList<>(1);
	private int cartCount = 0;
	private List<NotificationsCountChangeNotifier> notificationsCountListeners = new ArrayList<>(1);
	private int notificationCount = 0;

	public void clearCartData() {
		// Only this field is cleared; the cart count and cached cart are kept.
		authService = null;
	}


	public String getCartCountText() {
		// Zero gives an empty string so a badge shows nothing, e.g. 0 -> "" and 3 -> "3".
		return cartCount == 0 ? "" : "" + cartCount;
	}

	public String getCartSummary() {
		// Returns the notification count, not cart data, with the same zero-to-empty rule.
		return notificationCount == 0 ? "" : "" + notificationCount;
	}

	public void setCartCount(int cartCount) {
		this.cartCount = cartCount;
		notifyCartCountChanged();
	}

	public void notifyCartCountChanged() {
		// Listeners must not add or remove themselves from inside this callback. Changing the list
		// during a for-each throws ConcurrentModificationException.
		for (CartCheckoutResultNotifier cartCountChangeNotifier : cartCountListeners) {
			cartCountChangeNotifier.onCartCountChanged(cartCount);
		}
	}

	public void resetCart() {
		cartCount = 0;
		// Dropping the cache makes getAllowedQuantity stop adding cart quantities until a cart is
		// cached again.
		cartCache = null;
		notifyCartCountChanged();
	}

	public void clearCart() {
		// Re-broadcasts the current notification count without changing it.
		for (NotificationsCountChangeNotifier cartCountChangeNotifier : notificationsCountListeners) {
			cartCountChangeNotifier.onNotificationsCountChanged(notificationCount);
		}
	}

	public void resetNotificationsCount() {
		// Zeroed before broadcasting so listeners receive 0.
		notificationCount = 0;
		clearCart();
	}

	public long getRefreshDelay() {
		return cartLoopingDelay;
	}

	public void setLoopingDelay(long minimumRefreshDelay) {
		cartLoopingDelay = minimumRefreshDelay;
	}

	public AppSettingsWrapper.AppSettings getAppSettings() {
		// Defaults are built when no settings were set or the wrapper has no inner settings. They
		// are cached here, so later calls return the same object until setAppSettings replaces it.
		if (appSettings == null || appSettings.getAppSettings() == null) {
			appSettings = new AppSettingsWrapper();
			AppSettingsWrapper.AppSettings settingsInfo = new AppSettingsWrapper.AppSettings();
			settingsInfo.setOtpSenderId(appContext.getString(R.string.otp_sms_vendor_id));
			// The trailing space separates the prefix from whatever follows it.
			settingsInfo.setOtpPrefixMessage(appContext.getString(R.string.otp_receiver_message) + " ");
			settingsInfo.setOtpAutoReadTimeout(30);
			settingsInfo.setShowRedeem(false);
			settingsInfo.setAppSharingLinkTitle(appContext.getString(R.string.share_link_title));
			settingsInfo.setAppSharingLinkDescription(appContext.getString(R.string.share_link_description));
			settingsInfo.setAppSharingLinkImageUrl("https://assets.example/brand/logo.png");
			settingsInfo.setReferralLinkTitle(appContext.getString(R.string.share_link_title));
			settingsInfo.setReferralLinkDescription(appContext.getString(R.string.share_link_description));
			settingsInfo.setReferralLinkImageUrl("https://assets.example/brand/logo.png");
			appSettings.setAppSettings(settingsInfo);
		}
		return appSettings.getAppSettings();
	}

	public void setAppSettings(AppSettingsWrapper apiSettings) {
		appSettings = apiSettings;
	}

	public NewFeaturesResponse getNewFeaturesResponse() {
		return newFeaturesResponse;
	}

	public void setNewFeatures(NewFeaturesResponse mNewFeaturesResponse) {
		this.newFeaturesResponse = mNewFeaturesResponse;
	}


	// Adds the quantity already in the cart and caps it at the item's maximum orderable quantity.
	public int getAllowedQuantity(long vID, int quantitiesToAdd) {
		if (cartCache != null && cartCache.getCart() != null && cartCache.getCart().getLineItems() != null) {
			for (CartItem cartItem : cartCache.getCart().getLineItems()) {
				if (cartItem.getVariantId() == vID) {
					quantitiesToAdd += cartItem.getQuantity();
					// Strict comparison, so a total equal to the maximum is also capped. In cart
					// 3, adding 2 with a maximum of 5 returns 5; with a maximum of 4 it returns 4;
					// with no matching line item, or no cached cart, the requested 2 is returned
					// unchanged.
					if (cartItem.getMaxOrderableQuantity() > quantitiesToAdd) {
						return quantitiesToAdd;
					}
					// The result is the maximum itself, not the room left in the cart.
					quantitiesToAdd = cartItem.getMaxOrderableQuantity();
					break;
				}
			}
		}
		return quantitiesToAdd;
	}

	public void fetchCartItemQuantity(long vID, final CartItemQuantityListener cartItemQuantityListener) {
		// The flag picks a local background lookup or a request through CartItemQuantityTask; both
		// report through the same listener.
		if (AnalyticsUtils.useBackgroundCartLookup(appContext)) {
			fetchCartItemQuantityInBackground(vID,cartItemQuantityListener);
		} else {
			fetchCartItemQuantityRemotely(vID,cartItemQuantityListener);
		}
	}

	private void fetchCartItemQuantityInBackground(long vID,final CartItemQuantityListener cartItemQuantityListener) {
		FetchCartItemQuantityTask task = new FetchCartItemQuantityTask(this, vID, cartItemQuantityListener);
		Void[] params = new Void[0];
		if (!(task instanceof AsyncTask)) {
			task.execute(params);
		} else {
			// Runs the task through New Relic's instrumentation so it is traced.
			AsyncTaskInstrumentation.execute((AsyncTask) task, params);
		}
	}

	private void fetchCartItemQuantityRemotely(long vID,final CartItemQuantityListener cartItemQuantityListener){
		AsyncTask asyncTask = new CartItemQuantityTask(ApiRequestManager.appContext,
				CartItemQuantityTaskFactory.create(new CartItemQuantityCallback() {
			@Override
			public <T> void onResult(T result) {
				// A null or non-Integer result reports 0, so the listener is always called once.
				int mItemQuantity = 0;
				if (result != null) {
					try {
						mItemQuantity = (Integer) result;
					} catch (ClassCastException exception) {
						exception.printStackTrace();
					}
				}
				cartItemQuantityListener.onQuantity(mItemQuantity);
			}
		}, vID));
		Void[] params = new Void[0];
		if (!(asyncTask instanceof AsyncTask)) {
			asyncTask.execute(params);
		} else {
			AsyncTaskInstrumentation.execute(asyncTask, params);
		}
	}

	public void addNotificationsCountListener(NotificationsCountChangeNotifier notificationsCountChangeNotifier) {
		this.notificationsCountListeners.add(notificationsCountChangeNotifier);
	}

	public void removeNotificationsCountListener(NotificationsCountChangeNotifier notificationsCountChangeNotifier) {
		this.notificationsCountListeners.remove(notificationsCountChangeNotifier);
	}

	public void addCartCountListener(CartCheckoutResultNotifier cartCountChangeNotifier) {
		this.cartCountListeners.add(cartCountChangeNotifier);
	}

	public void removeCartCountListener(CartCheckoutResultNotifier cartCheckoutResultNotifier) {
		this.cartCountListeners.remove(cartCheckoutResultNotifier);
	}

	public void loadUploadPrescriptionRequired(final ApiRequestManager.CartUploadPrescriptionRequiredResultNotifier cartUploadPrescriptionRequiredResultNotifier) {
		AddPrescriptionRequiredTask task = new AddPrescriptionRequiredTask(this, cartUploadPrescriptionRequiredResultNotifier);
		Void[] params = new Void[0];
		if (!(task instanceof AsyncTask)) {
			task.execute(params);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) task, params);
		}
	}

	public void refreshUploadPrescriptionRequired(final ApiRequestManager.CartUploadPrescriptionRequiredResultNotifier cartUploadPrescriptionRequiredResultNotifier) {
		RemovePrescriptionRequiredTask task = new RemovePrescriptionRequiredTask(this, cartUploadPrescriptionRequiredResultNotifier);
		Void[] params = new Void[0];
		if (!(task instanceof AsyncTask)) {
			task.execute(params);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) task, params);
		}
	}

	public void loadCartSummary(final ApiRequestManager.CartSummaryResultNotifier cartSummaryResultNotifier) {
		LoadCartSummaryTask task = new LoadCartSummaryTask(this, cartSummaryResultNotifier);
		Void[] params = new Void[0];
		if (!(task instanceof AsyncTask)) {
			task.execute(params);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) task, params);
		}
	}

	public void removeCartSummaryListener(final ApiRequestManager.CartSummaryResultNotifier cartSummaryResultNotifier) {
		RemoveCartSummaryTask task = new RemoveCartSummaryTask(this, cartSummaryResultNotifier);
		Void[] params = new Void[0];
		if (!(task instanceof AsyncTask)) {
			task.execute(params);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) task, params);
		}
	}

	public void loadCheckoutResult(final ApiRequestManager.ErrorMessageNotifier cartCheckOutResultNotifier) {
		LoadCheckoutResultTask task = new LoadCheckoutResultTask(this, cartCheckOutResultNotifier);
		Void[] params = new Void[0];
		if (!(task instanceof AsyncTask)) {
			task.execute(params);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) task, params);
		}
	}


	/**
	 * Every call overwrites the shared context with the application context, so no Activity is
	 * held by the singleton. Call this before any method that reads appContext, such as
	 * getAppSettings.
	 */
	public static ApiRequestManager getInstance(Context context) {
		appContext = context.getApplicationContext();
		return InstanceHolder.instance;
	}

	/**
	 * The instance is created on first access to this holder, and JVM class initialisation makes
	 * that creation thread-safe without locking.
	 */
	private static class InstanceHolder {
		private static ApiRequestManager instance = new ApiRequestManager();
	}

	private ApiRequestManager() {
		requestTags = new ArrayList<>();
	}

	public void addRequest(ApiTagged requestHandler) {
		// Duplicates are kept; each add needs its own cancel.
		requestTags.add(requestHandler.getTag());
	}

	public void cancelRequest(ApiTagged requestHandler) {
		// The request is cancelled in the queue before its tag is dropped. Only the first matching
		// tag is removed, so a tag added twice still reads as active.
		RequestManager.getInstance(appContext).cancelPendingRequests(requestHandler.getTag());
		requestTags.remove(requestHandler.getTag());
	}

	@Override
	public boolean isRequestActive(String requestTag) {
		return requestTags.contains(requestTag);
	}

	private static ApiRequest.ErrorResponseListener<CommonError> createErrorCallback(final ErrorHandler errorHandler) {
		return new ApiRequest.ErrorResponseListener<CommonError>() {
			@Override
			public void onErrorResponse(CommonError errorDto, final int message) {
				// With no handler, errors are dropped silently.
				if (errorHandler != null) {
					errorHandler.showError(createAlertError(errorDto), message);
				}
			}
			@Override
			public void onErrorMessage(final int message){
				if (errorHandler != null) {
					errorHandler.showErrorMessage(message);
				}
			}
		};
	}

	private static <T> AlertError<T> createAlertError(CommonError errorDto) {
		AlertError<T> alertError = new AlertError<>();
		// A null error body falls back to a generic message.
		alertError.setMessage((errorDto != null) ? errorDto.getMessage() :
				"Unknown error, please try again");
		alertError.setPositiveButtonText("OK");
		return alertError;
	}

	private static <T> AlertError<T> errorCallback(String text) {
		AlertError<T> alertError = new AlertError<>();
		// Same fallback as createAlertError, but for a plain text message.
		alertError.setMessage(text == null ? "Unknown error, please try again" : text);
		alertError.setPositiveButtonText("OK");
		return alertError;
	}

	private void addAuthHeaders(@NonNull HashMap<String, String> header) {
		// Read at call time, so it carries the token stored by the latest login.
		String token = PreferenceStore.getString(appContext, "accessToken");
		header.put("X-Auth-Token", token);
		addJsonHeaders(header);
	}

	private void addJsonHeaders(@NonNull HashMap<String, String> header) {
		header.put("Access", "application/json");
	}

	private int buildBaseRequest() {
		// Returns the stored location id as an int.
		return PreferenceStore.getInt(appContext, "LocationId");
	}

	public void checkApiStatus(final ApiStatusListener apiStatusResultNotifier , ErrorHandler errorHandler ,ApiTagged requestCancel ){
		ApiRequest.SuccessResponseListener<StatusResponse> successResponseListener = createApiStatusListener(apiStatusResultNotifier);
		// The tag from requestCancel lets cancelRequest remove this call, so requestCancel must
		// not be null.
		ApiRequest<StatusResponse, CommonError> loginRequest = ApiRequestFactory.createApiStatusRequest(successResponseListener, createErrorCallback(errorHandler), requestCancel.getTag());
		// Registers this manager so the request can ask isRequestActive about its tag.
		loginRequest.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(loginRequest);

	}

	private ApiRequest.SuccessResponseListener<StatusResponse> createApiStatusListener(final ApiStatusListener apiStatusResultNotifier) {
		return new ApiRequest.SuccessResponseListener<StatusResponse>() {
			@Override
			public void onSuccessResponse(StatusResponse mStatusResponse, Map<String, String> map) {
				// A null response calls no listener method.
				if(mStatusResponse != null){
					// A string switch on a null status throws NullPointerException, so the
					// response must carry a status. "Live" and any unknown status both end in
					// onCancel.
					switch (mStatusResponse.status) {
						case "EFR:Err:API:DEPRECATED":
							apiStatusResultNotifier.onDeprecated();
							break;
						case "EFR:Err:API:DISCONTINUED":
							apiStatusResultNotifier.onDiscontinued();
							break;
						case "Live":
							apiStatusResultNotifier.onCancel();
							break;
						default:
							apiStatusResultNotifier.onCancel();
							break;
					}
				}
			}
		};
	}


	public void registerDevice(final DeviceRegisterListener deviceRegisterResultNotifier,String gcmToken , ApiTagged requestCancel){
		ApiRequest.SuccessResponseListener<DeviceRegisterResponse> successResponseListener = createDeviceRegisterSuccessListener(deviceRegisterResultNotifier);
		ApiRequest.ErrorResponseListener<CommonError> errorResponseListener = createDeviceRegisterFailureListener(deviceRegisterResultNotifier);
		DeviceRegisterRequest deviceRegisterRequest = new DeviceRegisterRequest(gcmToken);
		ApiRequest<DeviceRegisterResponse, CommonError> deviceRegister = ApiRequestFactory.createDeviceRegisterRequest(deviceRegisterRequest, successResponseListener, errorResponseListener, requestCancel.getTag());
		deviceRegister.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(deviceRegister);
	}

	private ApiRequest.ErrorResponseListener<CommonError> createDeviceRegisterFailureListener(final DeviceRegisterListener deviceRegisterResultNotifier) {
		return new ApiRequest.ErrorResponseListener<CommonError>() {
			@Override
			public void onErrorResponse(CommonError errorDto, int message) {
				deviceRegisterResultNotifier.onDeviceRegisterFailed();
			}

			@Override
			public void onErrorMessage(int message) {
				deviceRegisterResultNotifier.onDeviceRegisterFailed();

			}
		};
	}

	private ApiRequest.SuccessResponseListener<DeviceRegisterResponse> createDeviceRegisterSuccessListener(final DeviceRegisterListener deviceRegisterResultNotifier) {
		return new ApiRequest.SuccessResponseListener<DeviceRegisterResponse>() {
			@Override
			public void onSuccessResponse(DeviceRegisterResponse mDeviceRegisterResponse, Map<String, String> map) {
				// A missing device or an empty or null subscribed list id counts as failure. Every
				// outcome calls exactly one of the two listener methods.
				if(mDeviceRegisterResponse != null && mDeviceRegisterResponse.getDevice() != null && !(TextUtils.isEmpty(mDeviceRegisterResponse.getDevice().getSubscribedListId()))){
					deviceRegisterResultNotifier.onDeviceRegistered(mDeviceRegisterResponse.getDevice().getSubscribedListId());
				}else{
					deviceRegisterResultNotifier.onDeviceRegisterFailed();
				}
			}
		};
	}



	public void login(@NonNull String email, @NonNull String password, final LoginResultListener loginResultNotifier, final ErrorHandler errorHandler, ApiTagged requestCancel)
	{
		// The email argument may hold a phone number; buildLoginRequest decides which by email
		// validity.
		LoginRequest requestData = buildLoginRequest(email, password);
		AppLogger.debug("GCD", "gcm Token in login request Data = "+requestData.getUser().getGcmToken());
		ApiRequest.SuccessResponseListener<LoginResponse> successResponseListener = createLoginSuccessListener(loginResultNotifier, errorHandler, requestCancel.getTag());
		ApiRequest<LoginResponse, CommonError> loginRequest = ApiRequestFactory.createLoginRequest(requestData, successResponseListener, createErrorCallback(errorHandler), requestCancel.getTag());
		loginRequest.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(loginRequest);
	}

	private LoginRequest buildLoginRequest(String email, String password)
	{
		LoginRequest request = new LoginRequest();
		// Anything that is not a valid email is sent as a phone number, with the same password and
		// stored gcm token.
		if(AnalyticsUtils.isValidEmail(email)){
			EmailLoginUser loginRequestUser = new EmailLoginUser();
			loginRequestUser.setEmail(email);
			loginRequestUser.setPassword(password);
			// The token comes from preferences and may be absent if the device has not registered
			// yet.
			loginRequestUser.setGcmToken(PreferenceStore.getString(FrankRossApplication.getAppContext(), "gcmToken"));
			request.setUser(loginRequestUser);
		}else{
			PhoneLoginUser loginRequestUser = new PhoneLoginUser();
			loginRequestUser.setPhoneNumber(email);
			loginRequestUser.setPassword(password);
			loginRequestUser.setGcmToken(PreferenceStore.getString(FrankRossApplication.getAppContext(), "gcmToken"));
			request.setUser(loginRequestUser);
		}

		return request;
	}

	private ApiRequest.SuccessResponseListener<LoginResponse> createLoginSuccessListener(final LoginResultListener loginResultNotifier, final ErrorHandler errorHandler, final String tag)
	{
		return new ApiRequest.SuccessResponseListener<LoginResponse>() {
			@Override
			public void onSuccessResponse(LoginResponse loginResponse, Map<String, String> headers) {
				// With no session, nothing is stored and neither listener is called.
				if (loginResponse!= null && loginResponse.getSession() != null) {
					PreferenceStore.putString(appContext, "accessToken", loginResponse.getSession().getAccessToken());
					syncCartAfterLogin(loginResultNotifier,loginResponse.getSession().getAccessToken());
					clearCookies();
					ApiRequest.SuccessResponseListener<UserInfoResponse> successResponseListener = createUserInfoListener(new UserInfoListener() {
						@Override
						public void onUserInfo(UserInformation userInfo) {
							AnalyticsUtils.saveUserName(appContext, userInfo.name);
							AnalyticsUtils.saveUserEmail(appContext, userInfo.email);
							AnalyticsUtils.saveUserId(appContext, userInfo.id);
							UserSession.getInstance(appContext).setUserId(userInfo.id);
							// The session sync runs only when both flags are set, and clearing
							// both makes it run at most once.
							if(AnalyticsUtils.isFirstLogin(appContext) && AnalyticsUtils.isSessionSyncPending(appContext)){
								UserSession.syncSession(appContext);
								AnalyticsUtils.clearFirstLogin(appContext);
								AnalyticsUtils.clearSessionSyncPending(appContext);
							}
						}
					}, errorHandler);
					HashMap<String, String> requestHeader = new HashMap<>();
					addAuthHeaders(requestHeader);
					// This reuses the login tag, so cancelling the login tag also drops this
					// follow-up request.
					ApiRequest<UserInfoResponse, CommonError> getLocationGsonRequest = ApiRequestFactory.createUserInfoRequest(requestHeader, successResponseListener,createErrorCallback(errorHandler) , tag);
					RequestManager.getInstance(appContext).addToRequestQueue(getLocationGsonRequest);
				}
			}
		};
	}

	private void clearCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		// removeAllCookies exists only from API 21. On older devices the cookies are kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// A null callback means completion is not reported.
			cookieManager.removeAllCookies(null);
		}
	}
}
