package com.obnono.frankross.api.request;

import android.content.Context;
import android.os.AsyncTask;
import com.obnono.frankross.R;
import com.obnono.frankross.api.model.CartModels.CartResponse;
import com.obnono.frankross.api.model.CheckoutModels.CheckoutErrorResponse;
import com.obnono.frankross.api.model.CheckoutModels.CheckoutResponse;
import com.obnono.frankross.api.model.CommonError;
import com.obnono.frankross.api.model.EmptyModels.EmptyPayload;
import com.obnono.frankross.api.model.HomeModels.BannerData;
import com.obnono.frankross.api.model.HomeModels.HomeScreenData;
import com.obnono.frankross.api.model.Order;
import com.obnono.frankross.api.model.OrderCancelModels.OrderCancelRequest;
import com.obnono.frankross.api.model.OrderCancelModels.OrderCancelResponse;
import com.obnono.frankross.api.model.OrderHistoryModels.OrderListResponse;
import com.obnono.frankross.api.model.OrderHistoryModels.PageInfo;
import com.obnono.frankross.api.model.OrderModels.OrderDetails;
import com.obnono.frankross.api.model.PrescriptionListModels.PrescriptionListResponse;
import com.obnono.frankross.api.model.PrescriptionModels.Prescription;
import com.obnono.frankross.api.model.PrescriptionModels2.CartUploadRequest;
import com.obnono.frankross.api.model.PrescriptionModels2.EmptyPrescription;
import com.obnono.frankross.api.model.PrescriptionModels2.ImageUploadRequest;
import com.obnono.frankross.api.model.PrescriptionModels2.PrescriptionUploadResponse;
import com.obnono.frankross.api.model.ProductCategories.CartItemsResponse;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.PrescriptionSortAdapter;
import com.obnono.frankross.ui.common.ErrorListener;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class builds authenticated requests, adds them to the shared queue and reports parsed
 * results through the small notifier interfaces below. Most success listeners drop a null or
 * incomplete reply silently instead of reporting an error.
 */
public class ApiRequestManager implements ApiRequest.RequestCallback {

	/**
	 * This is static, so every instance shares it. It is the context handed to
	 * RequestManager.getInstance for each queued request.
	 */
	static Context appContext;

	public HomeScreenData homeScreenData;
	private CartItemsResponse bannerCategories = null;
	/**
	 * This must hold a cart before a checkout succeeds, because the checkout success listener
	 * clears its items through getCart().
	 */
	CartResponse checkoutCache = null;
	OrderDetails accountManager = null;
	/**
	 * This is reset to 0 only when a checkout returns an order.
	 */
	private int cartCount = 0;


	public interface ActionNotifier {
		void onComplete();
	}

	public interface CartNotifier {
		void onCartAction();
		void onCartItemsLoaded(List<BaseListAdapter.ListItem> uiItems);
	}


	public interface CartItemsResultNotifier {
		void onCartItems(List<BannerData> cartItems, List<BannerData> bannerItems);
	}

	public interface MessageListener {
		void onMessage(String message);
	}


	/**
	 * The returned listener only changes state when the reply holds an order.
	 */
	private ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.CheckoutModels.CheckoutResponse> createCheckoutSuccessListener(
		final CartCheckoutNotifier cartCheckoutResultNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<com.obnono.frankross.api.model.CheckoutModels.CheckoutResponse>() {
			@Override
			public void onSuccess(com.obnono.frankross.api.model.CheckoutModels.CheckoutResponse response, Map<String, String> responseHeaders) {
				// A reply without an order leaves the cached cart and cartCount untouched and
				// never calls the notifier, so the caller gets no result at all.
				if (response == null || response.getOrder() == null) {
					return;
				}
				// The order is placed, so the cached cart is emptied
				checkoutCache.getCart().setItems(null);
				cartCount = 0;
				// This runs after the cache and count are reset, so a listener that reads the cart
				// here already sees it empty.
				cartCheckoutResultNotifier.onCartCheckoutSuccess(response.getOrder().getId());
			}
		};
	}

	//--------------------------------------------------------------------------------------
	// Prescription Upload
	//--------------------------------------------------------------------------------------

	interface PrescriptionImageNotifier {
		void onPrescriptionImage(String encodedImage);
	}

	public interface PrescriptionUploadNotifier {
		void onPrescriptionUploaded(long id);
	}

	public interface PrescriptionCompleteNotifier {
		void onPrescriptionComplete();
	}

	public interface PrescriptionListNotifier {
		void onPrescriptionList(List<BaseListAdapter.ListItem> uiItems, List<PrescriptionSortAdapter.SortItem> doctors, List<PrescriptionSortAdapter.SortItem> patients);
	}

