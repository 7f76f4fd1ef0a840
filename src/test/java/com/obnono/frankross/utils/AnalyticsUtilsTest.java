/*
 * Pins AnalyticsUtils' helpers by example. Whole amounts format without decimals and others with
 * two places, rounded as 12.349 becomes 12.35; the display form adds a rupee sign after the given
 * prefix. Parsing gives 0 for null or non-numeric text. Strip labels, and email, mobile and digit
 * checks, are covered too.
 */
package com.obnono.frankross.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilsTest {
    /**
     * Application context for the formatAmount overload that takes one.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formatsPricesAndAmounts() {
        assertEquals("120", AnalyticsUtils.formatAmount(120));
        assertEquals("99.50", AnalyticsUtils.formatAmount(99.5));
        assertEquals("12.35", AnalyticsUtils.formatAmount(12.349));
        assertEquals("\u20B9120", AnalyticsUtils.formatAmount(context, "", AnalyticsUtils.formatAmount(120)).toString());
        assertEquals("- \u20B999.50", AnalyticsUtils.formatAmount(context, "- ", "99.50").toString());
        assertEquals(245.5, AnalyticsUtils.toDouble("245.50"), 0);
        assertEquals(0, AnalyticsUtils.toDouble(null), 0);
        assertEquals(0, AnalyticsUtils.toDouble("n/a"), 0);
        assertEquals("Strip of 10 tablets", AnalyticsUtils.buildStripInfo("Strip of", "10", "tablets"));
        // An empty prefix is dropped along with its space, giving "10 tablets" and not " 10
        // tablets".
        assertEquals("10 tablets", AnalyticsUtils.buildStripInfo("", "10", "tablets"));
    }

    @Test
    public void validatesEmailAndMobile() {
        assertTrue(AnalyticsUtils.isValidEmail("demo@example.com"));
        assertFalse(AnalyticsUtils.isValidEmail("demo@"));
        assertFalse(AnalyticsUtils.isValidEmail("9876543210"));
        assertFalse(AnalyticsUtils.isValidEmail(""));
        // A valid mobile number here is exactly ten digits with no spaces, so nine digits, eleven
        // digits and a spaced form all fail.
        assertTrue(AnalyticsUtils.isValidMobileNumber("9876543210"));
        assertFalse(AnalyticsUtils.isValidMobileNumber("987654321"));
        assertFalse(AnalyticsUtils.isValidMobileNumber("98765432101"));
        assertFalse(AnalyticsUtils.isValidMobileNumber("98765 4321"));
        assertTrue(AnalyticsUtils.isNumeric("98765"));
        assertFalse(AnalyticsUtils.isNumeric("98a65"));
    }
}
