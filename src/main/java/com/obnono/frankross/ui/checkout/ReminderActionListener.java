/*
 * Lets a reminder flow report its outcome to whoever started it.
 */
package com.obnono.frankross.ui.checkout;

import com.obnono.frankross.api.model.DurationModels;

/**
 * Callbacks for either a chosen duration or a cancelled action.
 */
public interface ReminderActionListener {
    void onReminderDone(DurationModels.Duration duration);
    void onActionCancelled();
}
