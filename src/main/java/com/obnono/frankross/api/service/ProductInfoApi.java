/*
 * Builds GET URLs for the server's product search and suggestion endpoints and turns the JSON
 * answers into callbacks. Every list method starts from createQuery (base address, page size,
 * page, saved city) and adds its own criteria through the append helpers. It then hands the URL to
 * fetch, which queues an ApiRequest and routes the parsed ProductSearchResponse to the notifier.
 * The WithFilter methods always ask for page 0. The suggestion path instead reshapes the hits into
 * adapter rows. The single instance keeps no state besides itself.
 */
package com.obnono.frankross.api.service;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.annotations.SerializedName;
import com.obnono.frankross.R;
import com.obnono.frankross.algolia.model.AlgoliaProduct;
import com.obnono.frankross.algolia.model.ProductStats;
import com.obnono.frankross.api.model.CommonError;
import com.obnono.frankross.api.request.ApiRequest;
import com.obnono.frankross.api.request.AppConfig;
import com.obnono.frankross.api.request.RequestManager;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.SearchSuggestionAdapter;
import com.obnono.frankross.ui.common.SortOrder;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Product search on the server: the product lists (featured, brand, promotion, search result) with
 * their filter statistics, and the search suggestions. Pages are 0-based.
 */
public class ProductInfoApi {

    private static final String TAG = ProductInfoApi.class.getSimpleName();

    private static ProductInfoApi instance;

    /**
     * Receives one page of products and the number of products in the whole list.
     */
    public interface ProductInfoResultNotifier {
        void onProductsLoaded(List<AlgoliaProduct> products, int productCount);

        void onProductsFailed(String message);
    }

    /**
     * Also receives the list's filter statistics (brands and categories with counts), before the
     * products.
     */
    public interface ProductInfoWithFilterResultNotifier extends ProductInfoResultNotifier {
        void onFilterInfoLoaded(ProductStats filterInfo);
    }

    /**
     * Receives the suggestion rows; null when the request failed. Called on the main thread.
     */
    public interface SearchResultCallback {
        void onResult(List<BaseListAdapter.ListItem> uiDataList);
    }

    /**
     * Answer of /search/products and /search/suggestions.
     */
    public static class ProductSearchResponse {
        /**
         * Holds one page of results and starts as an empty list, so an answer without a hits field
         * gives callers an empty list.
         */
        @SerializedName("hits")
        private List<AlgoliaProduct> hits = new ArrayList<>();

        /**
         * The number of matches across all pages, unlike hits, which holds one page; fetch passes
         * it on as productCount.
         */
        @SerializedName("nbHits")
        private int hitCount;

        /**
         * May be absent from the answer; fetch forwards it only when it is non-null.
         */
        @SerializedName("stats")
        private ProductStats stats;
    }

    /**
     * Creates the instance lazily; synchronized so that two threads calling at the same time
     * cannot both create one.
     */
    public static synchronized ProductInfoApi getInstance() {
        if (instance == null) {
            instance = new ProductInfoApi();
        }
        return instance;
    }

    /**
     * The sort field is fixed to "price", so sortOrder alone picks the order; LOW_TO_HIGH, for
     * example, gives sort=price_asc. Unlike appendPromotion, this sends promotion_id without any
     * category_id.
     */
    public void getPromotionalProducts(Context context, int page, SortOrder sortOrder, long promotionId, long filterId,
                                       int pageSize, String filters, ProductInfoResultNotifier notifier) {
        Uri.Builder query = createQuery(context, "/search/products", pageSize, page);
        query.appendQueryParameter("promotion_id", String.valueOf(promotionId));
        appendSort(query, "price", sortOrder);
        appendFilters(query, filters);
        fetch(context, query, notifier);
    }

    /**
     * Always asks for page 0 and sends no sort parameter. Because the notifier is a
     * ProductInfoWithFilterResultNotifier, fetch reports the statistics before the products.
     */
    public void getPromotionalProductsWithFilter(Activity activity, long promotionId, long filterId, int pageSize,
                                                 String filters, ProductInfoWithFilterResultNotifier notifier) {
        Uri.Builder query = createQuery(activity, "/search/products", pageSize, 0);
        query.appendQueryParameter("promotion_id", String.valueOf(promotionId));
        appendFilters(query, filters);
        fetch(activity, query, notifier);
    }

