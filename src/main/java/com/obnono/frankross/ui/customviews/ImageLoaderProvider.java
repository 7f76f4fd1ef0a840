/*
 * Lazily builds a single holder of the ImageLoader taken from RequestManager, so every caller
 * shares one loader.
 */
package com.obnono.frankross.ui.customviews;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.obnono.frankross.api.request.RequestManager;

/**
 * Hands out the Volley image loader that runs on the app's request queue.
 */
public class ImageLoaderProvider {
    private static ImageLoaderProvider instance;

    private final ImageLoader imageLoader;

    private ImageLoaderProvider(Context context) {
        imageLoader = RequestManager.getInstance(context).getImageLoader();
    }

    public static ImageLoaderProvider getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared instance holds on to no activity that
            // passes itself in.
            instance = new ImageLoaderProvider(context.getApplicationContext());
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
