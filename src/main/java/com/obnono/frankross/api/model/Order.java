/*
 * Maps an order body: its identity, state, edit and cancel flags, delivery slot, cart, shipping
 * address and line items. Line items reuse the cart line mapping through a subclass, so an ordered
 * product parses the same way as a cart line. Nested objects and lists read null when their keys
 * are absent, while the two name strings default to "".
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An order as the server returns it inside "order".
 */
public class Order {
    /**
     * Reads 0 when the key is absent.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("number")
    private String number;

    /**
     * "confirmed", "delivered" or "cancelled" once placed.
     */
    @SerializedName("state")
    private String state;

    @SerializedName("state_display_name")
    private String stateDisplayName;

    /**
     * Both flags read false when their keys are absent.
     */
    @SerializedName("editable")
    private boolean editable;

    @SerializedName("cancellable")
    private boolean cancellable;

    @SerializedName("delivery_slot")
    private SlotInfo deliverySlot;

    /**
     * The order's cart; null when the key is absent.
     */
    @SerializedName("cart")
    private CartResponse cart;

    /**
     * Null when "shipping_address" is absent, so check it before calling getAddressId.
     */
    @SerializedName("shipping_address")
    private ShippingAddress shippingAddress;

    /**
     * Null when absent, since this field has no initializer.
     */
    @SerializedName("line_items")
    private List<OrderProductItem> lineItems;

    /**
     * Keeps "" when the key is absent; an explicit JSON null still sets null.
     */
    @SerializedName("doctor_names")
    private String doctorNames = "";

    @SerializedName("patient_name")
    private String patientName = "";

    public long getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public String getStateDisplayName() {
        return stateDisplayName;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public SlotInfo getDeliverySlot() {
        return deliverySlot;
    }

    public CartResponse getCart() {
        return cart;
    }

    public ShippingAddress getShippingAddress() {
        return shippingAddress;
    }

    public List<OrderProductItem> getLineItems() {
        return lineItems;
    }

    public String getDoctorNames() {
        return doctorNames;
    }

    public String getPatientName() {
        return patientName;
    }

    /**
     * An ordered product; the server names its fields like a cart line.
     */
    public static class OrderProductItem extends CartResponse.CartItem {
    }

    /**
     * Only "address_id" is read; Gson ignores any other keys in the shipping address object.
     */
    public static class ShippingAddress {
        @SerializedName("address_id")
        private long addressId;

        public long getAddressId() {
            return addressId;
        }
    }
}
