/*
 * Renders a reward points screen as a RecyclerView list built from a BorderDelegate row and four
 * row kinds of its own: a totals summary, a referral invite, a transactions header and one row per
 * transaction. Each row kind pairs a public item class that carries the data with a private binder
 * that inflates its layout into a holder and copies the item's fields into the holder's views.
 * createViewTypes hands the five binders to BaseListAdapter. Each binder returns the same type
 * number as its item (201 to 204) and casts the holder and item it receives to its own classes.
 */
package com.obnono.frankross.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.viewmodels.BorderDelegate;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class RewardPointsAdapter extends BaseListAdapter {
    public RewardPointsAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @Override
    @NonNull
    protected List<ViewType> createViewTypes() {
        // The capacity of 5 equals the number of binders added below. A new row kind needs its
        // binder registered here, together with an item class that returns the binder's type
        // number.
        ArrayList<ViewType> viewHolderTypes = new ArrayList<>(5);
        viewHolderTypes.add(new InfoBinder());
        viewHolderTypes.add(new BorderDelegate());
        viewHolderTypes.add(new InviteBinder());
        viewHolderTypes.add(new HeaderBinder());
        viewHolderTypes.add(new TransactionBinder());
        return viewHolderTypes;
    }

    /**
     * Handles type 204, the same number TransactionItem returns. bind casts without checking, so
     * any item reporting 204 must be a TransactionItem and the holder must come from this binder's
     * inflateHolder, or a ClassCastException is thrown.
     */
    private class TransactionBinder implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener recyclerViewClickListener) {
            bindTransaction((TransactionHolder) holder, (TransactionItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateHolder(parent);
        }

        @Override
        public int getViewType() {
            return 204;
        }

        public TransactionHolder inflateHolder(ViewGroup parent) {
            // Inflating with attachToRoot false lets the RecyclerView attach the row itself, while
            // parent still supplies the layout parameters.
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.reward_points_transaction_item, parent, false);
            return new TransactionHolder(view);
        }


        /**
         * The credit test ignores case, so "Credit" and "CREDIT" both count as credits. type
         * defaults to an empty string, which falls into the minus branch.
         */
        public void bindTransaction(final TransactionHolder viewHolder, final TransactionItem data, final int position, final OnItemClickListener recyclerViewClickListener) {

            viewHolder.dateText.setText(data.date);

            // Credits are shown with a plus sign, everything else with a minus sign
            SpannableStringBuilder amount = AnalyticsUtils.formatAmount(viewHolder.typeText.getContext(),
                    data.type.equalsIgnoreCase("credit") ? "+ " : "- "

                    , AnalyticsUtils.formatAmount(data.amount));
            viewHolder.typeText.setText(amount);
            viewHolder.summaryText.setText(data.summary);

            // Uses the same test as the sign. For example, type "credit" gets the "+ " prefix and
            // the common text color, while "debit" gets "- " and the expired-reference color.
            viewHolder.typeText.setTextColor(
                    data.type.equalsIgnoreCase("credit") ?
                            viewHolder.typeText.getContext().getResources().getColor(R.color.frankross_common_text_color) :
                            viewHolder.typeText.getContext().getResources().getColor(R.color.prescription_reference_expired_txt_color));
        }
    }

    /**
     * Looks up the three text views once per inflated row, so each bind only sets text and color
     * on them.
     */
    public static class TransactionHolder extends RecyclerView.ViewHolder {

        private RobotoTextView dateText;
        private RobotoTextView summaryText;
        private RobotoTextView typeText;

        public TransactionHolder(View view) {
            super(view);

            dateText = (RobotoTextView) view.findViewById(R.id.reward_points_transaction_item_date_tv);
            summaryText = (RobotoTextView) view.findViewById(R.id.reward_points_transaction_item_summary_tv);
            typeText = (RobotoTextView) view.findViewById(R.id.reward_points_transaction_item_type_tv);
        }
    }

    /**
     * Holds plain data for one transaction row; whoever builds the list sets the public fields
     * directly. The empty-string defaults keep date, summary and type non-null until they are set.
     */
    public static class TransactionItem implements ListItem {
        public String date = "";
        public String summary = "";
        public String type = "";
        public double amount = 0;

        @Override
        public int getViewType() {
            return 204;
        }
    }

    /**
     * The header row's content comes entirely from its layout. bindHeader sets nothing, so
     * HeaderItem carries no data beyond its type number 203.
     */
    private class HeaderBinder implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener recyclerViewClickListener) {
            bindHeader((HeaderHolder) holder, (HeaderItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateHolder(parent);
        }

        @Override
        public int getViewType() {
            return 203;
        }

        public HeaderHolder inflateHolder(ViewGroup parent) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.reward_points_transactions_header, parent, false);
            return new HeaderHolder(view);
        }


        public void bindHeader(final HeaderHolder viewHolder, final HeaderItem data, final int position, final OnItemClickListener recyclerViewClickListener) {

        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View view) {
            super(view);
        }
    }

    public static class HeaderItem implements ListItem {

        @Override
        public int getViewType() {
            return 203;
        }
    }

    /**
     * Handles type 202. It shows the item's referral code and message and routes taps on the
     * invite button to the adapter's click listener.
     */
    private class InviteBinder implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener recyclerViewClickListener) {
            bindInvite((InviteHolder) holder, (InviteItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateHolder(parent);
        }

        @Override
        public int getViewType() {
            return 202;
        }

        public InviteHolder inflateHolder(ViewGroup parent) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.reward_points_invite_friends, parent, false);
            return new InviteHolder(view);
        }


        /**
         * position is captured at bind time and passed to the listener, together with the item,
         * when the invite button is tapped. The row itself gets no click handler here, only the
         * button.
         */
        public void bindInvite(final InviteHolder viewHolder, final InviteItem data, final int position, final OnItemClickListener recyclerViewClickListener) {

            viewHolder.codeText.setText(data.referralCode);

            viewHolder.subHeaderText.setText(data.message);

            // With a null listener, this bind attaches no handler to the button.
            if(recyclerViewClickListener != null) {
                viewHolder.inviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }
    }

    public static class InviteHolder extends RecyclerView.ViewHolder {

        private RobotoTextView headerText;
        private RobotoTextView codeText;
        private RobotoTextView subHeaderText;
        private Button inviteButton;

        public InviteHolder(View view) {
            super(view);

            headerText = (RobotoTextView) view.findViewById(R.id.reward_points_invite_friends_header_tv);
            codeText = (RobotoTextView) view.findViewById(R.id.reward_points_user_code_tv);
            subHeaderText = (RobotoTextView) view.findViewById(R.id.reward_points_invite_friends_sub_header_tv);
            inviteButton = (Button) view.findViewById(R.id.reward_points_invite_friends_btn);

        }
    }

    /**
     * The field initializers supply the code and message that are shown whenever the builder of
     * the list does not overwrite them.
     */
    public static class InviteItem implements ListItem {
        public String referralCode = "demo10code1234abc";
        public String message = "Send friends voucher and you'll get one too :)";
        public String shareText = "";

        @Override
        public int getViewType() {
            return 202;
        }
    }

    /**
     * Handles type 201, the summary of earned, spent and available totals taken from a RewardInfo.
     */
    private class InfoBinder implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener recyclerViewClickListener) {
            bindInfo((InfoHolder) holder, (RewardInfo) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateHolder(parent);
        }

        @Override
        public int getViewType() {
            return 201;
        }

        public InfoHolder inflateHolder(ViewGroup parent) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.reward_points_info, parent, false);
            return new InfoHolder(view);
        }

        /**
         * All three totals go through the same two formatAmount calls with an empty prefix, so
         * unlike transaction amounts they are shown without a sign.
         */
        public void bindInfo(final InfoHolder viewHolder, final RewardInfo data, final int position, final OnItemClickListener recyclerViewClickListener) {

            Context context = viewHolder.availableText.getContext();

            viewHolder.earnedText.setText(AnalyticsUtils.formatAmount(context, ""
            , AnalyticsUtils.formatAmount(data.earned)));

            viewHolder.availableText.setText(AnalyticsUtils.formatAmount(context, ""
                    , AnalyticsUtils.formatAmount(data.available)));

            viewHolder.spendText.setText(AnalyticsUtils.formatAmount(context, ""
                    , AnalyticsUtils.formatAmount(data.spent)));
        }
    }

    /**
     * Caches the three total views. The field spendText displays RewardInfo.spent.
     */
    public static class InfoHolder extends RecyclerView.ViewHolder {

        private RobotoTextView earnedText;
        private RobotoTextView spendText;
        private RobotoTextView availableText;

        public InfoHolder(View view) {
            super(view);

            earnedText = (RobotoTextView) view.findViewById(R.id.reward_points_earned_tv);
            spendText = (RobotoTextView) view.findViewById(R.id.reward_points_spend_tv);
            availableText = (RobotoTextView) view.findViewById(R.id.reward_points_available_tv);
        }
    }

    /**
     * The double fields default to 0, so a RewardInfo that is never filled in shows zero for every
     * total.
     */
    public static class RewardInfo implements ListItem {
        public double earned;
        public double spent;
        public double available;

        @Override
        public int getViewType() {
            return 201;
        }
    }
}
