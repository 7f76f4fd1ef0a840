/*
 * Finds the shipping title and amount views in the inflated row and enlarges them once, to 18sp
 * and 20sp, sizes that scale with the user's font setting.
 */
package com.obnono.frankross.ui.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;

public class ShippingViewHolder extends RecyclerView.ViewHolder {

    public RobotoTextView shippingAmount, shippingTitle;

    public ShippingViewHolder(View itemView) {
        super(itemView);

        shippingAmount = itemView.findViewById(R.id.order_history_shipping_amount_tv);
        shippingAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        shippingTitle = itemView.findViewById(R.id.order_history_shipping_title_tv);
        shippingTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);

    }
}
