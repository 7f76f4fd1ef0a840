/*
 * Static helpers with no state of their own. User and session values live in preferences through
 * PreferenceStore under the KEY_ constants, so the getter, saver and remover for one value must
 * use the same constant. isLoggedIn depends on the access token alone. markUserRegistered sets the
 * two registration flags together, but they are cleared one by one. The formatting helpers are
 * pure string functions, and the screen helpers turn dp into pixels through the display density.
 */
package com.obnono.frankross.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.FacebookEvents;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * General helpers: the signed-in user's data in preferences, analytics event maps, amount
 * formatting, input validation and screen metrics.
 */
public class AnalyticsUtils {
    /**
     * The key names are part of the stored data: renaming one makes values saved under the old
     * name unreadable.
     */
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_USER_EMAIL = "userEmail";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_PHONE = "userPhone";
    private static final String KEY_LOCATION_ID = "LocationId";
    private static final String KEY_LOCATION_NAME = "LocationName";
    private static final String KEY_FIRST_LOGIN = "isFirstLogin";
    private static final String KEY_SESSION_SYNC_PENDING = "sessionSyncPending";

    public static void init(Context context) {
        FacebookEvents.initialize(context);
    }

    // Signed-in user

    public static boolean isLoggedIn(Context context) {
        // Logged in means a non-empty stored token. Name, email and id play no part, so
        // clearUserData alone leaves a user logged in.
        return !TextUtils.isEmpty(getUserToken(context));
    }

    public static String getUserToken(Context context) {
        return PreferenceStore.getString(context, KEY_ACCESS_TOKEN);
    }

    public static String getUserId(Context context) {
        return PreferenceStore.getString(context, KEY_USER_ID);
    }

    public static void saveUserName(Context context, String name) {
        PreferenceStore.putString(context, KEY_USER_NAME, name);
    }

    public static void saveUserEmail(Context context, String email) {
        PreferenceStore.putString(context, KEY_USER_EMAIL, email);
    }

    public static void saveUserId(Context context, String id) {
        PreferenceStore.putString(context, KEY_USER_ID, id);
    }

    public static String getSavedName(Context context) {
        return PreferenceStore.getString(context, KEY_USER_NAME);
    }

    /**
     * Nothing stores a phone number yet, so this reads "".
     */
    public static String getSavedPhone(Context context) {
        return PreferenceStore.getString(context, KEY_USER_PHONE);
    }

    /**
     * The city chosen in the city chooser, stored under "LocationId"; 0 when none was chosen.
     */
    public static int getSavedCityId(Context context) {
        return PreferenceStore.getInt(context, KEY_LOCATION_ID);
    }

    public static String getSavedCityName(Context context) {
        return PreferenceStore.getString(context, KEY_LOCATION_NAME);
    }

    /**
     * Removes the stored name, email and id. The access token stays; clearSession removes it.
     */
    public static void clearUserData(Context context) {
        PreferenceStore.remove(context, KEY_USER_NAME, KEY_USER_EMAIL, KEY_USER_ID);
    }

    public static void clearSession(Context context) {
        // Removes only the token, so afterwards isLoggedIn returns false while name, email and id
        // stay until clearUserData runs.
        PreferenceStore.remove(context, KEY_ACCESS_TOKEN);
    }

