/*
 * Turns each API call into an ApiRequest by choosing the HTTP method, composing the path and query
 * string, and pairing the reply type with the error type. Every public method funnels into build,
 * which prefixes the base URL, fills a header map when none is given and turns the body into JSON
 * text. The returned request is not sent from here, so the caller still has to queue it, and its
 * tag is what later lets it be cancelled or ignored. Numeric path values are joined in as text,
 * and string values pass through encode first.
 */
package com.obnono.frankross.api.request;

import android.net.Uri;

import com.android.volley.Request.Method;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obnono.frankross.api.model.AddressModels.AddressRequest;
import com.obnono.frankross.api.model.AddressModels.AddressWrapper;
import com.obnono.frankross.api.model.AddressModels.EmptyAddress;
import com.obnono.frankross.api.model.AddressModels.EmptyAddressRequest;
import com.obnono.frankross.api.model.ApiAddressOptions;
import com.obnono.frankross.api.model.ApiResponses.NotifyMeResponse;
import com.obnono.frankross.api.model.AppSettingsResponse.AppSettingsWrapper;
import com.obnono.frankross.api.model.CartItemRequest;
import com.obnono.frankross.api.model.ChangePasswordModels.ChangePasswordRequest;
import com.obnono.frankross.api.model.ChangePasswordModels.EmptyBody;
import com.obnono.frankross.api.model.CheckoutModels.CheckoutErrorResponse;
import com.obnono.frankross.api.model.CheckoutModels.CheckoutResponse;
import com.obnono.frankross.api.model.CommonError;
import com.obnono.frankross.api.model.DigitisedPrescriptionModels.PrescriptionImages;
import com.obnono.frankross.api.model.DurationModels.Duration;
import com.obnono.frankross.api.model.DurationModels.DurationStub;
import com.obnono.frankross.api.model.EmptyModels.EmptyPayload;
import com.obnono.frankross.api.model.NonPharmaProductDetail;
import com.obnono.frankross.api.model.OrderCancelModels.OrderCancelRequest;
import com.obnono.frankross.api.model.OrderCancelModels.OrderCancelResponse;
import com.obnono.frankross.api.model.OrderHistoryModels.OrderListResponse;
import com.obnono.frankross.api.model.OrderModels.OrderDetails;
import com.obnono.frankross.api.model.OtpFailureModels;
import com.obnono.frankross.api.model.OtpFailureModels.EmptyOtpRequest;
import com.obnono.frankross.api.model.OtpFailureModels.OtpFailureResponse;
import com.obnono.frankross.api.model.OtpModels.OtpRequest;
import com.obnono.frankross.api.model.OtpModels.OtpSentResponse;
import com.obnono.frankross.api.model.OtpRequests;
import com.obnono.frankross.api.model.PaymentRequestModels.PaymentRequest;
import com.obnono.frankross.api.model.PrescriptionModels.Prescription;
import com.obnono.frankross.api.model.PrescriptionModels.CartUploadRequest;
import com.obnono.frankross.api.model.PrescriptionModels.EmptyPrescription;
import com.obnono.frankross.api.model.PrescriptionModels.ImageUploadRequest;
import com.obnono.frankross.api.model.PrescriptionModels.PrescriptionUploadResponse;
import com.obnono.frankross.api.model.ProductCategories.CategoriesResponse;
import com.obnono.frankross.api.model.ProductCategories.HomeCategoriesResponse;
import com.obnono.frankross.api.model.ProductCategories.PrimaryCategoriesResponse;
import com.obnono.frankross.api.model.ProductDetails;
import com.obnono.frankross.api.model.RecentItemsModels.RecentItems;
import com.obnono.frankross.api.model.ReferralModels.ReferralInfo;
import com.obnono.frankross.api.model.RegistrationModels.RegistrationRequest;
import com.obnono.frankross.api.model.RegistrationModels.RegistrationResponse;
import com.obnono.frankross.api.model.SocialLoginModels.SocialLoginRequest;
import com.obnono.frankross.api.model.SocialLoginModels.SocialLoginResponse;
import com.obnono.frankross.api.model.StatusModels.StatusResponse;
import com.obnono.frankross.api.model.StoresResponse.StoresData;
import com.obnono.frankross.api.model.UpdateProfileModels.EmptyResult;
import com.obnono.frankross.api.model.UpdateProfileModels.UpdateProfileRequest;
import com.obnono.frankross.api.model.UserInfoModels.UserInfoResponse;
import com.obnono.frankross.api.model.UserUpdateModels.UserUpdateRequest;
import com.obnono.frankross.api.model.WalletResponse.WalletDetails;
import com.obnono.frankross.api.model.addresslist.AddressListResponse;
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
import com.obnono.frankross.api.model.features.NewTagRequest;
import com.obnono.frankross.api.model.fulfillment.FulfillmentCenterRequest;
import com.obnono.frankross.api.model.fulfillment.FulfillmentCenterResponse;
import com.obnono.frankross.api.model.login.LoginRequest;
import com.obnono.frankross.api.model.login.LoginResponse;
import com.obnono.frankross.api.model.logout.LogoutResponse;
import com.obnono.frankross.api.model.notificationcenter.NotificationCenterResponse;
import com.obnono.frankross.api.model.notificationcount.NotificationCountResponse;
import com.obnono.frankross.api.model.notifyme.NotifyMeNonSignedInRequest;
import com.obnono.frankross.api.model.notifyme.NotifyMeSignedInRequest;
import com.obnono.frankross.api.model.offer.OffersData;
import com.obnono.frankross.api.model.order.OrderError;
import com.obnono.frankross.api.model.order.OrderRequest;
import com.obnono.frankross.api.model.order.OrderResponse;
import com.obnono.frankross.api.model.payment.InitializePaymentError;
import com.obnono.frankross.api.model.payment.InitializePaymentRequest;
import com.obnono.frankross.api.model.payment.InitializePaymentResponse;
import com.obnono.frankross.api.model.wallet.UpdateWalletRequest;
import com.obnono.frankross.api.request.ApiRequest.ErrorResponseListener;
import com.obnono.frankross.api.request.ApiRequest.SuccessResponseListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds every request ApiRequestManager sends: method, path under AppConfig.BASE_URL, JSON body
 * and headers. "locationId" is the city id the manager reads from the "LocationId" preference; it
 * goes out as the query parameter location_id. Header maps come from the manager (X-Auth-Token and
 * Accept); calls without one send only "Accept: application/json".
 */
