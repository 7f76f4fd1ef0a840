/*
 * Parses the notification list. In buildUiItems it maps each entry onto one NotificationsAdapter
 * row class, chosen by its type string, so the screen receives ready-made rows. Most Notification
 * fields are copied across unchanged. Only sku and code are derived, from variantId and pharma.
 */
package com.obnono.frankross.api.model.notificationcenter;

import com.obnono.frankross.api.model.UiListSource;
import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.NotificationsAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification centre, {"notifications":[…]}: one row per notification by its type, or the
 * empty row when there are none.
 */
public class NotificationCenterResponse implements UiListSource {
    @SerializedName("notifications")
    private List<Notification> notificationList = new ArrayList<>();

    /**
     * Rows are appended here and never cleared. ApiRequest calls buildUiItems once per parsed
     * reply.
     */
    private List<ListItem> notificationRows = new ArrayList<>();

    public List<ListItem> getNotifications() {
        return notificationRows;
    }

    /**
     * Types "offer", "back_in_stock" and "product" have their own rows; any other type shows as
     * the default row. The date text goes where each row shows its date; the back-in-stock row
     * shows the message there. Offer and default rows carry their product, when they have one.
     */
    @Override
    public void buildUiItems() {
        for (Notification n : notificationList) {
            // The literal is compared first, so a type set to null by an explicit JSON null falls
            // through to the default row instead of throwing.
            if ("offer".equals(n.type)) {
                NotificationsAdapter.OffersItem item = new NotificationsAdapter.OffersItem();
                item.title = n.title;
                item.message = n.message;
                item.imageUrl = n.imageUrl;
                item.read = n.read;
                // A variantId of 0 is what an absent key leaves. In that case sku and code keep
                // the row's own defaults. A variantId of 12345 with pharma false gives sku "12345"
                // and code "002".
                if (n.variantId != 0) {
                    item.sku = String.valueOf(n.variantId);
                    item.code = n.pharma ? "001" : "002";
                }
                notificationRows.add(item);
            } else if ("back_in_stock".equals(n.type)) {
                NotificationsAdapter.BackInStockItem item = new NotificationsAdapter.BackInStockItem();
                item.title = n.title;
                item.message = n.message;
                item.imageUrl = n.imageUrl;
                item.read = n.read;
                // Here sku is set even when variantId is 0, which gives "0". Only these rows
                // receive the mrp and sales price.
                item.sku = String.valueOf(n.variantId);
                item.code = n.pharma ? "001" : "002";
                item.actualPrice = n.mrp;
                item.offerPrice = n.salesPrice;
                notificationRows.add(item);
            } else if ("product".equals(n.type)) {
                NotificationsAdapter.PdpItem item = new NotificationsAdapter.PdpItem();
                item.title = n.title;
                // PdpItem has a separate subject field, which takes the message text. Its message
                // field takes the createdAt text exactly as received.
                item.subject = n.message;
                item.message = n.createdAt;
                item.imageUrl = n.imageUrl;
                item.read = n.read;
                // As with back-in-stock rows, sku is always set, so a missing variant gives "0".
                item.sku = String.valueOf(n.variantId);
                item.code = n.pharma ? "001" : "002";
                notificationRows.add(item);
            } else {
                NotificationsAdapter.DefaultItem item = new NotificationsAdapter.DefaultItem();
                item.title = n.title;
                // The default row puts the message in its subtitle, the same way the product row
                // uses subject.
                item.subtitle = n.message;
                item.message = n.createdAt;
                item.imageUrl = n.imageUrl;
                item.read = n.read;
                if (n.variantId != 0) {
                    item.sku = String.valueOf(n.variantId);
                    item.code = n.pharma ? "001" : "002";
                }
                notificationRows.add(item);
            }
        }
        // This can only be true when the list had no entries, because every entry adds exactly one
        // row. The EmptyItem is then the sole row.
        if (notificationRows.isEmpty()) {
            notificationRows.add(new NotificationsAdapter.EmptyItem());
        }
    }

    public static class Notification {
        /**
         * The empty-string defaults hold only when a key is missing. An explicit JSON null still
         * sets the field to null.
         */
        @SerializedName("title")
        private String title = "";

        @SerializedName("message")
        private String message = "";

        @SerializedName("image_url")
        private String imageUrl = "";

        @SerializedName("type")
        private String type = "";

        @SerializedName("created_at")
        private String createdAt = "";

        @SerializedName("read")
        private boolean read;

        /**
         * The variant a notification is about, if any ("sku" of the row,
         * "code" = its product screen, "001" pharma or "002" other) and its prices.
         */
        @SerializedName("variant_id")
        private long variantId;

        /**
         * Absent means false, which selects code "002" whenever a code is set.
         */
        @SerializedName("pharma")
        private boolean pharma;

        /**
         * Both prices read 0.0 when their keys are absent.
         */
        @SerializedName("mrp")
        private double mrp;

        @SerializedName("sales_price")
        private double salesPrice;
    }
}
