/*
 * Builds, sends and answers the app's server calls from one process-wide object. Each public
 * request method fills headers and a body, asks ApiRequestFactory for a typed ApiRequest,
 * registers this object as its RequestCallback and hands it to RequestManager's queue. A success
 * or error listener built alongside turns the parsed reply into a call on the caller's small
 * result interface. The object also keeps state that several screens share: the cached server cart
 * and its count with change listeners, the notification count, cached banners and order details,
 * settings, feature flags and the last user profile. Signed-in calls carry the access token saved
 * at login, while guest cart actions go to a local store through CartItemQuantityTask and are
 * merged into the server cart after a login. getInstance must run first, because it sets the
 * static context that the methods use for preferences and resources.
 */
package com.obnono.frankross.api.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import com.obnono.frankross.FrankRossApplication;
import com.obnono.frankross.R;
import com.obnono.frankross.api.model.Address;
import com.obnono.frankross.api.model.AddressModels.AddressRequest;
import com.obnono.frankross.api.model.AddressModels.AddressWrapper;
import com.obnono.frankross.api.model.AddressModels.EmptyAddress;
import com.obnono.frankross.api.model.AddressModels.EmptyAddressRequest;
import com.obnono.frankross.api.model.ApiAddressOptions;
import com.obnono.frankross.api.model.ApiAddressOptions.ApiCity;
import com.obnono.frankross.api.model.ApiResponses.NotifyMeResponse;
import com.obnono.frankross.api.model.AppSettingsResponse.AppSettingsWrapper;
import com.obnono.frankross.api.model.CartItemRequest;
import com.obnono.frankross.api.model.CartResponse.CartItem;
import com.obnono.frankross.api.model.ChangePasswordModels.ChangePasswordRequest;
import com.obnono.frankross.api.model.ChangePasswordModels.EmptyBody;
import com.obnono.frankross.api.model.CheckoutModels.CheckoutErrorResponse;
import com.obnono.frankross.api.model.CheckoutModels.CheckoutResponse;
import com.obnono.frankross.api.model.CommonError;
import com.obnono.frankross.api.model.DigitisedPrescriptionModels.PrescriptionImages;
import com.obnono.frankross.api.model.DurationModels.Duration;
import com.obnono.frankross.api.model.DurationModels.DurationStub;
import com.obnono.frankross.api.model.EmptyModels.EmptyPayload;
import com.obnono.frankross.api.model.FaqModels.FaqItem;
import com.obnono.frankross.api.model.NonPharmaProductDetail;
import com.obnono.frankross.api.model.Order;
import com.obnono.frankross.api.model.OrderCancelModels.OrderCancelRequest;
import com.obnono.frankross.api.model.OrderCancelModels.OrderCancelResponse;
import com.obnono.frankross.api.model.OrderHistoryModels.OrderListResponse;
import com.obnono.frankross.api.model.OrderHistoryModels.PageInfo;
import com.obnono.frankross.api.model.OrderModels;
import com.obnono.frankross.api.model.OrderModels.OrderDetails;
import com.obnono.frankross.api.model.OtpFailureModels;
import com.obnono.frankross.api.model.OtpFailureModels.EmailLoginRequest;
import com.obnono.frankross.api.model.OtpFailureModels.EmptyOtpRequest;
import com.obnono.frankross.api.model.OtpFailureModels.OtpFailureResponse;
import com.obnono.frankross.api.model.OtpFailureModels.PhoneLoginRequest;
import com.obnono.frankross.api.model.OtpModels.EmailRequest;
import com.obnono.frankross.api.model.OtpModels.OtpRequest;
import com.obnono.frankross.api.model.OtpModels.OtpSentResponse;
import com.obnono.frankross.api.model.OtpModels.PhoneNumberRequest;
import com.obnono.frankross.api.model.OtpRequests;
import com.obnono.frankross.api.model.OtpRequests.EmailOtpRequest;
import com.obnono.frankross.api.model.OtpRequests.PhoneOtpRequest;
import com.obnono.frankross.api.model.PrescriptionModels.Prescription;
import com.obnono.frankross.api.model.PrescriptionModels.CartUploadRequest;
import com.obnono.frankross.api.model.PrescriptionModels.EmptyPrescription;
import com.obnono.frankross.api.model.PrescriptionModels.ImageUploadRequest;
import com.obnono.frankross.api.model.PrescriptionModels.PrescriptionUploadResponse;
import com.obnono.frankross.api.model.ProductCategories;
import com.obnono.frankross.api.model.ProductCategories.ProductCategory;
import com.obnono.frankross.api.model.ProductCategories.CategoriesResponse;
import com.obnono.frankross.api.model.ProductCategories.HomeCategoriesResponse;
import com.obnono.frankross.api.model.ProductCategories.PrimaryCategoriesResponse;
import com.obnono.frankross.api.model.ProductDetails;
import com.obnono.frankross.api.model.RecentItemsModels.RecentItems;
import com.obnono.frankross.api.model.ReferralModels.ReferralInfo;
import com.obnono.frankross.api.model.RegistrationModels.RegistrationRequest;
import com.obnono.frankross.api.model.RegistrationModels.RegistrationResponse;
import com.obnono.frankross.api.model.StatusModels.StatusResponse;
import com.obnono.frankross.api.model.StoresResponse.StoresData;
import com.obnono.frankross.api.model.UpdateProfileModels;
import com.obnono.frankross.api.model.UpdateProfileModels.EmptyResult;
import com.obnono.frankross.api.model.UserInfoModels.UserInfoResponse;
import com.obnono.frankross.api.model.UserUpdateModels.UserUpdateRequest;
import com.obnono.frankross.api.model.addresslist.AddressListResponse;
import com.obnono.frankross.api.model.banner.BannerData;
import com.obnono.frankross.api.model.banner.HomeBanners;
import com.obnono.frankross.api.model.cart.CartRequest;
import com.obnono.frankross.api.model.cart.CartResponse;
import com.obnono.frankross.api.model.changenumber.ChangeNumberRequest;
import com.obnono.frankross.api.model.changenumber.ChangeNumberResponse;
import com.obnono.frankross.api.model.changenumber.SocialUserChangeNumberRequest;
import com.obnono.frankross.api.model.checkout.CartCheckoutRequest;
import com.obnono.frankross.api.model.customercare.CustomerCareResponse;
import com.obnono.frankross.api.model.delivery.DeliverySlotsResponse;
import com.obnono.frankross.api.model.device.DeviceRegisterRequest;
import com.obnono.frankross.api.model.device.DeviceRegisterResponse;
import com.obnono.frankross.api.model.faq.FaqData;
import com.obnono.frankross.api.model.features.NewFeaturesResponse;
import com.obnono.frankross.api.model.fulfillment.FulfillmentCenterRequest;
import com.obnono.frankross.api.model.fulfillment.FulfillmentCenterResponse;
import com.obnono.frankross.api.model.login.EmailLoginUser;
import com.obnono.frankross.api.model.login.LoginRequest;
import com.obnono.frankross.api.model.login.LoginResponse;
import com.obnono.frankross.api.model.login.PhoneLoginUser;
import com.obnono.frankross.api.model.logout.LogoutResponse;
import com.obnono.frankross.api.model.notificationcenter.NotificationCenterResponse;
import com.obnono.frankross.api.model.notificationcount.NotificationCountResponse;
import com.obnono.frankross.api.model.notifyme.NotifyMeNonSignedInRequest;
import com.obnono.frankross.api.model.notifyme.NotifyMeSignedInRequest;
import com.obnono.frankross.api.model.offer.OffersData;
import com.obnono.frankross.api.model.order.OrderError;
import com.obnono.frankross.api.model.order.OrderRequest;
import com.obnono.frankross.api.model.order.OrderResponse;
import com.obnono.frankross.api.request.ApiRequest.ErrorResponseListener;
import com.obnono.frankross.api.request.ApiRequest.SuccessResponseListener;
import com.obnono.frankross.data.db.CartItemQuantityCallback;
import com.obnono.frankross.data.db.CartItemQuantityTask;
import com.obnono.frankross.data.db.CartItemQuantityTaskFactory;
import com.obnono.frankross.analytics.UserSession;
import com.obnono.frankross.ui.adapters.AccountAdapter.AddressItem;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.LocationChooserAdapter.LocationItem;
import com.obnono.frankross.ui.adapters.PrescriptionSortAdapter;
import com.obnono.frankross.ui.adapters.UploadPrescriptionAdapter;
import com.obnono.frankross.ui.checkout.CheckoutFragment;
import com.obnono.frankross.ui.common.AlertError;
import com.obnono.frankross.ui.common.ErrorListener;
import com.obnono.frankross.ui.viewmodels.UserInformation;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.AppConstants;
import com.obnono.frankross.utils.AppLogger;
import com.obnono.frankross.utils.PreferenceStore;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiRequestManager implements ApiRequest.RequestCallback {

	/**
	 * Callback for setDefaultAddress. onAction runs once the default-address request succeeds, and
	 * the reply body is not looked at, so any successful reply triggers it.
	 */
	public interface ActionListener {
		void onAction();
	}

	/**
	 * Receives the text built by LoadCheckoutResultTask: the names of inactive cached cart lines
	 * joined with ", ", or an empty string when no line is inactive or no cart is cached.
	 */
	public interface ErrorMessageNotifier {
		void onCheckoutResult(String outOfStockProducts);
	}

	/**
	 * Receives cart rows from createUpdateCartListener, taken from CartResponse.getCartListItems,
	 * or an empty list from loadCartItemsOffline when the local guest cart holds nothing.
	 */
	public interface CartItemsResultNotifier {
		void onCartItems(List<BaseListAdapter.ListItem> cartItems);
	}

	/**
	 * Registered through addCartCountListener. notifyCartCountChanged calls it with the current
	 * cartCount, and setCartCount and resetCart trigger that after they store the new value.
	 */
	public interface CartCountChangeNotifier {
		void onCartCountChanged(int cartCount);
	}

	/**
	 * Adds a callback for a guest cart change, which carries no cart items.
	 */
	public interface CartItemsCompletedNotifier extends CartItemsResultNotifier{
		/**
		 * Called by the guest branch of updateCartItemQuantity as soon as the local save reports
		 * back. Neither cartCount nor cartCache is touched on that path, so the listener gets no
		 * refreshed rows or count with this call.
		 */
		void onGuestCartUpdated();
	}

	/**
	 * Registered through addNotificationsCountListener. It receives the stored notificationCount
	 * whenever resendNotificationsCount or resetNotificationsCount runs.
	 */
	public interface NotificationsCountChangeNotifier {
		void onNotificationsCountChanged(int notificationCount);
	}

	public interface AddressListener {
		void onAddressesLoaded(List<BaseListAdapter.ListItem> addresses, String checkedId, String newId);
	}

	/**
	 * Success callback of addAddress. It carries no data because the add reply is not read.
	 */
	public interface ActionNotifier {
		void onSuccess();
	}

	/**
	 * Receives rows built by CartRows.buildCheckout from the cached cart or from the cached order.
	 * It gets an empty list when the needed cache is missing.
	 */
	public interface CartSummaryResultNotifier {
		void onCartSummary(List<BaseListAdapter.ListItem> cartSummary);
	}

	/**
	 * Receives the rows from buildPrescriptionRequiredItems: a header, the lines that need a
	 * prescription, then the upload row. The list therefore has at least two entries even when no
	 * cart is cached.
	 */
	public interface CartUploadPrescriptionRequiredResultNotifier {
		void onPrescriptionRequired(List<BaseListAdapter.ListItem> cartPrescription);
	}

	/**
	 * Success callback of cancelOrder, given the message from the cancel reply. A null reply
	 * produces no call.
	 */
	public interface MessageListener {
		void onMessage(String message);
	}

	/**
	 * Receives the access token once the post-login cart merge in syncCartAfterLogin ends, whether
	 * the merge succeeded, failed or errored, or straight away when no guest items were stored.
	 */
	public interface LoginResultListener {

		void onLoginResult(String accessToken);
	}

	/**
	 * Outcome of registerDevice. onDeviceRegistered gets a non-empty subscribed list id.
	 * onDeviceRegisterFailed covers error replies, failures without a reply, and success replies
	 * that lack that id.
	 */
	public interface DeviceRegisterListener {
		void onDeviceRegisterFailed();
		void onDeviceRegistered(String mSubscribedListId);
	}

	/**
	 * Outcome of checkApiStatus. onDeprecated and onDiscontinued match the two status codes.
	 * onCancel covers the live status and any other value. A null reply makes none of the three
	 * calls.
	 */
	public interface ApiStatusListener {
		void onDeprecated();
		void onDiscontinued();
		void onCancel();
	}

	/**
	 * Receives the UI model from the user-info reply. Both login flows pass their own
	 * implementation of it to save the name, email and id for analytics and the session.
	 */
	public interface UserInfoListener {

		void onUserInfo(UserInformation userInfo);
	}
	/**
	 * Receives a quantity from fetchCartItemQuantity. The value is 0 when the variant is absent,
	 * or when the local lookup returns nothing usable as an Integer.
	 */
	public interface CartItemQuantityListener {

		void onQuantity(int quantity);
	}
	/**
	 * Tags currently marked active for isRequestActive. addRequest fills it and cancelRequest
	 * removes one entry at a time. Duplicates are kept, so a tag added twice stays active until it
	 * is removed twice.
	 */
	private List<String> requestTags;

	/**
	 * Server settings from fetchSettings or setAppSettings, or the defaults that getAppSettings
	 * builds when this wrapper or its inner settings is null.
	 */
	private AppSettingsWrapper appSettings;
	/**
	 * Last reply of getNewFeatures or the value given to setNewFeatures. It is null until one of
	 * them runs.
	 */
	private com.obnono.frankross.api.model.features.NewFeaturesResponse newFeaturesResponse;
	/**
	 * Delay handed out by getRefreshDelay. It starts at AppConstants.MINIMUM_REFRESH_DELAY and
	 * changes only through setLoopingDelay.
	 */
	private long cartLoopingDelay = AppConstants.MINIMUM_REFRESH_DELAY;
	/**
	 * Cart count listeners in registration order. ArrayList allows the same listener twice; it is
	 * then called twice per change, and removeCartCountListener drops one copy per call.
	 */
	private List<CartCountChangeNotifier> cartCountListeners = new ArrayList<>(1);
	/**
	 * Notification count listeners, kept the same way as cartCountListeners, duplicates included.
	 */
	private List<NotificationsCountChangeNotifier> notificationsCountListeners = new ArrayList<>(1);
	/**
	 * Last count taken from a getNotificationCount reply. resetNotificationsCount sets it back to
	 * 0.
	 */
	private int notificationCount = 0;

	/**
	 * Drops the cached banners, so the next fetchHomeBanner sends a request instead of answering
	 * from memory.
	 */
	public void clearHomeBanners() {
		homeBanners = null;
	}


	/**
	 * Text for a badge. A count of 0 gives an empty string so no number is shown, and a count of 3
	 * gives "3".
	 */
	public String getCartCountText() {
		return cartCount == 0 ? "" : "" + cartCount;
	}

	public String getCartSummary() {
		// Returns the cart count, with the same zero-to-empty rule.
		return cartCount == 0 ? "" : "" + cartCount;
	}

	/**
	 * Stores the count and notifies listeners at once, even when the value did not change. The
	 * notification is synchronous, on the caller's thread.
	 */
	public void setCartCount(int cartCount) {
		this.cartCount = cartCount;
		notifyCartCountChanged();
	}

	/**
	 * Runs the callbacks synchronously in list order. A listener that adds or removes count
	 * listeners during its callback can make the ArrayList iterator throw
	 * ConcurrentModificationException on the next step.
	 */
	public void notifyCartCountChanged() {
		for (CartCountChangeNotifier cartCountChangeNotifier : cartCountListeners) {
			cartCountChangeNotifier.onCartCountChanged(cartCount);
		}
	}

	/**
	 * Dropping cartCache makes FetchCartItemQuantityTask report 0 and getAllowedQuantity return
	 * its input unchanged. The cart summary, prescription and checkout tasks return empty results
	 * until a new cart reply fills the cache again.
	 */
	public void resetCart() {
		cartCount = 0;
		cartCache = null;
		notifyCartCountChanged();
	}

	/**
	 * Pushes the stored count to listeners. The reply handler of getNotificationCount updates
	 * notificationCount without calling this, so listeners see a new count only after this method
	 * runs.
	 */
	public void resendNotificationsCount() {
		for (NotificationsCountChangeNotifier cartCountChangeNotifier : notificationsCountListeners) {
			cartCountChangeNotifier.onNotificationsCountChanged(notificationCount);
		}
	}

	/**
	 * Zeroes the count first, then pushes 0 to every registered listener.
	 */
	public void resetNotificationsCount() {
		notificationCount = 0;
		resendNotificationsCount();
	}

	public long getRefreshDelay() {
		return cartLoopingDelay;
	}

	/**
	 * Overwrites the delay for later getRefreshDelay calls. The value is not checked, so zero or a
	 * negative number is stored as given.
	 */
	public void setLoopingDelay(long minimumRefreshDelay) {
		cartLoopingDelay = minimumRefreshDelay;
	}

	/**
	 * Builds fallback settings from string resources when no server settings are held. It stores
	 * them, so later calls return the same object until setAppSettings or a settings reply
	 * replaces it.
	 */
	public AppSettingsWrapper.AppSettings getAppSettings() {
		// A wrapper whose inner settings are null counts as missing, and it is replaced whole by a
		// new wrapper rather than patched.
		if (appSettings == null || appSettings.getAppSettings() == null) {
			appSettings = new AppSettingsWrapper();
			AppSettingsWrapper.AppSettings settingsInfo = new AppSettingsWrapper.AppSettings();
			settingsInfo.setOtpSenderId(appContext.getString(R.string.otp_sms_vendor_id));
			settingsInfo.setOtpPrefixMessage(appContext.getString(R.string.otp_receiver_message) + " ");
			settingsInfo.setOtpAutoReadTimeout(30);
			// The fallback hides redeem. The share and referral texts reuse the same two string
			// resources and the same fixed image link.
			settingsInfo.setShowRedeem(false);
			settingsInfo.setAppSharingLinkTitle(appContext.getString(R.string.share_link_title));
			settingsInfo.setAppSharingLinkDescription(appContext.getString(R.string.share_link_description));
			settingsInfo.setAppSharingLinkImageUrl("https://assets.example/brand/logo.png");
			settingsInfo.setReferralLinkTitle(appContext.getString(R.string.share_link_title));
			settingsInfo.setReferralLinkDescription(appContext.getString(R.string.share_link_description));
			settingsInfo.setReferralLinkImageUrl("https://assets.example/brand/logo.png");
			// Product share texts without settings: the product's name (the share adds its link).
			settingsInfo.setPdpShareSubject(appContext.getString(R.string.settings_product_name_placeholder));
			settingsInfo.setPdpShareText(appContext.getString(R.string.settings_product_name_placeholder));
			appSettings.setAppSettings(settingsInfo);
		}
		// Returns the held inner object itself, so a caller that changes a field changes the
		// settings that every later caller sees.
		return appSettings.getAppSettings();
	}

	/**
	 * Accepts null. The next getAppSettings then rebuilds the resource-based defaults.
	 */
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
		// Lines are scanned only when the cache, its cart and its line list all exist. Otherwise
		// the requested amount comes back as it was given, with no cap applied.
		if (cartCache != null && cartCache.getCart() != null && cartCache.getCart().getLineItems() != null) {
			for (CartItem cartItem : cartCache.getCart().getLineItems()) {
				if (cartItem.getVariantId() == vID) {
					// Worked example: 3 already in the cart, a maximum of 10 and 2 to add gives 5,
					// which is below 10 and is returned. Adding 8 gives 11, which is not below 10,
					// so the code falls through and returns 10.
					quantitiesToAdd += cartItem.getQuantity();
					if (cartItem.getMaxOrderableQuantity() > quantitiesToAdd) {
						return quantitiesToAdd;
					}
					// A total exactly equal to the maximum also reaches this line, and the value
					// stays at the maximum, so 3 plus 7 with a maximum of 10 returns 10.
					quantitiesToAdd = cartItem.getMaxOrderableQuantity();
					// The scan stops at the first line whose variant id matches, so only that
					// line's quantity and maximum count.
					break;
				}
			}
		}
		return quantitiesToAdd;
	}

	/**
	 * Signed-in users are looked up in the cached server cart on a background task. Guests are
	 * looked up in the local store through CartItemQuantityTask. Both paths answer through the
	 * same listener.
	 */
	public void fetchCartItemQuantity(long vID, final CartItemQuantityListener cartItemQuantityListener) {
		if (AnalyticsUtils.isLoggedIn(appContext)) {
			fetchCartItemQuantityInBackground(vID,cartItemQuantityListener);
		} else {
			fetchGuestCartItemQuantity(vID,cartItemQuantityListener);
		}
	}

	/**
	 * The task reads cartCache when it runs, not when it is created, so a cart reply that lands in
	 * between is seen.
	 */
	private void fetchCartItemQuantityInBackground(long vID,final CartItemQuantityListener cartItemQuantityListener) {
		FetchCartItemQuantityTask task = new FetchCartItemQuantityTask(this, vID, cartItemQuantityListener);
		Void[] params = new Void[0];
		if (!(task instanceof AsyncTask)) {
			task.execute(params);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) task, params);
		}
	}

	/**
	 * Asks the local guest store for the variant's quantity, then hands the result to the listener
	 * inside the store's callback.
	 */
	private void fetchGuestCartItemQuantity(long vID,final CartItemQuantityListener cartItemQuantityListener){
		AsyncTask asyncTask = new CartItemQuantityTask(ApiRequestManager.appContext,
				CartItemQuantityTaskFactory.getCartItemQuantity(new CartItemQuantityCallback() {
			@Override
			public <T> void onResult(T result) {
				// Starts from 0, so the listener still gets a call, with 0, when the store returns
				// null or something that is not an Integer.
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

	/**
	 * No duplicate check is made. Adding the same listener twice makes it receive each count
	 * twice.
	 */
	public void addNotificationsCountListener(NotificationsCountChangeNotifier notificationsCountChangeNotifier) {
		this.notificationsCountListeners.add(notificationsCountChangeNotifier);
	}

	/**
	 * List.remove(Object) drops the first equal entry. Removing a listener that was never added
	 * does nothing.
	 */
	public void removeNotificationsCountListener(NotificationsCountChangeNotifier notificationsCountChangeNotifier) {
		this.notificationsCountListeners.remove(notificationsCountChangeNotifier);
	}

	/**
	 * Listeners added here are called on every setCartCount and resetCart, on the thread that made
	 * the change.
	 */
	public void addCartCountListener(CartCountChangeNotifier cartCountChangeNotifier) {
		this.cartCountListeners.add(cartCountChangeNotifier);
	}

	/**
	 * Removes one copy of the listener. A listener added twice must be removed twice to stop its
	 * calls.
	 */
	public void removeCartCountListener(CartCountChangeNotifier cartCountChangeNotifier) {
		this.cartCountListeners.remove(cartCountChangeNotifier);
	}

	/**
	 * Builds the prescription rows from cartCache in the background and delivers them on the main
	 * thread. If no cart has been loaded yet, only the header and upload rows come back.
	 */
	public void loadUploadPrescriptionRequired(final ApiRequestManager.CartUploadPrescriptionRequiredResultNotifier cartUploadPrescriptionRequiredResultNotifier) {
		CartPrescriptionRequiredTask task = new CartPrescriptionRequiredTask(this, cartUploadPrescriptionRequiredResultNotifier);
		Void[] params = new Void[0];
		if (!(task instanceof AsyncTask)) {
			task.execute(params);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) task, params);
		}
	}

	/**
	 * Same as loadUploadPrescriptionRequired, but it reads cachedOrderDetails, which
	 * fetchOrderDetailsSingle fills. If that has not succeeded, only the header and upload rows
	 * come back.
	 */
	public void loadRevisedOrderPrescriptionRequired(final ApiRequestManager.CartUploadPrescriptionRequiredResultNotifier cartUploadPrescriptionRequiredResultNotifier) {
		RevisedOrderPrescriptionRequiredTask task = new RevisedOrderPrescriptionRequiredTask(this, cartUploadPrescriptionRequiredResultNotifier);
		Void[] params = new Void[0];
		if (!(task instanceof AsyncTask)) {
			task.execute(params);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) task, params);
		}
	}

	/**
	 * Summary rows for the cached cart, built in the background. An empty list comes back when no
	 * cart is cached.
	 */
	public void loadCartSummary(final ApiRequestManager.CartSummaryResultNotifier cartSummaryResultNotifier) {
		LoadCartSummaryTask task = new LoadCartSummaryTask(this, cartSummaryResultNotifier);
		Void[] params = new Void[0];
		if (!(task instanceof AsyncTask)) {
			task.execute(params);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) task, params);
		}
	}

	/**
	 * Summary rows for the cart inside cachedOrderDetails, so fetchOrderDetailsSingle has to have
	 * succeeded first.
	 */
	public void loadRevisedOrderSummary(final ApiRequestManager.CartSummaryResultNotifier cartSummaryResultNotifier) {
		RevisedOrderSummaryTask task = new RevisedOrderSummaryTask(this, cartSummaryResultNotifier);
		Void[] params = new Void[0];
		if (!(task instanceof AsyncTask)) {
			task.execute(params);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) task, params);
		}
	}

	/**
	 * Reports the names of inactive cart lines through ErrorMessageNotifier. The text is computed
	 * from cartCache in the background and delivered on the main thread.
	 */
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
	 * Each call replaces the static appContext with the application context of the given context,
	 * so no Activity is held. The manager instance itself is created only once.
	 */
	public static ApiRequestManager getInstance(Context context) {
		appContext = context.getApplicationContext();
		return InstanceHolder.instance;
	}

	/**
	 * Holder idiom: the JVM creates the instance the first time InstanceHolder is touched, and
	 * class initialisation makes that creation thread-safe without explicit locks.
	 */
	private static class InstanceHolder {
		private static ApiRequestManager instance = new ApiRequestManager();
	}

	/**
	 * Private so that the holder stays the one way to obtain an instance.
	 */
	private ApiRequestManager() {
		requestTags = new ArrayList<>();
	}

	/**
	 * Marks the handler's tag as active for isRequestActive. No network request is sent here.
	 */
	public void addRequest(ApiTagged requestHandler) {
		requestTags.add(requestHandler.getRequestTag());
	}

	/**
	 * Cancels queued requests with this tag in RequestManager first, then drops one occurrence of
	 * the tag from requestTags.
	 */
	public void cancelRequest(ApiTagged requestHandler) {
		RequestManager.getInstance(appContext).cancelPendingRequests(requestHandler.getRequestTag());
		requestTags.remove(requestHandler.getRequestTag());
	}

	/**
	 * Part of ApiRequest.RequestCallback, which requests built here receive through
	 * setRequestCallback. A tag counts as active while at least one copy of it sits in
	 * requestTags.
	 */
	@Override
	public boolean isRequestActive(String requestTag) {
		return requestTags.contains(requestTag);
	}

	/**
	 * Wraps an ErrorListener for requests whose error body parses as CommonError. A null handler
	 * turns both callbacks into no-ops, so a request sent with no handler fails silently.
	 */
	private static ApiRequest.ErrorResponseListener<CommonError> createErrorCallback(final ErrorListener errorHandler) {
		return new ApiRequest.ErrorResponseListener<CommonError>() {
			@Override
			public void onErrorResponse(CommonError errorDto, final int message) {
				if (errorHandler != null) {
					// The alert text comes from the parsed error body. The int from the request is
					// passed on unchanged as the second argument.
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

	/**
	 * A null body falls back to a fixed English message. The button text is fixed to "OK".
	 */
	private static <T> AlertError<T> createAlertError(CommonError errorDto) {
		AlertError<T> alertError = new AlertError<>();
		alertError.setMessage((errorDto != null) ? errorDto.getMessage() :
				"Unknown error, please try again");
		alertError.setPositiveButtonText("OK");
		return alertError;
	}

	/**
	 * Same as the CommonError overload, but it takes ready text and falls back to the same message
	 * when that text is null.
	 */
	private static <T> AlertError<T> createAlertError(String text) {
		AlertError<T> alertError = new AlertError<>();
		alertError.setMessage(text == null ? "Unknown error, please try again" : text);
		alertError.setPositiveButtonText("OK");
		return alertError;
	}

	/**
	 * Reads the stored access token at call time, so headers built after a login carry the new
	 * token. Accept is added through addJsonHeaders as well.
	 */
	private void addAuthHeaders(@NonNull HashMap<String, String> header) {
		String token = PreferenceStore.getString(appContext, "accessToken");
		header.put("X-Auth-Token", token);
		addJsonHeaders(header);
	}

	/**
	 * Callers that use both helpers put Accept twice with the same value; HashMap just overwrites
	 * the first entry.
	 */
	private void addJsonHeaders(@NonNull HashMap<String, String> header) {
		header.put("Accept", "application/json");
	}

	/**
	 * Location id read from preferences on each call, so a change takes effect on the next request
	 * that sends it.
	 */
	private int getLocationId() {
		return PreferenceStore.getInt(appContext, "LocationId");
	}

	/**
	 * No auth header is added. The tag from requestCancel is what cancelRequest later uses to
	 * cancel it.
	 */
	public void checkApiStatus(final ApiStatusListener apiStatusResultNotifier , ErrorListener errorHandler ,ApiTagged requestCancel ){
		ApiRequest.SuccessResponseListener<StatusResponse> successResponseListener = createApiStatusListener(apiStatusResultNotifier);
		ApiRequest<StatusResponse, CommonError> statusRequest = ApiRequestFactory.createApiStatusRequest(successResponseListener, createErrorCallback(errorHandler), requestCancel.getRequestTag());
		statusRequest.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(statusRequest);

	}

	/**
	 * A null reply makes no callback. The live status and unknown values both reach onCancel, so
	 * the caller cannot tell them apart.
	 */
	private ApiRequest.SuccessResponseListener<StatusResponse> createApiStatusListener(final ApiStatusListener apiStatusResultNotifier) {
		return new ApiRequest.SuccessResponseListener<StatusResponse>() {
			@Override
			public void onResponse(StatusResponse mStatusResponse, Map<String, String> map) {
				if(mStatusResponse != null){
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


	/**
	 * The push token travels in the request body through DeviceRegisterRequest. No auth header is
	 * added.
	 */
	public void registerDevice(final DeviceRegisterListener deviceRegisterResultNotifier,String gcmToken , ApiTagged requestCancel){
		ApiRequest.SuccessResponseListener<DeviceRegisterResponse> successResponseListener = createDeviceRegisterSuccessListener(deviceRegisterResultNotifier);
		ApiRequest.ErrorResponseListener<CommonError> errorResponseListener = createDeviceRegisterFailureListener(deviceRegisterResultNotifier);
		DeviceRegisterRequest deviceRegisterRequest = new DeviceRegisterRequest(gcmToken);
		ApiRequest<DeviceRegisterResponse, CommonError> deviceRegister = ApiRequestFactory.createDeviceRegisterRequest(deviceRegisterRequest, successResponseListener, errorResponseListener, requestCancel.getRequestTag());
		deviceRegister.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(deviceRegister);
	}

	/**
	 * Both failure paths end in onDeviceRegisterFailed, so the caller sees no difference between
	 * an error reply and a failure with no reply.
	 */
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

	/**
	 * Registration counts as done only when the reply holds a device with a non-empty subscribed
	 * list id. A reply without one goes to onDeviceRegisterFailed.
	 */
	private ApiRequest.SuccessResponseListener<DeviceRegisterResponse> createDeviceRegisterSuccessListener(final DeviceRegisterListener deviceRegisterResultNotifier) {
		return new ApiRequest.SuccessResponseListener<DeviceRegisterResponse>() {
			@Override
			public void onResponse(DeviceRegisterResponse mDeviceRegisterResponse, Map<String, String> map) {
				if(mDeviceRegisterResponse != null && mDeviceRegisterResponse.getDevice() != null && !(TextUtils.isEmpty(mDeviceRegisterResponse.getDevice().getSubscribedListId()))){
					deviceRegisterResultNotifier.onDeviceRegistered(mDeviceRegisterResponse.getDevice().getSubscribedListId());
				}else{
					deviceRegisterResultNotifier.onDeviceRegisterFailed();
				}
			}
		};
	}



	/**
	 * Login runs in stages. The login request goes first; on success the token is saved, the guest
	 * cart is merged, cookies are cleared and the profile is fetched. loginResultNotifier hears
	 * back from the cart merge stage.
	 */
	public void login(@NonNull String email, @NonNull String password, final LoginResultListener loginResultNotifier, final ErrorListener errorHandler, ApiTagged requestCancel)
	{
		LoginRequest requestData = buildLoginRequest(email, password);
		AppLogger.debug("GCD", "gcm Token in login request Data = "+requestData.getUser().getGcmToken());
		ApiRequest.SuccessResponseListener<LoginResponse> successResponseListener = createLoginSuccessListener(loginResultNotifier, errorHandler, requestCancel.getRequestTag());
		ApiRequest<LoginResponse, CommonError> loginRequest = ApiRequestFactory.createLoginRequest(requestData, successResponseListener, createErrorCallback(errorHandler), requestCancel.getRequestTag());
		loginRequest.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(loginRequest);
	}

	/**
	 * The identifier goes in as an email when AnalyticsUtils.isValidEmail accepts it, and as a
	 * phone number otherwise. Both forms carry the stored push token.
	 */
	private LoginRequest buildLoginRequest(String email, String password)
	{
		LoginRequest request = new LoginRequest();
		if(AnalyticsUtils.isValidEmail(email)){
			EmailLoginUser loginRequestUser = new EmailLoginUser();
			loginRequestUser.setEmail(email);
			loginRequestUser.setPassword(password);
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

	private ApiRequest.SuccessResponseListener<LoginResponse> createLoginSuccessListener(final LoginResultListener loginResultNotifier, final ErrorListener errorHandler, final String tag)
	{
		return new ApiRequest.SuccessResponseListener<LoginResponse>() {
			@Override
			public void onResponse(LoginResponse loginResponse, Map<String, String> headers) {
				// A reply without a session produces no callback, so the caller gets neither a
				// login result nor an error.
				if (loginResponse!= null && loginResponse.getSession() != null) {
					// The token is saved before syncCartAfterLogin because addItemsToCart and the
					// profile request read it back through addAuthHeaders.
					PreferenceStore.putString(appContext, "accessToken", loginResponse.getSession().getAccessToken());
					syncCartAfterLogin(loginResultNotifier,loginResponse.getSession().getAccessToken());
					// Runs while the cart merge is still pending; the merge finishes on its own.
					clearCookies();
					// The profile request runs alongside the cart merge. It only saves user
					// details and does not call loginResultNotifier.
					ApiRequest.SuccessResponseListener<UserInfoResponse> successResponseListener = createUserInfoListener(new UserInfoListener() {
						@Override
						public void onUserInfo(UserInformation userInfo) {
							AnalyticsUtils.saveUserName(appContext, userInfo.name);
							AnalyticsUtils.saveUserEmail(appContext, userInfo.email);
							AnalyticsUtils.saveUserId(appContext, userInfo.id);
							UserSession.getInstance(appContext).setUserId(userInfo.id);
							// The analytics session is synced at most once: on a first login with
							// a pending sync. Both flags are then cleared, so later logins skip
							// this.
							if(AnalyticsUtils.isFirstLogin(appContext) && AnalyticsUtils.isSessionSyncPending(appContext)){
								UserSession.syncSession(appContext);
								AnalyticsUtils.clearFirstLogin(appContext);
								AnalyticsUtils.clearSessionSyncPending(appContext);
							}
						}
					}, errorHandler);
					// Built after the token was stored, so this header carries the new token.
					HashMap<String, String> requestHeader = new HashMap<>();
					addAuthHeaders(requestHeader);
					ApiRequest<UserInfoResponse, CommonError> userInfoGsonRequest = ApiRequestFactory.createUserInfoRequest(requestHeader, successResponseListener,createErrorCallback(errorHandler) , tag);
					RequestManager.getInstance(appContext).addToRequestQueue(userInfoGsonRequest);
				}
			}
		};
	}

	/**
	 * removeAllCookies exists from Lollipop on. On older versions this method leaves cookies as
	 * they are. The null callback means completion is not awaited.
	 */
	private void clearCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeAllCookies(null);
		}
	}

    // Uploads the cart items cached on the device, then reports the login result.
    private void syncCartAfterLogin(final LoginResultListener loginResultNotifier, final String auth_token) {
        CartItemQuantityTask cartItemQuantityTask = new CartItemQuantityTask(appContext,
                CartItemQuantityTaskFactory.getCartItems(new CartItemQuantityCallback() {
            @Override
            public <T> void onResult(T result) {
                try {
                    // The local store's result is cast unchecked. A wrong type lands in the catch
                    // below, which only prints the trace.
                    List<CartItemRequest> requestCartItems = (List<CartItemRequest>) result;
                    if (requestCartItems.size() > 0) {
                        // A fixed tag, so isRequestActive reports the merge while it runs.
                        // cancelRequest removes the tag in each of the four outcomes below.
                        final ApiTagged apiRequestCancel = new ApiTagged() {
                            @Override
                            public String getRequestTag() {
                                return "cart Cache";
                            }
                        };
                        addRequest(apiRequestCancel);
                        addItemsToCart(requestCartItems, new ActionResultNotifier() {

                            @Override
                            public void onSuccess() {
                                // Only a successful merge empties the local guest cart. On failure
                                // or error the local items are left in place.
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
        Void[] params = new Void[0];
        // An AsyncTask is started through AsyncTaskInstrumentation so the run is traced; any other
        // CartItemQuantityTask is executed directly. Both paths get the same empty parameter array.
        if (!(cartItemQuantityTask instanceof AsyncTask)) {
            cartItemQuantityTask.execute(params);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) cartItemQuantityTask, params);
        }
    }


    /**
     * Empties the local guest cart store through CLEAR_GUEST_CART. The cartCache field is not
     * touched, and the callback ignores the result.
     */
    private void clearCartCache() {
        CartItemQuantityTask cartItemQuantityTask = new CartItemQuantityTask(appContext,
                CartItemQuantityTaskFactory.createRequest(new CartItemQuantityCallback() {
            @Override
            public <T> void onResult(T result) {
            }
        }, CartItemQuantityTaskFactory.CLEAR_GUEST_CART));
        Void[] params = new Void[0];
        if (!(cartItemQuantityTask instanceof AsyncTask)) {
            cartItemQuantityTask.execute(params);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) cartItemQuantityTask, params);
        }
    }


    /**
     * Both header helpers are called, and addAuthHeaders sets Accept again. The stored push token
     * is sent along with the logout.
     */
    public void logout(final LogoutResultListener logoutResultNotifier, final ErrorListener errorHandler, final ApiTagged requestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addJsonHeaders(requestHeader);
        addAuthHeaders(requestHeader);
        String gcmToken = PreferenceStore.getString(FrankRossApplication.getAppContext(), "gcmToken");
        ApiRequest.SuccessResponseListener<LogoutResponse> successResponseListener = createLogoutListener(logoutResultNotifier);
        ApiRequest<LogoutResponse, CommonError> logoutGsonRequest = ApiRequestFactory.createLogoutRequest(gcmToken, requestHeader
                , successResponseListener, createErrorCallback(errorHandler), requestCancel.getRequestTag());

        logoutGsonRequest.setRequestCallback(this);

        RequestManager.getInstance(appContext).addToRequestQueue(logoutGsonRequest);
    }


    /**
     * The reply body is ignored. The cart state and the session are cleared before onLogout, so
     * the caller already sees a zero cart count when it reacts.
     */
    private ApiRequest.SuccessResponseListener<LogoutResponse> createLogoutListener(final LogoutResultListener logoutResultNotifier) {
        return new ApiRequest.SuccessResponseListener<LogoutResponse>() {
            @Override
            public void onResponse(LogoutResponse response, Map<String, String> responseHeaders) {
                // resetCart tells the count listeners 0 before the session is cleared.
                resetCart();
                UserSession.getInstance(appContext).clearSession();

                logoutResultNotifier.onLogout();
            }
        };
    }


    /**
     * The request's error body is also parsed as RegistrationResponse, so errors from the server
     * reach registerResultNotifier.onRegisterError instead of errorHandler.
     */
    public void register(@NonNull String name, String email, String password,
                         String phoneNumber, final String phoneNumberType,
                         final RegisterResultListener registerResultNotifier,
                         ErrorListener errorHandler, final ApiTagged requestCancel) {

        RegistrationRequest requestData = buildRegisterRequest(name, email, password, phoneNumber, phoneNumberType);

        ApiRequest.SuccessResponseListener<RegistrationResponse> successResponseListener = createRegisterSuccessListener(registerResultNotifier);
        ApiRequest.ErrorResponseListener<RegistrationResponse> errorResponseListener = createRegisterErrorListener(registerResultNotifier, errorHandler);

        final ApiRequest<RegistrationResponse, RegistrationResponse> registerGsonRequest =
                ApiRequestFactory.createRegisterRequest(requestData, successResponseListener,
                        errorResponseListener, requestCancel.getRequestTag());

        registerGsonRequest.setRequestCallback(this);

        RequestManager.getInstance(appContext).addToRequestQueue(registerGsonRequest);

    }


    /**
     * Every field is copied as given. phoneNumberType goes in unchecked as the primary phone type.
     */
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


    /**
     * Errors with a parsed body go to onRegisterError with that body, which may be null. Failures
     * without a body show a message through errorHandler.
     */
    private ApiRequest.ErrorResponseListener<RegistrationResponse> createRegisterErrorListener(final RegisterResultListener registerResultNotifier, final ErrorListener errorHandler) {
        return new ApiRequest.ErrorResponseListener<RegistrationResponse>() {
            @Override
            public void onErrorResponse(RegistrationResponse errorResponse, int errorCode) {
                registerResultNotifier.onRegisterError(errorResponse);
            }

            @Override
            public void onErrorMessage(int errorCode) {
                errorHandler.showErrorMessage(errorCode);
            }
        };
    }


    private ApiRequest.SuccessResponseListener<RegistrationResponse> createRegisterSuccessListener(final RegisterResultListener registerResultNotifier) {
        return new ApiRequest.SuccessResponseListener<RegistrationResponse>() {
            @Override
            public void onResponse(RegistrationResponse response, Map<String, String> responseHeaders) {
                // A null body on a success response reaches neither onRegisterSuccess nor
                // onRegisterError.
                if (response != null) {
                    registerResultNotifier.onRegisterSuccess(response);
                }

            }
        };
    }


    /**
     * The entered code is sent together with the email or phone, each in its own request type.
     * Only JSON headers are added, with no token.
     */
    public void verifyOtp(String enteredOPT, @NonNull final String emailOrPhoneNumber
            , final VerifyOtpListener verifyOtpResultNotifier, final ApiTagged requestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addJsonHeaders(requestHeader);

        ApiRequest.SuccessResponseListener<EmptyOtpRequest> successResponseListener = createVerifyOtpSuccessListener(verifyOtpResultNotifier);
        ApiRequest.ErrorResponseListener<OtpFailureResponse> errorResponseListener = createVerifyOtpErrorListener(verifyOtpResultNotifier);
        OtpFailureModels.LoginRequest requestData;
        // Any value that AnalyticsUtils.isValidEmail rejects is sent as a phone number; there is no
        // third case.
        if (AnalyticsUtils.isValidEmail(emailOrPhoneNumber)) {
            requestData = new EmailLoginRequest(emailOrPhoneNumber);
        } else {
            requestData = new PhoneLoginRequest(emailOrPhoneNumber);
        }

        final ApiRequest<EmptyOtpRequest, OtpFailureResponse> verifyOtpGsonRequest =
                ApiRequestFactory.createVerifyOtpRequest(enteredOPT, requestData, requestHeader
                        , successResponseListener, errorResponseListener, requestCancel.getRequestTag());

        verifyOtpGsonRequest.setRequestCallback(this);

        RequestManager.getInstance(appContext).addToRequestQueue(verifyOtpGsonRequest);
    }


    /**
     * A non-empty failure reason from the server is shown as text. Otherwise the generic server
     * error resource is used.
     */
    private ApiRequest.ErrorResponseListener<OtpFailureResponse> createVerifyOtpErrorListener(final VerifyOtpListener verifyOtpResultNotifier) {
        return new ApiRequest.ErrorResponseListener<OtpFailureResponse>() {

            @Override
            public void onErrorResponse(OtpFailureResponse errorResponse, int errorCode) {
                if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getFailureReason())) {
                    verifyOtpResultNotifier.onOtpFailed(errorResponse.getFailureReason());
                } else {
                    verifyOtpResultNotifier.onOtpFailed(R.string.server_error);
                }
            }

            @Override
            public void onErrorMessage(int errorCode) {
                // Failures without a parsed body pass the request's message id straight through to
                // onOtpFailed(int).
                verifyOtpResultNotifier.onOtpFailed(errorCode);
            }


        };
    }


    /**
     * Verification counts only when a body was parsed. A null body makes no callback.
     */
    private ApiRequest.SuccessResponseListener<EmptyOtpRequest> createVerifyOtpSuccessListener(final VerifyOtpListener verifyOtpResultNotifier) {
        return new ApiRequest.SuccessResponseListener<EmptyOtpRequest>() {
            @Override
            public void onResponse(EmptyOtpRequest response, Map<String, String> responseHeaders) {
                if (response != null) {
                    verifyOtpResultNotifier.onOtpVerified();
                }

            }
        };
    }


    /**
     * The identifier is sorted into an email or a phone request the same way as in verifyOtp.
     */
    public void resendOtp(String emailOrPhoneNumber, final ResendOtpListener resendOTPResultNotifier
            , ErrorListener errorHandler, final ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addJsonHeaders(requestHeader);

        ApiRequest.SuccessResponseListener<OtpSentResponse> successResponseListener = createResendOtpListener(resendOTPResultNotifier, errorHandler);
        OtpRequest requestData;
        if (AnalyticsUtils.isValidEmail(emailOrPhoneNumber)) {
            requestData = new EmailRequest(emailOrPhoneNumber);
        } else {
            requestData = new PhoneNumberRequest(emailOrPhoneNumber);
        }
        final ApiRequest<OtpSentResponse, CommonError> resendOtpGsonRequest =
                ApiRequestFactory.createResendOtpRequest(requestData, requestHeader
                        , successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());

        resendOtpGsonRequest.setRequestCallback(this);

        RequestManager.getInstance(appContext).addToRequestQueue(resendOtpGsonRequest);

    }

    /**
     * A null body is shown as a server error through errorHandler, so that listener must not be
     * null for this request.
     */
    private ApiRequest.SuccessResponseListener<OtpSentResponse> createResendOtpListener(final ResendOtpListener resendOTPResultNotifier, final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<OtpSentResponse>() {
            @Override
            public void onResponse(OtpSentResponse response, Map<String, String> responseHeaders) {
                if (response != null) {
                    resendOTPResultNotifier.onSuccess(response.getMessage());
                } else {
                    errorHandler.showErrorMessage(R.string.server_error);
                }
            }
        };
    }


    /**
     * Reset-by-code variant: the code, the email or phone and the new password go in one request
     * without a token. The other updatePassword overload changes a known password for a signed-in
     * user.
     */
    public void updatePassword(String newPassword, String enteredOTP, String emailOrPhoneNumber
            , final UpdatePasswordListener updatePasswordResultNotifier, ErrorListener errorHandler
            , final ApiTagged apiRequestCancel) {

        ApiRequest.SuccessResponseListener<EmptyBody> successResponseListener = createUpdatePasswordListener(updatePasswordResultNotifier, errorHandler);
        OtpRequests.OtpRequest requestData;
        if (AnalyticsUtils.isValidEmail(emailOrPhoneNumber)) {
            requestData = new EmailOtpRequest(emailOrPhoneNumber);
        } else {
            requestData = new PhoneOtpRequest(emailOrPhoneNumber);
        }
        // The code and the user are set on the request object after the email-or-phone choice, so
        // both request types carry them.
        requestData.setOtp(enteredOTP);
        OtpRequests.OtpRequest.NewPasswordUser user = new OtpRequests.OtpRequest.NewPasswordUser();
        user.setNewPassword(newPassword);
        requestData.setUser(user);
        final ApiRequest<EmptyBody, CommonError> setPasswordGsonRequest =
                ApiRequestFactory.createUpdatePasswordRequest(requestData, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());

        setPasswordGsonRequest.setRequestCallback(this);

        RequestManager.getInstance(appContext).addToRequestQueue(setPasswordGsonRequest);
    }


    /**
     * Calls onSuccess only for a non-null body.
     */
    private ApiRequest.SuccessResponseListener<EmptyBody> createUpdatePasswordListener(final UpdatePasswordListener setPasswordResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<EmptyBody>() {
            @Override
            public void onResponse(EmptyBody response, Map<String, String> responseHeaders) {
                if (response != null) {
                    setPasswordResultNotifier.onSuccess();
                }

            }
        };
    }


    /**
     * Sends email, password and the new number without an auth header. The user object comes from
     * ChangeNumberRequest.getUser and is used at once, so that getter must return a ready object.
     */
    public void changeNumber(final String email, String password, String newPhoneNumber
            , ChangeNumberListener changeNumberResultNotifier, ErrorListener errorHandler
            , final ApiTagged apiRequestCancel) {


        ApiRequest.SuccessResponseListener<ChangeNumberResponse> successResponseListener = createChangeNumberListener(changeNumberResultNotifier);
        ChangeNumberRequest changeNumberRequest = new ChangeNumberRequest();
        changeNumberRequest.setEmail(email);
        changeNumberRequest.setPassword(password);
        changeNumberRequest.getUser().setPrimaryPhone(newPhoneNumber);
        final ApiRequest<ChangeNumberResponse, CommonError> changeNumberGsonRequest =
                ApiRequestFactory.createChangeNumberRequest(changeNumberRequest, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());

        changeNumberGsonRequest.setRequestCallback(this);

        RequestManager.getInstance(appContext).addToRequestQueue(changeNumberGsonRequest);
    }


    /**
     * A null body makes no callback.
     */
    private ApiRequest.SuccessResponseListener<ChangeNumberResponse> createChangeNumberListener(final ChangeNumberListener changeNumberResultNotifier) {
        return new ApiRequest.SuccessResponseListener<ChangeNumberResponse>() {
            @Override
            public void onResponse(ChangeNumberResponse response, Map<String, String> responseHeaders) {
                if (response != null) {
                    changeNumberResultNotifier.onNumberChanged();
                }
            }
        };
    }


    /**
     * Loads the selectable locations and cities. errorHandler is required because an empty reply
     * is reported through it.
     */
    public void getLocations(final LocationListener locationResultNotifier
            , @NonNull final ErrorListener errorHandler, final ApiTagged apiRequestCancel) {

        ApiRequest.SuccessResponseListener<ApiAddressOptions> successResponseListener = createLocationListener(locationResultNotifier, errorHandler);
        final ApiRequest<ApiAddressOptions, CommonError> getLocationGsonRequest =
                ApiRequestFactory.createLocationRequest(successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());

        getLocationGsonRequest.setRequestCallback(this);

        RequestManager.getInstance(appContext).addToRequestQueue(getLocationGsonRequest);

    }

    private ApiRequest.SuccessResponseListener<ApiAddressOptions> createLocationListener(final LocationListener locationListener, final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<ApiAddressOptions>() {
            @Override
            public void onResponse(ApiAddressOptions response, Map<String, String> responseHeaders) {
                // An empty location list counts as a failure and shows "no data found"; the
                // listener gets nothing.
                if (response != null && response.getLocations() != null && response.getLocations().size() > 0) {
                    locationListener.onLocationsLoaded(response.getLocations(), response.getCities());
                } else {
                    errorHandler.showErrorMessage(R.string.no_data_found_in_server);
                }
            }
        };
    }


    /**
     * Sends the saved user id, which is 0 before any login, and no auth header.
     */
    public void getCustomerCareNumber(final CustomerCareListener customerCareNumberResultNotifier
            , @NonNull final ErrorListener errorHandler, final ApiTagged apiRequestCancel) {

        ApiRequest.SuccessResponseListener<CustomerCareResponse> successResponseListener = createCustomerCareListener(customerCareNumberResultNotifier);
        final ApiRequest<CustomerCareResponse, CommonError> customerCareGsonRequest =
                ApiRequestFactory.createCustomerCareRequest(getUserId(), successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());

        customerCareGsonRequest.setRequestCallback(this);

        RequestManager.getInstance(appContext).addToRequestQueue(customerCareGsonRequest);

    }

    private ApiRequest.SuccessResponseListener<CustomerCareResponse> createCustomerCareListener(final CustomerCareListener customerCareNumberResultNotifier) {
        return new ApiRequest.SuccessResponseListener<CustomerCareResponse>() {
            @Override
            public void onResponse(CustomerCareResponse response, Map<String, String> responseHeaders) {
                // A missing number becomes an empty string rather than an error, so the caller
                // gets a call either way.
                if (response != null && response.getCustomerCare() != null) {
                    customerCareNumberResultNotifier.onCustomerCareNumber(response.getCustomerCare().getNumber());
                } else {
                    customerCareNumberResultNotifier.onCustomerCareNumber("");
                }
            }
        };
    }


    /**
     * Results of register and registerSocialUser, which share the same success and error listener
     * builders.
     */
    public interface RegisterResultListener {
         void onRegisterSuccess(RegistrationResponse successResponse);

         void onRegisterError(RegistrationResponse errorResponse);
    }

    /**
     * onOtpFailed(int) gets a string resource id, and onOtpFailed(String) gets text from the
     * server.
     */
    public interface VerifyOtpListener {
         void onOtpVerified();

         void onOtpFailed(int errorMessageId);

         void onOtpFailed(String errorMessage);

    }

    public interface ResendOtpListener {
         void onSuccess(String message);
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

    /**
     * Result of addItemToCart and addItemsToCart. onFailure means a success reply without a cart;
     * network and server errors go to the ErrorListener instead.
     */
    public interface ActionResultNotifier {

         void onSuccess();

         void onFailure();
    }

    /**
     * Checkout category from the latest categories reply that carried one. A later reply without
     * it keeps the old value.
     */
    private ProductCategory checkoutResponse;

    /**
     * Banner categories, kept the same way as checkoutResponse.
     */
    private ProductCategory bannerCategories;

    CartResponse cartResponse;

    public interface ErrorNotifier {
        void onErrorMessage(String message);
    }

    /**
     * Receives the categories list from getCategories when the reply has one.
     */
    public interface CategoriesResultNotifier {
        void onCategories(List<ListItem> listItems);
    }

    /**
     * Success of updateUserInfo. It fires for any successful reply, including one with a null
     * body.
     */
    public interface UpdateUserInfoResultNotifier {
        void onSuccess();
    }

    public interface CommonResultNotifier {
        void onSuccess();
        void onFailure();
    }

    /**
     * Receives the whole primary categories reply. A null reply makes no call.
     */
    public interface PrimaryCategoriesListener {
        void onResult(PrimaryCategoriesResponse primaryCategoriesResponse);
    }

    /**
     * Receives both the UI rows and the raw addresses, or two nulls after an error when an
     * ErrorListener was given.
     */
    public interface AddressesResultNotifier {
        void onAddresses(List<AddressItem> addresses, List<Address> responseAddress);
    }

    public interface UpdatePasswordResultNotifier {
        void onSuccess();
    }

    /**
     * onNoHomeCategories stands for a null reply.
     */
    public interface HomeCategoriesResultNotifier {
        void onHomeCategories(List<ListItem> listItems);

        void onNoHomeCategories();
    }

    /**
     * Receives the slot rows from the delivery slots reply.
     */
    public interface DeliverySlotsResultNotifier {
        void onDeliverySlots(List<ListItem> listItems);
    }

    public interface DeleteAddressResultNotifier {
        void onSuccess();
    }

    public interface UpdateAddressResultNotifier {
        void onSuccess();
    }

    /**
     * Fetches the profile with the stored token. The reply is also kept for getUserProfile.
     */
    public void getUserInfo(final UserInfoListener userInfoListener, final ErrorListener errorListener, ApiTagged apiRequestCancel) {
        SuccessResponseListener<UserInfoResponse> userInfoResponseListener = createUserInfoListener(userInfoListener, errorListener);

        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);

        ApiRequest<UserInfoResponse, CommonError> userInfoGsonRequest = ApiRequestFactory.createUserInfoRequest(headers,
                userInfoResponseListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getRequestTag());
        userInfoGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(userInfoGsonRequest);
    }

    /**
     * The check is on getUser, but the stored and passed value comes from getUiData. A missing
     * user shows "no data found".
     */
    private SuccessResponseListener<UserInfoResponse> createUserInfoListener(final UserInfoListener userInfoListener, final ErrorListener errorListener) {
        return new SuccessResponseListener<UserInfoResponse>() {
            @Override
            public void onResponse(UserInfoResponse response, Map<String, String> headers) {
                if (response != null && response.getUser() != null) {
                    userProfile = response.getUiData();
                    userInfoListener.onUserInfo(response.getUiData());
                } else {
                    errorListener.showErrorMessage(R.string.no_data_found_in_server);
                }
            }
        };
    }

    /**
     * Name and mobile go into UpdateProfileRequest, and the auth header identifies the user.
     */
    public void updateUserInfo(String name, String mobile, final UpdateUserInfoResultNotifier updateUserInfoResultNotifier
            , ErrorListener errorListener, ApiTagged apiRequestCancel) {

        UpdateProfileModels.UpdateProfileRequest updateProfileData = new UpdateProfileModels.UpdateProfileRequest(name, mobile);
        SuccessResponseListener<EmptyResult> updateUserInfoListener = createUpdateUserInfoListener(updateUserInfoResultNotifier);

        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);

        ApiRequest<UpdateProfileModels.EmptyResult, CommonError> updateProfileGsonRequest = ApiRequestFactory.createUpdateProfileRequest(updateProfileData,
                headers,
                updateUserInfoListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getRequestTag());
        updateProfileGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(updateProfileGsonRequest);
    }

    /**
     * Fires on any successful reply; the body is not looked at.
     */
    private SuccessResponseListener<UpdateProfileModels.EmptyResult> createUpdateUserInfoListener(final UpdateUserInfoResultNotifier updateUserInfoResultNotifier) {
        return new SuccessResponseListener<UpdateProfileModels.EmptyResult>() {
            @Override
            public void onResponse(UpdateProfileModels.EmptyResult response, Map<String, String> headers) {
                updateUserInfoResultNotifier.onSuccess();
            }
        };
    }

    /**
     * Signed-in variant: the old and new password go with the token, and success needs no body.
     */
    public void updatePassword(String oldPassword, String newPassword, final UpdatePasswordResultNotifier updatePasswordResultNotifier
            , ErrorListener errorListener, ApiTagged apiRequestCancel) {
        ChangePasswordRequest updatePasswordRequestData = new ChangePasswordRequest(oldPassword, newPassword);

        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);

        SuccessResponseListener<EmptyBody> createUpdatePasswordListener = createUpdatePasswordListener(updatePasswordResultNotifier);
        ApiRequest<EmptyBody, CommonError> changePasswordGsonRequest = ApiRequestFactory.createChangePasswordRequest(updatePasswordRequestData,
                headers,
                createUpdatePasswordListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getRequestTag());
        changePasswordGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(changePasswordGsonRequest);
    }

    /**
     * Unlike the reset overload, this one fires even on a null body.
     */
    private SuccessResponseListener<EmptyBody> createUpdatePasswordListener(final UpdatePasswordResultNotifier updateUserPasswordResultNotifier) {
        return new SuccessResponseListener<EmptyBody>() {
            @Override
            public void onResponse(EmptyBody response, Map<String, String> headers) {
                updateUserPasswordResultNotifier.onSuccess();
            }
        };
    }

    /**
     * Addresses for the current location, sent with the token. Errors go through
     * createAddressErrorListener so the notifier is told as well.
     */
    public void getAddresses(final AddressesResultNotifier addressesResultNotifier, ErrorListener errorListener, ApiTagged apiRequestCancel) {
        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);

        SuccessResponseListener<AddressListResponse> addressesListener = createAddressesListener(addressesResultNotifier);
        ApiRequest<AddressListResponse, CommonError> addressListGsonRequest = ApiRequestFactory.createAddressListRequest(getLocationId(),
                headers,
                addressesListener,
                createAddressErrorListener(errorListener, addressesResultNotifier),
                apiRequestCancel.getRequestTag());
        addressListGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(addressListGsonRequest);
    }

    /**
     * With a null errorListener the notifier is not called either, so the caller then hears back
     * only on success.
     */
    private ErrorResponseListener<CommonError> createAddressErrorListener(final ErrorListener errorListener, final AddressesResultNotifier addressesResultNotifier) {
        return new ErrorResponseListener<CommonError>() {
            @Override
            public void onErrorResponse(CommonError errorResponse, int status) {
                if(errorListener != null) {
                    errorListener.showError(createAlertError(errorResponse), status);
                    // The two nulls tell the caller the load ended without data.
                    addressesResultNotifier.onAddresses(null, null);
                }
            }
            @Override
            public void onErrorMessage(int messageId){
                if (errorListener != null) {
                    errorListener.showErrorMessage(messageId);
                    addressesResultNotifier.onAddresses(null, null);
                }
            }
        };
    }

    /**
     * Passes the reply's UI rows and raw addresses straight on.
     */
    private SuccessResponseListener<AddressListResponse> createAddressesListener(final AddressesResultNotifier addressesResultNotifier) {
        return new SuccessResponseListener<AddressListResponse>() {
            @Override
            public void onResponse(AddressListResponse response, Map<String, String> headers) {
                addressesResultNotifier.onAddresses(response.getAddressItems(), response.getAddresses());
            }
        };
    }

    /**
     * Sends the address, the location and the token. The notifier hears only of success.
     */
    public void addAddress(AddressWrapper addAddressRequest, ActionNotifier addressResultNotifier, ErrorListener errorListener, ApiTagged apiRequestCancel) {
        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);

        SuccessResponseListener<EmptyAddressRequest> addAddressListener = createAddAddressListener(addressResultNotifier);
        ApiRequest<EmptyAddressRequest, CommonError> addAddressGsonRequest = ApiRequestFactory.createAddAddressRequest(getLocationId(),
                addAddressRequest,
                headers,
                addAddressListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getRequestTag());
        addAddressGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(addAddressGsonRequest);
    }

    private SuccessResponseListener<EmptyAddressRequest> createAddAddressListener(final ActionNotifier addAddressResultNotifier) {
        return new SuccessResponseListener<EmptyAddressRequest>() {
            @Override
            public void onResponse(EmptyAddressRequest response, Map<String, String> headers) {
                addAddressResultNotifier.onSuccess();
            }
        };
    }

    /**
     * The flag goes in an AddressRequest for the given address id and the current location.
     */
    public void setDefaultAddress(String addressId, boolean defaultAddress
            , final ActionListener defaultAddressListener, ErrorListener errorListener, ApiTagged apiRequestCancel) {
        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);
        AddressRequest defaultRequest = new AddressRequest();
        defaultRequest.setAddress(new AddressRequest.AddressInfo(defaultAddress));

        SuccessResponseListener<EmptyAddress> createDefaultAddressListener = createDefaultAddressListener(defaultAddressListener);
        ApiRequest<EmptyAddress, CommonError> setDefaultAddressGsonRequest = ApiRequestFactory.createDefaultAddressRequest(addressId,
                getLocationId(),
                defaultRequest,
                headers,
                createDefaultAddressListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getRequestTag());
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

    /**
     * Deletes by numeric id for the current location.
     */
    public void deleteAddress(long addressId, DeleteAddressResultNotifier deleteResultNotifier
            , ErrorListener errorListener, ApiTagged apiRequestCancel) {
        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);
        SuccessResponseListener<EmptyAddress> deleteAddressListener = createDeleteAddressListener(deleteResultNotifier);
        ApiRequest<EmptyAddress, CommonError> deleteAddressGsonRequest = ApiRequestFactory.createDeleteAddressRequest(getLocationId(),
                addressId,
                headers,
                deleteAddressListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getRequestTag());
        deleteAddressGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(deleteAddressGsonRequest);
    }

    private SuccessResponseListener<EmptyAddress> createDeleteAddressListener(final DeleteAddressResultNotifier deleteAddressResultNotifier) {
        return new SuccessResponseListener<EmptyAddress>() {
            @Override
            public void onResponse(EmptyAddress response, Map<String, String> headers) {
                deleteAddressResultNotifier.onSuccess();
            }
        };
    }

    /**
     * Uses the same wrapper type, location and token handling as addAddress.
     */
    public void updateAddress(AddressWrapper addAddressRequest, UpdateAddressResultNotifier updateAddressResultNotifier
            , ErrorListener errorListener, ApiTagged apiRequestCancel) {
        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);
        SuccessResponseListener<EmptyAddressRequest> createUpdateAddressListener = createUpdateAddressListener(updateAddressResultNotifier);
        ApiRequest<EmptyAddressRequest, CommonError> updateAddressGsonRequest = ApiRequestFactory.createUpdateAddressRequest(getLocationId(),
                addAddressRequest,
                headers,
                createUpdateAddressListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getRequestTag());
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

    /**
     * The slot lookup needs the area, prescription and fulfilment centre ids plus the location.
     * The reply rows go straight to the notifier.
     */
    public void getDeliverySlots(int areaId, long prescriptionId, int fulFillmentCenterId, final DeliverySlotsResultNotifier deliverySlotsResultNotifier
            , ErrorListener errorListener, ApiTagged apiRequestCancel) {

        HashMap<String, String> headers = new HashMap<>();
        addAuthHeaders(headers);
        SuccessResponseListener<DeliverySlotsResponse> createDeliverySlotsListener = createDeliverySlotsListener(deliverySlotsResultNotifier);
        // areaId and fulFillmentCenterId are both int, so passing them in swapped order still
        // compiles and sends wrong values.
        ApiRequest<DeliverySlotsResponse, CommonError> deliverySlotsGsonRequest = ApiRequestFactory.createDeliverySlotsRequest(areaId,
                getLocationId(),
                prescriptionId,
                fulFillmentCenterId,
                headers,
                createDeliverySlotsListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getRequestTag());
        deliverySlotsGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(deliverySlotsGsonRequest);
    }

    private SuccessResponseListener<DeliverySlotsResponse> createDeliverySlotsListener(final DeliverySlotsResultNotifier deliverySlotsResultNotifier) {
        return new SuccessResponseListener<DeliverySlotsResponse>() {
            @Override
            public void onResponse(DeliverySlotsResponse response, Map<String, String> headers) {
                deliverySlotsResultNotifier.onDeliverySlots(response.getDeliverySlots());
            }
        };
    }

    /**
     * Categories for the current location, without a token. The reply also refreshes the cached
     * checkout and banner categories.
     */
    public void getCategories(final CategoriesResultNotifier categoriesResultNotifier, ErrorListener errorListener, ApiTagged apiRequestCancel) {
        SuccessResponseListener<CategoriesResponse> categoriesListener = createCategoriesListener(categoriesResultNotifier, errorListener);
        ApiRequest<CategoriesResponse, CommonError> categoryGsonRequest = ApiRequestFactory.createCategoriesRequest(getLocationId(),
                categoriesListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getRequestTag());
        categoryGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(categoryGsonRequest);
    }

    /**
     * The notifier is skipped when the list is null, yet the two cached categories can still
     * update from the same reply.
     */
    private SuccessResponseListener<CategoriesResponse> createCategoriesListener(final CategoriesResultNotifier categoriesResultNotifier, final ErrorListener errorListener) {
        return new SuccessResponseListener<CategoriesResponse>() {
            @Override
            public void onResponse(CategoriesResponse response, Map<String, String> headers) {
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

    /**
     * Home categories for the current location, without a token.
     */
    public void getHomeCategories(final HomeCategoriesResultNotifier homeCategoriesResultNotifier, ErrorListener errorListener, ApiTagged apiRequestCancel) {
        SuccessResponseListener<HomeCategoriesResponse> categoriesListener = createHomeCategoriesListener(homeCategoriesResultNotifier, errorListener);
        ApiRequest<HomeCategoriesResponse, CommonError> homeCategoryGsonRequest = ApiRequestFactory.createHomeCategoryRequest(getLocationId(),
                categoriesListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getRequestTag());
        homeCategoryGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(homeCategoryGsonRequest);
    }

    /**
     * A null reply means no home categories rather than an error.
     */
    private SuccessResponseListener<HomeCategoriesResponse> createHomeCategoriesListener(final HomeCategoriesResultNotifier homeCategoriesResultNotifier, final ErrorListener errorListener) {
        return new SuccessResponseListener<HomeCategoriesResponse>() {
            @Override
            public void onResponse(HomeCategoriesResponse response, Map<String, String> headers) {
                // A null response is reported through onNoHomeCategories rather than the error
                // listener, so callers of getHomeCategories must treat onNoHomeCategories as the
                // empty result.
                if (response != null) {
                    homeCategoriesResultNotifier.onHomeCategories(response.getCategories());
                } else {
                    homeCategoriesResultNotifier.onNoHomeCategories();
                }
            }
        };
    }

    /**
     * The category id and the location select the primary categories.
     */
    public void getPrimaryCategories(long categoryId, final PrimaryCategoriesListener primaryCategoriesResultNotifier, ErrorListener errorListener, ApiTagged apiRequestCancel) {
        SuccessResponseListener<PrimaryCategoriesResponse> categoriesListener = createPrimaryCategoriesListener(primaryCategoriesResultNotifier, errorListener);
        // No auth headers are added.
        ApiRequest<PrimaryCategoriesResponse, CommonError> primaryCategoryGsonRequest = ApiRequestFactory.createPrimaryCategoriesRequest(categoryId,
                getLocationId(),
                categoriesListener,
                createErrorCallback(errorListener),
                apiRequestCancel.getRequestTag());
        primaryCategoryGsonRequest.setRequestCallback(this);
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(appContext).addToRequestQueue(primaryCategoryGsonRequest);
    }


    /**
     * Last order from fetchOrderDetailsSingle that had UI items, or null after a reply without
     * them. The revised-order tasks read it.
     */
    OrderModels.OrderDetails cachedOrderDetails;
    /**
     * Number of distinct lines in the cart, not the sum of their quantities. setCartCount,
     * resetCart and the checkout success path change it.
     */
    private int cartCount = 0;
    /**
     * Last cart reply, either from the server cart or from the server pricing of the guest cart.
     * It is null after resetCart or a failed cart reply.
     */
    CartResponse cartCache;

    /**
     * A null reply makes no call.
     */
    private ApiRequest.SuccessResponseListener<ProductCategories.PrimaryCategoriesResponse> createPrimaryCategoriesListener(
            final PrimaryCategoriesListener primaryCategoriesResultNotifier, final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<ProductCategories.PrimaryCategoriesResponse>() {
            @Override
            public void onResponse(ProductCategories.PrimaryCategoriesResponse response, Map<String, String> responseHeaders) {
                if (response != null) {
                    primaryCategoriesResultNotifier.onResult(response);
                }
            }
        };
    }

    /**
     * Detail of a pharma variant for the current location, without a token.
     */
    public void loadPharmaProductDetail(long variantId, final PharmaProductDetailListener pharmaProductDetailResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        ApiRequest.SuccessResponseListener<ProductDetails> successResponseListener = createPharmaProductDetailListener(pharmaProductDetailResultNotifier, errorHandler);
        ApiRequest<ProductDetails, CommonError> productDetailGsonRequest = ApiRequestFactory.getPharmaProductDetailRequest(variantId, getLocationId(), successResponseListener,
                createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        productDetailGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(productDetailGsonRequest);
    }

    /**
     * A null body shows the server error message.
     */
    private ApiRequest.SuccessResponseListener<ProductDetails> createPharmaProductDetailListener(
            final PharmaProductDetailListener pharmaProductDetailResultNotifier, final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<ProductDetails>() {
            @Override
            public void onResponse(ProductDetails response, Map<String, String> responseHeaders) {
                if (response != null) {
                    pharmaProductDetailResultNotifier.onProductDetailsFetched(response);
                } else {
                    errorHandler.showErrorMessage(R.string.server_error);
                }
            }
        };
    }

    /**
     * Same flow as loadPharmaProductDetail, with the non-pharma model.
     */
    public void loadNonPharmaProductDetail(long variantId, final NonPharmaProductDetailListener nonPharmaProductDetailResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        ApiRequest.SuccessResponseListener<NonPharmaProductDetail> successResponseListener = createNonPharmaProductDetailListener(nonPharmaProductDetailResultNotifier, errorHandler);
        ApiRequest<NonPharmaProductDetail, CommonError> productDetailGsonRequest = ApiRequestFactory.getNonPharmaProductDetailRequest(variantId, getLocationId(), successResponseListener,
                createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        productDetailGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(productDetailGsonRequest);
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


    /**
     * Signed-in users get one server request. Guests get a local save followed by a recount of the
     * local lines.
     */
    public void addItemToCart(long variantId, int quantity, final ActionResultNotifier addCartResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        if (AnalyticsUtils.isLoggedIn(appContext.getApplicationContext())) {
            addItemsToCart(buildCartItemRequests(variantId, quantity), addCartResultNotifier, errorHandler, apiRequestCancel);
        } else {
            // Keep the item in the local cart, then refresh the cart count from it
            CartItemRequest requestCartItem = new CartItemRequest();
            requestCartItem.setVariantId(variantId);
            requestCartItem.setQuantity(quantity);
            CartItemQuantityTask task = new CartItemQuantityTask(appContext, CartItemQuantityTaskFactory.saveCartItem(
                    new CartItemQuantityCallback() {
                        @Override
                        public <T> void onResult(T data) {
                            fetchCartCountAndNotify(addCartResultNotifier);
                        }
                    },
                    requestCartItem));
            // Started with a plain execute, not through AsyncTaskInstrumentation like the earlier
            // background tasks.
            task.execute();
        }
    }

    /**
     * Sets the count to the number of stored local lines and then reports success, so guests see a
     * badge without any server call.
     */
    private void fetchCartCountAndNotify(final ActionResultNotifier addCartResultNotifier) {
        CartItemQuantityTask task = new CartItemQuantityTask(appContext,
                CartItemQuantityTaskFactory.getCartItems(new CartItemQuantityCallback() {
                    @Override
                    public <T> void onResult(T data) {
                        try {
                            List<CartItemRequest> requestCartItems = (List<CartItemRequest>) data;
                            // Example: two stored lines with quantities 3 and 1 give a count of 2.
                            if (requestCartItems.size() > 0) {
                                setCartCount(requestCartItems.size());
                            }else{
                                setCartCount(0);
                            }
                        } catch (ClassCastException exception) {
                            exception.printStackTrace();
                        }
                        // Also runs when the cast failed, in which case the count is left
                        // unchanged.
                        addCartResultNotifier.onSuccess();
                    }
                }));
        task.execute();
    }

    /**
     * Sends the given lines in one request with the token. The post-login merges use it as well.
     */
    public void addItemsToCart(List<CartItemRequest> requestCartItems, final ActionResultNotifier addCartResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        CartRequest cartRequest = new CartRequest();
        cartRequest.setCartItems(requestCartItems);
        ApiRequest.SuccessResponseListener<CartResponse> successResponseListener = createAddCartListener(addCartResultNotifier, errorHandler);
        ApiRequest<CartResponse, CommonError> addCartGsonRequest = ApiRequestFactory.getAddCartRequest(getLocationId(), cartRequest, requestHeader, successResponseListener,
                createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        addCartGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(addCartGsonRequest);
    }

    /**
     * A one-element list for a single variant and quantity.
     */
    private List<CartItemRequest> buildCartItemRequests(long variantId, int quantity) {
        List<CartItemRequest> requestCartItems = new ArrayList<>(1);
        CartItemRequest cartItem = new CartItemRequest();
        cartItem.setVariantId(variantId);
        cartItem.setQuantity(quantity);
        requestCartItems.add(cartItem);
        return requestCartItems;
    }

    /**
     * A reply with a cart replaces cartCache and sets the count to its number of lines. A reply
     * without one calls onFailure and keeps the old cache.
     */
    private ApiRequest.SuccessResponseListener<CartResponse> createAddCartListener(final ActionResultNotifier addCartResultNotifier, final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<CartResponse>() {
            @Override
            public void onResponse(CartResponse response, Map<String, String> responseHeaders) {
                if (response != null && response.getCart() != null) {
                    cartCache = response;
                    setCartCount(response.getCart().getLineItems().size());
                    addCartResultNotifier.onSuccess();
                } else {
                    addCartResultNotifier.onFailure();
                }
            }
        };
    }

    /**
     * Shared by cart load, quantity update, removal and coupons. A good reply replaces the cache
     * and the count; anything else clears both and shows "no data found".
     */
    private ApiRequest.SuccessResponseListener<CartResponse> createUpdateCartListener(final CartItemsResultNotifier updateCartResultNotifier, final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<CartResponse>() {
            @Override
            public void onResponse(CartResponse response, Map<String, String> responseHeaders) {
                if (response != null && response.getCartListItems() != null) {
                    cartCache = response;
                    // The count comes from getCart().getLineItems(), while the rows come from
                    // getCartListItems.
                    setCartCount(response.getCart().getLineItems().size());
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
     * Signed-in carts come from the server. Guest carts are priced by the server from the locally
     * stored lines.
     */
    public void loadCartItems(final CartItemsResultNotifier cartItemsResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        if (AnalyticsUtils.isLoggedIn(appContext.getApplicationContext())) {
            fetchCartItems(cartItemsResultNotifier, errorHandler, apiRequestCancel);
        } else {
            loadCartItemsOffline(cartItemsResultNotifier, errorHandler, apiRequestCancel);
        }
    }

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
                                ApiRequest<CartResponse, CommonError> addCartGsonRequest = ApiRequestFactory.getGuestCartRequest(getLocationId(), requestCartItems, successResponseListener,
                                        createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
                                // ApiRequestManager.this is needed here because this refers to the
                                // anonymous callback.
                                addCartGsonRequest.setRequestCallback(ApiRequestManager.this);
                                RequestManager.getInstance(appContext).addToRequestQueue(addCartGsonRequest);
                            } else {
                                // An empty local cart skips the network and reports an empty row
                                // list with a count of 0.
                                setCartCount(0);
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
     * Server cart for the current location, sent with the token.
     */
    private void fetchCartItems(CartItemsResultNotifier cartItemsResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<CartResponse> successResponseListener = createUpdateCartListener(cartItemsResultNotifier, errorHandler);
        ApiRequest<CartResponse, CommonError> cartGsonRequest = ApiRequestFactory.getCartRequest(getLocationId(), requestHeader, successResponseListener,
                createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        cartGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(cartGsonRequest);
    }


    /**
     * Signed-in users send the new quantity through the add-cart request, and the reply refreshes
     * the cache and the count. Guests save the line locally and get onGuestCartUpdated.
     */
    public void updateCartItemQuantity(long variantId, int quantity, final CartItemsCompletedNotifier updateCartResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        if (AnalyticsUtils.isLoggedIn(appContext)) {
            HashMap<String, String> requestHeader = new HashMap<>();
            addAuthHeaders(requestHeader);
            CartRequest cartRequest = new CartRequest();
            cartRequest.setCartItems(buildCartItemRequests(variantId, quantity));
            ApiRequest.SuccessResponseListener<CartResponse> successResponseListener = createUpdateCartListener(updateCartResultNotifier, errorHandler);
            ApiRequest<CartResponse, CommonError> addCartGsonRequest = ApiRequestFactory.getAddCartRequest(getLocationId(), cartRequest, requestHeader, successResponseListener,
                    createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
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
                            updateCartResultNotifier.onGuestCartUpdated();
                        }
                    },
                    requestCartItem));
            task.execute();
        }
    }

    /**
     * Signed-in users remove the line on the server and get refreshed rows. Guests delete it
     * locally and get onCartEmpty.
     */
    public void removeCartItem(long variantId, final CartItemsUpdatedListener cartItemsResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        if (AnalyticsUtils.isLoggedIn(appContext.getApplicationContext())) {
            HashMap<String, String> requestHeader = new HashMap<>();
            addAuthHeaders(requestHeader);
            ApiRequest.SuccessResponseListener<CartResponse> successResponseListener = createUpdateCartListener(cartItemsResultNotifier, errorHandler);
            ApiRequest<CartResponse, CommonError> removeCartItemGsonRequest = ApiRequestFactory.getRemoveCartItemRequest(variantId, getLocationId(), requestHeader, successResponseListener,
                    createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
            removeCartItemGsonRequest.setRequestCallback(this);
            RequestManager.getInstance(appContext).addToRequestQueue(removeCartItemGsonRequest);

        } else {

            CartItemQuantityTask task = new CartItemQuantityTask(
                    appContext,
                    CartItemQuantityTaskFactory.deleteCartItem(new CartItemQuantityCallback() {
                        @Override
                        public <T> void onResult(T data) {
                            // onCartEmpty runs before the count drops by one, so a listener
                            // reading cartCount there sees the old value; for example 3 becomes 2
                            // only afterwards.
                            cartItemsResultNotifier.onCartEmpty();
                            setCartCount(cartCount - 1);
                        }
                    }, variantId)
            );
            task.execute();
        }
    }

    /**
     * Sends the coupon with the location and token. The reply replaces the cart like any other
     * cart update.
     */
    public void applyCoupon(String couponCode, final CartItemsResultNotifier cartItemsResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);

        ApiRequest.SuccessResponseListener<CartResponse> successResponseListener = createUpdateCartListener(cartItemsResultNotifier, errorHandler);
        ApiRequest<CartResponse, CommonError> applyCouponCodeGsonRequest = ApiRequestFactory.getApplyCouponRequest(couponCode, getLocationId(),
                requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        applyCouponCodeGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(applyCouponCodeGsonRequest);
    }

    /**
     * Same as applyCoupon, but it removes the coupon.
     */
    public void removeCoupon(String couponCode, final CartItemsResultNotifier cartItemsResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<CartResponse> successResponseListener = createUpdateCartListener(cartItemsResultNotifier, errorHandler);
        ApiRequest<CartResponse, CommonError> deleteCouponCodeGsonRequest = ApiRequestFactory.getDeleteCouponRequest(couponCode, getLocationId(),
                requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        deleteCouponCodeGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(deleteCouponCodeGsonRequest);
    }

    /**
     * Checkout has its own error type, and its error listener receives the checkout notifier as
     * well as errorHandler. That lets checkout failures reach the caller through
     * onCartCheckout.
     */
    public void checkOut(CartCheckoutRequest apiCartCheckOut, final CartCheckoutNotifier cartCheckoutResultNotifier, final ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);

        ApiRequest.SuccessResponseListener<CheckoutResponse> successResponseListener = createCheckoutSuccessListener(cartCheckoutResultNotifier, errorHandler);
        ApiRequest.ErrorResponseListener<CheckoutErrorResponse> errorResponseListener = createCheckoutErrorListener(errorHandler, cartCheckoutResultNotifier);
        ApiRequest<CheckoutResponse, CheckoutErrorResponse> checkoutGsonRequest = ApiRequestFactory.getCartCheckoutRequest(
                getLocationId(), apiCartCheckOut, requestHeader, successResponseListener, errorResponseListener, apiRequestCancel.getRequestTag());
        checkoutGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(checkoutGsonRequest);
    }

    /**
     * Adds onCartEmpty, which the guest path of removeCartItem calls after a local delete.
     */
    public interface CartItemsUpdatedListener extends CartItemsResultNotifier {
        void onCartEmpty();
    }

    /**
     * onSuccess receives the access token from restoreCartAfterLogin. onCancelled and
     * onRegistrationRequired come from the two special error codes in socialLoginErrorListener.
     */
    public interface SocialLoginResultNotifier {
        void onError(String errorMessage);

        void onCancelled(String cancelReason);

        void onRegistrationRequired(String mobileNumber);

        void onSuccess(String successMessage);
    }

    public interface NonPharmaProductDetailListener {
        void onProductDetail(NonPharmaProductDetail productDetail);
    }

    public interface PharmaProductDetailListener {
        void onProductDetailsFetched(ProductDetails productDetail);
    }


	/**
	 * A reply without an order makes no call at all.
	 */
	private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.CheckoutModels.CheckoutResponse> createCheckoutSuccessListener(
		final CartCheckoutNotifier cartCheckoutResultNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.CheckoutModels.CheckoutResponse>() {
			@Override
			public void onResponse(com.obnono.frankross.api.model.CheckoutModels.CheckoutResponse response, Map<String, String> responseHeaders) {
				if (response == null || response.getOrder() == null) {
					return;
				}
				// The order is placed, so the cached cart is emptied
				cartCache.getCart().setLineItems(null);
				// The field is set directly rather than through setCartCount, so count listeners
				// hear the zero only at the next notification.
				cartCount = 0;
				cartCheckoutResultNotifier.onCartCheckoutSuccess(response.getOrder().getId());
			}
		};
	}

	//--------------------------------------------------------------------------------------
	// Prescription Upload
	//--------------------------------------------------------------------------------------

	interface PrescriptionImageNotifier {
		/**
		 * encodedImage is null when UploadImageTask could not read the file.
		 */
		void onPrescriptionImage(String encodedImage);
	}

	/**
	 * Receives the prescription id: the new one from the upload reply, or the given id after a
	 * re-upload.
	 */
	public interface PrescriptionUploadNotifier {
		void onPrescriptionUploaded(long id);
	}

	/**
	 * Fires after completePrescriptionUpload gets a non-null body.
	 */
	public interface PrescriptionCompleteNotifier {
		void onPrescriptionComplete();
	}

	/**
	 * Receives the rows plus the doctor and patient sort items from the list reply.
	 */
	public interface PrescriptionListNotifier {
		void onPrescriptionList(List<BaseListAdapter.ListItem> uiItems, List<PrescriptionSortAdapter.SortItem> doctors, List<PrescriptionSortAdapter.SortItem> patients);
	}

	/**
	 * Success of placeOrder with a non-null body.
	 */
	public interface PlaceOrderResultNotifier {
		void onAction();
	}

	//--------------------------------------------------------------------------------------
	// Cart Checkout
	//--------------------------------------------------------------------------------------

	public interface CartCheckoutNotifier {
		/**
		 * onCartCheckoutSuccess carries the new order id. The arguments of onCartCheckout are set
		 * as described at createCheckoutErrorListener.
		 */
		void onCartCheckoutSuccess(long id);

		void onCartCheckout(boolean error, String message, int messageId);
	}

	public interface ActionNotifierString {
		void onComplete(String message);
	}

	/**
	 * Receives the order that fetchOrderDetailsSingle has just cached.
	 */
	public interface OrderDetailsNotifier {
		void onOrderDetails(OrderDetails orderDetails);
	}

	/**
	 * Receives the rows, the product items and the doctor and patient names from one order reply.
	 */
	public interface OrderDetailsResultNotifier {
		void onOrderDetailsResult(List<BaseListAdapter.ListItem> uiItems, List<Order.OrderProductItem> orderProductItems, String doctorName, String patientName);
	}

	/**
	 * Receives the rows and the paging info for fetchOrderList.
	 */
	public interface OrderListResultNotifier {
		void onOrderList(List<BaseListAdapter.ListItem> uiItems, PageInfo pageInfo);
	}

	/**
	 * Receives the rows plus the doctor's and patient's names, read through getName from the
	 * prescription reply.
	 */
	public interface PrescriptionDescriptionListener {
		void onPrescriptionDescription(List<BaseListAdapter.ListItem> uiItems, String doctorPhone, String patientPhone);
	}

	/**
	 * Status 422 (Unprocessable Entity) is treated as the validation case: the first server
	 * message is sent with error true, or empty text when there is none. Other statuses give error
	 * false with fixed text. Failures without a body pass a message id with empty text.
	 */
	private ApiRequest.ErrorResponseListener<CheckoutErrorResponse> createCheckoutErrorListener(
		final ErrorListener errorHandler,
		final CartCheckoutNotifier cartCheckoutResultNotifier
	) {
		return new ApiRequest.ErrorResponseListener<CheckoutErrorResponse>() {
			@Override
			public void onErrorResponse(CheckoutErrorResponse response, int statusCode) {
				if (statusCode == 422) {
					// Example: a 422 body whose messages are "A" and "B" gives
					// onCartCheckout(true, "A", 0).
					if (response == null || response.getErrors() == null || response.getErrors().getMessages().size() == 0) {
						cartCheckoutResultNotifier.onCartCheckout(true, "", 0);
					}
					else {
						cartCheckoutResultNotifier.onCartCheckout(true, response.getErrors().getMessages().get(0), 0);
					}
				}
				else {
					cartCheckoutResultNotifier.onCartCheckout(false, "Unable to checkout the order", 0);
				}
			}
			@Override
			public void onErrorMessage(int messageId) {
				cartCheckoutResultNotifier.onCartCheckout(false, "", messageId);
			}
		};
	}

	/**
	 * Reads and encodes the image off the main thread. The notifier then runs on the main thread
	 * in onPostExecute.
	 */
	private void uploadPrescriptionImage(String imagePath, PrescriptionImageNotifier prescriptionImageNotifier) {
		UploadImageTask uploadImageTask = new UploadImageTask(this, imagePath, prescriptionImageNotifier);
		Void[] params = new Void[0];
		// Started through NewRelic's AsyncTask instrumentation
		if (!(uploadImageTask instanceof AsyncTask)) {
			uploadImageTask.execute(params);
		}
		else {
			AsyncTaskInstrumentation.execute((AsyncTask) uploadImageTask, params);
		}
	}

	/**
	 * Works in two steps: the file is encoded in the background, then the callback sends either a
	 * new upload or a re-upload with the stored token.
	 */
	public void uploadPrescription(
		final long prescriptionId,
		final String imagePath,
		final boolean isFromCart,
		final PrescriptionUploadNotifier uploadPrescriptionNotifier,
		final ErrorListener errorHandler,
		final ApiTagged apiRequestCancel
	) {
		this.uploadPrescriptionImage(imagePath, new PrescriptionImageNotifier() {
			@Override
			public void onPrescriptionImage(String encodedImage) {
				// The headers are built in the callback, after encoding, so they carry the token
				// current at that moment.
				HashMap<String, String> requestHeader = new HashMap<>();
				addAuthHeaders(requestHeader);
				// A negative id means a new prescription, otherwise the existing one is updated
				if (prescriptionId < 0) {
					CartUploadRequest postRequest = new CartUploadRequest();
					postRequest.getPrescriptionUpload().setImageUpload(encodedImage);
					// A prescription started from the cart asks the server to prepare a cart
					// from it.
					postRequest.getPrescriptionUpload().setPrepareCart(isFromCart);
					sendNewPrescriptionUpload(requestHeader, postRequest, uploadPrescriptionNotifier, errorHandler, apiRequestCancel);
				}
				else {
					ImageUploadRequest putRequest = new ImageUploadRequest();
					putRequest.getPrescriptionUpload().setImageUpload(encodedImage);
					sendPrescriptionReupload(prescriptionId, requestHeader, putRequest, uploadPrescriptionNotifier, errorHandler, apiRequestCancel);
				}
			}
		});
	}

	private void sendNewPrescriptionUpload(
		HashMap<String, String> requestHeader,
		CartUploadRequest uploadPrescriptionRequest,
		PrescriptionUploadNotifier uploadPrescriptionNotifier,
		ErrorListener errorHandler,
		ApiTagged apiRequestCancel
	) {

		// Success needs a prescription upload object in the reply, and its id is what the caller
		// receives.
		ApiRequest.SuccessResponseListener<PrescriptionUploadResponse> successResponseListener = createPrescriptionUploadListener(uploadPrescriptionNotifier, errorHandler);
		ApiRequest<PrescriptionUploadResponse, CommonError> uploadPrescriptionGsonRequest = ApiRequestFactory.createUploadPrescriptionRequest(
			getUserId(),
			uploadPrescriptionRequest,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getRequestTag()
		);
		// The caller's tag is passed to the factory, and this manager is set here as the request
		// callback.
		uploadPrescriptionGsonRequest.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(uploadPrescriptionGsonRequest);
	}

	/**
	 * A server error is shown when the reply or its upload object is missing.
	 */
	private ApiRequest.SuccessResponseListener<PrescriptionUploadResponse> createPrescriptionUploadListener(
		final PrescriptionUploadNotifier uploadPrescriptionNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<PrescriptionUploadResponse>() {
			@Override
			public void onResponse(PrescriptionUploadResponse response, Map<String, String> responseHeaders) {
				if (response == null || response.getPrescriptionUpload() == null) {
					errorHandler.showErrorMessage(R.string.server_error);
					return;
				}
				uploadPrescriptionNotifier.onPrescriptionUploaded(response.getPrescriptionUpload().getId());
			}
		};
	}

	/**
	 * A re-upload with the saved user id and the existing prescription id. The caller gets back
	 * that same id.
	 */
	private void sendPrescriptionReupload(
		final long prescriptionId,
		HashMap<String, String> requestHeader,
		ImageUploadRequest uploadPrescriptionRequest,
		final PrescriptionUploadNotifier uploadPrescriptionNotifier,
		final ErrorListener errorHandler,
		ApiTagged apiRequestCancel
	) {
		ApiRequest.SuccessResponseListener<EmptyPrescription> successResponseListener = createPrescriptionReuploadListener(prescriptionId, uploadPrescriptionNotifier, errorHandler);
		ApiRequest<EmptyPrescription, CommonError> uploadPrescriptionPutRequest = ApiRequestFactory.createReuploadPrescriptionRequest(
			getUserId(),
			prescriptionId,
			uploadPrescriptionRequest,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getRequestTag()
		);
		uploadPrescriptionPutRequest.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(uploadPrescriptionPutRequest);
	}

	/**
	 * The reply carries no id, so the known one is reported.
	 */
	private ApiRequest.SuccessResponseListener<EmptyPrescription> createPrescriptionReuploadListener(
		final long prescriptionId,
		final PrescriptionUploadNotifier uploadPrescriptionNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<EmptyPrescription>() {
			@Override
			public void onResponse(EmptyPrescription response, Map<String, String> responseHeaders) {
				if (response == null) {
					errorHandler.showErrorMessage(R.string.server_error);
					return;
				}
				uploadPrescriptionNotifier.onPrescriptionUploaded(prescriptionId);
			}
		};
	}

	//--------------------------------------------------------------------------------------
	// Prescription Upload Complete
	//--------------------------------------------------------------------------------------

	public void completePrescriptionUpload(
		final long prescriptionId,
		final PrescriptionCompleteNotifier prescriptionCompleteListener,
		final ErrorListener errorHandler,
		final ApiTagged apiRequestCancel
	) {
		// Marks the upload as complete for the saved user and the given prescription id.
		HashMap<String, String> requestHeader = new HashMap<>();
		addAuthHeaders(requestHeader);

		ApiRequest.SuccessResponseListener<EmptyPayload> successResponseListener = createPrescriptionCompleteListener(prescriptionCompleteListener, errorHandler);
		ApiRequest<EmptyPayload, CommonError> prescriptionUploadCompleteGsonRequest = ApiRequestFactory.createCompletePrescriptionRequest(
			getUserId(),
			prescriptionId,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getRequestTag()
		);
		prescriptionUploadCompleteGsonRequest.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(prescriptionUploadCompleteGsonRequest);
	}

	/**
	 * A null body makes no call.
	 */
	private ApiRequest.SuccessResponseListener<EmptyPayload> createPrescriptionCompleteListener(
		final PrescriptionCompleteNotifier prescriptionCompleteListener,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<EmptyPayload>() {
			@Override
			public void onResponse(EmptyPayload response, Map<String, String> responseHeaders) {
				if (response != null) {
					prescriptionCompleteListener.onPrescriptionComplete();
				}
			}
		};
	}

	//--------------------------------------------------------------------------------------
	// Fetch Prescription List
	//--------------------------------------------------------------------------------------

	public void fetchPrescriptionList(
		final PrescriptionListNotifier prescriptionListResultNotifier,
		final ErrorListener errorHandler,
		final ApiTagged apiRequestCancel
	) {
		// Lists the user's prescriptions, sent with the token.
		HashMap<String, String> requestHeader = new HashMap<>();
		addAuthHeaders(requestHeader);

		ApiRequest.SuccessResponseListener<PrescriptionImages> successResponseListener = createPrescriptionListListener(prescriptionListResultNotifier, errorHandler);
		ApiRequest<PrescriptionImages, CommonError> prescriptionListGsonRequest = ApiRequestFactory.createPrescriptionListRequest(
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getRequestTag()
		);
		prescriptionListGsonRequest.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(prescriptionListGsonRequest);
	}

	/**
	 * Missing rows make no call.
	 */
	private ApiRequest.SuccessResponseListener<PrescriptionImages> createPrescriptionListListener(
		final PrescriptionListNotifier prescriptionListResultNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<PrescriptionImages>() {
			@Override
			public void onResponse(PrescriptionImages response, Map<String, String> responseHeaders) {
				if (response == null || response.getUiItems() == null) {
					return;
				}
				prescriptionListResultNotifier.onPrescriptionList(response.getUiItems(), response.getDoctorNames(), response.getPatientNames());
			}
		};
	}

	//--------------------------------------------------------------------------------------
	// Prescription Description
	//--------------------------------------------------------------------------------------

	public void fetchPrescriptionDescription(
		final long prescriptionId,
		final PrescriptionDescriptionListener prescriptionDescriptionResultNotifier,
		final ErrorListener errorHandler,
		final ApiTagged apiRequestCancel
	) {
		// Detail of one prescription, sent with the token.
		HashMap<String, String> requestHeader = new HashMap<>();
		addAuthHeaders(requestHeader);

		ApiRequest.SuccessResponseListener<Prescription> successResponseListener = createPrescriptionDescriptionListener(prescriptionDescriptionResultNotifier, errorHandler);
		ApiRequest<Prescription, CommonError> prescriptionDescriptionGsonRequest = ApiRequestFactory.createPrescriptionDescriptionRequest(
			prescriptionId,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getRequestTag()
		);
		prescriptionDescriptionGsonRequest.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(prescriptionDescriptionGsonRequest);
	}

	private ApiRequest.SuccessResponseListener<Prescription> createPrescriptionDescriptionListener(
		final PrescriptionDescriptionListener prescriptionDescriptionResultNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<Prescription>() {
			@Override
			public void onResponse(Prescription response, Map<String, String> responseHeaders) {
				// All four parts must be present, since both names are read from doctor
				// and patient. If any is missing, nothing is reported.
				if (response == null || response.getUiItems() == null || response.getDoctor() == null || response.getPatient() == null) {
					return;
				}
				prescriptionDescriptionResultNotifier.onPrescriptionDescription(response.getUiItems(), response.getDoctor().getName(), response.getPatient().getName());
			}
		};
	}

	//--------------------------------------------------------------------------------------
	// Fetch Order List
	//--------------------------------------------------------------------------------------

	public void fetchOrderList(
		final int currentPage,
		final int recordsPerPage,
		final OrderListResultNotifier orderListResultNotifier,
		final ErrorListener errorHandler,
		final ApiTagged apiRequestCancel
	) {
		// The page number and page size go straight to the factory, and paging info comes back
		// with the rows.
		HashMap<String, String> requestHeader = new HashMap<>();
		addAuthHeaders(requestHeader);

		ApiRequest.SuccessResponseListener<OrderListResponse> successResponseListener = createOrderListListener(orderListResultNotifier, errorHandler);
		ApiRequest<OrderListResponse, CommonError> orderListGsonRequest = ApiRequestFactory.createOrderListRequest(
			currentPage,
			recordsPerPage,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getRequestTag()
		);
		orderListGsonRequest.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(orderListGsonRequest);
	}

	/**
	 * Missing rows make no call.
	 */
	private ApiRequest.SuccessResponseListener<OrderListResponse> createOrderListListener(
		final OrderListResultNotifier orderListResultNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<OrderListResponse>() {
			@Override
			public void onResponse(OrderListResponse response, Map<String, String> responseHeaders) {
				if (response == null || response.getUiItems() == null) {
					return;
				}
				orderListResultNotifier.onOrderList(response.getUiItems(), response.getPageInfo());
			}
		};
	}

	//--------------------------------------------------------------------------------------
	// Fetch Order Details
	//--------------------------------------------------------------------------------------

	public void fetchOrderDetails(
		final long orderId,
		final OrderDetailsResultNotifier orderDetailsResultNotifier,
		final ErrorListener errorHandler,
		final ApiTagged apiRequestCancel
	) {
		// Detail screen data for one order.
		HashMap<String, String> requestHeader = new HashMap<>();
		addAuthHeaders(requestHeader);

		ApiRequest.SuccessResponseListener<OrderDetails> successResponseListener = createOrderDetailsListener(orderDetailsResultNotifier, errorHandler);
		ApiRequest<OrderDetails, CommonError> orderDetailsGsonRequest = ApiRequestFactory.createOrderDetailsRequest(
			orderId,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getRequestTag()
		);
		orderDetailsGsonRequest.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(orderDetailsGsonRequest);
	}

	/**
	 * Passes the rows, the product items and the two names together.
	 */
	private ApiRequest.SuccessResponseListener<OrderDetails> createOrderDetailsListener(
		final OrderDetailsResultNotifier oderDetailsResultNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<OrderDetails>() {
			@Override
			public void onResponse(OrderDetails response, Map<String, String> responseHeaders) {
				if (response == null || response.getUiItems() == null) {
					return;
				}
				oderDetailsResultNotifier.onOrderDetailsResult(response.getUiItems(), response.getProductItems(), response.getDoctorName(), response.getPatientName());
			}
		};
	}

	//--------------------------------------------------------------------------------------
	// Fetch Order Details
	//--------------------------------------------------------------------------------------

	public void fetchOrderDetailsSingle(
		final long orderId,
		final OrderDetailsNotifier orderDetailsResultNotifier,
		final ErrorListener errorHandler,
		final ApiTagged apiRequestCancel
	) {
		// The same order lookup through a separate factory request. Its reply is also cached for
		// revising the order.
		HashMap<String, String> requestHeader = new HashMap<>();
		addAuthHeaders(requestHeader);

		ApiRequest.SuccessResponseListener<OrderDetails> successResponseListener = createOrderDetailsSingleListener(orderDetailsResultNotifier, errorHandler);
		ApiRequest<OrderDetails, CommonError> orderDetailsGsonRequest = ApiRequestFactory.createOrderDetailsSingleRequest(
			orderId,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getRequestTag()
		);
		orderDetailsGsonRequest.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(orderDetailsGsonRequest);
	}

	/**
	 * A reply without rows clears cachedOrderDetails, so later revised-order summaries come back
	 * empty.
	 */
	private ApiRequest.SuccessResponseListener<OrderDetails> createOrderDetailsSingleListener(
		final OrderDetailsNotifier oderDetailsResultNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<OrderDetails>() {
			@Override
			public void onResponse(OrderDetails response, Map<String, String> responseHeaders) {
				if (response == null || response.getUiItems() == null) {
					cachedOrderDetails = null;
					return;
				}
				cachedOrderDetails = response;
				oderDetailsResultNotifier.onOrderDetails(response);
			}
		};
	}

	//--------------------------------------------------------------------------------------
	// Order Cancel
	//--------------------------------------------------------------------------------------

	public void cancelOrder(
		final long orderId,
		OrderCancelRequest apiOrderCancel,
		final MessageListener cancelOrderResultNotifier,
		final ErrorListener errorHandler,
		final ApiTagged apiRequestCancel
	) {
		// Sends the reason object for the order, with the token.
		HashMap<String, String> requestHeader = new HashMap<>();
		addAuthHeaders(requestHeader);

		ApiRequest.SuccessResponseListener<OrderCancelResponse> successResponseListener = createCancelOrderListener(cancelOrderResultNotifier, errorHandler);
		ApiRequest<OrderCancelResponse, CommonError> cancelOrderGsonRequest = ApiRequestFactory.createCancelOrderRequest(
			orderId,
			apiOrderCancel,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getRequestTag()
		);
		cancelOrderGsonRequest.setRequestCallback(this);
		RequestManager.getInstance(appContext).addToRequestQueue(cancelOrderGsonRequest);
	}

	/**
	 * The server message is passed on. A null reply makes no call.
	 */
	private ApiRequest.SuccessResponseListener<OrderCancelResponse> createCancelOrderListener(
		final MessageListener cancelOrderResultNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<OrderCancelResponse>() {
			@Override
			public void onResponse(OrderCancelResponse response, Map<String, String> responseHeaders) {
				if (response == null) {
					return;
				}
				cancelOrderResultNotifier.onMessage(response.getMessage());
			}
		};
	}


    /**
     * Application context stored by getInstance, and null until that first runs. Being static lets
     * the static buildPrescriptionRequiredItems read string resources.
     */
    static Context appContext;
    private int cartItemCount = 0;
    private List<String> stringValues = new ArrayList<>();

    public interface CompletionNotifier {
        void onCompleted();
    }

    public interface ProgressNotifier {
        void onStarted();

        void onCompleted();

        void onFailed();
    }

    public interface MessageNotifier {
        void onMessage(String message);
    }

    public interface ListItemsResultNotifier {
        void onListItemsReceived(List<BaseListAdapter.ListItem> listItems);
    }

    public interface CartItemsUpdateResultNotifier extends CartItemsResultNotifier {
        void onCartItemsUpdated();
    }

    /**
     * Recent pharma orders for the location, limited to count, sent with the token.
     */
    public void fetchRecentPharmaOrders(int count, ApiRequestManager.RecentPharmaOrdersResultNotifier recentPharmaOrdersResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<RecentItems> successResponseListener = recentPharmaOrdersListener(recentPharmaOrdersResultNotifier, errorHandler);
        ApiRequest<RecentItems, CommonError> recentPharmaOrdersGsonRequest = ApiRequestFactory.createRecentPharmaOrdersRequest(getLocationId(),
                count, requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        recentPharmaOrdersGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(recentPharmaOrdersGsonRequest);
    }

    /**
     * Missing rows make no call.
     */
    private ApiRequest.SuccessResponseListener<RecentItems> recentPharmaOrdersListener(ApiRequestManager.RecentPharmaOrdersResultNotifier recentPharmaOrdersResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<RecentItems>() {
            @Override
            public void onResponse(RecentItems response, Map<String, String> responseHeaders) {
                if (response != null && response.getUiItems() != null) {
                    recentPharmaOrdersResultNotifier.onRecentOrdersReceived(response.getUiItems());
                }
            }
        };
    }

    public interface RecentPharmaOrdersResultNotifier {
        void onRecentOrdersReceived(List<BaseListAdapter.ListItem> recentOrdersList);
    }

    /**
     * Error bodies parse as OrderError, and success needs a non-null body.
     */
    public void placeOrder(long orderId, OrderRequest orderRequest, final ApiRequestManager.PlaceOrderResultNotifier placeOrderResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<OrderResponse> successResponseListener = placeOrderSuccessListener(placeOrderResultNotifier, errorHandler);
        ApiRequest.ErrorResponseListener<OrderError> errorResponseListener = placeOrderErrorListener(placeOrderResultNotifier, errorHandler);
        ApiRequest<OrderResponse, OrderError> placeOrderGsonRequest = ApiRequestFactory.createPlaceOrderRequest(orderId,
                orderRequest, requestHeader, successResponseListener, errorResponseListener, apiRequestCancel.getRequestTag());
        placeOrderGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(placeOrderGsonRequest);
    }

    /**
     * Error replies show a fixed "Server Error" alert with the status. Failures without a reply
     * show the message id.
     */
    private ApiRequest.ErrorResponseListener<OrderError> placeOrderErrorListener(final ApiRequestManager.PlaceOrderResultNotifier placeOrderResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.ErrorResponseListener<OrderError>() {
            @Override
            public void onErrorResponse(OrderError errorResponse, int statusCode) {
                if(statusCode == 422) {
                    errorHandler.showError(createAlertError("Server Error"), statusCode);
                } else {
                    errorHandler.showError(createAlertError("Server Error"), statusCode);
                }
            }

            @Override
            public void onErrorMessage(int messageId) {
                errorHandler.showErrorMessage(messageId);
            }
        };
    }

    /**
     * The notifier fires only for a non-null body.
     */
    private ApiRequest.SuccessResponseListener<OrderResponse> placeOrderSuccessListener(final ApiRequestManager.PlaceOrderResultNotifier placeOrderResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<OrderResponse>() {
            @Override
            public void onResponse(OrderResponse response, Map<String, String> responseHeaders) {
                if (response != null) {
                    placeOrderResultNotifier.onAction();
                }
            }
        };
    }

    /**
     * Same request shape as placeOrder, built through the revise factory method.
     */
    public void reviseOrder(long orderId, OrderRequest orderRequest, final ApiRequestManager.ReviseOrderResultNotifier reviseOrderResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<OrderResponse> successResponseListener = reviseOrderSuccessListener(reviseOrderResultNotifier, errorHandler);
        ApiRequest.ErrorResponseListener<OrderError> errorResponseListener = reviseOrderErrorListener(reviseOrderResultNotifier, errorHandler);
        ApiRequest<OrderResponse, OrderError> reviseOrderGsonRequest = ApiRequestFactory.createReviseOrderRequest(orderId,
                orderRequest, requestHeader, successResponseListener, errorResponseListener, apiRequestCancel.getRequestTag());
        reviseOrderGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(reviseOrderGsonRequest);
    }

    /**
     * Error replies show the fixed alert whatever the status is.
     */
    private ApiRequest.ErrorResponseListener<OrderError> reviseOrderErrorListener(final ApiRequestManager.ReviseOrderResultNotifier reviseOrderResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.ErrorResponseListener<OrderError>() {
            @Override
            public void onErrorResponse(OrderError errorResponse, int statusCode) {
                errorHandler.showError(createAlertError("Server Error"), statusCode);
            }

            @Override
            public void onErrorMessage(int messageId) {
                errorHandler.showErrorMessage(messageId);
            }
        };
    }

    private ApiRequest.SuccessResponseListener<OrderResponse> reviseOrderSuccessListener(final ApiRequestManager.ReviseOrderResultNotifier reviseOrderResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<OrderResponse>() {
            @Override
            public void onResponse(OrderResponse response, Map<String, String> responseHeaders) {
                if (response != null) {
                    reviseOrderResultNotifier.onOrderRevised();
                }
            }
        };
    }

    public interface ReviseOrderResultNotifier {
        void onOrderRevised();
    }

    public interface StoreLocatorResultNotifier {
        void onStoresLoaded(List<BaseListAdapter.ListItem> stores);
    }

    /**
     * The coordinates are passed longitude first, in the same order as the factory's parameters.
     */
    public void fetchStores(final double longitude, final double latitude, final ApiRequestManager.StoreLocatorResultNotifier storeLocatorResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<StoresData> successResponseListener = storeLocatorListener(storeLocatorResultNotifier, errorHandler);
        ApiRequest<StoresData, CommonError> storeLocatorGsonRequest = ApiRequestFactory.createStoreLocatorRequest(longitude,
                latitude, requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        storeLocatorGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(storeLocatorGsonRequest);
    }

    /**
     * Passes the store rows. A null reply makes no call.
     */
    private ApiRequest.SuccessResponseListener<StoresData> storeLocatorListener(final ApiRequestManager.StoreLocatorResultNotifier storeLocatorResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<StoresData>() {
            @Override
            public void onResponse(StoresData response, Map<String, String> responseHeaders) {
                if (response != null) {
                    storeLocatorResultNotifier.onStoresLoaded(response.getUiItems());
                }
            }
        };
    }

    /**
     * In this factory call the headers come before the duration body.
     */
    public void setReOrderReminder(long orderId, Duration apiRequest, final ApiRequestManager.ReOrderReminderResultNotifier reOrderReminderResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<DurationStub> successResponseListener = reOrderReminderListener(reOrderReminderResultNotifier, errorHandler);
        ApiRequest<DurationStub, CommonError> reOrderReminderGsonRequest = ApiRequestFactory.createReOrderReminderRequest(orderId,
                requestHeader, apiRequest, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        reOrderReminderGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(reOrderReminderGsonRequest);
    }

    /**
     * A null body makes no call.
     */
    private ApiRequest.SuccessResponseListener<DurationStub> reOrderReminderListener(final ApiRequestManager.ReOrderReminderResultNotifier reOrderReminderResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<DurationStub>() {
            @Override
            public void onResponse(DurationStub response, Map<String, String> responseHeaders) {
                if (response != null) {
                    reOrderReminderResultNotifier.onReminderSet();
                }
            }
        };
    }

    public interface ReOrderReminderResultNotifier {
        void onReminderSet();
    }

    /**
     * The first list gets the primary banners, the second the secondary ones.
     */
    public interface HomeBannerListener {
        void onListsReceived(List<BannerData> primaryBanners, List<BannerData> secondaryBanners);
    }

    // Serves the cached banner response when present, otherwise requests it.
    public void fetchHomeBanner(final ApiRequestManager.HomeBannerListener bannerResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        // Cached banners are served synchronously on the caller's thread, with no request.
        if(homeBanners != null) {
            bannerResultNotifier.onListsReceived(homeBanners.getPrimaryBanners(), homeBanners.getSecondaryBanners());
        } else {
            ApiRequest.SuccessResponseListener<HomeBanners> successResponseListener = homeBannerListener(bannerResultNotifier);
            ApiRequest<HomeBanners, CommonError> homeBannerRequest = ApiRequestFactory.createHomeBannerRequest(getLocationId(),
                    successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
            homeBannerRequest.setRequestCallback(this);
            RequestManager.getInstance(appContext).addToRequestQueue(homeBannerRequest);
        }
    }

    /**
     * Holds the last banner response. It is set only in homeBannerListener and only
     * clearHomeBanners clears it, so once filled, fetchHomeBanner stops making requests until
     * clearHomeBanners runs.
     */
    public HomeBanners homeBanners;
    /**
     * A reply without banners is neither cached nor reported.
     */
    private ApiRequest.SuccessResponseListener<HomeBanners> homeBannerListener(final ApiRequestManager.HomeBannerListener bannerResultNotifier) {
        return new ApiRequest.SuccessResponseListener<HomeBanners>() {
            @Override
            public void onResponse(HomeBanners response, Map<String, String> responseHeaders) {
                if (response != null && response.getBanners() != null) {
                    homeBanners = response;
                    bannerResultNotifier.onListsReceived(response.getPrimaryBanners(), response.getSecondaryBanners());
                }
            }
        };
    }

    /**
     * Deletes the reminder of the order, with the token.
     */
    public void deleteReminder(long orderId, final ApiRequestManager.ReminderDeleteResultNotifier reminderDeleteResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<DurationStub> successResponseListener = reminderDeleteListener(reminderDeleteResultNotifier, errorHandler);
        ApiRequest<DurationStub, CommonError> deleteReminderGsonRequest = ApiRequestFactory.createDeleteReminderRequest(orderId,
                requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        deleteReminderGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(deleteReminderGsonRequest);
    }

    /**
     * A null body makes no call.
     */
    private ApiRequest.SuccessResponseListener<DurationStub> reminderDeleteListener(final ApiRequestManager.ReminderDeleteResultNotifier reminderDeleteResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<DurationStub>() {
            @Override
            public void onResponse(DurationStub response, Map<String, String> responseHeaders) {
                if (response != null) {
                    reminderDeleteResultNotifier.onReminderDeleted();
                }
            }
        };
    }

    public interface ReminderDeleteResultNotifier {
        void onReminderDeleted();
    }

    public interface OrderCancellationReasonResultNotifier {
        /**
         * Receives the reasons list as parsed.
         */
        void onReasonsReceived(List<String> reasons);
    }

    /**
     * The reply type is a bare List<String>, not a wrapper object.
     */
    public void fetchOrderCancellationReasons(final ApiRequestManager.OrderCancellationReasonResultNotifier orderCancellationReasonResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<List<String>> successResponseListener = cancellationReasonsListener(orderCancellationReasonResultNotifier, errorHandler);
        ApiRequest<List<String>, CommonError> orderCancellationReasonRequest = ApiRequestFactory.createOrderCancellationReasonRequest(requestHeader,
                successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        orderCancellationReasonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(orderCancellationReasonRequest);
    }

    private ApiRequest.SuccessResponseListener<List<String>> cancellationReasonsListener(final ApiRequestManager.OrderCancellationReasonResultNotifier orderCancellationReasonResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<List<String>>() {
            @Override
            public void onResponse(List<String> response, Map<String, String> responseHeaders) {
                if (response != null) {
                    orderCancellationReasonResultNotifier.onReasonsReceived(response);
                }
            }
        };
    }

    public interface OffersResultNotifier {
        void onOffersReceived(List<BaseListAdapter.ListItem> offerList);
    }

    public void fetchOffers(final ApiRequestManager.OffersResultNotifier offersResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<OffersData> successResponseListener = offersListener(offersResultNotifier, errorHandler);
        // Offers are built on getLocationId() as well as the auth headers, like the recent
        // orders request.
        ApiRequest<OffersData, CommonError> offersGsonRequest = ApiRequestFactory.createOffersRequest(getLocationId(),
                requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        offersGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(offersGsonRequest);
    }

    /**
     * A null reply makes no call.
     */
    private ApiRequest.SuccessResponseListener<OffersData> offersListener(final ApiRequestManager.OffersResultNotifier offersResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<OffersData>() {
            @Override
            public void onResponse(OffersData response, Map<String, String> responseHeaders) {
                if (response != null) {
                    offersResultNotifier.onOffersReceived(response.getUiItems());
                }
            }
        };
    }

    public interface FaqTopicResultNotifier {
        void onFaqTopicReceived(List<FaqItem> faqTopic);
    }

    /**
     * FAQ entries of one topic, sent with the token.
     */
    public void fetchFaqTopic(long faqTopicId, final ApiRequestManager.FaqTopicResultNotifier faqResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<FaqData> successResponseListener = faqTopicListener(faqResultNotifier, errorHandler);
        ApiRequest<FaqData, CommonError> faqGsonRequest = ApiRequestFactory.createFaqTopicRequest(faqTopicId,
                requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        faqGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(faqGsonRequest);
    }

    /**
     * A null reply makes no call.
     */
    private ApiRequest.SuccessResponseListener<FaqData> faqTopicListener(final ApiRequestManager.FaqTopicResultNotifier faqResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<FaqData>() {
            @Override
            public void onResponse(FaqData response, Map<String, String> responseHeaders) {
                if (response != null) {
                    faqResultNotifier.onFaqTopicReceived(response.getFaqItems());
                }
            }
        };
    }

    /**
     * FAQ home rows, sent with the token.
     */
    public void fetchFaqHome(final ApiRequestManager.FaqHomeResultNotifier faqHomeResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<FaqData> successResponseListener = faqHomeListener(faqHomeResultNotifier, errorHandler);
        ApiRequest<FaqData, CommonError> faqGsonRequest = ApiRequestFactory.createFaqHomeRequest(requestHeader,
                successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        faqGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(faqGsonRequest);
    }

    /**
     * A null reply makes no call.
     */
    private ApiRequest.SuccessResponseListener<FaqData> faqHomeListener(final ApiRequestManager.FaqHomeResultNotifier faqHomeResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<FaqData>() {
            @Override
            public void onResponse(FaqData response, Map<String, String> responseHeaders) {
                if (response != null) {
                    faqHomeResultNotifier.onFaqHomeResult(response.getUiItems());
                }
            }
        };
    }

    public interface FaqHomeResultNotifier {
        void onFaqHomeResult(List<BaseListAdapter.ListItem> listItems);
    }


    public interface NewFeaturesResultNotifier {
        void onNewFeatures(com.obnono.frankross.api.model.features.NewFeaturesResponse newFeaturesResponse);
    }

    public interface InitializePaymentResultNotifier {
        /**
         * onPaymentInitialized carries the reply. onPaymentError has the same argument meaning as
         * CartCheckoutNotifier.onCartCheckout.
         */
        void onPaymentInitialized(com.obnono.frankross.api.model.payment.InitializePaymentResponse paymentResponse);

        void onPaymentError(boolean isValidationError, String message, int messageId);
    }

    public interface UpdateWalletResultNotifier {
        /**
         * Receives rows rebuilt from the cart in the wallet reply.
         */
        void onWalletUpdated(List<BaseListAdapter.ListItem> items);
    }

    public interface RewardPointsResultNotifier {
        /**
         * onFailure receives the server message when the reward reply carries one.
         */
        void onRewardPointsReceived(List<BaseListAdapter.ListItem> rewards);

        void onFailure(String errorMessage);
    }

    public interface CartDataResultNotifier {
        void onCartData(List<com.obnono.frankross.api.model.banner.BannerData> items,
                        List<com.obnono.frankross.api.model.banner.BannerData> otherItems);
    }

    public interface CartItemsDetailResultNotifier {
        void onCartItems(List<BaseListAdapter.ListItem> items, String message, String subMessage);
    }

    public interface CartItemsOrEmptyResultNotifier extends CartItemsResultNotifier {
        void onEmptyCart();
    }

    public interface ActionCompleteNotifier {
        void onActionComplete();
    }

    public interface RequestSuccessNotifier {
        void onRequestSuccess();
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

    /**
     * Reward points, sent with the token.
     */
    public void getRewardPoints(RewardPointsResultNotifier rewardPointsResultNotifier,
                                ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.WalletResponse.WalletDetails> successResponseListener = rewardPointsListener(rewardPointsResultNotifier, errorHandler);
        ApiRequest<com.obnono.frankross.api.model.WalletResponse.WalletDetails, CommonError> rewardPointsGsonRequest = ApiRequestFactory.createRewardPointsRequest(requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        rewardPointsGsonRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(rewardPointsGsonRequest);
    }

    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.WalletResponse.WalletDetails> rewardPointsListener(final RewardPointsResultNotifier rewardPointsResultNotifier,
                                                                                                                         final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.WalletResponse.WalletDetails>() {
            @Override
            public void onResponse(com.obnono.frankross.api.model.WalletResponse.WalletDetails details,
                                   Map<String, String> responseHeaders) {
                // An empty message means success and the rows are passed on. A non-empty one is
                // treated as the failure text.
                if (TextUtils.isEmpty(details.getMessage())) {
                    rewardPointsResultNotifier.onRewardPointsReceived(details.getUiItems());
                } else {
                    rewardPointsResultNotifier.onFailure(details.getMessage());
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
        // Applies the wallet change to the order with the token. The reply is a cart.
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.cart.CartResponse> successResponseListener = updateWalletListener(cartFlow, updateWalletResultNotifier, errorHandler);
        ApiRequest<com.obnono.frankross.api.model.cart.CartResponse, CommonError> updateWalletGsonRequest = ApiRequestFactory.createUpdateWalletRequest(orderId, updateWalletRequest, requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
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
        // Error bodies parse as InitializePaymentError, so validation messages can reach the
        // notifier.
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.payment.InitializePaymentResponse> successResponseListener = initializePaymentSuccessListener(initializePaymentResultNotifier, errorHandler);
        ApiRequest.ErrorResponseListener<com.obnono.frankross.api.model.payment.InitializePaymentError> errorResponseListener = initializePaymentErrorListener(errorHandler, initializePaymentResultNotifier);
        ApiRequest<com.obnono.frankross.api.model.payment.InitializePaymentResponse, com.obnono.frankross.api.model.payment.InitializePaymentError> initializePaymentGsonRequest = ApiRequestFactory.createInitializePaymentRequest(orderId, initializePaymentRequest, requestHeader, successResponseListener, errorResponseListener, apiRequestCancel.getRequestTag());
        initializePaymentGsonRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(initializePaymentGsonRequest);
    }

    /**
     * Same rules as checkout errors: 422 gives error true with the first message or "", other
     * statuses the fixed text, and no body passes the message id.
     */
    private ApiRequest.ErrorResponseListener<com.obnono.frankross.api.model.payment.InitializePaymentError> initializePaymentErrorListener(final ErrorListener errorHandler,
                                                                                                                         final InitializePaymentResultNotifier initializePaymentResultNotifier) {
        return new ApiRequest.ErrorResponseListener<com.obnono.frankross.api.model.payment.InitializePaymentError>() {
            @Override
            public void onErrorResponse(com.obnono.frankross.api.model.payment.InitializePaymentError error, int statusCode) {
                if (statusCode == 422) {
                    if (error != null && error.getError() != null && error.getError().getMessages().size() > 0) {
                        initializePaymentResultNotifier.onPaymentError(true,
                                error.getError().getMessages().get(0), 0);
                    } else {
                        initializePaymentResultNotifier.onPaymentError(true, "", 0);
                    }
                } else {
                    initializePaymentResultNotifier.onPaymentError(false,
                            "Unable to checkout the order", 0);
                }
            }

            @Override
            public void onErrorMessage(int errorRes) {
                initializePaymentResultNotifier.onPaymentError(false, "", errorRes);
            }
        };
    }

    /**
     * Success Listener for update wallet
     *
     * @return updateWalletSuccessListener
     */
    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.cart.CartResponse> updateWalletListener(final CheckoutFragment.CheckoutFlow cartFlow,
                                                                                                                     final UpdateWalletResultNotifier updateWalletResultNotifier,
                                                                                                                     final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.cart.CartResponse>() {
            @Override
            public void onResponse(com.obnono.frankross.api.model.cart.CartResponse updateWalletModel, Map<String, String> responseHeaders) {
                // Rows come from CartRows.buildCheckout on the reply's cart, and cartCache keeps
                // its old value.
                if (updateWalletModel != null) {
                    updateWalletResultNotifier.onWalletUpdated(com.obnono.frankross.api.model.CartRows.buildCheckout(updateWalletModel.getCart()));
                }
            }
        };
    }

    /**
     * Success Listener for initialize payment
     *
     * @return initializePaymentSuccessListener
     */
    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.payment.InitializePaymentResponse> initializePaymentSuccessListener(final InitializePaymentResultNotifier initializePaymentResultNotifier,
                                                                                                                             final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.payment.InitializePaymentResponse>() {
            @Override
            public void onResponse(final com.obnono.frankross.api.model.payment.InitializePaymentResponse paymentResponse,
                                   Map<String, String> responseHeaders) {

                // A null reply makes no call.
                if (paymentResponse != null) {
                    initializePaymentResultNotifier.onPaymentInitialized(paymentResponse);
                }
            }
        };
    }

    public void referFriend(final ReferFriendResultNotifier referFriendResultNotifier, final ErrorListener errorHandler,
                            ApiTagged apiRequestCancel) {
        // Referral info, sent with the token.
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.ReferralModels.ReferralInfo> successResponseListener = referFriendListener(referFriendResultNotifier, errorHandler);
        ApiRequest<com.obnono.frankross.api.model.ReferralModels.ReferralInfo, CommonError> referFriendGsonRequest = ApiRequestFactory.createReferFriendRequest(requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        referFriendGsonRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(referFriendGsonRequest);
    }

    /**
     * Success Listener for refer friend
     *
     * @return referFriendSuccessListener
     */
    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.ReferralModels.ReferralInfo> referFriendListener(final ReferFriendResultNotifier referFriendResultNotifier,
                                                                                                                                     final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.ReferralModels.ReferralInfo>() {
            @Override
            public void onResponse(com.obnono.frankross.api.model.ReferralModels.ReferralInfo referralInfo, Map<String, String> responseHeaders) {
                // A null reply makes no call.
                if (referralInfo != null) {
                    referFriendResultNotifier.onReferFriendLoaded(referralInfo);
                }
            }
        };
    }

    public void fetchSettings(final SettingsResultNotifier settingsResultNotifier, final ErrorListener errorHandler,
                              ApiTagged apiRequestCancel) {
        // Settings, sent with the token.
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.AppSettingsResponse.AppSettingsWrapper> successResponseListener = settingsListener(settingsResultNotifier, errorHandler);
        ApiRequest<com.obnono.frankross.api.model.AppSettingsResponse.AppSettingsWrapper, CommonError> settingsGsonRequest = ApiRequestFactory.createSettingsRequest(requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        settingsGsonRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(settingsGsonRequest);
    }

    /**
     * Success Listener for settings; keeps the received settings
     *
     * @return settingsSuccessListener
     */
    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.AppSettingsResponse.AppSettingsWrapper> settingsListener(final SettingsResultNotifier settingsResultNotifier,
                                                                                                                                     final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.AppSettingsResponse.AppSettingsWrapper>() {

            @Override
            public void onResponse(com.obnono.frankross.api.model.AppSettingsResponse.AppSettingsWrapper settings, Map<String, String> responseHeaders) {
                // Stored even when null, in which case getAppSettings falls back to the defaults.
                ApiRequestManager.this.appSettings = settings;
                settingsResultNotifier.onSettings(settings);
            }
        };
    }

    public void getNewFeatures(com.obnono.frankross.api.model.features.NewTagRequest apiNewTagRequest, NewFeaturesResultNotifier newFeaturesResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.features.NewFeaturesResponse> successResponseListener = newFeaturesListener(newFeaturesResultNotifier, errorHandler);
        ApiRequest<com.obnono.frankross.api.model.features.NewFeaturesResponse, CommonError> newFeaturesGsonRequest = ApiRequestFactory.createNewFeaturesRequest(apiNewTagRequest, requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        newFeaturesGsonRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(newFeaturesGsonRequest);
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
                // Stored before the notifier runs, so getNewFeaturesResponse inside the callback
                // already returns the new value.
                ApiRequestManager.this.newFeaturesResponse = newFeaturesResponse;
                newFeaturesResultNotifier.onNewFeatures(newFeaturesResponse);
            }
        };
    }

    public void reportPaymentFailure(long orderId, com.obnono.frankross.api.model.PaymentRequestModels.PaymentRequest apiPaymentFailureRequest,
                                     PaymentFailureResultNotifier paymentFailureResultNotifier, ErrorListener errorHandler,
                                     ApiTagged apiRequestCancel) {
        // Reports a failed payment for the order. The reply is a cart.
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.cart.CartResponse> successResponseListener = paymentFailureListener(paymentFailureResultNotifier, errorHandler);
        ApiRequest<com.obnono.frankross.api.model.cart.CartResponse, CommonError> paymentFailureGsonRequest = ApiRequestFactory.createPaymentFailureRequest(orderId, apiPaymentFailureRequest, requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getRequestTag());
        paymentFailureGsonRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(paymentFailureGsonRequest);
    }

    /**
     * Success Listener for payment failure
     *
     * @return paymentFailureSuccessListener
     */
    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.cart.CartResponse> paymentFailureListener(final PaymentFailureResultNotifier paymentFailureResultNotifier,
                                                                                                                         final ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.cart.CartResponse>() {
            @Override
            public void onResponse(com.obnono.frankross.api.model.cart.CartResponse cartResponse, Map<String, String> responseHeaders) {
                // Called for any successful reply, including a null body.
                paymentFailureResultNotifier.onPaymentFailure(cartResponse);
            }
        };
    }

    public void socialLogin(com.obnono.frankross.api.model.SocialLoginModels.SocialLoginRequest apiSocialLoginRequest, SocialLoginResultNotifier socialLoginResultNotifier,
                            ErrorListener errorHandler, ApiTagged requestCancel) {
        // Success parses as LoginResponse, and errors as SocialLoginResponse so their error codes
        // can be checked.
        ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.login.LoginResponse> successResponseListener = socialLoginSuccessListener(socialLoginResultNotifier, errorHandler, requestCancel.getRequestTag());
        ApiRequest.ErrorResponseListener<com.obnono.frankross.api.model.SocialLoginModels.SocialLoginResponse> errorResponseListener = socialLoginErrorListener(errorHandler, socialLoginResultNotifier);
        ApiRequest<com.obnono.frankross.api.model.login.LoginResponse, com.obnono.frankross.api.model.SocialLoginModels.SocialLoginResponse> loginRequest = ApiRequestFactory.createSocialLoginRequest(apiSocialLoginRequest, successResponseListener, errorResponseListener, requestCancel.getRequestTag());
        loginRequest.setRequestCallback(ApiRequestManager.this);
        RequestManager.getInstance(appContext).addToRequestQueue(loginRequest);
    }

    private ApiRequest.ErrorResponseListener<com.obnono.frankross.api.model.SocialLoginModels.SocialLoginResponse> socialLoginErrorListener(final ErrorListener errorHandler,
                                                                                                                                            final SocialLoginResultNotifier socialLoginResultNotifier) {
        return new ApiRequest.ErrorResponseListener<com.obnono.frankross.api.model.SocialLoginModels.SocialLoginResponse>() {
            @Override
            public void onErrorResponse(com.obnono.frankross.api.model.SocialLoginModels.SocialLoginResponse error, int statusCode) {
                // 401 with the not-registered code leads to onCancelled. 403 with the
                // unverified-phone code leads to onRegistrationRequired with the reply's phone
                // number. Every other status or code goes to onError with the message or "".
                if (statusCode == 401) {
                    if (error == null || TextUtils.isEmpty(error.getErrorCode())
                            || !error.getErrorCode().equalsIgnoreCase("EFR:Err:SocialLogin:USER_NOT_REGISTERED")) {
                        socialLoginResultNotifier.onError(error != null ? error.getMessage() : "");
                    } else {
                        socialLoginResultNotifier.onCancelled(error.getMessage());
                    }
                } else if (statusCode == 403) {
                    if (error == null || TextUtils.isEmpty(error.getErrorCode())
                            || !error.getErrorCode().equalsIgnoreCase("EFR:Err:Login:UNVERIFIED_PHONE")) {
                        socialLoginResultNotifier.onError(error != null ? error.getMessage() : "");
                    } else {
                        socialLoginResultNotifier.onRegistrationRequired(error.getPhoneNumber());
                    }
                } else {
                    socialLoginResultNotifier.onError(error != null ? error.getMessage() : "");
                }
            }

            @Override
            public void onErrorMessage(int errorRes) {
                // Failures without a reply go to errorHandler, not to the notifier.
                errorHandler.showErrorMessage(errorRes);
            }
        };
    }

    /**
     * Success Listener for social login; stores the access token and then fetches the user's information
     *
     * @return socialLoginSuccessListener
     */
    private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.login.LoginResponse> socialLoginSuccessListener(final SocialLoginResultNotifier socialLoginResultNotifier,
                                                                                                                                  final ErrorListener errorHandler, final String requestTag) {
        return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.login.LoginResponse>() {

            @Override
            public void onResponse(com.obnono.frankross.api.model.login.LoginResponse loginResponse, Map<String, String> responseHeaders) {
                if (loginResponse == null || loginResponse.getSession() == null) {
                    return;
                }

                // Saved first because restoreCartAfterLogin and the profile request read it
                // through addAuthHeaders.
                PreferenceStore.putString(appContext, "accessToken", loginResponse.getSession().getAccessToken());

                restoreCartAfterLogin(socialLoginResultNotifier, loginResponse.getSession().getAccessToken());
                clearCookies();
                ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.UserInfoModels.UserInfoResponse> successResponseListener = createUserInfoListener(new UserInfoListener() {
                    @Override
                    public void onUserInfo(UserInformation userInformation) {
                        AnalyticsUtils.saveUserName(appContext,
                                userInformation.name);
                        AnalyticsUtils.saveUserEmail(appContext,
                                userInformation.email);
                        AnalyticsUtils.saveUserId(appContext,
                                userInformation.id);
                        UserSession.getInstance(appContext).setUserId(
                                userInformation.id);

                        // Only the pending flag is cleared here; the first-login flag is left as
                        // it is.
                        if (AnalyticsUtils.isFirstLogin(appContext) && AnalyticsUtils.isSessionSyncPending(appContext)) {
                            UserSession.syncSession(appContext);
                            AnalyticsUtils.clearSessionSyncPending(appContext);
                        }
                    }
                }, errorHandler);
                HashMap<String, String> requestHeader = new HashMap<>();
                addAuthHeaders(requestHeader);
                ApiRequest<com.obnono.frankross.api.model.UserInfoModels.UserInfoResponse, CommonError> userInfoGsonRequest = ApiRequestFactory.createUserInfoRequest(requestHeader, successResponseListener, createErrorCallback(errorHandler), requestTag);
                RequestManager.getInstance(appContext).addToRequestQueue(userInfoGsonRequest);
            }

        };
    }


    public interface UpdatePasswordListener {
        void onSuccess( );
    }

    public interface ReferFriendResultNotifier {
        void onReferFriendLoaded(ReferralInfo referAndEarnInfo);
    }

    public interface SettingsResultNotifier {
        void onSettings(AppSettingsWrapper appSettingsResponse);
    }

    public interface PaymentFailureResultNotifier {
        void onPaymentFailure(CartResponse cartResponse);
    }

    // Adds the cart items stored before login to the server cart, then reports the login result.
    private void restoreCartAfterLogin(final SocialLoginResultNotifier loginResultNotifier,
                                       final String auth_token) {

        new CartItemQuantityTask( appContext,
                CartItemQuantityTaskFactory.getCartItems( new CartItemQuantityCallback( ) {
                    @Override
                    public <T> void onResult(T result) {
                        try {
                            List<CartItemRequest> requestCartItems = (List<CartItemRequest>) result;

                            // An empty local cart reports success right away.
                            if (requestCartItems.size( ) > 0) {

                                // The same fixed tag as the password-login merge.
                                final ApiTagged apiRequestCancel = new ApiTagged( ) {
                                    @Override
                                    public String getRequestTag( ) {
                                        return "cart Cache";
                                    }
                                };
                                addRequest( apiRequestCancel );

                                addItemsToCart( requestCartItems, new ActionResultNotifier( ) {
                                    @Override
                                    public void onSuccess( ) {
                                        // A successful merge empties the local guest cart; the
                                        // other outcomes keep it. All four outcomes report
                                        // onSuccess with the token.
                                        clearCartCache( );
                                        cancelRequest( apiRequestCancel );

                                        loginResultNotifier.onSuccess( auth_token );
                                    }

                                    @Override
                                    public void onFailure( ) {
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

    /**
     * Sends the social user's data. Both outcomes use the same listeners as register.
     */
    public void registerSocialUser(UserUpdateRequest apiSocialRegisterData,
                                   RegisterResultListener registerResultNotifier,
                                   ErrorListener errorHandler,
                                   ApiTagged requestCancel) {
        SuccessResponseListener<RegistrationResponse> successResponseListener =
                createRegisterSuccessListener( registerResultNotifier );

        // Error replies are also parsed as RegistrationResponse and go to registerResultNotifier;
        // only a failure without a reply goes to errorHandler.
        ErrorResponseListener<RegistrationResponse> errorResponseListener =
                createRegisterErrorListener( registerResultNotifier, errorHandler );


        ApiRequest<RegistrationResponse, RegistrationResponse> registerGsonRequest =
                ApiRequestFactory.createSocialRegisterRequest( apiSocialRegisterData,
                        successResponseListener,
                        errorResponseListener,
                        requestCancel.getRequestTag( ) );

        registerGsonRequest.setRequestCallback( this );

        RequestManager.getInstance( appContext ).addToRequestQueue( registerGsonRequest );
    }

    /**
     * No auth header is added; the user id, auth token and provider in the body identify the user.
     */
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

        socialUserChangeNumberRequest.getChangeNumberInfo( ).setNewNumber( newNumber );

        ApiRequest<ChangeNumberResponse, CommonError> changeNumberGsonRequest =
                ApiRequestFactory.createSocialChangeNumberRequest( socialUserChangeNumberRequest,
                        successResponseListener,
                        createErrorCallback( errorHandler ),
                        apiRequestCancel.getRequestTag( ) );

        changeNumberGsonRequest.setRequestCallback( this );

        RequestManager.getInstance( appContext ).addToRequestQueue( changeNumberGsonRequest );
    }

    /**
     * The body holds the variant and this device's id, and the token header is added.
     */
    public void notifyMeSignedIn(long variantId,
                                 SignedInNotifyMeResultNotifier notifyMeSignedInUserResultNotifier,
                                 ErrorListener errorHandler,
                                 ApiTagged apiRequestCancel) {

        HashMap<String, String> headerParams = new HashMap<>( );
        addAuthHeaders( headerParams );

        NotifyMeSignedInRequest apiNotifyMeSignedInUser =
                new NotifyMeSignedInRequest( );

        apiNotifyMeSignedInUser.setVariantId( variantId );

        apiNotifyMeSignedInUser.setDeviceId( AnalyticsUtils.getDeviceId( appContext ) );

        SuccessResponseListener<NotifyMeResponse>
                successResponseListener = notifyMeSignedInListener( notifyMeSignedInUserResultNotifier, errorHandler );

        ApiRequest<NotifyMeResponse, CommonError> notifyMeSignedInUserGsonRequest =
                ApiRequestFactory.createNotifyMeSignedInRequest( getLocationId( ),
                        apiNotifyMeSignedInUser,
                        headerParams,
                        successResponseListener,
                        createErrorCallback( errorHandler ),
                        apiRequestCancel.getRequestTag( ) );

        notifyMeSignedInUserGsonRequest.setRequestCallback( this );

        RequestManager.getInstance( appContext ).addToRequestQueue( notifyMeSignedInUserGsonRequest );
    }

    /**
     * An empty message means the request was recorded, and a non-empty one is error text. A null
     * reply makes no call.
     */
    private SuccessResponseListener<NotifyMeResponse> notifyMeSignedInListener(final SignedInNotifyMeResultNotifier notifyMeSignedInUserResultNotifier,
                                                                               @SuppressWarnings("UnusedParameters") final ErrorListener errorHandler) {
        return new SuccessResponseListener<NotifyMeResponse>( ) {
            @Override
            public void onResponse(NotifyMeResponse response,
                                   Map<String, String> headers) {
                if (response != null && TextUtils.isEmpty( response.getMessage( ) )) {
                    notifyMeSignedInUserResultNotifier.onNotified( response );
                } else if (response != null && !TextUtils.isEmpty( response.getMessage( ) )) {
                    notifyMeSignedInUserResultNotifier.onError( response.getMessage( ) );
                }
            }
        };
    }

    /**
     * Guest variant: the body carries a mobile number instead of a device id. The headers are
     * built the same way.
     */
    public void notifyMeNonSignedIn(long variantId,
                                    String mobileNumber,
                                    NonSignedInNotifyMeResultNotifier
                                            notifyMeNonSignedInUserResultNotifier,
                                    ErrorListener errorHandler,
                                    ApiTagged apiRequestCancel) {

        HashMap<String, String> headerParams = new HashMap<>( );
        addAuthHeaders( headerParams );

        NotifyMeNonSignedInRequest apiNotifyMeNonSignedInUser = new NotifyMeNonSignedInRequest( );

        apiNotifyMeNonSignedInUser.setVariantId( variantId );

        apiNotifyMeNonSignedInUser.setMobileNumber( mobileNumber );

        SuccessResponseListener<NotifyMeResponse>
                successResponseListener = notifyMeNonSignedInListener(notifyMeNonSignedInUserResultNotifier, errorHandler );

        ApiRequest<NotifyMeResponse, CommonError> notifyMeNonSignedInUserGsonRequest =
                ApiRequestFactory.createNotifyMeNonSignedInRequest( getLocationId( ),
                        apiNotifyMeNonSignedInUser,
                        headerParams,
                        successResponseListener,
                        createErrorCallback( errorHandler ),
                        apiRequestCancel.getRequestTag( ) );

        notifyMeNonSignedInUserGsonRequest.setRequestCallback( this );

        RequestManager.getInstance( appContext ).addToRequestQueue( notifyMeNonSignedInUserGsonRequest );
    }

    /**
     * Same message rule as notifyMeSignedInListener.
     */
    private SuccessResponseListener<NotifyMeResponse> notifyMeNonSignedInListener(final NonSignedInNotifyMeResultNotifier notifyMeNonSignedInUserResultNotifier,
                                                                                  @SuppressWarnings("UnusedParameters") final ErrorListener errorHandler) {
        return new SuccessResponseListener<NotifyMeResponse>( ) {
            @Override
            public void onResponse(NotifyMeResponse response,
                                   Map<String, String> headers) {
                if (response != null && TextUtils.isEmpty( response.getMessage( ) )) {
                    notifyMeNonSignedInUserResultNotifier.onNotified( response );
                } else if (response != null && !TextUtils.isEmpty( response.getMessage( ) )) {
                    notifyMeNonSignedInUserResultNotifier.onError( response.getMessage( ) );
                }
            }
        };
    }


    /**
     * The count parameter shadows the notificationCount field and is only sent to the server.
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
                ApiRequestFactory.createNotificationCenterRequest( getLocationId( ),
                        notificationCount,
                        headerParams,
                        successResponseListener,
                        createErrorCallback( errorHandler ),
                        apiRequestCancel.getRequestTag( ) );

        notificationCentreGsonRequest.setRequestCallback( this );

        RequestManager.getInstance( appContext ).addToRequestQueue( notificationCentreGsonRequest );
    }

    /**
     * Missing notifications make no call.
     */
    private SuccessResponseListener<NotificationCenterResponse> notificationCenterListener(
            final NotificationCenterResultNotifier notificationCenterResultNotifier,
            @SuppressWarnings("UnusedParameters") final ErrorListener errorHandler) {
        return new SuccessResponseListener<NotificationCenterResponse>( ) {
            @Override
            public void onResponse(NotificationCenterResponse response,
                                   Map<String, String> headers) {
                if (response != null && response.getNotifications( ) != null) {
                    notificationCenterResultNotifier.onNotificationCenter( response.getNotifications( ) );
                }
            }
        };
    }

    /**
     * Sends the stored push token for the location. The reply is ignored, and this request is not
     * given setRequestCallback.
     */
    public void registerGcmToken(ErrorListener errorHandler,
                                 ApiTagged apiRequestCancel) {

        HashMap<String, String> headerParams = new HashMap<>( );
        addAuthHeaders( headerParams );

        SuccessResponseListener<NotificationCountResponse>
                successResponseListener = new SuccessResponseListener<NotificationCountResponse>( ) {
            @Override
            public void onResponse(NotificationCountResponse response,
                                   Map<String, String> headers) {
            }
        };

        ApiRequest<NotificationCountResponse, CommonError> notificationCountGsonRequest =
                ApiRequestFactory.createRegisterGcmTokenRequest( getLocationId( ),
                        PreferenceStore.getString( FrankRossApplication.getAppContext( ),
                                "gcmToken" ),
                        headerParams,
                        successResponseListener,
                        createErrorCallback( errorHandler ),
                        apiRequestCancel.getRequestTag( ) );
        RequestManager.getInstance( appContext ).addToRequestQueue( notificationCountGsonRequest );
    }

    /**
     * Also sends the push token. The reply updates notificationCount.
     */
    public void getNotificationCount(NotificationCountResultNotifier notificationCountRequestResultNotifier,
                                     ErrorListener errorHandler,
                                     ApiTagged apiRequestCancel) {

        HashMap<String, String> headerParams = new HashMap<>( );
        addAuthHeaders( headerParams );

        SuccessResponseListener<NotificationCountResponse>
                successResponseListener = notificationCountListener( notificationCountRequestResultNotifier, errorHandler );

        ApiRequest<NotificationCountResponse, CommonError> notificationCountGsonRequest =
                ApiRequestFactory.createNotificationCountRequest( getLocationId( ),
                        PreferenceStore.getString( FrankRossApplication.getAppContext( ),
                                "gcmToken" ),
                        headerParams,
                        successResponseListener,
                        createErrorCallback( errorHandler ),
                        apiRequestCancel.getRequestTag( ) );

        notificationCountGsonRequest.setRequestCallback( this );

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
                    // The stored count is updated before the notifier runs, and count listeners
                    // are not pushed here.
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
                ApiRequestFactory.createFulfillmentCenterRequest( request,
                        getLocationId( ),
                        headerParams,
                        successResponseListener,
                        createErrorCallback( errorHandler ),
                        apiRequestCancel.getRequestTag( ) );

        fulfillmentCenterGsonRequest.setRequestCallback( this );

        RequestManager.getInstance( appContext ).addToRequestQueue( fulfillmentCenterGsonRequest );
    }

    /**
     * The id is read from the reply and passed on.
     */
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
        /**
         * Receives the centre id from the reply.
         */
        void onFulfillmentCenter(int fulfillmentCenterId);
    }

    public interface NotificationCountResultNotifier {
        /**
         * Receives the count from the reply, after the field has been updated.
         */
        void onNotificationCount(int notificationCount);
    }

    public interface NotificationCenterResultNotifier {
        void onNotificationCenter(List<BaseListAdapter.ListItem> notifications);
    }

    public interface NonSignedInNotifyMeResultNotifier {
        void onNotified(NotifyMeResponse notifyMeSignedInUserResponse);

        @SuppressWarnings("UnusedParameters")
        void onError(String error);
    }

    public interface SignedInNotifyMeResultNotifier {
        void onNotified(NotifyMeResponse notifyMeNonSignedInUserResponse);

        @SuppressWarnings("UnusedParameters")
        void onError(String error);
    }

    /**
     * The profile from the last user-info reply, or null before one has arrived.
     */
    private UserInformation userProfile;

    /**
     * Null until a profile reply arrives.
     */
    public UserInformation getUserProfile() {
        return userProfile;
    }

    /**
     * The id saved from the user-info reply after login, or 0 before any login.
     */
    private long getUserId() {
        String userId = AnalyticsUtils.getUserId(appContext);
        // Example: an empty id gives 0, and "42" gives 42.
        return TextUtils.isEmpty(userId) ? 0 : Long.parseLong(userId);
    }

    /**
     * Looks up the quantity of a variant in the cached server cart; 0 when it is not there.
     */
    private static class FetchCartItemQuantityTask extends AsyncTask<Void, Void, Integer> {
        private final ApiRequestManager manager;
        private final long variantId;
        private final CartItemQuantityListener cartItemQuantityListener;

        FetchCartItemQuantityTask(ApiRequestManager manager, long variantId, CartItemQuantityListener cartItemQuantityListener) {
            this.manager = manager;
            this.variantId = variantId;
            this.cartItemQuantityListener = cartItemQuantityListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Reads cartCache on the background thread. The first line with the variant decides
            // the result, and no match gives 0.
            for (CartItem cartItem : getLineItems(manager.cartCache)) {
                if (cartItem.getVariantId() == variantId) {
                    return cartItem.getQuantity();
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer quantity) {
            cartItemQuantityListener.onQuantity(quantity);
        }
    }

    /**
     * Never returns null, so callers can loop without checks. A fresh empty list is made for each
     * missing case.
     */
    private static List<CartItem> getLineItems(com.obnono.frankross.api.model.CartResponse cart) {
        return cart != null && cart.getLineItems() != null ? cart.getLineItems() : new ArrayList<CartItem>(0);
    }

    /**
     * Unwraps to the inner cart; a null wrapper gives the empty list.
     */
    private static List<CartItem> getLineItems(CartResponse cartWrapper) {
        return getLineItems(cartWrapper != null ? cartWrapper.getCart() : null);
    }

    /**
     * Unwraps to the order's cart; a missing order gives the empty list.
     */
    private static List<CartItem> getLineItems(OrderDetails orderDetails) {
        return getLineItems(orderDetails != null && orderDetails.getOrder() != null ? orderDetails.getOrder().getCart() : null);
    }

    /**
     * Rows of the prescription upload screen: a header, one row per line that needs a
     * prescription, then the upload button.
     */
    private static List<ListItem> buildPrescriptionRequiredItems(List<CartItem> lineItems) {
        List<ListItem> items = new ArrayList<>();
        UploadPrescriptionAdapter.TopSellingHeaderItem header = new UploadPrescriptionAdapter.TopSellingHeaderItem();
        header.headerTitle = appContext.getString(R.string.upload_prescription_required_header);
        items.add(header);
        for (CartItem cartItem : lineItems) {
            // Lines that need no prescription are left out of the rows.
            if (cartItem.isPrescriptionRequired()) {
                UploadPrescriptionAdapter.PrescriptionItem item = new UploadPrescriptionAdapter.PrescriptionItem();
                item.productName = cartItem.getVariantName();
                // The quantity gets " x" appended, so a quantity of 2 gives "2 x", combined with
                // the pack size and unit of sale.
                item.stripInfo = AnalyticsUtils.buildStripInfo(cartItem.getQuantity() + " x",
                        cartItem.getInnerPackageQuantity(), cartItem.getUnitOfSale());
                items.add(item);
            }
        }
        // The upload row always comes last.
        items.add(new UploadPrescriptionAdapter.UploadPrescriptionItem());
        return items;
    }

    /**
     * Prescription rows for the cached cart.
     */
    private static class CartPrescriptionRequiredTask extends AsyncTask<Void, Void, List<ListItem>> {
        private final ApiRequestManager manager;
        private final CartUploadPrescriptionRequiredResultNotifier resultNotifier;

        CartPrescriptionRequiredTask(ApiRequestManager manager, CartUploadPrescriptionRequiredResultNotifier resultNotifier) {
            this.manager = manager;
            this.resultNotifier = resultNotifier;
        }

        @Override
        protected List<ListItem> doInBackground(Void... params) {
            // The cache is read when the task runs.
            return buildPrescriptionRequiredItems(getLineItems(manager.cartCache));
        }

        @Override
        protected void onPostExecute(List<ListItem> items) {
            resultNotifier.onPrescriptionRequired(items);
        }
    }

    /**
     * Prescription rows for the cart of the order being revised (the cached order details).
     */
    private static class RevisedOrderPrescriptionRequiredTask extends AsyncTask<Void, Void, List<ListItem>> {
        private final ApiRequestManager manager;
        private final CartUploadPrescriptionRequiredResultNotifier resultNotifier;

        RevisedOrderPrescriptionRequiredTask(ApiRequestManager manager, CartUploadPrescriptionRequiredResultNotifier resultNotifier) {
            this.manager = manager;
            this.resultNotifier = resultNotifier;
        }

        @Override
        protected List<ListItem> doInBackground(Void... params) {
            // Reads cachedOrderDetails when the task runs.
            return buildPrescriptionRequiredItems(getLineItems(manager.cachedOrderDetails));
        }

        @Override
        protected void onPostExecute(List<ListItem> items) {
            resultNotifier.onPrescriptionRequired(items);
        }
    }

    /**
     * Summary rows of the cached cart.
     */
    private static class LoadCartSummaryTask extends AsyncTask<Void, Void, List<ListItem>> {
        private final ApiRequestManager manager;
        private final CartSummaryResultNotifier resultNotifier;

        LoadCartSummaryTask(ApiRequestManager manager, CartSummaryResultNotifier resultNotifier) {
            this.manager = manager;
            this.resultNotifier = resultNotifier;
        }

        @Override
        protected List<ListItem> doInBackground(Void... params) {
            // An empty list comes back when no cart is cached.
            return manager.cartCache != null && manager.cartCache.getCart() != null
                    ? com.obnono.frankross.api.model.CartRows.buildCheckout(manager.cartCache.getCart()) : new ArrayList<ListItem>(0);
        }

        @Override
        protected void onPostExecute(List<ListItem> items) {
            resultNotifier.onCartSummary(items);
        }
    }

    /**
     * Summary rows of the order being revised (the cached order details).
     */
    private static class RevisedOrderSummaryTask extends AsyncTask<Void, Void, List<ListItem>> {
        private final ApiRequestManager manager;
        private final CartSummaryResultNotifier resultNotifier;

        RevisedOrderSummaryTask(ApiRequestManager manager, CartSummaryResultNotifier resultNotifier) {
            this.manager = manager;
            this.resultNotifier = resultNotifier;
        }

        @Override
        protected List<ListItem> doInBackground(Void... params) {
            // An empty list comes back when any level of the cached order is missing.
            return manager.cachedOrderDetails != null && manager.cachedOrderDetails.getOrder() != null && manager.cachedOrderDetails.getOrder().getCart() != null
                    ? com.obnono.frankross.api.model.CartRows.buildCheckout(manager.cachedOrderDetails.getOrder().getCart()) : new ArrayList<ListItem>(0);
        }

        @Override
        protected void onPostExecute(List<ListItem> items) {
            resultNotifier.onCartSummary(items);
        }
    }

    /**
     * Names of the cached cart's lines that can no longer be ordered, joined with ", "; empty when
     * there are none.
     */
    private static class LoadCheckoutResultTask extends AsyncTask<Void, Void, String> {
        private final ApiRequestManager manager;
        private final ErrorMessageNotifier resultNotifier;

        LoadCheckoutResultTask(ApiRequestManager manager, ErrorMessageNotifier resultNotifier) {
            this.manager = manager;
            this.resultNotifier = resultNotifier;
        }

        @Override
        protected String doInBackground(Void... params) {
            List<String> names = new ArrayList<>();
            for (CartItem cartItem : getLineItems(manager.cartCache)) {
                // Example: inactive lines "A" and "B" give "A, B", and no inactive lines give "".
                if (!cartItem.isActive()) {
                    names.add(cartItem.getVariantName());
                }
            }
            return TextUtils.join(", ", names);
        }

        @Override
        protected void onPostExecute(String outOfStockProducts) {
            resultNotifier.onCheckoutResult(outOfStockProducts);
        }
    }

    /**
     * Reads the image file and delivers it Base64-encoded; null when the file cannot be read.
     */
    private static class UploadImageTask extends AsyncTask<Void, Void, String> {
        private final String imagePath;
        private final PrescriptionImageNotifier prescriptionImageNotifier;

        UploadImageTask(ApiRequestManager manager, String imagePath, PrescriptionImageNotifier prescriptionImageNotifier) {
            this.imagePath = imagePath;
            this.prescriptionImageNotifier = prescriptionImageNotifier;
        }

        @Override
        protected String doInBackground(Void... params) {
            File file = new File(imagePath);
            // The buffer is sized from File.length, which is 0 for a missing file; opening the
            // file below then fails.
            byte[] data = new byte[(int) file.length()];
            try (InputStream in = new FileInputStream(file)) {
                int read = 0;
                // read may return fewer bytes than asked for, so the loop goes on until the buffer
                // is full or the stream ends.
                while (read < data.length) {
                    int count = in.read(data, read, data.length - read);
                    // An early end leaves the rest of the buffer zero-filled.
                    if (count < 0) {
                        break;
                    }
                    read += count;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // NO_WRAP gives a single line with no line breaks.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }

        @Override
        protected void onPostExecute(String encodedImage) {
            prescriptionImageNotifier.onPrescriptionImage(encodedImage);
        }
    }
}
