package com.obnono.frankross.api.model;

import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.RewardPointsAdapter;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.ui.viewmodels.BorderItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WalletResponse {
    public static class WalletDetails implements UiListSource {
        @SerializedName("message")
        private String message;
        @SerializedName("earned")
        private String earned;
        @SerializedName("spend")
        private String spend;
        @SerializedName("available")
        private String available;
        @SerializedName("transactions")
        private List<WalletTransaction> transactions;
        @SerializedName("referral_code")
        private String referralCode;
        private List<BaseListAdapter.ListItem> uiItems;

        public List<WalletTransaction> getTransactions() {
            return transactions;
        }

        public List<BaseListAdapter.ListItem> getUiItems() {
            return uiItems;
        }

        public void setUiItems(List<BaseListAdapter.ListItem> uiItems) {
            this.uiItems = uiItems;
        }

        public double getEarned() {
            return AnalyticsUtils.toDouble(earned);
        }

        public double getSpend() {
            return AnalyticsUtils.toDouble(spend);
        }

        public double getAvailable() {
            return AnalyticsUtils.toDouble(available);
        }

        public String getMessage() {
            return message;
        }

        /**
         * The totals, a border, the invite block with the user's code, then the transactions header
         * and one row per transaction.
         */
        @Override
        public void buildUiItems() {
            // Unlike the stores list, rows are always built: the totals, border and invite rows
            // appear even when the JSON held none of these keys.
            List<BaseListAdapter.ListItem> rows = new ArrayList<>();
            RewardPointsAdapter.RewardInfo info = new RewardPointsAdapter.RewardInfo();
            info.earned = getEarned();
            info.spent = getSpend();
            info.available = getAvailable();
            rows.add(info);
            rows.add(new BorderItem(1));
            RewardPointsAdapter.InviteItem invite = new RewardPointsAdapter.InviteItem();
            // Copied as is, so it is null when referral_code is missing.
            invite.referralCode = referralCode;
            rows.add(invite);
            // The header is added only when there is at least one transaction. An empty or missing
            // list ends at the invite block with 3 rows, versus 4 + n rows with n transactions.
            if (transactions != null && !transactions.isEmpty()) {
                rows.add(new RewardPointsAdapter.HeaderItem());
                for (WalletTransaction transaction : transactions) {
                    RewardPointsAdapter.TransactionItem row = new RewardPointsAdapter.TransactionItem();
                    row.date = transaction.getDate();
                    row.summary = transaction.getDescription();
                    row.type = transaction.getType();
                    row.amount = transaction.getAmount();
                    rows.add(row);
                }
            }
            // Each call builds a new list and replaces the previous uiItems.
            setUiItems(rows);
        }
    }
}
