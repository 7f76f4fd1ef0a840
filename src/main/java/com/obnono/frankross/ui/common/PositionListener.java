package com.obnono.frankross.ui.common;

/**
 * To listen the selected position
 */
public interface PositionListener {
    /**
     * No range check is made here; the position is whatever index the caller passes.
     */
    void onSelected(int position);
}
