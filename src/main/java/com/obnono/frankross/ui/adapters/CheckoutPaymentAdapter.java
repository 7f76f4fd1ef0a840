package com.obnono.frankross.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.PaymentMethod;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This is an adapter class which is used to populate the Payment Method in checkout screen.
 */

public class CheckoutPaymentAdapter extends BaseListAdapter
{
    public CheckoutPaymentAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @Override
    @NonNull
    protected List<ViewType> createViewTypes() {
        // Every item placed in this adapter must return a view type that one of these delegates
        // also returns. Locally that means 121 for payment method, 122 for the pay-using header,
        // 123 for pay-using text and 124 for reward points. The list grows past its initial
        // capacity of 8, since nine delegates are added.
        final List<ViewType> viewHolderTypes = new ArrayList<>(8);
        viewHolderTypes.add(new com.obnono.frankross.ui.viewmodels.SectionHeaderDelegate());
        viewHolderTypes.add(new com.obnono.frankross.ui.viewmodels.PaymentSummaryDelegate());
        viewHolderTypes.add(new com.obnono.frankross.ui.viewmodels.OrderHistorySummaryDelegate());
        viewHolderTypes.add(new com.obnono.frankross.ui.viewmodels.ShippingDelegate());
        viewHolderTypes.add(new PayUsingHeaderType());
        viewHolderTypes.add(new PayUsingTextType());
        viewHolderTypes.add(new com.obnono.frankross.ui.viewmodels.BorderDelegate());
        viewHolderTypes.add(new RewardPointsType());
        viewHolderTypes.add(new PaymentMethodType());
        return viewHolderTypes;
    }

    /**
     * Only paymentMethod and selected are read when binding. items and title are not used by this
     * adapter.
     */
    public static class PaymentMethodItem implements ListItem{

        public PaymentMethod paymentMethod;
        public List<PaymentMethod> items;
        public String title;

        /*
         * Getting the type of view of the payment method item.
         */
        @Override
        public int getViewType() {
            // Must match PaymentMethodType.getViewType so the item is bound as a payment method
            // row.
            return 121;
        }

        public boolean selected = false;
    }

    /**
     * This class is a view holder class for the payment method type specified above.
     * It initializes the radio-button, container , summary text , payment icon.
     */
    public static class PaymentMethodViewHolder extends RecyclerView.ViewHolder{
        private ImageView radioButton;
        private final ImageView paytmIcon;
        private LinearLayout container;
        private RobotoTextView summaryText;
        public PaymentMethodViewHolder(View view ){
            super(view);
            radioButton = (ImageView) view.findViewById(R.id.cart_checkout_pay_using_radio_button_tv);
            paytmIcon = (ImageView) view.findViewById(R.id.cart_checkout_paytm_icon_iv);
            container = (LinearLayout) view.findViewById(R.id.checkout_pay_using_radio_button_linLyt);
            summaryText = (RobotoTextView) view.findViewById(R.id.cart_checkout_summary_pay_using_tv);
        }
    }

    /**
     * This class is View type class for PaymentMethodViewHolder
     */
    private class PaymentMethodType implements ViewType
    {
        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindViewHolder((PaymentMethodViewHolder)holder,(PaymentMethodItem)item,position,clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return 121;
        }

        public PaymentMethodViewHolder inflateViewHolder(ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_summary_radio_item, parent, false);
            return new PaymentMethodViewHolder(view);
        }

