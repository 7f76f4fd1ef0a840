/*
 * A plain mutable product bean with no Gson annotations. Callers fill it only through setters, and
 * ProductDetails extends it. Strings default to "", prices to 0 and the image lists to empty
 * lists. isAvailable and prescriptionRequired both default to true, so a product that was never
 * filled reads as available and as needing a prescription.
 */
package com.obnono.frankross.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for Product Models
 */

public class ProductBase {

    /**
     * 0 until setProductId is called; primaryCategoryId likewise.
     */
    private long productId;
    private long primaryCategoryId;

    private String productName = "";

    private String brandName = "";

    private String manufacturer = "";

    private String productType = "";

    private String inventoryLabel = "";

    private String productDescription = "";

    private String cashBackMessage = "";

    /**
     * All four prices start at 0. discount is stored on its own; nothing here computes it from mrp
     * and sellingPrice.
     */
    private double mrp = 0;
    private double sellingPrice = 0;
    private double promotionalPrice = 0;
    private double discount = 0;

    /**
     * The lists start empty rather than null. setProductImageUrls stores the caller's list itself,
     * so later changes to that list show through this getter.
     */
    private List<String> extraImageUrls = new ArrayList<>(1);
    private List<String> productImageUrls = new ArrayList<>(1);

    /**
     * Defaults to true, so a product counts as available until setAvailable(false) is called.
     */
    private boolean isAvailable = true;
    private boolean notifyWhenAvailable = false;
    /**
     * Paired with cashBackMessage. That message stays "" until it is set, even when cashBack is
     * true.
     */
    private boolean cashBack = false;

    /**
     * Defaults to true, so a product counts as needing a prescription unless
     * setPrescriptionRequired(false) is called.
     */
    private boolean prescriptionRequired = true;

    /**
     * 0 until it is set; it cannot be told apart from a real limit of zero.
     */
    private int maxOrderableQuantity = 0;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long id) {
        this.productId = id;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public double getMrp() {
        return mrp;
    }

    public void setMrp(double mrpPrice) {
        this.mrp = mrpPrice;
    }

    public double getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(double sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public List<String> getProductImageUrls() {
        return productImageUrls;
    }

    public void setProductImageUrls(List<String> productImageUrls) {
        this.productImageUrls = productImageUrls;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public int getMaxOrderableQuantity() {
        return maxOrderableQuantity;
    }

    public void setMaxOrderableQuantity(int maxOrderableQuantity) {
        this.maxOrderableQuantity = maxOrderableQuantity;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufactureName) {
        this.manufacturer = manufactureName;
    }

    public boolean isPrescriptionRequired() {
        return prescriptionRequired;
    }

    public void setPrescriptionRequired(boolean isPrescriptionRequired) {
        this.prescriptionRequired = isPrescriptionRequired;
    }

    public void setPrimaryCategoryId(long primaryCategoryId) {
        this.primaryCategoryId = primaryCategoryId;
    }

    public double getPromotionalPrice() {
        return promotionalPrice;
    }

    public void setPromotionalPrice(double promotionalPrice) {
        this.promotionalPrice = promotionalPrice;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getInventoryLabel() {
        return inventoryLabel;
    }

    public void setInventoryLabel(String productInventoryLabel) {
        this.inventoryLabel = productInventoryLabel;
    }

    public void setNotifyWhenAvailable(boolean notifyMe) {
        this.notifyWhenAvailable = notifyMe;
    }

    public boolean isNotifyWhenAvailable() {
        return notifyWhenAvailable;
    }

    public boolean isCashBack() {
        return cashBack;
    }

    public void setCashBack(boolean cashBack) {
        this.cashBack = cashBack;
    }

    public String getCashBackMessage() {
        return cashBackMessage;
    }

    public void setCashBackMessage(String productCashBackMessage) {
        this.cashBackMessage = productCashBackMessage;
    }
}