public final class ApiRequestFactory {

    /**
     * Used only to turn body objects into JSON text or trees. ApiRequest has its own instance for
     * parsing replies.
     */
    private static final Gson GSON = new Gson();

    private ApiRequestFactory() {
    }

    private static <T, E> ApiRequest<T, E> build(int method, String path, Object body, Map<String, String> headers,
                                                 Type responseType, Type errorType,
                                                 SuccessResponseListener<T> successListener,
                                                 ErrorResponseListener<E> errorListener, String tag) {
        // A map from the caller is passed on unchanged, with no Accept added here. Only calls that
        // pass null get the default map.
        if (headers == null) {
            headers = new HashMap<>();
            headers.put("Accept", "application/json");
        }
        // A JsonObject is written as it is. Any other body goes through Gson, whose default leaves
        // null fields out, so an OrderRequest with only paymentMethod set becomes
        // {"order":{"payment_method":…}}.
        String json = body == null ? null : (body instanceof JsonObject ? body.toString() : GSON.toJson(body));
        // No separator is inserted, which is why every path here begins with "/".
        return new ApiRequest<>(method, AppConfig.BASE_URL + path, responseType, errorType, json, headers,
                successListener, errorListener, tag);
    }

    private static String encode(String value) {
        // Percent-encodes everything outside Uri's unreserved set, so "A B/1" becomes "A%20B%2F1".
        // A null value becomes an empty value.
        return value == null ? "" : Uri.encode(value);
    }

    private static String location(int locationId) {
        // Gives, for example, "location_id=3". Callers add the "?" or "&" in front of it.
        return "location_id=" + locationId;
    }

    // Status, device, login ------------------------------------------------------------------