    /**
     * Featured products of a category (featured is always true from the featured list).
     */
    public void fetchProducts(boolean featured, Context context, String sortField, SortOrder sortOrder, long categoryId,
                              int pageSize, String filters, int page, ProductInfoResultNotifier notifier) {
        Uri.Builder query = createQuery(context, "/search/products", pageSize, page);
        appendCategory(query, featured, categoryId);
        appendSort(query, sortField, sortOrder);
        appendFilters(query, filters);
        fetch(context, query, notifier);
    }

    /**
     * Products of one brand within a category.
     */
    public void fetchProducts(Context context, String sortField, SortOrder sortOrder, String brandName, long categoryId,
                              int pageSize, String filters, int page, ProductInfoResultNotifier notifier) {
        Uri.Builder query = createQuery(context, "/search/products", pageSize, page);
        appendBrand(query, brandName, categoryId);
        appendSort(query, sortField, sortOrder);
        appendFilters(query, filters);
        fetch(context, query, notifier);
    }

    /**
     * Products of one promotion within a category.
     */
    public void fetchProducts(Context context, String sortField, SortOrder sortOrder, long promotionId, long categoryId,
                              int pageSize, String filters, int page, ProductInfoResultNotifier notifier) {
        Uri.Builder query = createQuery(context, "/search/products", pageSize, page);
        appendPromotion(query, promotionId, categoryId);
        appendSort(query, sortField, sortOrder);
        appendFilters(query, filters);
        fetch(context, query, notifier);
    }

    /**
     * Products matching a search term.
     */
    public void fetchProducts(Context context, String searchTerm, String sortField, SortOrder sortOrder, String filters,
                              int pageSize, int page, ProductInfoResultNotifier notifier) {
        Uri.Builder query = createQuery(context, "/search/products", pageSize, page);
        // Uri.Builder percent-encodes the term, so spaces and symbols reach the server as one
        // parameter value.
        query.appendQueryParameter("query", searchTerm);
        appendSort(query, sortField, sortOrder);
        appendFilters(query, filters);
        fetch(context, query, notifier);
    }

    public void fetchProductsWithFilter(Activity activity, boolean featured, long categoryId, int pageSize, String filters,
                                        ProductInfoWithFilterResultNotifier notifier) {
        Uri.Builder query = createQuery(activity, "/search/products", pageSize, 0);
        appendCategory(query, featured, categoryId);
        appendFilters(query, filters);
        fetch(activity, query, notifier);
    }

    public void fetchProductsWithFilter(Activity activity, String brandName, long categoryId, int pageSize, String filters,
                                        ProductInfoWithFilterResultNotifier notifier) {
        Uri.Builder query = createQuery(activity, "/search/products", pageSize, 0);
        appendBrand(query, brandName, categoryId);
        appendFilters(query, filters);
        fetch(activity, query, notifier);
    }

    public void fetchProductsWithFilter(Activity activity, long promotionId, long categoryId, int pageSize, String filters,
                                        ProductInfoWithFilterResultNotifier notifier) {
        Uri.Builder query = createQuery(activity, "/search/products", pageSize, 0);
        appendPromotion(query, promotionId, categoryId);
        appendFilters(query, filters);
        fetch(activity, query, notifier);
    }

    /**
     * Sends the term and the page but neither a sort nor facet filters, even though the notifier
     * also receives statistics.
     */
    public void fetchFilteredProducts(Activity activity, String searchTerm, int pageSize, int page,
                                      ProductInfoWithFilterResultNotifier notifier) {
        Uri.Builder query = createQuery(activity, "/search/products", pageSize, page);
        query.appendQueryParameter("query", searchTerm);
        fetch(activity, query, notifier);
    }

