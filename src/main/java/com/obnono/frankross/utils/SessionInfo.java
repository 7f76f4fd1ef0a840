/*
 * Reports the flow type the app runs under; every call returns the same constant.
 */
package com.obnono.frankross.utils;

import com.obnono.frankross.ui.common.FlowType;

/**
 * The flow the app runs in. Nothing in the app starts a notification or deep-link flow yet, so
 * this is always the main flow.
 */
public class SessionInfo {

    public static FlowType getCurrentSession() {
        return FlowType.MAIN_FLOW;
    }
}
