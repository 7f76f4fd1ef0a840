/*
 * Wraps an inflated order-history row and restyles it once, at creation, as a column header. It
 * pads the header layout, sets the product, quantity and price labels to 16sp in the sub-header
 * colour, and hides two separators.
 */
package com.obnono.frankross.ui.viewmodels;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;

public class OrderHistoryHeaderViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout headerLayout;
    public RobotoTextView productNameText, quantityText, priceText;

    public OrderHistoryHeaderViewHolder(View itemView, Context context) {
        super(itemView);
        headerLayout = itemView.findViewById(R.id.order_history_header_layout);
        // Left and right padding come from the shared header dimens, and top and bottom share one
        // order-history dimen; getDimensionPixelOffset truncates each value to whole pixels.
        headerLayout.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.header_left_padding),
                context.getResources().getDimensionPixelOffset(R.dimen.order_history_header_layout_top_bottom_padding),
                context.getResources().getDimensionPixelOffset(R.dimen.header_right_padding),
                context.getResources().getDimensionPixelOffset(R.dimen.order_history_header_layout_top_bottom_padding));
        productNameText = itemView.findViewById(R.id.order_history_product_info_product_tv);
        // COMPLEX_UNIT_SP makes the 16 scale with the user's font size setting, as it does for the
        // two labels below.
        productNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        productNameText.setTextColor(context.getResources().getColor(R.color.common_sub_header_text_color));
        quantityText = itemView.findViewById(R.id.order_history_product_info_quantity_tv);
        quantityText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        quantityText.setTextColor(context.getResources().getColor(R.color.common_sub_header_text_color));
        priceText = itemView.findViewById(R.id.order_history_product_info_price_tv);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        priceText.setTextColor(context.getResources().getColor(R.color.common_sub_header_text_color));
        // GONE rather than INVISIBLE, so neither separator takes any space in the header row.
        itemView.findViewById(R.id.order_history_below_vertical_saparator).setVisibility(View.GONE);
        itemView.findViewById(R.id.order_history_above_vertical_separator).setVisibility(View.GONE);


    }
}
