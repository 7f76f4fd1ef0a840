/*
 * Gson models for one page of a user's past orders: the order summaries, their ordered lines and
 * paging info. After parsing, buildUiItems makes one list row per order and swaps the whole row
 * list in. Calling it again therefore rebuilds the same rows instead of appending. pageInfo holds
 * the total page count and the current page number returned with the orders.
 */
package com.obnono.frankross.api.model;

import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.OrderHistoryAdapter;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold all order history models.
 */
public class OrderHistoryModels {

    public static class OrderListResponse implements UiListSource {

        @SerializedName("orders")
        private List<OrderSummary> orders;

        /**
         * Null until buildUiItems runs on a response that had an "orders" key. It is not filled
         * from JSON.
         */
        private List<ListItem> uiItems;

        @SerializedName("page_info")
        private PageInfo pageInfo;

        public List<OrderSummary> getOrders() {
            return orders;
        }

        public List<ListItem> getUiItems() {
            return uiItems;
        }

        public void setUiItems(List<ListItem> uiDataList) {
            this.uiItems = uiDataList;
        }

        public PageInfo getPageInfo() {
            return pageInfo;
        }

        /**
         * One row per order, in the server's order.
         */
        @Override
        public void buildUiItems() {
            // Without an "orders" key no rows are built and uiItems keeps its earlier value, which
            // is null if it was never set.
            if (orders == null) {
                return;
            }
            // Sized to the order count, so 3 orders give a 3-row list with rows in the server's
            // order.
            List<ListItem> rows = new ArrayList<>(orders.size());
            for (OrderSummary order : orders) {
                OrderHistoryAdapter.OrderHistoryItem item = new OrderHistoryAdapter.OrderHistoryItem();
                item.order = order;
                rows.add(item);
            }
            // Replaces rather than appends, so repeated calls do not duplicate rows.
            setUiItems(rows);
        }
    }

    public static class OrderSummary {
        @SerializedName("id")
        private int orderId;

        @SerializedName("state_display_name")
        private String stateDisplayName;

        @SerializedName("confirmed_on")
        private String confirmedOn;

        @SerializedName("is_reorderable")
        private boolean reorderable;

        @SerializedName("is_mismatched")
        private boolean mismatched;

        @SerializedName("is_revisable")
        private boolean revisable;

        @SerializedName("total")
        private String total;

        @SerializedName("line_items")
        private List<OrderLineItem> lineItems;

        @SerializedName("reorder_reminder")
        private boolean reorderReminder;

        /**
         * Defaults to "" when the key is absent; patientName below does the same.
         */
        @SerializedName("doctor_names")
        private String doctorNames = "";

        @SerializedName("patient_name")
        private String patientName = "";

        /**
         * Parses the stored string each time it is called; the result is not cached.
         */
        public double getTotal() {
            return AnalyticsUtils.toDouble(total);
        }

        public List<OrderLineItem> getLineItems() {
            return lineItems;
        }

        public boolean isReorderable() {
            return reorderable;
        }

        public boolean isReorderReminder() {
            return reorderReminder;
        }

        public int getOrderId() {
            return orderId;
        }

        public boolean isMismatched() {
            return mismatched;
        }

        public boolean isRevisable() {
            return revisable;
        }

        public String getStateDisplayName() {
            return stateDisplayName;
        }

        public String getConfirmedOn() {
            return confirmedOn;
        }

        public String getDoctorNames() {
            return doctorNames;
        }

        public String getPatientName() {
            return patientName;
        }
    }

    public static class OrderLineItem {

        /**
         * int here, while the prescription models hold variant ids as long.
         */
        @SerializedName("variant_id")
        private int variantId;

        @SerializedName("variant_name")
        private String variantName;

        @SerializedName("quantity")
        private int quantity;

        public String getVariantName() {
            return variantName;
        }

        public int getVariantId() {
            return variantId;
        }

        public int getQuantity() {
            return quantity;
        }
    }

    /**
     * Both counts read 0 when page_info lacks them; getPageInfo itself is null when page_info is
     * absent.
     */
    public static class PageInfo {
        @SerializedName("total_pages")
        private int totalPages;

        @SerializedName("current_page_no")
        private int currentPageNo;

        public int getTotalPages() {
            return totalPages;
        }

        public int getCurrentPageNo() {
            return currentPageNo;
        }
    }
}
