/*
 * Holds the static settings that request code reads: two fixed build switches, and a server
 * address that starts as a local default until init() replaces it with the value from resources.
 */
package com.obnono.frankross.api.request;

import com.obnono.frankross.FrankRossApplication;
import com.obnono.frankross.R;

/**
 * Build-wide switches and the server address every request is built on.
 */
public class AppConfig {

    /**
     * Accepts every certificate and host name when true. Off, so the platform checks apply.
     */
    public static final boolean TRUST_ALL_CERTIFICATES = false;

    /**
     * A constant rather than something init() sets, because analytics reads it before init() runs.
     * Debug builds send no analytics events; the app as users run it is not one.
     */
    public static final boolean IS_DEBUG = false;

    /**
     * Server address without a trailing slash; request paths begin with "/". Not final, so a test
     * can point the app at another server after start-up.
     */
    public static String BASE_URL = "http://localhost:8089";

    /**
     * Reads the server address from the string resource api_base_url.
     */
    public static void init() {
        // Requests whose URL is built before this runs keep the localhost default, because each
        // request reads BASE_URL when its URL is put together.
        BASE_URL = FrankRossApplication.getAppContext().getString(R.string.api_base_url);
    }
}
