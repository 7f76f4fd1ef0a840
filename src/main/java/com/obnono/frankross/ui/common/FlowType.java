package com.obnono.frankross.ui.common;

/**
 * Enum for flow type
 */
public enum FlowType {
    /**
     * Notification flow
     */
    NOTIFICATION_FLOW,

    /**
     * Main flow of application
     */
    MAIN_FLOW,

    /**
     * Deep link flow of the application
     */
    APP_LINKING_FLOW
}
