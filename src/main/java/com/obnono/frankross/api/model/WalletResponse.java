package com.obnono.frankross.api.model;

import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WalletResponse {
    public class WalletDetails {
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
        /**
         * Has no JSON name of its own; it holds adapter rows that callers set through setUiItems,
         * apart from the parsed transactions.
         */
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
    }
}
