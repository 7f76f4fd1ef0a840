/*
 * Draws the amount-payable row for view type 305 by reusing ShippingViewHolder's title and amount
 * views.
 */
package com.obnono.frankross.ui.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.utils.AnalyticsUtils;

/**
 * Uses the same product info header layout and holder as the shipping row, filled with the
 * payment summary's title and amount.
 */
public class PaymentSummaryDelegate implements BaseListAdapter.ViewType {
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, BaseListAdapter.ListItem viewModel, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        // Needs a holder made by this class's createViewHolder; the cast fails for any other
        // holder.
        ShippingViewHolder holder = (ShippingViewHolder) viewHolder;
        PaymentSummaryItem data = (PaymentSummaryItem) viewModel;
        holder.shippingTitle.setText(data.title);
        // The amount is formatted in two steps. formatAmount(double) gives text such as "99.50" or
        // "120", then the Context overload adds an empty prefix and the currency symbol in front,
        // giving the symbol followed by "99.50".
        holder.shippingAmount.setText(AnalyticsUtils.formatAmount(holder.shippingAmount.getContext(), "", AnalyticsUtils.formatAmount(data.amount)));
    }

    @Override
    public int getViewType() {
        return 305;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View summaryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_product_info_header, parent, false);
        return new ShippingViewHolder(summaryView);
    }
}