	public interface ActionNotifier2 {
		void onAction();
	}


	//--------------------------------------------------------------------------------------
	// Cart Items Fetch
	//--------------------------------------------------------------------------------------

	public interface CartItemsCompletedNotifier extends CartItemsFetchNotifier {
		void onCartItemsFailed();
	}



	public interface CartSummaryResultNotifier {
		void onCartSummary(List<BaseListAdapter.ListItem> uiItems);
	}


	//--------------------------------------------------------------------------------------
	// Cart Checkout
	//--------------------------------------------------------------------------------------

	public interface CartCheckoutNotifier {
		void onCartCheckoutSuccess(long id);

		/**
		 * error is true only for a 422 reply. messageId is 0 whenever a text is passed and
		 * non-zero only from onError, where the text is empty.
		 */
		void onCartCheckout(boolean error, String message, int messageId);
	}

	public interface ApiStatusListener {
		void onCancel();
		void onDeprecated();
		void onDiscontinued();
	}

	public interface ActionNotifierString {
		void onComplete(String message);
	}

	public interface OrderDetailsNotifier {
		void onOrderDetails(OrderDetails orderDetails);
	}

	public interface OrderDetailsResultNotifier {
		void onOrderDetailsResult(List<BaseListAdapter.ListItem> uiItems, List<Order.OrderProductItem> orderProductItems, String doctorName, String patientName);
	}

	public interface OrderListResultNotifier {
		void onOrderList(List<BaseListAdapter.ListItem> uiItems, PageInfo pageInfo);
	}

	public interface PrescriptionDescriptionListener {
		void onPrescriptionDescription(List<BaseListAdapter.ListItem> uiItems, String doctorPhone, String patientPhone);
	}

