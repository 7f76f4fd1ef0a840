/*
 * Runs one JSON call through Volley. The body string goes out as UTF-8, and the reply is parsed
 * with Gson on Volley's worker thread, where list-backed models also build their rows. The result
 * or the error reaches the listeners only while the tag is still active. Failures split into two
 * kinds: server replies, which report a parsed body and an HTTP status, and failures without a
 * reply, which report only a string resource id.
 */
package com.obnono.frankross.api.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.obnono.frankross.R;
import com.obnono.frankross.api.model.UiListSource;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request whose reply is parsed with Gson into T, and whose error body into E. Built only by
 * ApiRequestFactory. The reply reaches the success listener only while the request's tag is
 * active in its RequestCallback, if one is set.
 */
public class ApiRequest<T, E> extends Request<T> {

    public interface SuccessResponseListener<T> {
        void onResponse(T response, Map<String, String> responseHeaders);
    }

    public interface ErrorResponseListener<E> {
        /**
         * An error reply from the server: its body parsed as E (null if it has none) and its HTTP
         * status.
         */
        void onErrorResponse(E error, int statusCode);

        /**
         * A failure without a server reply; the argument is a string resource id.
         */
        void onErrorMessage(int messageId);
    }

    /**
     * Lets a screen drop late replies. When this returns false for the tag, neither listener is
     * called.
     */
    public interface RequestCallback {
        boolean isRequestActive(String requestTag);
    }

    /**
     * One instance is shared, since Gson instances are thread-safe and several requests may parse
     * at once on Volley's worker threads.
     */
    private static final Gson GSON = new Gson();

    private final Type responseType;
    private final Type errorType;
    private final String body;
    private final Map<String, String> headers;
    private final SuccessResponseListener<T> successListener;
    private final ErrorResponseListener<E> errorListener;
    private final String requestTag;
    private RequestCallback requestCallback;
    /**
     * Set in parseNetworkResponse and read later in deliverResponse, which Volley calls after
     * parsing succeeds.
     */
    private Map<String, String> responseHeaders;

    public ApiRequest(int method, String url, Type responseType, Type errorType, String body,
                      Map<String, String> headers, SuccessResponseListener<T> successListener,
                      ErrorResponseListener<E> errorListener, String requestTag) {
        // No Volley error listener is passed, because deliverError is overridden and routes every
        // failure itself.
        super(method, url, null);
        this.responseType = responseType;
        this.errorType = errorType;
        this.body = body;
        this.headers = headers;
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.requestTag = requestTag;
        // The tag is what RequestManager.cancelPendingRequests cancels by.
        setTag(requestTag);
        // Replies are never written to or served from Volley's cache, so every call reaches the
        // server.
        setShouldCache(false);
    }

    public void setRequestCallback(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    private boolean isActive() {
        // Without a callback, the request always counts as active.
        return requestCallback == null || requestCallback.isRequestActive(requestTag);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on each call, so the map passed to the constructor is never modified.
        Map<String, String> requestHeaders = new HashMap<>();
        if (headers != null) {
            // A guest has no access token; the header is then left out.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    requestHeaders.put(header.getKey(), header.getValue());
                }
            }
        }
        return requestHeaders;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body means Volley sends no body, as for the GET and DELETE calls.
        return body == null ? null : body.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            T parsed = parse(response, responseType);
            // An empty 200 reply to a List<String> request becomes an empty list. For any other
            // type it becomes an object that holds only its field initializers, so success
            // listeners never receive null.
            if (parsed == null) {
                // An empty reply stands for an empty object (or list).
                boolean isList = Collection.class.isAssignableFrom(TypeToken.get(responseType).getRawType());
                parsed = GSON.fromJson(isList ? "[]" : "{}", responseType);
            }
            // Lists the screens show are built here, off the main thread.
            if (parsed instanceof UiListSource) {
                ((UiListSource) parsed).buildUiItems();
            }
            responseHeaders = response.headers;
            // The cache entry is null, which matches setShouldCache(false).
            return Response.success(parsed, null);
        } catch (UnsupportedEncodingException | JsonParseException | IllegalStateException e) {
            // A ParseError carries no network response, so deliverError reports a malformed
            // success body as server_error.
            return Response.error(new ParseError(e));
        }
    }

    private static <R> R parse(NetworkResponse response, Type type) throws UnsupportedEncodingException {
        if (response.data == null) {
            return null;
        }
        // The charset comes from the Content-Type header, or UTF-8 when the header names none.
        String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        // Blank or whitespace-only text counts as no body.
        return TextUtils.isEmpty(json.trim()) ? null : GSON.<R>fromJson(json, type);
    }

    @Override
    protected void deliverResponse(T response) {
        if (successListener != null && isActive()) {
            successListener.onResponse(response, responseHeaders);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // The same tag check applies as for success. Without an error listener the error is
        // dropped.
        if (errorListener == null || !isActive()) {
            return;
        }
        NetworkResponse networkResponse = error.networkResponse;
        // Every HTTP error status lands here. For example, a 422 with a JSON body reaches the
        // listener as the parsed E together with 422.
        if (networkResponse != null) {
            E errorBody = null;
            if (errorType != null) {
                try {
                    errorBody = parse(networkResponse, errorType);
                } catch (UnsupportedEncodingException | JsonParseException | IllegalStateException e) {
                    // A body that fails to parse still reports its status, with a null E.
                    errorBody = null;
                }
            }
            errorListener.onErrorResponse(errorBody, networkResponse.statusCode);
        } else if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            errorListener.onErrorMessage(R.string.no_connection_error);
        } else {
            errorListener.onErrorMessage(R.string.server_error);
        }
    }
}
