/* Stand-in for an outside SDK that is not served (see README, "Stand-ins"): only the members the
 * app calls, no network; it lets the app's code run. */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