	/**
	 * Errors are reported through the checkout notifier, not through errorHandler.
	 */
	private ApiRequest.ErrorResponseListener<CheckoutErrorResponse> createCheckoutErrorListener(
		final ErrorListener errorHandler,
		final CartCheckoutNotifier cartCheckoutResultNotifier
	) {
		return new ApiRequest.ErrorResponseListener<CheckoutErrorResponse>() {
			@Override
			public void onErrorResponse(CheckoutErrorResponse response, int statusCode) {
				// Only a 422 reply counts as a rejected checkout: error is true and the first
				// server message is shown, or an empty string if the server sent none. Any other
				// status sets error to false and uses the fixed text.
				if (statusCode == 422) {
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
			public void onError(int messageId) {
				// A failure without a parsed body passes the resource id with an empty text, so
				// the caller has to check messageId before message.
				cartCheckoutResultNotifier.onCartCheckout(false, "", messageId);
			}
		};
	}

	/**
	 * The encoded image is delivered asynchronously to prescriptionImageNotifier, not returned.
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
	 * A negative prescriptionId starts a new upload and any other value re-uploads the image for
	 * that id. The result arrives through uploadPrescriptionNotifier.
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
				// Each request gets a new header map with the auth headers added, so headers never
				// carry over between calls.
				HashMap<String, String> requestHeader = new HashMap<>();
				addAuthHeaders(requestHeader);
				// A negative id means a new prescription, otherwise the existing one is updated
				if (prescriptionId < 0) {
					CartUploadRequest postRequest = new CartUploadRequest();
					postRequest.getPrescriptionUpload().setImage(encodedImage);
					// A prescription started outside the cart is marked standalone. Negating
					// isFromCart keeps the two flags exact opposites.
					postRequest.getPrescriptionUpload().setStandalone(!isFromCart);
					sendNewPrescriptionUpload(requestHeader, postRequest, uploadPrescriptionNotifier, errorHandler, apiRequestCancel);
				}
				else {
					ImageUploadRequest putRequest = new ImageUploadRequest();
					putRequest.getPrescriptionUpload().setImage(encodedImage);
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

		ApiRequest.SuccessResponseListener<PrescriptionUploadResponse> successResponseListener = createPrescriptionUploadListener(uploadPrescriptionNotifier, errorHandler);
		// New uploads are posted under the current user id. A re-upload also passes the existing
		// prescriptionId.
		ApiRequest<PrescriptionUploadResponse, CommonError> uploadPrescriptionGsonRequest = ApiRequestFactory.createUploadPrescriptionRequest(
			getUserId(),
			uploadPrescriptionRequest,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getTag()
		);
		// The request carries two tags: the caller's tag, passed to the factory, and this manager,
		// set here.
		uploadPrescriptionGsonRequest.setTag(this);
		RequestManager.getInstance(appContext).addToRequestQueue(uploadPrescriptionGsonRequest);
	}

	private ApiRequest.SuccessResponseListener<PrescriptionUploadResponse> createPrescriptionUploadListener(
		final PrescriptionUploadNotifier uploadPrescriptionNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<PrescriptionUploadResponse>() {
			@Override
			public void onSuccess(PrescriptionUploadResponse response, Map<String, String> responseHeaders) {
				// Unlike the list and detail listeners, an empty upload reply is shown to the user
				// as a server error.
				if (response == null || response.getPrescriptionUpload() == null) {
					errorHandler.showErrorMessage(R.string.server_error);
					return;
				}
				// A new upload reports the id assigned by the server, which the caller needs for
				// later re-upload or completion calls.
				uploadPrescriptionNotifier.onPrescriptionUploaded(response.getPrescriptionUpload().getId());
			}
		};
	}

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
			apiRequestCancel.getTag()
		);
		uploadPrescriptionPutRequest.setTag(this);
		RequestManager.getInstance(appContext).addToRequestQueue(uploadPrescriptionPutRequest);
	}

	private ApiRequest.SuccessResponseListener<EmptyPrescription> createPrescriptionReuploadListener(
		final long prescriptionId,
		final PrescriptionUploadNotifier uploadPrescriptionNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<EmptyPrescription>() {
			@Override
			public void onSuccess(EmptyPrescription response, Map<String, String> responseHeaders) {
				if (response == null) {
					errorHandler.showErrorMessage(R.string.server_error);
					return;
				}
				// The reply body is only checked for null. The id reported back is the one that
				// was sent, so a re-upload keeps its prescription id.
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
		HashMap<String, String> requestHeader = new HashMap<>();
		addAuthHeaders(requestHeader);

		ApiRequest.SuccessResponseListener<EmptyPayload> successResponseListener = createPrescriptionCompleteListener(prescriptionCompleteListener, errorHandler);
		ApiRequest<EmptyPayload, CommonError> prescriptionUploadCompleteGsonRequest = ApiRequestFactory.createCompletePrescriptionRequest(
			getUserId(),
			prescriptionId,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getTag()
		);
		prescriptionUploadCompleteGsonRequest.setTag(this);
		RequestManager.getInstance(appContext).addToRequestQueue(prescriptionUploadCompleteGsonRequest);
	}

	private ApiRequest.SuccessResponseListener<EmptyPayload> createPrescriptionCompleteListener(
		final PrescriptionCompleteNotifier prescriptionCompleteListener,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<EmptyPayload>() {
			@Override
			public void onSuccess(EmptyPayload response, Map<String, String> responseHeaders) {
				// A null payload means completion is never reported, and no error is shown either.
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
		HashMap<String, String> requestHeader = new HashMap<>();
		addAuthHeaders(requestHeader);

		ApiRequest.SuccessResponseListener<PrescriptionListResponse> successResponseListener = createPrescriptionListListener(prescriptionListResultNotifier, errorHandler);
		ApiRequest<PrescriptionListResponse, CommonError> prescriptionListGsonRequest = ApiRequestFactory.createPrescriptionListRequest(
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getTag()
		);
		prescriptionListGsonRequest.setTag(this);
		RequestManager.getInstance(appContext).addToRequestQueue(prescriptionListGsonRequest);
	}

	private ApiRequest.SuccessResponseListener<PrescriptionListResponse> createPrescriptionListListener(
		final PrescriptionListNotifier prescriptionListResultNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<PrescriptionListResponse>() {
			@Override
			public void onSuccess(PrescriptionListResponse response, Map<String, String> responseHeaders) {
				// The doctor and patient name lists are forwarded without a null check. Only a
				// missing reply or missing uiItems suppresses the callback.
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
		HashMap<String, String> requestHeader = new HashMap<>();
		addAuthHeaders(requestHeader);

		ApiRequest.SuccessResponseListener<Prescription> successResponseListener = createPrescriptionDescriptionListener(prescriptionDescriptionResultNotifier, errorHandler);
		ApiRequest<Prescription, CommonError> prescriptionListGsonRequest = ApiRequestFactory.createPrescriptionDescriptionRequest(
			prescriptionId,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getTag()
		);
		prescriptionListGsonRequest.setTag(this);
		RequestManager.getInstance(appContext).addToRequestQueue(prescriptionListGsonRequest);
	}

	private ApiRequest.SuccessResponseListener<Prescription> createPrescriptionDescriptionListener(
		final PrescriptionDescriptionListener prescriptionDescriptionResultNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<Prescription>() {
			@Override
			public void onSuccess(Prescription response, Map<String, String> responseHeaders) {
				// All four parts must be present, since both phone numbers are read from doctor
				// and patient. If any is missing, nothing is reported.
				if (response == null || response.getUiItems() == null || response.getDoctor() == null || response.getPatient() == null) {
					return;
				}
				prescriptionDescriptionResultNotifier.onPrescriptionDescription(response.getUiItems(), response.getDoctor().getPhone(), response.getPatient().getPhone());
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
		HashMap<String, String> requestHeader = new HashMap<>();
		addAuthHeaders(requestHeader);

		ApiRequest.SuccessResponseListener<OrderListResponse> successResponseListener = createOrderListListener(orderListResultNotifier, errorHandler);
		ApiRequest<OrderListResponse, CommonError> addCartGsonRequest = ApiRequestFactory.createOrderListRequest(
			currentPage,
			recordsPerPage,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getTag()
		);
		addCartGsonRequest.setTag(this);
		RequestManager.getInstance(appContext).addToRequestQueue(addCartGsonRequest);
	}

	private ApiRequest.SuccessResponseListener<OrderListResponse> createOrderListListener(
		final OrderListResultNotifier orderListResultNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<OrderListResponse>() {
			@Override
			public void onSuccess(OrderListResponse response, Map<String, String> responseHeaders) {
				if (response == null || response.getUiItems() == null) {
					return;
				}
				// pageInfo is forwarded exactly as returned, so the caller gets whatever the reply
				// holds for paging.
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
		HashMap<String, String> requestHeader = new HashMap<>();
		addAuthHeaders(requestHeader);

		ApiRequest.SuccessResponseListener<OrderDetails> successResponseListener = createOrderDetailsListener(orderDetailsResultNotifier, errorHandler);
		ApiRequest<OrderDetails, CommonError> addCartGsonRequest = ApiRequestFactory.createOrderDetailsRequest(
			orderId,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getTag()
		);
		addCartGsonRequest.setTag(this);
		RequestManager.getInstance(appContext).addToRequestQueue(addCartGsonRequest);
	}

	private ApiRequest.SuccessResponseListener<OrderDetails> createOrderDetailsListener(
		final OrderDetailsResultNotifier oderDetailsResultNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<OrderDetails>() {
			@Override
			public void onSuccess(OrderDetails response, Map<String, String> responseHeaders) {
				if (response == null || response.getUiItems() == null) {
					return;
				}
				// Only uiItems is checked. Product items and the names are passed on even when
				// absent.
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
		HashMap<String, String> requestHeader = new HashMap<>();
		addAuthHeaders(requestHeader);

		ApiRequest.SuccessResponseListener<OrderDetails> successResponseListener = createOrderDetailsSingleListener(orderDetailsResultNotifier, errorHandler);
		ApiRequest<OrderDetails, CommonError> addCartGsonRequest = ApiRequestFactory.createOrderDetailsSingleRequest(
			orderId,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getTag()
		);
		addCartGsonRequest.setTag(this);
		RequestManager.getInstance(appContext).addToRequestQueue(addCartGsonRequest);
	}

	private ApiRequest.SuccessResponseListener<OrderDetails> createOrderDetailsSingleListener(
		final OrderDetailsNotifier oderDetailsResultNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<OrderDetails>() {
			@Override
			public void onSuccess(OrderDetails response, Map<String, String> responseHeaders) {
				if (response == null || response.getUiItems() == null) {
					// An incomplete reply clears the cached details so older ones are not kept,
					// and the notifier is not called.
					accountManager = null;
					return;
				}
				// The details are cached before the notifier runs, so code called from the
				// callback can read them.
				accountManager = response;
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
		HashMap<String, String> requestHeader = new HashMap<>();
		addAuthHeaders(requestHeader);

		ApiRequest.SuccessResponseListener<OrderCancelResponse> successResponseListener = createCancelOrderListener(cancelOrderResultNotifier, errorHandler);
		ApiRequest<OrderCancelResponse, CommonError> cancelOrderGsonRequest = ApiRequestFactory.createCancelOrderRequest(
			orderId,
			apiOrderCancel,
			requestHeader,
			successResponseListener,
			createErrorCallback(errorHandler),
			apiRequestCancel.getTag()
		);
		cancelOrderGsonRequest.setTag(this);
		RequestManager.getInstance(appContext).addToRequestQueue(cancelOrderGsonRequest);
	}

	private ApiRequest.SuccessResponseListener<OrderCancelResponse> createCancelOrderListener(
		final MessageListener cancelOrderResultNotifier,
		final ErrorListener errorHandler
	) {
		return new ApiRequest.SuccessResponseListener<OrderCancelResponse>() {
			@Override
			public void onSuccess(OrderCancelResponse response, Map<String, String> responseHeaders) {
				if (response == null) {
					return;
				}
				// The server message is forwarded unchanged. A null reply produces no callback.
				cancelOrderResultNotifier.onMessage(response.getMessage());
			}
		};
	}

}