    public static ApiRequest<StatusResponse, CommonError> createApiStatusRequest(
            SuccessResponseListener<StatusResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET /api/status with only the default header, since no map is passed. Errors parse as
        // CommonError.
        return build(Method.GET, "/api/status", null, null, StatusResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<DeviceRegisterResponse, CommonError> createDeviceRegisterRequest(DeviceRegisterRequest request,
            SuccessResponseListener<DeviceRegisterResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // POST /devices with the body {"device":{"token":…,"device_type":"Android"}}, sent without
        // an auth header.
        return build(Method.POST, "/devices", request, null, DeviceRegisterResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<LoginResponse, CommonError> createLoginRequest(LoginRequest request,
            SuccessResponseListener<LoginResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // POST /users/login with the LoginRequest body. The reply parses as LoginResponse and an
        // error body as CommonError.
        return build(Method.POST, "/users/login", request, null, LoginResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<LoginResponse, SocialLoginResponse> createSocialLoginRequest(SocialLoginRequest request,
            SuccessResponseListener<LoginResponse> successListener, ErrorResponseListener<SocialLoginResponse> errorListener, String tag) {
        // The success type is the same as for password login, but an error body parses as
        // SocialLoginResponse, so the error listener receives that model along with the status.
        return build(Method.POST, "/users/social_login", request, null, LoginResponse.class, SocialLoginResponse.class, successListener, errorListener, tag);
    }

    public static ApiRequest<LogoutResponse, CommonError> createLogoutRequest(String gcmToken, HashMap<String, String> headers,
            SuccessResponseListener<LogoutResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // DELETE has no body here, so the push token travels in the query. A token "a b" gives
        // /users/logout?token=a%20b.
        return build(Method.DELETE, "/users/logout?token=" + encode(gcmToken), null, headers, LogoutResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    // Registration, OTP, password, phone number -------------------------------------------------

    public static ApiRequest<RegistrationResponse, RegistrationResponse> createRegisterRequest(RegistrationRequest request,
            SuccessResponseListener<RegistrationResponse> successListener, ErrorResponseListener<RegistrationResponse> errorListener, String tag) {
        // POST /users. Success and error replies both parse as RegistrationResponse, so one model
        // serves both listeners.
        return build(Method.POST, "/users", request, null, RegistrationResponse.class, RegistrationResponse.class, successListener, errorListener, tag);
    }

    /**
     * Registers a social-login user.
     */
    public static ApiRequest<RegistrationResponse, RegistrationResponse> createSocialRegisterRequest(UserUpdateRequest request,
            SuccessResponseListener<RegistrationResponse> successListener, ErrorResponseListener<RegistrationResponse> errorListener, String tag) {
        // POST /users/social with a UserUpdateRequest body. As with plain registration, both
        // listeners receive a RegistrationResponse.
        return build(Method.POST, "/users/social", request, null, RegistrationResponse.class, RegistrationResponse.class, successListener, errorListener, tag);
    }

    /**
     * The OTP goes into the same JSON object as the email or phone number.
     */
    public static ApiRequest<EmptyOtpRequest, OtpFailureResponse> createVerifyOtpRequest(String otp, OtpFailureModels.LoginRequest request,
            HashMap<String, String> headers, SuccessResponseListener<EmptyOtpRequest> successListener,
            ErrorResponseListener<OtpFailureResponse> errorListener, String tag) {
        // The request is first turned into a JSON tree so that an extra key can sit beside the
        // keys it writes itself.
        JsonObject body = GSON.toJsonTree(request).getAsJsonObject();
        // addProperty replaces any "otp" key the tree already holds.
        body.addProperty("otp", otp);
        // Because the body is a JsonObject, build writes it with toString and does not run Gson a
        // second time.
        return build(Method.POST, "/users/verify_otp", body, headers, EmptyOtpRequest.class, OtpFailureResponse.class, successListener, errorListener, tag);
    }

    public static ApiRequest<OtpSentResponse, CommonError> createResendOtpRequest(OtpRequest request, HashMap<String, String> headers,
            SuccessResponseListener<OtpSentResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // POST /users/send_otp with the caller's headers, so the auth token goes along whenever
        // the map holds one.
        return build(Method.POST, "/users/send_otp", request, headers, OtpSentResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<EmptyBody, CommonError> createUpdatePasswordRequest(OtpRequests.OtpRequest request,
            SuccessResponseListener<EmptyBody> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // PUT /users/password with no header map. The signed-in password change uses
        // /users/me/password instead.
        return build(Method.PUT, "/users/password", request, null, EmptyBody.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<ChangeNumberResponse, CommonError> createChangeNumberRequest(ChangeNumberRequest request,
            SuccessResponseListener<ChangeNumberResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // PUT /users/phone with email, password and the nested user.primary_phone. No map is
        // passed, so only Accept is sent.
        return build(Method.PUT, "/users/phone", request, null, ChangeNumberResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * Changes the phone number of a social-login user.
     */
    public static ApiRequest<ChangeNumberResponse, CommonError> createSocialChangeNumberRequest(SocialUserChangeNumberRequest request,
            SuccessResponseListener<ChangeNumberResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // PUT /users/social/phone. The user is identified by the body's user_id and auth_token,
        // not by a header.
        return build(Method.PUT, "/users/social/phone", request, null, ChangeNumberResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    // Account ------------------------------------------------------------------------------------

    public static ApiRequest<UserInfoResponse, CommonError> createUserInfoRequest(HashMap<String, String> headers,
            SuccessResponseListener<UserInfoResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET /users/me, where the user is identified only by the caller's header map.
        return build(Method.GET, "/users/me", null, headers, UserInfoResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * Updates the profile's name and phone number.
     */
    public static ApiRequest<EmptyResult, CommonError> createUpdateProfileRequest(UpdateProfileRequest request, HashMap<String, String> headers,
            SuccessResponseListener<EmptyResult> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // PUT on the same /users/me path that the user info read uses. Success parses into
        // EmptyResult.
        return build(Method.PUT, "/users/me", request, headers, EmptyResult.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * Changes the password from the old one.
     */
    public static ApiRequest<EmptyBody, CommonError> createChangePasswordRequest(ChangePasswordRequest request, HashMap<String, String> headers,
            SuccessResponseListener<EmptyBody> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // PUT /users/me/password with the caller's headers. Success parses into EmptyBody.
        return build(Method.PUT, "/users/me/password", request, headers, EmptyBody.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<CustomerCareResponse, CommonError> createCustomerCareRequest(long customerId,
            SuccessResponseListener<CustomerCareResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // The customer id goes into the path, so 42 gives /customers/42/customer_care. No header
        // map is passed.
        return build(Method.GET, "/customers/" + customerId + "/customer_care", null, null, CustomerCareResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<ReferralInfo, CommonError> createReferFriendRequest(HashMap<String, String> headers,
            SuccessResponseListener<ReferralInfo> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET /users/me/referral with the caller's headers, parsed as ReferralInfo.
        return build(Method.GET, "/users/me/referral", null, headers, ReferralInfo.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<AppSettingsWrapper, CommonError> createSettingsRequest(HashMap<String, String> headers,
            SuccessResponseListener<AppSettingsWrapper> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET /settings with the caller's headers, parsed into AppSettingsWrapper.
        return build(Method.GET, "/settings", null, headers, AppSettingsWrapper.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<NewFeaturesResponse, CommonError> createNewFeaturesRequest(NewTagRequest request, HashMap<String, String> headers,
            SuccessResponseListener<NewFeaturesResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // POST /features with a NewTagRequest, which Gson writes as {}. The reply lists the
        // feature names.
        return build(Method.POST, "/features", request, headers, NewFeaturesResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<WalletDetails, CommonError> createRewardPointsRequest(HashMap<String, String> headers,
            SuccessResponseListener<WalletDetails> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET /users/me/wallet, parsed as WalletDetails.
        return build(Method.GET, "/users/me/wallet", null, headers, WalletDetails.class, CommonError.class, successListener, errorListener, tag);
    }

    // Locations and addresses --------------------------------------------------------------------

    public static ApiRequest<ApiAddressOptions, CommonError> createLocationRequest(
            SuccessResponseListener<ApiAddressOptions> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET /locations with neither a location_id nor an auth header, parsed as
        // ApiAddressOptions.
        return build(Method.GET, "/locations", null, null, ApiAddressOptions.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * Lists the saved addresses.
     */
    public static ApiRequest<AddressListResponse, CommonError> createAddressListRequest(int locationId, HashMap<String, String> headers,
            SuccessResponseListener<AddressListResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET of the address list; locationId 3 gives /users/me/addresses?location_id=3.
        return build(Method.GET, "/users/me/addresses?" + location(locationId), null, headers, AddressListResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * Adds an address.
     */
    public static ApiRequest<EmptyAddressRequest, CommonError> createAddAddressRequest(int locationId, AddressWrapper request, HashMap<String, String> headers,
            SuccessResponseListener<EmptyAddressRequest> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // POST to the list path, with the AddressWrapper as the body.
        return build(Method.POST, "/users/me/addresses?" + location(locationId), request, headers, EmptyAddressRequest.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * Updates the address whose id the wrapped address carries.
     */
    public static ApiRequest<EmptyAddressRequest, CommonError> createUpdateAddressRequest(int locationId, AddressWrapper request, HashMap<String, String> headers,
            SuccessResponseListener<EmptyAddressRequest> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // The id is read from the body itself, so the wrapped address must be set. Id 17 with
        // location 3 gives /users/me/addresses/17?location_id=3, and the same wrapper is then sent
        // as the body.
        return build(Method.PUT, "/users/me/addresses/" + request.getAddress().getId() + "?" + location(locationId), request, headers,
                EmptyAddressRequest.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * Sets or clears the default flag of an address.
     */
    public static ApiRequest<EmptyAddress, CommonError> createDefaultAddressRequest(String addressId, int locationId, AddressRequest request, HashMap<String, String> headers,
            SuccessResponseListener<EmptyAddress> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // Unlike the other address calls, this id arrives as a String and is percent-encoded
        // before it goes into the path, ahead of "/default".
        return build(Method.PUT, "/users/me/addresses/" + encode(addressId) + "/default?" + location(locationId), request, headers,
                EmptyAddress.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * Deletes an address.
     */
    public static ApiRequest<EmptyAddress, CommonError> createDeleteAddressRequest(int locationId, long addressId, HashMap<String, String> headers,
            SuccessResponseListener<EmptyAddress> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // DELETE with no body. The numeric id goes straight into the path, as in
        // /users/me/addresses/17?location_id=3.
        return build(Method.DELETE, "/users/me/addresses/" + addressId + "?" + location(locationId), null, headers, EmptyAddress.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * Delivery slots for an area.
     */
    public static ApiRequest<DeliverySlotsResponse, CommonError> createDeliverySlotsRequest(int areaId, int locationId, long prescriptionId, int fulfillmentCenterId,
            HashMap<String, String> headers, SuccessResponseListener<DeliverySlotsResponse> successListener,
            ErrorResponseListener<CommonError> errorListener, String tag) {
        // All four ids go into the query. Area 11, location 3, prescription 0 and centre 5 give
        // /delivery_slots?area_id=11&location_id=3&prescription_id=0&fulfillment_center_id=5.
        // DeliverySlotsResponse builds the rows after parsing.
        return build(Method.GET, "/delivery_slots?area_id=" + areaId + "&" + location(locationId) + "&prescription_id=" + prescriptionId
                + "&fulfillment_center_id=" + fulfillmentCenterId, null, headers, DeliverySlotsResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * Fulfillment centre for an area.
     */
    public static ApiRequest<FulfillmentCenterResponse, CommonError> createFulfillmentCenterRequest(FulfillmentCenterRequest request, int locationId, HashMap<String, String> headers,
            SuccessResponseListener<FulfillmentCenterResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // POST with {"area_id":…} in the body and location_id in the query.
        return build(Method.POST, "/fulfillment_centers?" + location(locationId), request, headers, FulfillmentCenterResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    // Catalogue ----------------------------------------------------------------------------------

    /**
     * Pharmacy categories.
     */
    public static ApiRequest<CategoriesResponse, CommonError> createCategoriesRequest(int locationId,
            SuccessResponseListener<CategoriesResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // No header map is passed, so this and the other catalogue reads carry only Accept.
        return build(Method.GET, "/categories?" + location(locationId), null, null, CategoriesResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<HomeCategoriesResponse, CommonError> createHomeCategoryRequest(int locationId,
            SuccessResponseListener<HomeCategoriesResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET /home/categories?location_id=… without an auth header.
        return build(Method.GET, "/home/categories?" + location(locationId), null, null, HomeCategoriesResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * One category with its sub-categories, brands and banners.
     */
    public static ApiRequest<PrimaryCategoriesResponse, CommonError> createPrimaryCategoriesRequest(long categoryId, int locationId,
            SuccessResponseListener<PrimaryCategoriesResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // categoryId 8 with location 3 gives /categories/8?location_id=3.
        return build(Method.GET, "/categories/" + categoryId + "?" + location(locationId), null, null, PrimaryCategoriesResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<HomeBanners, CommonError> createHomeBannerRequest(int locationId,
            SuccessResponseListener<HomeBanners> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET /home/banners, parsed into HomeBanners, whose lists sit one level down.
        return build(Method.GET, "/home/banners?" + location(locationId), null, null, HomeBanners.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<ProductDetails, CommonError> getPharmaProductDetailRequest(long variantId, int locationId,
            SuccessResponseListener<ProductDetails> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // The pharma and non-pharma details share /variants/{id}. This call uses the bare path and
        // parses ProductDetails.
        return build(Method.GET, "/variants/" + variantId + "?" + location(locationId), null, null, ProductDetails.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<NonPharmaProductDetail, CommonError> getNonPharmaProductDetailRequest(long variantId, int locationId,
            SuccessResponseListener<NonPharmaProductDetail> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // Appends /non_pharma to the variant path and parses NonPharmaProductDetail.
        return build(Method.GET, "/variants/" + variantId + "/non_pharma?" + location(locationId), null, null, NonPharmaProductDetail.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * Notify-me for a signed-in user.
     */
    public static ApiRequest<NotifyMeResponse, CommonError> createNotifyMeSignedInRequest(int locationId, NotifyMeSignedInRequest request, HashMap<String, String> headers,
            SuccessResponseListener<NotifyMeResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // POST /notify_me with variant_id and device_id in the body.
        return build(Method.POST, "/notify_me?" + location(locationId), request, headers, NotifyMeResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * Notify-me for a guest, by mobile number.
     */
    public static ApiRequest<NotifyMeResponse, CommonError> createNotifyMeNonSignedInRequest(int locationId, NotifyMeNonSignedInRequest request, HashMap<String, String> headers,
            SuccessResponseListener<NotifyMeResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // Uses the same response type as the signed-in call but posts to /notify_me/guest with
        // variant_id and mobile_number. A header map is still passed on if one is given.
        return build(Method.POST, "/notify_me/guest?" + location(locationId), request, headers, NotifyMeResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<StoresData, CommonError> createStoreLocatorRequest(double longitude, double latitude, HashMap<String, String> headers,
            SuccessResponseListener<StoresData> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // The coordinates are written as Java's double text, longitude first, so 88.5 and 22.5
        // give /stores?longitude=88.5&latitude=22.5. No location_id is sent.
        return build(Method.GET, "/stores?longitude=" + longitude + "&latitude=" + latitude, null, headers, StoresData.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<OffersData, CommonError> createOffersRequest(int locationId, HashMap<String, String> headers,
            SuccessResponseListener<OffersData> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET /offers for the city. OffersData builds its rows after parsing.
        return build(Method.GET, "/offers?" + location(locationId), null, headers, OffersData.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<FaqData, CommonError> createFaqHomeRequest(HashMap<String, String> headers,
            SuccessResponseListener<FaqData> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET /faq. The topics and the top questions arrive in one FaqData.
        return build(Method.GET, "/faq", null, headers, FaqData.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<FaqData, CommonError> createFaqTopicRequest(long topicId, HashMap<String, String> headers,
            SuccessResponseListener<FaqData> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // topicId 4 gives /faq/4, which parses into the same FaqData class as the home reply.
        return build(Method.GET, "/faq/" + topicId, null, headers, FaqData.class, CommonError.class, successListener, errorListener, tag);
    }

    // Cart and checkout --------------------------------------------------------------------------

    /**
     * Sets the quantity of each item in the server cart.
     */
    public static ApiRequest<CartResponse, CommonError> getAddCartRequest(int locationId, CartRequest request, HashMap<String, String> headers,
            SuccessResponseListener<CartResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // POST /cart/items with {"line_items":[…]}, so several quantities change in one call. The
        // reply is the updated cart.
        return build(Method.POST, "/cart/items?" + location(locationId), request, headers, CartResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * Prices the guest cart kept on the device; the server stores nothing.
     */
    public static ApiRequest<CartResponse, CommonError> getGuestCartRequest(int locationId, List<CartItemRequest> cartItems,
            SuccessResponseListener<CartResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // The list is wrapped so the guest body has the same "line_items" shape as the signed-in
        // add. No header map is passed.
        CartRequest request = new CartRequest();
        request.setCartItems(cartItems);
        return build(Method.POST, "/cart/guest?" + location(locationId), request, null, CartResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<CartResponse, CommonError> getCartRequest(int locationId, HashMap<String, String> headers,
            SuccessResponseListener<CartResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET /cart with the caller's headers. CartResponse builds the cart rows after parsing.
        return build(Method.GET, "/cart?" + location(locationId), null, headers, CartResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<CartResponse, CommonError> getRemoveCartItemRequest(long variantId, int locationId, HashMap<String, String> headers,
            SuccessResponseListener<CartResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // DELETE /cart/items/{variantId} with no body. The reply is the updated cart.
        return build(Method.DELETE, "/cart/items/" + variantId + "?" + location(locationId), null, headers, CartResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<CartResponse, CommonError> getApplyCouponRequest(String couponCode, int locationId, HashMap<String, String> headers,
            SuccessResponseListener<CartResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // The coupon body is built directly as {"code":…}, with no model class.
        JsonObject body = new JsonObject();
        body.addProperty("code", couponCode);
        return build(Method.POST, "/cart/coupon?" + location(locationId), body, headers, CartResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<CartResponse, CommonError> getDeleteCouponRequest(String couponCode, int locationId, HashMap<String, String> headers,
            SuccessResponseListener<CartResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // The code is percent-encoded into the path, so "FLAT 50" with location 3 gives
        // /cart/coupon/FLAT%2050?location_id=3.
        return build(Method.DELETE, "/cart/coupon/" + encode(couponCode) + "?" + location(locationId), null, headers, CartResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<CheckoutResponse, CheckoutErrorResponse> getCartCheckoutRequest(int locationId, CartCheckoutRequest request,
            HashMap<String, String> headers, SuccessResponseListener<CheckoutResponse> successListener,
            ErrorResponseListener<CheckoutErrorResponse> errorListener, String tag) {
        // Errors parse as CheckoutErrorResponse instead of CommonError, so the error listener
        // receives the checkout model.
        return build(Method.POST, "/cart/checkout?" + location(locationId), request, headers, CheckoutResponse.class, CheckoutErrorResponse.class, successListener, errorListener, tag);
    }

    // Orders, wallet, payment --------------------------------------------------------------------

    public static ApiRequest<OrderResponse, OrderError> createPlaceOrderRequest(long orderId, OrderRequest request, HashMap<String, String> headers,
            SuccessResponseListener<OrderResponse> successListener, ErrorResponseListener<OrderError> errorListener, String tag) {
        // PUT /orders/{id}/place. Errors parse as OrderError, which reads no keys, so only the
        // status is useful.
        return build(Method.PUT, "/orders/" + orderId + "/place", request, headers, OrderResponse.class, OrderError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<OrderResponse, OrderError> createReviseOrderRequest(long orderId, OrderRequest request, HashMap<String, String> headers,
            SuccessResponseListener<OrderResponse> successListener, ErrorResponseListener<OrderError> errorListener, String tag) {
        // Same body type and error handling as placing, on the /revise path.
        return build(Method.PUT, "/orders/" + orderId + "/revise", request, headers, OrderResponse.class, OrderError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<OrderListResponse, CommonError> createOrderListRequest(int page, int perPage, HashMap<String, String> headers,
            SuccessResponseListener<OrderListResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // Page 2 with perPage 10 gives /orders?page=2&per_page=10. No location_id is sent.
        return build(Method.GET, "/orders?page=" + page + "&per_page=" + perPage, null, headers, OrderListResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<OrderDetails, CommonError> createOrderDetailsRequest(long orderId, HashMap<String, String> headers,
            SuccessResponseListener<OrderDetails> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET /orders/{id}, parsed as OrderDetails.
        return build(Method.GET, "/orders/" + orderId, null, headers, OrderDetails.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<OrderDetails, CommonError> createOrderDetailsSingleRequest(long orderId, HashMap<String, String> headers,
            SuccessResponseListener<OrderDetails> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // Builds exactly the same request as createOrderDetailsRequest.
        return build(Method.GET, "/orders/" + orderId, null, headers, OrderDetails.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<OrderCancelResponse, CommonError> createCancelOrderRequest(long orderId, OrderCancelRequest request,
            HashMap<String, String> headers, SuccessResponseListener<OrderCancelResponse> successListener,
            ErrorResponseListener<CommonError> errorListener, String tag) {
        return build(Method.PUT, "/orders/" + orderId + "/cancel", request, headers, OrderCancelResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<List<String>, CommonError> createOrderCancellationReasonRequest(HashMap<String, String> headers,
            SuccessResponseListener<List<String>> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // A TypeToken keeps the List<String> element type, which a class literal cannot.
        // ApiRequest also sees that the type is a Collection and turns an empty reply into an
        // empty list.
        Type reasonsType = new TypeToken<List<String>>() {
        }.getType();
        return build(Method.GET, "/orders/cancellation_reasons", null, headers, reasonsType, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<DurationStub, CommonError> createReOrderReminderRequest(long orderId, HashMap<String, String> headers, Duration duration,
            SuccessResponseListener<DurationStub> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // POST with the Duration as the body to /orders/{id}/reminder.
        return build(Method.POST, "/orders/" + orderId + "/reminder", duration, headers, DurationStub.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<DurationStub, CommonError> createDeleteReminderRequest(long orderId, HashMap<String, String> headers,
            SuccessResponseListener<DurationStub> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // DELETE on the same reminder path, with no body.
        return build(Method.DELETE, "/orders/" + orderId + "/reminder", null, headers, DurationStub.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<RecentItems, CommonError> createRecentPharmaOrdersRequest(int locationId, int count, HashMap<String, String> headers,
            SuccessResponseListener<RecentItems> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // Location 3 with count 5 gives /orders/recent_items?location_id=3&count=5.
        return build(Method.GET, "/orders/recent_items?" + location(locationId) + "&count=" + count, null, headers, RecentItems.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<CartResponse, CommonError> createUpdateWalletRequest(long orderId, UpdateWalletRequest request, HashMap<String, String> headers,
            SuccessResponseListener<CartResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // PUT with {"apply_wallet":…}. The reply is a CartResponse, so the cart rows are rebuilt.
        return build(Method.PUT, "/orders/" + orderId + "/wallet", request, headers, CartResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<InitializePaymentResponse, InitializePaymentError> createInitializePaymentRequest(long orderId,
            InitializePaymentRequest request, HashMap<String, String> headers, SuccessResponseListener<InitializePaymentResponse> successListener,
            ErrorResponseListener<InitializePaymentError> errorListener, String tag) {
        // POST /orders/{id}/payments. An error body parses as InitializePaymentError with its
        // message list.
        return build(Method.POST, "/orders/" + orderId + "/payments", request, headers, InitializePaymentResponse.class, InitializePaymentError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<CartResponse, CommonError> createPaymentFailureRequest(long orderId, PaymentRequest request, HashMap<String, String> headers,
            SuccessResponseListener<CartResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // POST /orders/{id}/payment_failure with a PaymentRequest body. The reply is a
        // CartResponse.
        return build(Method.POST, "/orders/" + orderId + "/payment_failure", request, headers, CartResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    // Prescriptions ------------------------------------------------------------------------------

    public static ApiRequest<PrescriptionUploadResponse, CommonError> createUploadPrescriptionRequest(long userId, CartUploadRequest request,
            HashMap<String, String> headers, SuccessResponseListener<PrescriptionUploadResponse> successListener,
            ErrorResponseListener<CommonError> errorListener, String tag) {
        // The numeric user id goes in the path in place of "me", so 42 gives
        // /users/42/prescription_uploads.
        return build(Method.POST, "/users/" + userId + "/prescription_uploads", request, headers, PrescriptionUploadResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<EmptyPrescription, CommonError> createReuploadPrescriptionRequest(long userId, long prescriptionId, ImageUploadRequest request,
            HashMap<String, String> headers, SuccessResponseListener<EmptyPrescription> successListener,
            ErrorResponseListener<CommonError> errorListener, String tag) {
        // PUT the images to one upload at /users/{userId}/prescription_uploads/{prescriptionId}.
        return build(Method.PUT, "/users/" + userId + "/prescription_uploads/" + prescriptionId, request, headers, EmptyPrescription.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<EmptyPayload, CommonError> createCompletePrescriptionRequest(long userId, long prescriptionId, HashMap<String, String> headers,
            SuccessResponseListener<EmptyPayload> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // PUT with no body to the upload's /complete path.
        return build(Method.PUT, "/users/" + userId + "/prescription_uploads/" + prescriptionId + "/complete", null, headers, EmptyPayload.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<PrescriptionImages, CommonError> createPrescriptionListRequest(HashMap<String, String> headers,
            SuccessResponseListener<PrescriptionImages> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET /users/me/prescriptions, parsed as PrescriptionImages.
        return build(Method.GET, "/users/me/prescriptions", null, headers, PrescriptionImages.class, CommonError.class, successListener, errorListener, tag);
    }

    public static ApiRequest<Prescription, CommonError> createPrescriptionDescriptionRequest(long prescriptionId, HashMap<String, String> headers,
            SuccessResponseListener<Prescription> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // GET one prescription by id under /users/me/prescriptions.
        return build(Method.GET, "/users/me/prescriptions/" + prescriptionId, null, headers, Prescription.class, CommonError.class, successListener, errorListener, tag);
    }

    // Notifications ------------------------------------------------------------------------------

    /**
     * Registers the push token of the signed-in user.
     */
    public static ApiRequest<NotificationCountResponse, CommonError> createRegisterGcmTokenRequest(int locationId, String gcmToken, HashMap<String, String> headers,
            SuccessResponseListener<NotificationCountResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // The body is built directly as {"token":…}. The reply parses as
        // NotificationCountResponse.
        JsonObject body = new JsonObject();
        body.addProperty("token", gcmToken);
        return build(Method.POST, "/notifications/register?" + location(locationId), body, headers, NotificationCountResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * The newest notifications, at most count of them.
     */
    public static ApiRequest<NotificationCenterResponse, CommonError> createNotificationCenterRequest(long locationId, int count, HashMap<String, String> headers,
            SuccessResponseListener<NotificationCenterResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // Here locationId is a long and is written in directly, which gives the same location_id=3
        // text that location() would. A count of 20 adds &count=20.
        return build(Method.GET, "/notifications?location_id=" + locationId + "&count=" + count, null, headers, NotificationCenterResponse.class, CommonError.class, successListener, errorListener, tag);
    }

    /**
     * The number of unread notifications.
     */
    public static ApiRequest<NotificationCountResponse, CommonError> createNotificationCountRequest(int locationId, String gcmToken, HashMap<String, String> headers,
            SuccessResponseListener<NotificationCountResponse> successListener, ErrorResponseListener<CommonError> errorListener, String tag) {
        // The token is percent-encoded into the query. A null token gives token= with no value.
        return build(Method.GET, "/notifications/count?" + location(locationId) + "&token=" + encode(gcmToken), null, headers, NotificationCountResponse.class, CommonError.class, successListener, errorListener, tag);
    }
}
