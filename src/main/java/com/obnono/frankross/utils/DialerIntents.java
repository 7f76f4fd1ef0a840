/*
 * Builds ready-to-start intents, one that places a phone call and one that opens map directions,
 * without starting either.
 */
package com.obnono.frankross.utils;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Intents for calling a number and for map directions.
 */
public class DialerIntents {

    /**
     * Places the call directly (ACTION_CALL), so the caller must hold CALL_PHONE; without it
     * startActivity throws SecurityException.
     */
    public static Intent getDialIntent(String number) {
        // The number goes into the tel: URI exactly as given, with no trimming or checking.
        return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
    }

    /**
     * Map directions from the first point to the second.
     */
    public static Intent getDirectionsIntent(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        // Locale.US keeps a period as the decimal mark, because a comma-decimal locale would break
        // the comma-separated pair; %f also rounds to six places, so 22.5726459 becomes 22.572646.
        String url = String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                fromLatitude, fromLongitude, toLatitude, toLongitude);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
