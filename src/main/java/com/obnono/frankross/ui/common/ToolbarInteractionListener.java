/*
 * Implemented by the host activity; fragments pass it their ToolbarConfig.
 */
package com.obnono.frankross.ui.common;

public interface ToolbarInteractionListener {
    void setToolbarConfig(ToolbarConfig toolbarConfig);
}
