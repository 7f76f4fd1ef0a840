package com.obnono.frankross.api.request;

import android.content.Context;

import com.obnono.frankross.api.model.CommonError;
import com.obnono.frankross.api.model.banner.BannerData;
import com.obnono.frankross.api.model.banner.CartData;
import com.obnono.frankross.api.model.config.ConfigData;
import com.obnono.frankross.api.model.details.DetailsResponse;
import com.obnono.frankross.api.model.faq.FaqData;
import com.obnono.frankross.api.model.FaqItem;
import com.obnono.frankross.api.model.offer.OffersData;
import com.obnono.frankross.api.model.order.OrderError;
import com.obnono.frankross.api.model.order.OrderRequest;
import com.obnono.frankross.api.model.order.OrderResponse;
import com.obnono.frankross.api.model.RecentItems;
import com.obnono.frankross.api.model.Duration;
import com.obnono.frankross.api.model.DurationStub;
import com.obnono.frankross.api.model.StoresData;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.common.ErrorListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the app's API requests and queues them through RequestManager. Every method follows the
 * same order: fill headers, build listeners, create the request, attach this object as its
 * RequestCallback, then queue it.
 */
public class ApiRequestManager implements ApiRequest.RequestCallback {

    /**
     * Every request method passes this to RequestManager.getInstance, so it has to be assigned
     * before the first request is made.
     */
    static Context appContext;
    private DetailsResponse detailsResponse;
    ConfigData configData;
    private int cartItemCount = 0;
    private List<String> stringValues = new ArrayList<>();

    public interface ActionNotifier {
        void onComplete();
    }

    public interface ActionNotifier2 {
        void onAction();
    }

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

    public interface CartSummaryResultNotifier {
        void onCartSummaryReceived(List<BaseListAdapter.ListItem> listItems);
    }

    /**
     * The result interfaces each carry one callback. None of them has a failure method, because
     * errors always go to the ErrorListener passed alongside.
     */
    public interface ListItemsResultNotifier {
        void onListItemsReceived(List<BaseListAdapter.ListItem> listItems);
    }

    public interface CartItemsUpdateResultNotifier extends CartItemsResultNotifier {
        void onCartItemsUpdated();
    }

