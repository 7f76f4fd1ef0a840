/*
 * Holds one process-wide session object with the signed-in user's id, and starts plain-text share
 * intents for products and referral invites. The session is created on first use and fed by
 * syncSession from the stored id; clearSession empties it without dropping the object. Both share
 * methods build the message text and then go through one private helper that sends an ACTION_SEND
 * intent through the system chooser. The user id is only stored here; neither share method reads
 * it.
 */
package com.obnono.frankross.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obnono.frankross.api.request.AppConfig;
import com.obnono.frankross.utils.AnalyticsUtils;

/**
 * The referral session: the signed-in user's id, and sharing of products and referral invites.
 * It makes no referral links: a product share carries a plain link to the product on the server,
 * a referral the given URL.
 */
public class UserSession {
    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static UserSession instance;

    private String userId;

    private UserSession() {
    }

    /**
     * The context is not used by the code shown here. The first call creates the instance and
     * every later call returns that same object.
     */
    public static UserSession getInstance(Context context) {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Only the id is dropped; the instance stays, so a later setUserId or syncSession reuses it.
     */
    public void clearSession() {
        userId = null;
    }

    /**
     * Takes the stored user id into the session, after the first login that follows registration.
     */
    public static void syncSession(Context context) {
        // getInstance runs first, so this also works before anything else has touched the session.
        getInstance(context).setUserId(AnalyticsUtils.getUserId(context));
    }

    /**
     * Opens the share chooser (titled shareUsingBranchText) with message as the subject and
     * branchMessage followed by the product's link, {BASE_URL}/products/{variantId}, as the text.
     */
    public static void shareProduct(Activity activity, String message, String branchMessage, long variantId,
                                    String shareUsingBranchText, String productName, String description, String imageUrl) {
        // branchMessage must not be null, since trim is called on it. The outer trim removes the
        // leading space when branchMessage is blank: for "  " and variant 42 the text becomes
        // BASE_URL + "/products/42" with no space in front.
        share(activity, message, (branchMessage.trim() + " " + AppConfig.BASE_URL + "/products/" + variantId).trim(), shareUsingBranchText);
    }

    /**
     * Opens the share chooser with the invite message followed by the referral URL.
     */
    public static void shareReferral(Activity activity, String shareMessage, String shareUrl, String name, String email, String phone) {
        // With an empty or null shareUrl the text is the message alone; otherwise it is the
        // message, one space, then the URL. No subject and no chooser title are set for referrals.
        share(activity, null, TextUtils.isEmpty(shareUrl) ? shareMessage : shareMessage + " " + shareUrl, null);
    }

    private static void share(Activity activity, String subject, String text, String chooserTitle) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The subject extra is added only when it has text, so a referral share carries EXTRA_TEXT
        // alone.
        if (!TextUtils.isEmpty(subject)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The intent is wrapped in a chooser, so the user always picks the target app. A null
        // chooserTitle leaves the chooser untitled.
        activity.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }
}
