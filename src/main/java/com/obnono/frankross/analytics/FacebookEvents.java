/*
 * Sends standard Facebook app events for registration, add to cart, checkout start and purchase,
 * plus app activation through initialize. Every method first turns on SDK debug logging when the
 * build is a debug build. It then sends the event only when isEnabled is set. Because isEnabled is
 * the inverse of the debug flag, debug builds only change logging settings and never send events.
 * Any exception is swallowed, so callers never see a failure and analytics cannot interrupt the
 * calling flow.
 */
package com.obnono.frankross.analytics;

import android.content.Context;
import android.os.Bundle;

import com.obnono.frankross.api.request.AppConfig;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookEvents {
    /**
     * Fixed once when the class loads, from the build's debug flag.
     */
    private static final boolean isEnabled =  !AppConfig.IS_DEBUG;
    public static void  initialize(Context ctx) {
        try {

            if(AppConfig.IS_DEBUG) {
                // Always passes true here, since this branch runs only when the debug flag is set.
                FacebookSdk.setIsDebugEnabled(AppConfig.IS_DEBUG);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }

            if(isEnabled)
                AppEventsLogger.activateApp(ctx);
        } catch (FacebookException fe) {
            // Ignore exception
        } catch (Exception e) {
            // Ignore exception
        }
    }

    public static void logRegistration(Context ctx, String regMethod) {
        try {

            if(AppConfig.IS_DEBUG) {
                FacebookSdk.setIsDebugEnabled(AppConfig.IS_DEBUG);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }

            if(isEnabled) {
                AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
                Bundle bundle = new Bundle();
                // The event takes its parameters from a Bundle keyed by Facebook's standard
                // parameter names; regMethod may be any caller-chosen label.
                bundle.putString("fb_registration_method", regMethod);
                logger.logEvent("fb_mobile_complete_registration", bundle);
            }
        } catch (FacebookException fe) {
            // Ignore exception
        } catch (Exception e) {
            // Ignore exception
        }
    }

    public static void logAddToCart(Context ctx, String pName, String pId, String currency){
        try {

            if(AppConfig.IS_DEBUG) {
                FacebookSdk.setIsDebugEnabled(AppConfig.IS_DEBUG);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }

            if(isEnabled) {
                AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
                Bundle bundle = new Bundle();
                // The product name is sent under the content-type key and the product id under the
                // content-id key.
                bundle.putString("fb_content_type", pName);
                bundle.putString("fb_content_id", pId);
                bundle.putString("fb_currency", currency);
                logger.logEvent("fb_mobile_add_to_cart", bundle);
            }
        } catch (FacebookException fe) {
            // Ignore exception
        } catch (Exception e) {
            // Ignore exception
        }
    }

    public static void logInitiatedCheckout(Context ctx) {
        try {

            if(AppConfig.IS_DEBUG) {
                FacebookSdk.setIsDebugEnabled(AppConfig.IS_DEBUG);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }

            if(isEnabled)
                AppEventsLogger.newLogger(ctx).logEvent("fb_mobile_initiated_checkout");
        } catch (FacebookException fe) {
            // Ignore exception
        } catch (Exception e) {
            // Ignore exception
        }
    }

    public static void logPurchase(Context ctx, double amount, String currency) {
        try {

            if(AppConfig.IS_DEBUG) {
                FacebookSdk.setIsDebugEnabled(AppConfig.IS_DEBUG);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }

            if(isEnabled)
                AppEventsLogger.newLogger(ctx).logPurchase(
                        BigDecimal.valueOf(amount),
                        Currency.getInstance(currency)
                );
        } catch (FacebookException fe) {
            // Ignore exception
        } catch (Exception e) {
            // Ignore exception
        }
    }
}
