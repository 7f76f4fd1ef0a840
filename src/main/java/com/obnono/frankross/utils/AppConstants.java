/*
 * Holds a shared timing constant: 30 * 1000L is 30,000 ms, or 30 seconds.
 */
package com.obnono.frankross.utils;

public class AppConstants {
    /**
     * Starting delay, in milliseconds, between two cart refreshes.
     */
    public static final long MINIMUM_REFRESH_DELAY = 30 * 1000L;
}
