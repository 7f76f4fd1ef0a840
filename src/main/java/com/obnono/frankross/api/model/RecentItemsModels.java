/*
 * Gson model of the user's recently ordered pharma items. buildUiItems appends one plain cart row
 * per item, each made by filling a new SimpleProductData through CartRows.fill.
 */
package com.obnono.frankross.api.model;

import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.CartItemsAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold the recently ordered items information
 */

public class RecentItemsModels {

    /**
     * Model to hold recent pharma item information.
     */
    public static class RecentItems implements UiListSource {

        /**
         * Null when the response has no recent_pharma_items key; buildUiItems then adds nothing.
         */
        @SerializedName("recent_pharma_items")
        private List<RecentPharmaItem> recentPharmaItems;

        /**
         * Starts empty and is appended to, not replaced, by buildUiItems.
         */
        private List<ListItem> uiItems = new ArrayList<>(1);

        public List<RecentPharmaItem> getRecentPharmaItems() {
            return recentPharmaItems;
        }

        public List<ListItem> getUiItems() {
            return uiItems;
        }

        public void setUiItems(List<ListItem> uiDataList) {
            this.uiItems = uiDataList;
        }

        /**
         * One plain cart row per recently ordered item.
         */
        @Override
        public void buildUiItems() {
            if (recentPharmaItems != null) {
                for (RecentPharmaItem item : recentPharmaItems) {
                    // Each row starts from a fresh SimpleProductData. Because rows are appended, a
                    // second call lists every item twice.
                    uiItems.add(CartRows.fill(new CartItemsAdapter.SimpleProductData(), item));
                }
            }
        }
    }

}
