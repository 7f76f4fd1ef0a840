/*
 * Gson model of a product's price, stock and cash-back data. The initializers mean an absent key
 * gives 0, false or "", so a missing price reads as 0 and cannot be told apart from a real zero.
 */
package com.obnono.frankross.algolia.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for storing product information.
 */
public class AlgoliaProductInfo {
    @SerializedName("mrp")
    private double mrp = 0;

    @SerializedName("sales_price_f")
    private double salesPrice = 0;

    @SerializedName("promotional_price_f")
    private double promotionalPrice = 0;

    /**
     * Kept as float while the prices are double, so it holds only about seven significant digits.
     */
    @SerializedName("discount_percent_f")
    private float discountPercent = 0;

    @SerializedName("active")
    private boolean active = false;

    /**
     * Defaults to false, so a hit without this key reads as unavailable.
     */
    @SerializedName("available")
    private boolean available = false;

    @SerializedName("inventory_label")
    private String inventoryLabel = "";

    /**
     * 0 when the key is absent, the same value as a real limit of zero.
     */
    @SerializedName("max_orderable_quantity")
    private int maxOrderableQuantity = 0;

    @SerializedName("cash_back")
    private boolean cashBack = false;

    /**
     * Read together with cashBack; it stays "" when the key is absent, even if cashBack is true.
     */
    @SerializedName("cash_back_desc")
    private String cashBackDesc = "";

    public double getMrp() {
        return mrp;
    }

    public double getSalesPrice() {
        return salesPrice;
    }

    public double getPromotionalPrice() {
        return promotionalPrice;
    }

    public float getDiscountPercent() {
        return discountPercent;
    }

    public boolean isAvailable() {
        return available;
    }

    public int getMaxOrderableQuantity() {
        return maxOrderableQuantity;
    }

    public boolean isCashBack() {
        return cashBack;
    }

    public String getCashBackDesc() {
        return cashBackDesc;
    }
}
