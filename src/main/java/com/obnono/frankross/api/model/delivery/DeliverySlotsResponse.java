/*
 * Parses the delivery slot list. In buildUiItems it flattens the list into header rows and slot
 * rows for SortProductsAdapter, keeping the order the server sent.
 */
package com.obnono.frankross.api.model.delivery;

import com.obnono.frankross.api.model.SlotInfo;
import com.obnono.frankross.api.model.UiListSource;
import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.SortProductsAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The delivery slots, {"delivery_slots":[…]}, shown as a date header before each day's slots.
 */
public class DeliverySlotsResponse implements UiListSource {
    @SerializedName("delivery_slots")
    private List<SlotInfo> slots = new ArrayList<>();

    /**
     * Rows are appended here and never cleared, so each buildUiItems call adds another full set of
     * rows. ApiRequest makes that call once per parsed reply.
     */
    private List<ListItem> deliverySlots = new ArrayList<>();

    public List<ListItem> getDeliverySlots() {
        return deliverySlots;
    }

    @Override
    public void buildUiItems() {
        String date = null;
        // A header is added whenever a slot's date differs from the previous slot's date, so slots
        // must arrive grouped by date. Dates A, A, B, A give the headers A, B, A. Because date
        // starts as null, the first slot always opens a header.
        for (SlotInfo slot : slots) {
            if (!slot.getSlotDate().equals(date)) {
                date = slot.getSlotDate();
                SortProductsAdapter.DeliverySlotHeaderItem header = new SortProductsAdapter.DeliverySlotHeaderItem();
                header.headerTitle = date;
                deliverySlots.add(header);
            }
            SortProductsAdapter.SortProductItem item = new SortProductsAdapter.SortProductItem();
            // Each slot row carries the slot id and uses the slot description as its text.
            item.id = slot.getId();
            item.text = slot.getSlotDescription();
            deliverySlots.add(item);
        }
    }
}
