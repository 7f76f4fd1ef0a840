/*
 * Holds one recent search in memory, with fields that mirror the recent_search table's columns
 * apart from the row id _id. It is a plain bean with no checks, so null strings and a zero price
 * pass through exactly as given.
 */
package com.obnono.frankross.data.db.model;

/**
 * One recent search as stored on the device.
 */
public class Suggestion {
    /**
     * SQLite has no boolean type, so in the table this flag sits in the INTEGER column pharma.
     */
    private boolean pharma;
    private long variantId;
    private String name;
    private String description;
    private String displayName;
    private String packSize;
    /**
     * Kept as a double to match the REAL price column.
     */
    private double price;
    private String manufacturer;

    public boolean isPharma() {
        return pharma;
    }

    public void setPharma(boolean pharma) {
        this.pharma = pharma;
    }

    public long getVariantId() {
        return variantId;
    }

    public void setVariantId(long variantId) {
        this.variantId = variantId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPackSize() {
        return packSize;
    }

    public void setPackSize(String packSize) {
        this.packSize = packSize;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
}
