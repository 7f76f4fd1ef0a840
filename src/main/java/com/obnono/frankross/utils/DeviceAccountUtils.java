/*
 * Pulls registration defaults from three separate device sources: the profile contact through the
 * contacts provider, the account list through AccountManager, and the SIM line through
 * TelephonyManager. The three methods share no state, and they can be called in any order.
 */
package com.obnono.frankross.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Patterns;

/**
 * Reads the device owner's name, email and phone number to pre-fill registration. Each returns
 * null when nothing is found, and may throw SecurityException when the permission is missing.
 */
public class DeviceAccountUtils {

    /**
     * The display name of the device owner's profile contact.
     */
    public static String getUserName(Activity activity) {
        Cursor cursor = activity.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                new String[]{ContactsContract.Profile.DISPLAY_NAME}, null, null, null);
        // The resolver can hand back null instead of a cursor, and that case gives the same null
        // as an empty profile.
        if (cursor == null) {
            return null;
        }
        // The finally block closes the cursor on both the found and the not-found paths, and also
        // when getString throws.
        try {
            // The projection has a single column, so index 0 is DISPLAY_NAME; an empty result
            // leaves moveToFirst false.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The first device account whose name is an email address.
     */
    public static String getEmail(Activity activity) {
        // Accounts are checked in the order AccountManager lists them, so when there are several
        // email accounts the first one listed wins, and names that are not emails are skipped.
        for (Account account : AccountManager.get(activity).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }

    /**
     * The SIM's own number as the network reports it; often empty.
     */
    @SuppressWarnings("MissingPermission")
    public static String getPhoneNumber(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service gives null, but an empty string from getLine1Number is
        // passed through as it is.
        return telephonyManager == null ? null : telephonyManager.getLine1Number();
    }
}
