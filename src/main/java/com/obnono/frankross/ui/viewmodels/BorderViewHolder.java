/*
 * Wraps a one-view row and exposes that view as borderView. SpaceDelegate, SeparatorDelegate and
 * ShowcaseBinder cast their holders to this type and size or fill that view in bind.
 */
package com.obnono.frankross.ui.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a row that is a single view (border, space, separator); borderView is the row itself,
 * so layout params set on it size the row.
 */
public class BorderViewHolder extends RecyclerView.ViewHolder {

    public View borderView;

    public BorderViewHolder(View itemView) {
        super(itemView);
        borderView = itemView;
    }
}
