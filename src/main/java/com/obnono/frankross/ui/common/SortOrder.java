/*
 * Sort choices: NONE or one of two directions.
 */
package com.obnono.frankross.ui.common;

public enum SortOrder {
    NONE, LOW_TO_HIGH, HIGH_TO_LOW
}
