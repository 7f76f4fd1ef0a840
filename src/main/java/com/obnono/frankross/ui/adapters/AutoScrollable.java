package com.obnono.frankross.ui.adapters;

/**
 * Class for the notification that this view is to be scrolled automatically.
 */
public interface AutoScrollable {

    /**
     * Method to notify the view to scroll.
     */
    public void scroll();
}
