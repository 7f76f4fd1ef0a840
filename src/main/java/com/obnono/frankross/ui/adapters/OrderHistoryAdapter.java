/*
 * Shows past orders as cards in a list built on BaseListAdapter. Each OrderHistoryItem wraps one
 * OrderSummary and reports view type 61, which pairs it with OrderHistoryViewType, the only binder
 * registered. That binder inflates the card, copies the order's id, date, state, total and
 * products onto its text views, then attaches one click handler to both the card and its re-order
 * button.
 */
package com.obnono.frankross.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.OrderHistoryModels;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The order history list: one card per order. A tap on the card and a tap on its re-order button
 * report the same item; the clicked view tells them apart.
 */
public class OrderHistoryAdapter extends BaseListAdapter {

    public OrderHistoryAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        // Only one binder is registered, so every item given to this adapter must report view type
        // 61.
        List<ViewType> viewHolderTypes = new ArrayList<>(1);
        viewHolderTypes.add(new OrderHistoryViewType());
        return viewHolderTypes;
    }

    public static class OrderHistoryItem implements ListItem {
        /**
         * Read without a null check in bindOrder, so it must be set before the item is bound.
         */
        public OrderHistoryModels.OrderSummary order;

        @Override
        public int getViewType() {
            // Must match OrderHistoryViewType.getViewType.
            return 61;
        }
    }

    private static class OrderHistoryViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindOrder((OrderHistoryViewHolder) holder, (OrderHistoryItem) item, position, clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_list_item, parent, false);
            return new OrderHistoryViewHolder(view);
        }

        @Override
        public int getViewType() {
            return 61;
        }

        /**
         * The items line lists each product with its quantity, e.g. "Crocin 500 x 2, Band-aid x 1".
         */
        private void bindOrder(OrderHistoryViewHolder viewHolder, final OrderHistoryItem data, final int position, final OnItemClickListener clickListener) {
            OrderHistoryModels.OrderSummary order = data.order;
            // The order id is inserted into the formatted order_history_order_id string resource.
            viewHolder.orderIdText.setText(viewHolder.itemView.getContext().getString(R.string.order_history_order_id, order.getOrderId()));
            viewHolder.dateText.setText(order.getConfirmedOn());
            viewHolder.statusText.setText(order.getStateDisplayName());
            // The total is formatted twice: first the number alone, then that text goes with an
            // empty string to the context overload. Product prices on the detail screen use the
            // same pattern.
            viewHolder.totalText.setText(AnalyticsUtils.formatAmount(viewHolder.itemView.getContext(), "", AnalyticsUtils.formatAmount(order.getTotal())));
            List<String> products = new ArrayList<>();
            // Null line items leave the product list empty, so the items line shows an empty
            // string instead of failing.
            if (order.getLineItems() != null) {
                for (OrderHistoryModels.OrderLineItem lineItem : order.getLineItems()) {
                    products.add(lineItem.getVariantName() + " x " + lineItem.getQuantity());
                }
            }
            viewHolder.itemsText.setText(TextUtils.join(", ", products));
            // With a null listener no handler is set in this bind, so a recycled card keeps
            // whatever handler an earlier bind attached.
            if (clickListener != null) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured at bind time, and v is the card or the
                        // re-order button, whichever was tapped.
                        clickListener.onItemClick(position, v, data);
                    }
                };
                viewHolder.itemView.setOnClickListener(listener);
                viewHolder.reOrderButton.setOnClickListener(listener);
            }
        }
    }

    private static class OrderHistoryViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView orderIdText, dateText, statusText, totalText, itemsText;
        private Button reOrderButton;

        OrderHistoryViewHolder(View view) {
            super(view);
            orderIdText = (RobotoTextView) view.findViewById(R.id.order_history_order_id_tv);
            dateText = (RobotoTextView) view.findViewById(R.id.order_history_date_tv);
            statusText = (RobotoTextView) view.findViewById(R.id.order_history_status_tv);
            totalText = (RobotoTextView) view.findViewById(R.id.order_history_total_tv);
            itemsText = (RobotoTextView) view.findViewById(R.id.order_history_items_tv);
            reOrderButton = (Button) view.findViewById(R.id.order_history_re_order_btn);
        }
    }
}