    public static String getDeviceId(Context context) {
        // Reads Settings.Secure.ANDROID_ID through the content resolver on every call; nothing is
        // cached.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Post-registration sync: set on registration, cleared after the first login syncs the session

    public static void markUserRegistered(Context context) {
        // Both flags are set together. isFirstLogin and isSessionSyncPending then read true until
        // clearFirstLogin and clearSessionSyncPending each remove their own flag.
        PreferenceStore.putBoolean(context, KEY_FIRST_LOGIN, true);
        PreferenceStore.putBoolean(context, KEY_SESSION_SYNC_PENDING, true);
    }

    public static boolean isFirstLogin(Context context) {
        return PreferenceStore.getBoolean(context, KEY_FIRST_LOGIN);
    }

    public static boolean isSessionSyncPending(Context context) {
        return PreferenceStore.getBoolean(context, KEY_SESSION_SYNC_PENDING);
    }

    public static void clearFirstLogin(Context context) {
        PreferenceStore.remove(context, KEY_FIRST_LOGIN);
    }

    public static void clearSessionSyncPending(Context context) {
        PreferenceStore.remove(context, KEY_SESSION_SYNC_PENDING);
    }

    // Analytics

    /**
     * A one-entry event parameter map, e.g. ("Store Locator", "Cart_Tapped_Screen_Name") gives
     * {Cart_Tapped_Screen_Name=Store Locator}.
     */
    public static Map<String, String> buildClickData(String value, String key) {
        // The argument order is value then key, the reverse of Map.put; swapping them gives a map
        // keyed by the value.
        Map<String, String> data = new HashMap<>();
        data.put(key, value);
        return data;
    }

    // Numbers and text

    /**
     * Parses an amount sent as text; null, empty or unparsable text gives 0.
     */
    public static double toDouble(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Trims first, so " 12.5 " parses as 12.5.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Two decimals, rounded half up, with ".00" dropped: 120 gives "120", 99.5 gives "99.50",
     * 12.345 gives "12.35".
     */
    public static String formatAmount(double amount) {
        // Locale.US keeps the decimal separator a dot on any device locale, and the ".00" check
        // below depends on that.
        String text = String.format(Locale.US, "%.2f", amount);
        // Only an exact ".00" tail is cut. "99.50" keeps its zero, and "-0.00", from a tiny
        // negative amount, becomes "-0".
        return text.endsWith(".00") ? text.substring(0, text.length() - 3) : text;
    }

    /**
     * The prefix (e.g. "" or "- "), the currency symbol, then the amount text: "- ₹99.50".
     */
    public static SpannableStringBuilder formatAmount(Context context, String prefix, String amount) {
        // The symbol comes from the app's string resources. No spans are added; the builder only
        // joins the three texts.
        return new SpannableStringBuilder(prefix).append(context.getString(R.string.currency_symbol)).append(amount);
    }

    /**
     * Capitalises the first letter of each word: "baby care" gives "Baby Care".
     */
    public static String formatName(String name) {
        // Null and "" are returned as they are.
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        StringBuilder builder = new StringBuilder(name.length());
        boolean wordStart = true;
        for (char c : name.toCharArray()) {
            // Only letters at a word start change; the rest keep their case, so "bABY care" gives
            // "BABY Care".
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            // Any whitespace, including tabs and repeated spaces, makes the next character a word
            // start. Leading whitespace still leaves the first letter capitalised.
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * A 10-digit number gets the country code: "9876543210" gives "+91 9876543210"; anything
     * else is shown as it is.
     */
    public static String formatMobileNumber(String mobileNumber) {
        // Uses the same 10-digit test as validation, so "+919876543210" or a number with spaces is
        // returned unchanged.
        return isValidMobileNumber(mobileNumber) ? "+91 " + mobileNumber : mobileNumber;
    }

    /**
     * The non-empty parts joined by spaces: ("Strip of", "10", "tablets") gives
     * "Strip of 10 tablets".
     */
    public static String buildStripInfo(String prefix, String value, String suffix) {
        StringBuilder builder = new StringBuilder();
        // Null and empty parts are skipped, so ("Strip of", null, "tablets") gives "Strip of
        // tablets" and all-empty input gives "".
        for (String part : new String[]{prefix, value, suffix}) {
            if (!TextUtils.isEmpty(part)) {
                // A space goes in only before the second and later parts, so the result never
                // starts or ends with a space.
                builder.append(builder.length() > 0 ? " " : "").append(part);
            }
        }
        return builder.toString();
    }

    // Validation

    public static boolean isValidEmail(String email) {
        // Null and empty fail before the pattern runs, and Patterns.EMAIL_ADDRESS must match the
        // whole string.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Exactly 10 digits.
     */
    public static boolean isValidMobileNumber(String mobileNumber) {
        // String.matches requires the whole string to match, so 11 digits, a leading + or any
        // spaces fail, and null gives false.
        return mobileNumber != null && mobileNumber.matches("[0-9]{10}");
    }

    /**
     * Non-empty and digits only.
     */
    public static boolean isNumeric(String text) {
        // The same whole-string rule with one or more digits; a sign or a decimal point fails, so
        // "12.5" is not numeric.
        return text != null && text.matches("[0-9]+");
    }

    // Screen metrics

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills a new object from the activity's default display on every call; nothing is cached.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the view's padding given in dp.
     */
    public static void setPadding(View view, Context context, float leftDp, float topDp, float rightDp, float bottomDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The int cast cuts each side toward zero, unlike dpToPx's rounding: 10 dp at density 2.75
        // gives 27, not 28.
        view.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDp, metrics),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topDp, metrics),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDp, metrics),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomDp, metrics));
    }
}
