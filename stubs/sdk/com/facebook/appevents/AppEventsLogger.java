/* Stand-in for an outside SDK that is not served (see README, "Stand-ins"): only the members the
 * app calls, no network; it lets the app's code run. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

/** Facebook app-event logger: sends nothing. */
public class AppEventsLogger {
    /** Marks the app as activated. */
    public static void a(Context context) {
    }

    /** Makes a logger for a context. */
    public static AppEventsLogger b(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String event) {
    }

    public void logEvent(String event, Bundle parameters) {
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
    }
}
