/*
 * Looks up the summary row's shipping, discount and reward-point views once, when the holder is
 * created, so each bind only has to set text and visibility.
 */
package com.obnono.frankross.ui.viewmodels;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;

public class OrderHistorySummaryViewHolder extends RecyclerView.ViewHolder {

    public RobotoTextView shippingAmount, shippingTitle, discountAmount, discountTitle;
    public LinearLayout discountLayout, rewardPointsLayout;
    public RobotoTextView rewardPointsText;

    public OrderHistorySummaryViewHolder(View itemView, Context context) {
        super(itemView);
        shippingAmount = itemView.findViewById(R.id.order_history_shipping_amount_tv);
        shippingTitle = itemView.findViewById(R.id.order_history_shipping_title_tv);
        discountAmount = itemView.findViewById(R.id.order_history_discount_amount_tv);
        discountTitle = itemView.findViewById(R.id.order_history_discount_title_tv);
        discountLayout = itemView.findViewById(R.id.order_history_discount_linLyt);
        // Colours are applied here, once per holder, so they hold for every row it later shows.
        // Only the shipping title and amount get set colours; the discount and reward views keep
        // whatever colours the inflated layout gives them.
        shippingTitle.setTextColor(context.getResources().getColor(R.color.cart_shipping_details_text_color));
        shippingAmount.setTextColor(context.getResources().getColor(R.color.common_sub_header_text_color));
        rewardPointsLayout = itemView.findViewById(R.id.order_history_reward_points_linLyt);
        rewardPointsText = itemView.findViewById(R.id.order_history_reward_points_tv);

    }
}
