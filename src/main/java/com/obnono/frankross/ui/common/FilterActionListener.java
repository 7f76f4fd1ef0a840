package com.obnono.frankross.ui.common;

/**
 * Interface to be implemented by any filter action listener
 */
public interface FilterActionListener {
    /**
     * Apply and clear come as separate callbacks with no arguments.
     */
    void onApply();

    void onClear();
}
