/*
 * Parses the stores list and turns it into adapter rows. After Gson fills stores, buildUiItems
 * maps each Store to a StoreAddressAdapter.StoreAddress and saves the list in uiItems. It must run
 * before getUiItems returns those rows.
 */
package com.obnono.frankross.api.model;

import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.StoreAddressAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StoresResponse {
    public static class StoresData implements UiListSource {
        @SerializedName("stores")
        private List<Store> stores;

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

        /**
         * One row per store; the phone numbers, separated by commas, become its list of numbers to call.
         */
        @Override
        public void buildUiItems() {
            // With no stores key there are no rows, and uiItems is left as it was rather than set
            // to an empty list.
            if (stores == null) {
                return;
            }
            List<BaseListAdapter.ListItem> rows = new ArrayList<>(stores.size());
            for (Store store : stores) {
                StoreAddressAdapter.StoreAddress row = new StoreAddressAdapter.StoreAddress();
                row.title = store.getName();
                row.fullAddress = store.getAddress();
                row.timing = store.getTimings();
                row.phone = store.getPhone();
                row.latitude = store.getLatitude();
                row.longitude = store.getLongitude();
                // Splits the raw phone string on commas and keeps each trimmed, non-empty part:
                // "12, ,34" gives "12" and "34", and an empty string adds nothing, while row.phone
                // keeps the unsplit text.
                for (String number : store.getPhone().split(",")) {
                    if (!number.trim().isEmpty()) {
                        row.phoneNumbers.add(number.trim());
                    }
                }
                rows.add(row);
            }
            setUiItems(rows);
        }
    }
}