    /**
     * Up to maxCount products whose name, brand or keywords contain the term, as suggestion rows:
     * the medicines, then a header and the other products.
     */
    public void fetchSuggestions(final Activity activity, String searchTerm, int maxCount, final SearchResultCallback callback) {
        // The listeners below use only the application context, so the queued request refers to no
        // Activity.
        final Context appContext = activity.getApplicationContext();
        Uri.Builder query = Uri.parse(AppConfig.BASE_URL + "/search/suggestions").buildUpon();
        query.appendQueryParameter("query", searchTerm);
        // limit caps the total number of hits before they are split into medicines and other
        // products; the header row added later is not counted.
        query.appendQueryParameter("limit", String.valueOf(maxCount));
        query.appendQueryParameter("location_id", String.valueOf(AnalyticsUtils.getSavedCityId(appContext)));
        ApiRequest<ProductSearchResponse, CommonError> request = new ApiRequest<>(Request.Method.GET, query.toString(),
                ProductSearchResponse.class, CommonError.class, null, null,
                new ApiRequest.SuccessResponseListener<ProductSearchResponse>() {
                    @Override
                    public void onResponse(ProductSearchResponse response, Map<String, String> responseHeaders) {
                        callback.onResult(toSuggestionItems(appContext, response.hits));
                    }
                },
                new ApiRequest.ErrorResponseListener<CommonError>() {
                    @Override
                    public void onErrorResponse(CommonError error, int statusCode) {
                        // Both failure paths report null, so the callback cannot tell a server
                        // error from a transport failure.
                        callback.onResult(null);
                    }

                    @Override
                    public void onErrorMessage(int messageId) {
                        callback.onResult(null);
                    }
                }, TAG);
        RequestManager.getInstance(appContext).addToRequestQueue(request);
    }

    /**
     * Splits the hits in one pass, keeping server order within each list, then appends a header
     * and the other products after the medicines. Example: hits A (pharma), B (other), C (pharma)
     * give A, C, header, B. When there are no other products the header is left out and only
     * medicines are returned.
     */
    private static List<BaseListAdapter.ListItem> toSuggestionItems(Context context, List<AlgoliaProduct> hits) {
        List<BaseListAdapter.ListItem> pharmaItems = new ArrayList<>();
        List<BaseListAdapter.ListItem> nonPharmaItems = new ArrayList<>();
        for (AlgoliaProduct hit : hits) {
            // The trim drops the trailing space when the unit of sale is empty; quantity 10 with
            // unit "" gives "10".
            String packSize = (hit.getInnerPackageQuantity() + " " + hit.getUnitOfSale()).trim();
            double price = hit.getProductInfo().getPromotionalPrice();
            if (hit.getCategoryDetails().isPharma()) {
                SearchSuggestionAdapter.PharmaItem item = new SearchSuggestionAdapter.PharmaItem();
                item.variantId = hit.getProductId();
                item.isPharma = true;
                item.name = hit.getProductName();
                // Medicines show their generic keywords as the description, while other products
                // show their brand.
                item.description = hit.getGenericKeywords1();
                item.packSize = packSize;
                item.price = price;
                item.manufacturer = hit.getManufacturer();
                pharmaItems.add(item);
            } else {
                SearchSuggestionAdapter.NonPharmaItem item = new SearchSuggestionAdapter.NonPharmaItem();
                item.variantId = hit.getProductId();
                item.isPharma = false;
                item.name = hit.getProductName();
                item.description = hit.getBrandName();
                item.displayName = hit.getProductName();
                item.packSize = packSize;
                item.price = price;
                nonPharmaItems.add(item);
            }
        }
        if (!nonPharmaItems.isEmpty()) {
            pharmaItems.add(new SearchSuggestionAdapter.NonPharmaHeader(context.getString(R.string.search_header_non_pharma_products)));
            pharmaItems.addAll(nonPharmaItems);
        }
        return pharmaItems;
    }

