/*
 * Converts a time span between two dates into whole days, then into week and month strings for
 * display.
 */
package com.obnono.frankross.utils;

import java.util.Date;

/**
 * Day counts for the re-order reminder, in whole days, weeks (7 days) and months (30 days).
 */
public class ReorderDurationUtils {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Whole days from start to end; a part day is dropped.
     */
    public static int daysBetween(Date start, Date end) {
        // Integer division truncates toward zero: 36 hours gives 1, and an end before the start
        // gives a negative count, so -36 hours gives -1.
        return (int) ((end.getTime() - start.getTime()) / DAY_MILLIS);
    }

    public static String toWeeks(int days) {
        // For example, 13 days gives "1".
        return String.valueOf(days / 7);
    }

    public static String toMonths(int days) {
        // For example, 59 days gives "1".
        return String.valueOf(days / 30);
    }
}
