/*
 * Binds a shipping-charge row. It inflates the same product info header layout as the summary
 * delegate but wraps it in a ShippingViewHolder, which uses only the shipping title and amount
 * views. bind casts the generic holder and item and sets those two texts; view type 67 pairs it
 * with ShippingItem.
 */
package com.obnono.frankross.ui.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.utils.AnalyticsUtils;

public class ShippingDelegate implements BaseListAdapter.ViewType {
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, BaseListAdapter.ListItem viewModel, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        bindShipping((ShippingViewHolder) viewHolder, (ShippingItem) viewModel, position, recyclerViewClickListener);
    }

    @Override
    public int getViewType() {
        return 67;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public ShippingViewHolder createHolder(ViewGroup parent) {
        View  orderInfoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_product_info_header, parent, false);
        ShippingViewHolder viewHolder = new ShippingViewHolder(orderInfoView);
        return viewHolder;
    }


    public void bindShipping(ShippingViewHolder viewHolder, ShippingItem data, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        viewHolder.shippingTitle.setText(data.shippingTitle);
        // The amount is formatted twice, first as a double and then with the context and an empty
        // prefix; an unset shippingAmount is 0.0 when formatted.
        viewHolder.shippingAmount.setText(AnalyticsUtils.formatAmount(viewHolder.shippingAmount.getContext(),"",AnalyticsUtils.formatAmount(data.shippingAmount)));
    }



}
