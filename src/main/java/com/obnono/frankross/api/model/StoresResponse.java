package com.obnono.frankross.api.model;

import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoresResponse {
    /**
     * The stores list comes from JSON, and it is null when the key is absent.
     */
    public class StoresData {
        @SerializedName("stores")
        private List<Store> stores;

        /**
         * Has no JSON name; it holds adapter rows that callers set through setUiItems.
         */
        private List<BaseListAdapter.ListItem> uiItems;

        public List<Store> getStores() {
            return stores;
        }

        public List<BaseListAdapter.ListItem> getUiItems() {
            return uiItems;
        }

        public void setUiItems(List<BaseListAdapter.ListItem> uiItems) {
            this.uiItems = uiItems;
        }
    }
}