    public void fetchRecentPharmaOrders(int count, ApiRequestManager.RecentPharmaOrdersResultNotifier recentPharmaOrdersResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        // A fresh map is built for each call, so headers from one request never carry over to
        // another.
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<RecentItems> successResponseListener = recentPharmaOrdersListener(recentPharmaOrdersResultNotifier, errorHandler);
        // apiRequestCancel is dereferenced directly and must not be null. Its tag is stored on the
        // request, which lets the caller's pending requests be cancelled by that tag.
        ApiRequest<RecentItems, CommonError> recentPharmaOrdersGsonRequest = ApiRequestFactory.createRecentPharmaOrdersRequest(buildBaseRequest(),
                count, requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        // The callback is attached before queueing so it is in place before the queue can run the
        // request.
        recentPharmaOrdersGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(recentPharmaOrdersGsonRequest);
    }

    private ApiRequest.SuccessResponseListener<RecentItems> recentPharmaOrdersListener(ApiRequestManager.RecentPharmaOrdersResultNotifier recentPharmaOrdersResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<RecentItems>() {
            @Override
            public void onSuccess(RecentItems response, Map<String, String> responseHeaders) {
                // Both the response and its item list must be non-null before the notifier is
                // called. Otherwise the caller gets neither a result nor an error.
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
     * This uses its own OrderError listener instead of createErrorCallback, so failures here are
     * typed as OrderError rather than CommonError.
     */
    public void placeOrder(long orderId, OrderRequest orderRequest, final ApiRequestManager.ActionNotifier2 placeOrderResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<OrderResponse> successResponseListener = placeOrderSuccessListener(placeOrderResultNotifier, errorHandler);
        ApiRequest.ErrorResponseListener<OrderError> errorResponseListener = placeOrderErrorListener(placeOrderResultNotifier, errorHandler);
        // orderId and orderRequest go to the factory as given. No check on them is made here.
        ApiRequest<OrderResponse, OrderError> recentPharmaOrdersGsonRequest = ApiRequestFactory.createPlaceOrderRequest(orderId,
                orderRequest, requestHeader, successResponseListener, errorResponseListener, apiRequestCancel.getTag());
        recentPharmaOrdersGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(recentPharmaOrdersGsonRequest);
    }

    /**
     * Failures from placing an order go only to errorHandler. placeOrderResultNotifier is never
     * told about them, so the caller must not wait on it for both outcomes.
     */
    private ApiRequest.ErrorResponseListener<OrderError> placeOrderErrorListener(final ApiRequestManager.ActionNotifier2 placeOrderResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.ErrorResponseListener<OrderError>() {
            @Override
            public void onError(OrderError errorResponse, int statusCode) {
                // Both branches report the same "Server Error" text with the status code. Any
                // handling specific to 422 would have to be added to this branch.
                if(statusCode == 422) {
                    errorHandler.showError(errorCallback("Server Error"), statusCode);
                } else {
                    errorHandler.showError(errorCallback("Server Error"), statusCode);
                }
            }

            // Forwards a message resource id for failures that carry no server body.
            @Override
            public void onErrorMessage(int messageId) {
                errorHandler.showErrorMessage(messageId);
            }
        };
    }

    private ApiRequest.SuccessResponseListener<OrderResponse> placeOrderSuccessListener(final ApiRequestManager.ActionNotifier2 placeOrderResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<OrderResponse>() {
            @Override
            public void onSuccess(OrderResponse response, Map<String, String> responseHeaders) {
                // A null body on success is dropped without notice. Neither the notifier nor
                // errorHandler is called.
                if (response != null) {
                    placeOrderResultNotifier.onAction();
                }
            }
        };
    }

    /**
     * This has the same flow as placeOrder, but success is reported through
     * ReviseOrderResultNotifier.
     */
    public void reviseOrder(long orderId, OrderRequest orderRequest, final ApiRequestManager.ReviseOrderResultNotifier reviseOrderResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<OrderResponse> successResponseListener = reviseOrderSuccessListener(reviseOrderResultNotifier, errorHandler);
        ApiRequest.ErrorResponseListener<OrderError> errorResponseListener = reviseOrderErrorListener(reviseOrderResultNotifier, errorHandler);
        ApiRequest<OrderResponse, OrderError> recentPharmaOrdersGsonRequest = ApiRequestFactory.createReviseOrderRequest(orderId,
                orderRequest, requestHeader, successResponseListener, errorResponseListener, apiRequestCancel.getTag());
        recentPharmaOrdersGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(recentPharmaOrdersGsonRequest);
    }

    private ApiRequest.ErrorResponseListener<OrderError> reviseOrderErrorListener(final ApiRequestManager.ReviseOrderResultNotifier reviseOrderResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.ErrorResponseListener<OrderError>() {
            @Override
            public void onError(OrderError errorResponse, int statusCode) {
                // Every status code is reported as the same "Server Error", whatever the body
                // holds.
                errorHandler.showError(errorCallback("Server Error"), statusCode);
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
            public void onSuccess(OrderResponse response, Map<String, String> responseHeaders) {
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
        void onStoresReceived(List<BaseListAdapter.ListItem> stores);
    }

    /**
     * Longitude comes before latitude, and it is passed to the factory in that order. Swapping the
     * arguments at a call site still compiles, because both are doubles.
     */
    public void fetchStores(final double longitude, final double latitude, final ApiRequestManager.StoreLocatorResultNotifier storeLocatorResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<StoresData> successResponseListener = storeLocatorListener(storeLocatorResultNotifier, errorHandler);
        ApiRequest<StoresData, CommonError> storeLocatorGsonRequest = ApiRequestFactory.createStoreLocatorRequest(longitude,
                latitude, requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        storeLocatorGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(storeLocatorGsonRequest);
    }

    private ApiRequest.SuccessResponseListener<StoresData> storeLocatorListener(final ApiRequestManager.StoreLocatorResultNotifier storeLocatorResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<StoresData>() {
            @Override
            public void onSuccess(StoresData response, Map<String, String> responseHeaders) {
                // Unlike recent orders, the item list is passed on without its own null check. The
                // notifier must accept whatever getUiItems returns.
                if (response != null) {
                    storeLocatorResultNotifier.onStoresReceived(response.getUiItems());
                }
            }
        };
    }

    /**
     * The Duration is the request body. The factory takes it after the headers, which is a
     * different order from placeOrder.
     */
    public void setReOrderReminder(long orderId, Duration apiRequest, final ApiRequestManager.ReOrderReminderResultNotifier reOrderReminderResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<DurationStub> successResponseListener = reOrderReminderListener(reOrderReminderResultNotifier, errorHandler);
        ApiRequest<DurationStub, CommonError> reOrderReminderGsonRequest = ApiRequestFactory.createReOrderReminderRequest(orderId,
                requestHeader, apiRequest, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        reOrderReminderGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(reOrderReminderGsonRequest);
    }

    private ApiRequest.SuccessResponseListener<DurationStub> reOrderReminderListener(final ApiRequestManager.ReOrderReminderResultNotifier reOrderReminderResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<DurationStub>() {
            @Override
            public void onSuccess(DurationStub response, Map<String, String> responseHeaders) {
                // Success means only a non-null DurationStub. Its contents are not read.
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
     * Used for banners here: the first list gets the primary banners, the second the secondary
     * ones.
     */
    public interface AddressListListener {
        void onListsReceived(List<BannerData> allAddressList, List<BannerData> recentAddressList);
    }

    // Serves the cached banner response when present, otherwise requests it.
    public void fetchHomeBanner(final ApiRequestManager.AddressListListener bannerResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        // Cached data is delivered at once, on the caller's thread, rather than through the
        // request queue.
        if(authService != null) {
            bannerResultNotifier.onListsReceived(authService.getPrimaryBanners(), authService.getSecondaryBanners());
        } else {
            // Unlike the other requests here, the banner request is built without auth headers.
            ApiRequest.SuccessResponseListener<CartData> successResponseListener = homeBannerListener(bannerResultNotifier);
            ApiRequest<CartData, CommonError> homeBannerRequest = ApiRequestFactory.createHomeBannerRequest(buildBaseRequest(),
                    successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
            homeBannerRequest.setRequestCallback(this);
            RequestManager.getInstance(appContext).addToRequestQueue(homeBannerRequest);
        }
    }

    /**
     * Holds the last banner response, despite its name. It is set only in homeBannerListener and
     * nothing in this class clears it, so once filled, fetchHomeBanner stops making requests for
     * the life of this instance.
     */
    public CartData authService;
    private ApiRequest.SuccessResponseListener<CartData> homeBannerListener(final ApiRequestManager.AddressListListener bannerResultNotifier) {
        return new ApiRequest.SuccessResponseListener<CartData>() {
            @Override
            public void onSuccess(CartData response, Map<String, String> responseHeaders) {
                // The cache is filled only when the response has banners. A response without them
                // neither reaches the notifier nor stops the next call from requesting again.
                if (response != null && response.getBanners() != null) {
                    authService = response;
                    bannerResultNotifier.onListsReceived(response.getPrimaryBanners(), response.getSecondaryBanners());
                }
            }
        };
    }

    /**
     * Uses the same DurationStub response type as setting a reminder. Only a non-null body counts
     * as a deletion.
     */
    public void deleteReminder(long orderId, final ApiRequestManager.ReminderDeleteResultNotifier reminderDeleteResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<DurationStub> successResponseListener = reminderDeleteListener(reminderDeleteResultNotifier, errorHandler);
        ApiRequest<DurationStub, CommonError> reOrderReminderGsonRequest = ApiRequestFactory.createDeleteReminderRequest(orderId,
                requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        reOrderReminderGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(reOrderReminderGsonRequest);
    }

    private ApiRequest.SuccessResponseListener<DurationStub> reminderDeleteListener(final ApiRequestManager.ReminderDeleteResultNotifier reminderDeleteResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<DurationStub>() {
            @Override
            public void onSuccess(DurationStub response, Map<String, String> responseHeaders) {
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
        void onReasonsReceived(List<String> reasons);
    }

    public void fetchOrderCancellationReasons(final ApiRequestManager.OrderCancellationReasonResultNotifier orderCancellationReasonResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<List<String>> successResponseListener = cancellationReasonsListener(orderCancellationReasonResultNotifier, errorHandler);
        ApiRequest<List<String>, CommonError> orderCancellationReasonRequest = ApiRequestFactory.createOrderCancellationReasonRequest(requestHeader,
                successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        orderCancellationReasonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(orderCancellationReasonRequest);
    }

    private ApiRequest.SuccessResponseListener<List<String>> cancellationReasonsListener(final ApiRequestManager.OrderCancellationReasonResultNotifier orderCancellationReasonResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<List<String>>() {
            @Override
            public void onSuccess(List<String> response, Map<String, String> responseHeaders) {
                // An empty list is still delivered, so the notifier sees "no reasons" the same way
                // as a filled list.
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
        // Offers are built on buildBaseRequest() as well as the auth headers, like the recent
        // orders request.
        ApiRequest<OffersData, CommonError> offersGsonRequest = ApiRequestFactory.createOffersRequest(buildBaseRequest(),
                requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        offersGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(offersGsonRequest);
    }

    private ApiRequest.SuccessResponseListener<OffersData> offersListener(final ApiRequestManager.OffersResultNotifier offersResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<OffersData>() {
            @Override
            public void onSuccess(OffersData response, Map<String, String> responseHeaders) {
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
     * faqTopicId is passed through unchanged. Zero or negative ids are not filtered here.
     */
    public void fetchFaqTopic(long faqTopicId, final ApiRequestManager.FaqTopicResultNotifier faqResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<FaqData> successResponseListener = faqTopicListener(faqResultNotifier, errorHandler);
        ApiRequest<FaqData, CommonError> faqGsonRequest = ApiRequestFactory.createFaqTopicRequest(faqTopicId,
                requestHeader, successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        faqGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(faqGsonRequest);
    }

    private ApiRequest.SuccessResponseListener<FaqData> faqTopicListener(final ApiRequestManager.FaqTopicResultNotifier faqResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<FaqData>() {
            @Override
            public void onSuccess(FaqData response, Map<String, String> responseHeaders) {
                if (response != null) {
                    // getFaqItems is passed on as returned, without a null check on the list.
                    faqResultNotifier.onFaqTopicReceived(response.getFaqItems());
                }
            }
        };
    }

    /**
     * The home request takes no id and maps the response through getUiItems, while the topic
     * request uses getFaqItems.
     */
    public void fetchFaqHome(final ApiRequestManager.FaqHomeResultNotifier faqHomeResultNotifier, ErrorListener errorHandler, ApiTagged apiRequestCancel) {
        HashMap<String, String> requestHeader = new HashMap<>();
        addAuthHeaders(requestHeader);
        ApiRequest.SuccessResponseListener<FaqData> successResponseListener = faqHomeListener(faqHomeResultNotifier, errorHandler);
        ApiRequest<FaqData, CommonError> faqGsonRequest = ApiRequestFactory.createFaqHomeRequest(requestHeader,
                successResponseListener, createErrorCallback(errorHandler), apiRequestCancel.getTag());
        faqGsonRequest.setRequestCallback(this);
        RequestManager.getInstance(appContext).addToRequestQueue(faqGsonRequest);
    }

    private ApiRequest.SuccessResponseListener<FaqData> faqHomeListener(final ApiRequestManager.FaqHomeResultNotifier faqHomeResultNotifier, ErrorListener errorHandler) {
        return new ApiRequest.SuccessResponseListener<FaqData>() {
            @Override
            public void onSuccess(FaqData response, Map<String, String> responseHeaders) {
                if (response != null) {
                    // The same FaqData type feeds both FAQ screens. Only the getter chosen here
                    // decides which list the caller receives.
                    faqHomeResultNotifier.onFaqHomeReceived(response.getUiItems());
                }
            }
        };
    }

    public interface FaqHomeResultNotifier {
        void onFaqHomeReceived(List<BaseListAdapter.ListItem> listItems);
    }

}