        /**
         * This method is used to set the payment method text , icon ,and selector
         */
        public void bindViewHolder(PaymentMethodViewHolder viewHolder, final PaymentMethodItem data, final int position, final OnItemClickListener clickListener) {
            // Requires paymentMethod and its type to be non-null. The icon is visible only when
            // the type equals "wallet", ignoring case. Otherwise it is GONE, so a recycled row
            // never keeps the icon.
            viewHolder.paytmIcon.setVisibility(data.paymentMethod.getType().equalsIgnoreCase("wallet") ? View.VISIBLE : View.GONE);
            viewHolder.summaryText.setText(data.paymentMethod.getName());
            // Both states set an image, so the radio shows this item's state even on a reused
            // holder.
            viewHolder.radioButton.setImageResource(data.selected ? R.mipmap.radiobutton : R.mipmap.radiobutton_unselect);
            if(clickListener!=null){
                // Only the container is clickable, not the whole itemView.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(position,v,data);
                    }
                });
            }
        }
    }

    public static class RewardPointsItem implements ListItem
    {
        public double amount = 0.0d;
        /*
         * Getting the type of view of the reward points item.
         */
        @Override
        public int getViewType() {
            // Must match RewardPointsType.getViewType.
            return 124;
        }

        public boolean selected = false;
    }

    /**
     * This class is View holder class for the reward points item. It initializes the checkbox, description and container.
     */
    public static class RewardPointsViewHolder extends RecyclerView.ViewHolder{
        private ImageView checkbox;
        private RobotoTextView description;
        private LinearLayout container;
        public RewardPointsViewHolder(View view ){
            super(view);
            checkbox = (ImageView) view.findViewById(R.id.checkout_pay_reward_points_checkbox_cb);
            description = (RobotoTextView) view.findViewById(R.id.check_out_summary_pay_reward_point_tv);
            container = (LinearLayout) view.findViewById(R.id.check_out_reward_points_linLyt);
        }
    }

    /**
     * This class is View type class for RewardPointsViewHolder
     */
    private class RewardPointsType implements ViewType
    {
        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindViewHolder((RewardPointsViewHolder)holder,(RewardPointsItem)item,position,clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return 124;
        }

        public RewardPointsViewHolder inflateViewHolder(ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_pay_using_reward_points, parent, false);
            return new RewardPointsViewHolder(view);
        }

        /**
         * This method is used to set the reward points text , description , and selector
         */
        public void bindViewHolder(RewardPointsViewHolder viewHolder, final RewardPointsItem data, final int position, final OnItemClickListener clickListener) {
            Context context = viewHolder.checkbox.getContext();
            // The amount is formatted first and then wrapped as a spannable with an empty prefix.
            // For example, an amount of 0.0 still shows as a formatted zero.
            SpannableStringBuilder checkBoxRewardsValue = AnalyticsUtils.formatAmount(context, "", (AnalyticsUtils.formatAmount(data.amount)));
            viewHolder.description.setText(checkBoxRewardsValue);
            viewHolder.checkbox.setImageResource(data.selected ? R.mipmap.checkbox_selected : R.mipmap.checkbox);
            // Unlike the payment rows, the listener is attached without a null check, so this row
            // type needs a non-null clickListener or a tap will throw.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the flag before notifying, so the listener receives the new state.
                    // The checkbox image is not redrawn here; it changes only when the row is
                    // bound again.
                    data.selected = !data.selected;
                    clickListener.onItemClick(position, view, data);
                }
            });
        }
    }

    /**
     * This class is an item class for PayUsing Text section.It returned the type of view of this class.
     */
    public static class PayUsingTextItem implements ListItem{

        @Override
        public int getViewType() {
            // Must match PayUsingTextType.getViewType.
            return 123;
        }

        public String text;
    }

    /**
     * This class is view holder  class for PayUsingTextItem section.
     * This class initialize the label text.
     */
    public static class PayUsingTextViewHolder extends RecyclerView.ViewHolder{
        private RobotoTextView label;

        public PayUsingTextViewHolder(View view ){
            super(view);
            label = (RobotoTextView) view.findViewById(R.id.checkout_pay_using_description_tv);
        }
    }

    /**
     * This class is View type class for View holder class PayUsingTextViewHolder
     */
    private class PayUsingTextType implements ViewType
    {
        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindViewHolder((PayUsingTextViewHolder)holder,(PayUsingTextItem)item,position,clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return 123;
        }

        public PayUsingTextViewHolder inflateViewHolder(ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_pay_using_txt, parent, false);
            return new PayUsingTextViewHolder(view);
        }

        /**
         * This method is used to set the label text.
         */
        public void bindViewHolder(PayUsingTextViewHolder viewHolder, final PayUsingTextItem data, final int position, final OnItemClickListener clickListener) {
            viewHolder.label.setText(data.text);
        }
    }

    /**
     * This class is an item class for PayUsingHeader section.It returned the type of view of this class.
     */
    public static class PayUsingHeaderItem implements ListItem{

        @Override
        public int getViewType() {
            // Must match PayUsingHeaderType.getViewType. The item carries no data.
            return 122;
        }
    }

    /**
     * This class is view holder  class for PayUsingHeaderItem section.
     */
    public static class PayUsingHeaderViewHolder extends RecyclerView.ViewHolder{
        /**
         * The header layout is static, so there are no child views to look up.
         */
        public PayUsingHeaderViewHolder(View view ){
            super(view);
        }
    }

    /**
     * This class is View type class for View holder class PayUsingHeaderViewHolder
     */
    private class PayUsingHeaderType implements ViewType
    {
        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindViewHolder((PayUsingHeaderViewHolder)holder,(PayUsingHeaderItem)item,position,clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return 122;
        }

        public PayUsingHeaderViewHolder inflateViewHolder(ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_checkout_pay_using, parent, false);
            return new PayUsingHeaderViewHolder(view);
        }

        /**
         * The header has no data to bind.
         */
        public void bindViewHolder(PayUsingHeaderViewHolder viewHolder, PayUsingHeaderItem data, final int position, final OnItemClickListener clickListener) {
        }
    }
}
