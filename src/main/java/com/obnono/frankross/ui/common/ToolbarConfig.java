/*
 * Supplies a toolbar's navigation icon and handler, title, menu resource and menu item handler.
 */
package com.obnono.frankross.ui.common;

import android.support.v7.widget.Toolbar;
import android.view.View;

public interface ToolbarConfig {
    int getNavigationIcon();

    View.OnClickListener getNavigationClickListener();

    String getTitle();

    int getMenuResource();

    Toolbar.OnMenuItemClickListener getMenuItemClickListener();
}