    /**
     * Example: path /search/products, pageSize 20 and page 2 give
     * BASE_URL/search/products?hits_per_page=20&page=2&location_id=<saved city id>; page and page
     * size are always sent.
     */
    private static Uri.Builder createQuery(Context context, String path, int pageSize, int page) {
        Uri.Builder query = Uri.parse(AppConfig.BASE_URL + path).buildUpon();
        query.appendQueryParameter("hits_per_page", String.valueOf(pageSize));
        query.appendQueryParameter("page", String.valueOf(page));
        query.appendQueryParameter("location_id", String.valueOf(AnalyticsUtils.getSavedCityId(context.getApplicationContext())));
        return query;
    }

    private static void appendCategory(Uri.Builder query, boolean featured, long categoryId) {
        if (featured) {
            query.appendQueryParameter("featured", "true");
        }
        // A category id of 0 means no category restriction, so the parameter is left out.
        if (categoryId != 0) {
            query.appendQueryParameter("category_id", String.valueOf(categoryId));
        }
    }

    private static void appendBrand(Uri.Builder query, String brandName, long categoryId) {
        // The brand is sent unconditionally; only the category parameter is optional.
        query.appendQueryParameter("brand", brandName);
        if (categoryId != 0) {
            query.appendQueryParameter("category_id", String.valueOf(categoryId));
        }
    }

    private static void appendPromotion(Uri.Builder query, long promotionId, long categoryId) {
        query.appendQueryParameter("promotion_id", String.valueOf(promotionId));
        if (categoryId != 0) {
            query.appendQueryParameter("category_id", String.valueOf(categoryId));
        }
    }

    /**
     * Sorting is by price only: "price_asc" or "price_desc"; NONE leaves the server's order.
     */
    private static void appendSort(Uri.Builder query, String sortField, SortOrder sortOrder) {
        // Nothing is added when the order is null or NONE or the field is empty. Any other order
        // except LOW_TO_HIGH gets the descending suffix; field "price" gives sort=price_asc for
        // LOW_TO_HIGH and sort=price_desc otherwise.
        if (sortOrder != null && sortOrder != SortOrder.NONE && !TextUtils.isEmpty(sortField)) {
            query.appendQueryParameter("sort", sortField + (sortOrder == SortOrder.LOW_TO_HIGH ? "_asc" : "_desc"));
        }
    }

    private static void appendFilters(Uri.Builder query, String filters) {
        // The filter string is passed through unchanged as one value; null or empty sends no
        // facet_filters parameter.
        if (!TextUtils.isEmpty(filters)) {
            query.appendQueryParameter("facet_filters", filters);
        }
    }

    private void fetch(Context context, Uri.Builder query, final ProductInfoResultNotifier notifier) {
        // Only the application context is kept for the listeners, which need it for string
        // resources.
        final Context appContext = context.getApplicationContext();
        ApiRequest<ProductSearchResponse, CommonError> request = new ApiRequest<>(Request.Method.GET, query.toString(),
                ProductSearchResponse.class, CommonError.class, null, null,
                new ApiRequest.SuccessResponseListener<ProductSearchResponse>() {
                    @Override
                    public void onResponse(ProductSearchResponse response, Map<String, String> responseHeaders) {
                        // Statistics are delivered before the products and only to a
                        // ProductInfoWithFilterResultNotifier; a missing stats block simply skips
                        // that call.
                        if (notifier instanceof ProductInfoWithFilterResultNotifier && response.stats != null) {
                            ((ProductInfoWithFilterResultNotifier) notifier).onFilterInfoLoaded(response.stats);
                        }
                        notifier.onProductsLoaded(response.hits, response.hitCount);
                    }
                },
                new ApiRequest.ErrorResponseListener<CommonError>() {
                    @Override
                    public void onErrorResponse(CommonError error, int statusCode) {
                        // Uses the server's own message when present and non-empty, otherwise the
                        // generic server_error string.
                        notifier.onProductsFailed(error != null && !TextUtils.isEmpty(error.getMessage())
                                ? error.getMessage() : appContext.getString(R.string.server_error));
                    }

                    @Override
                    public void onErrorMessage(int messageId) {
                        // messageId is looked up as a string resource of the application context.
                        notifier.onProductsFailed(appContext.getString(messageId));
                    }
                }, TAG);
        RequestManager.getInstance(appContext).addToRequestQueue(request);
    }
}
