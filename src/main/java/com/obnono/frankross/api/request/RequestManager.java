/*
 * Owns one process-wide Volley request queue, with a disk response cache, and an ImageLoader
 * backed by a small in-memory bitmap cache. getInstance records the application context before
 * touching Holder, so the lazily loaded Holder builds the single instance with that context.
 * Callers then enqueue ApiRequest objects and cancel them by tag. The HTTP stack is chosen once,
 * at construction, from a config flag.
 */
package com.obnono.frankross.api.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class RequestManager {
    /**
     * Static because the private constructor reads it before an instance exists. Later getInstance
     * calls overwrite it, but the instance is already built by then.
     */
    private static Context appContext;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public static RequestManager getInstance(Context context) {
        // Must come before reading Holder.instance, since that first read runs the constructor,
        // which uses appContext.
        appContext = context.getApplicationContext();
        return Holder.instance;
    }

    private RequestManager() {
        requestQueue = createRequestQueue(appContext);
        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    private final LruCache<String, Bitmap> cache =
                            new LruCache<>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void addToRequestQueue(ApiRequest request) {
        requestQueue.add(request);
    }

    public void cancelPendingRequests(String tag) {
        // A null or empty tag is ignored rather than passed to cancelAll.
        if (!TextUtils.isEmpty(tag)) {
            requestQueue.cancelAll(tag);
        }
    }

    private RequestQueue createRequestQueue(Context c) {
        // Always null when called from the constructor, so the queue is created exactly once.
        if (requestQueue == null) {
            // Responses are cached under the app's files directory, capped at 1024 * 1024 * 10 =
            // 10,485,760 bytes.
            DiskBasedCache cache = new DiskBasedCache(c.getFilesDir(), 1024 * 1024 * 10);

            requestQueue = new RequestQueue(cache, new BasicNetwork(createHttpStack()));
            // The queue must be started before requests added to it are dispatched.
            requestQueue.start();
        }

        return requestQueue;
    }

    private BaseHttpStack createHttpStack() {
        BaseHttpStack httpStack;
        if (!AppConfig.TRUST_ALL_CERTIFICATES) {
            // The default configuration uses a plain HurlStack.
            httpStack = new HurlStack();
        } else {
            // When enabled in the config, every certificate and host name is accepted
            try {
                SSLContext sslCtx = SSLContext.getInstance("SSL");
                sslCtx.init(null, new TrustManager[]{new TrustAllManager()}, null);
                final SSLSocketFactory sSocketFactory = sslCtx.getSocketFactory();

                HttpsURLConnection.setDefaultSSLSocketFactory(sSocketFactory);
                HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });

                httpStack = new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        return originalUrl;
                    }
                }, sSocketFactory);
            } catch (Exception e) {
                e.printStackTrace();
                // If SSL setup fails, falls back to the default stack so the queue is still
                // created.
                httpStack = new HurlStack();
            }

        }

        return httpStack;
    }

    public static class Holder {
        /**
         * The JVM initializes this field on the first access to Holder, which makes creation lazy
         * and done once.
         */
        public static RequestManager instance = new RequestManager();
    }
}
