/*
 * Binds one order-history summary row. createViewHolder inflates the product info header layout
 * into an OrderHistorySummaryViewHolder, and bind casts the generic holder and item and fills the
 * shipping, discount and reward-point lines from an OrderHistorySummaryItem. View type 62 matches
 * the item's.
 */
package com.obnono.frankross.ui.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.utils.AnalyticsUtils;

public class OrderHistorySummaryDelegate implements BaseListAdapter.ViewType {
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, BaseListAdapter.ListItem viewModel, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        bindSummary((OrderHistorySummaryViewHolder) viewHolder, (OrderHistorySummaryItem) viewModel, position, recyclerViewClickListener);
    }

    @Override
    public int getViewType() {
        return 62;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public OrderHistorySummaryViewHolder createHolder(ViewGroup parent) {
        View  orderInfoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_product_info_header, parent, false);
        OrderHistorySummaryViewHolder viewHolder = new OrderHistorySummaryViewHolder(orderInfoView,parent.getContext());
        return viewHolder;
    }

    public void bindSummary(OrderHistorySummaryViewHolder viewHolder, OrderHistorySummaryItem data, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        viewHolder.shippingTitle.setText(data.title);
        // Amounts go through formatAmount twice: first the double through the one-argument
        // overload, then that text with the context and a prefix, which is empty here and "- " for
        // the deductions below.
        viewHolder.shippingAmount.setText(AnalyticsUtils.formatAmount(viewHolder.shippingAmount.getContext(),"",AnalyticsUtils.formatAmount(data.price)));
        // Visibility is set both ways on every bind, so a recycled holder never keeps another
        // row's state; only a discount of exactly 0 hides the line.
        viewHolder.discountLayout.setVisibility(data.discount == 0 ? View.GONE : View.VISIBLE);
        viewHolder.discountTitle.setText(data.discountTitle);
        viewHolder.discountAmount.setText(AnalyticsUtils.formatAmount(viewHolder.discountAmount.getContext(),"- ",AnalyticsUtils.formatAmount(data.discount)));
        // Shown only when both conditions hold, so showRewardPoints true with rewardPoints 0 stays
        // GONE; the text below is still set even when the line is hidden.
        viewHolder.rewardPointsLayout.setVisibility(data.showRewardPoints == true && data.rewardPoints != 0 ? View.VISIBLE : View.GONE);
        viewHolder.rewardPointsText.setText(AnalyticsUtils.formatAmount(viewHolder.rewardPointsText.getContext(),"- ",AnalyticsUtils.formatAmount(data.rewardPoints)));


    }



}
