/*
 * Gson model of one product hit from the search index. Every field but citiesMapping has an
 * initializer. So when a key is absent the field keeps its default ("", -1 or an empty object)
 * rather than null; an explicit JSON null still replaces it with null. productInfo and
 * productCount have no @SerializedName, so Gson maps them by field name. Callers can also set them
 * after parsing.
 */
package com.obnono.frankross.algolia.model;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

/**
 * Product model deserialized from a JSON response.
 */

public class AlgoliaProduct {

    @SerializedName("id")
    private long productId = -1;

    @SerializedName("name")
    private String productName = "";

    @SerializedName("brand_name")
    private String brandName = "";

    @SerializedName("manufacturer")
    private String manufacturer = "";

    /**
     * The default object keeps getCategoryDetails non-null when the key is absent. Inside it,
     * pharma is false and primaryCategory is null, so callers still null-check getPrimaryCategory.
     */
    @SerializedName("category_details")
    private CategoryDetails categoryDetails = new CategoryDetails();

    @SerializedName("main_image_url")
    private String mainImageUrl = "";

    @SerializedName("icon_image_url")
    private String iconImageUrl = "";

    @SerializedName("generic_keywords1")
    private String genericKeywords1 = "";

    @SerializedName("generic_keywords2")
    private String genericKeywords2 = "";

    @SerializedName("generic_keywords3")
    private String genericKeywords3 = "";

    @SerializedName("generic_keywords4")
    private String genericKeywords4 = "";

    @SerializedName("inner_package_quantity")
    private String innerPackageQuantity = "";

    @SerializedName("unit_of_sale")
    private String unitOfSale = "";

    /**
     * No default, so this is null whenever the response lacks cities_mapping; check it before
     * iterating.
     */
    @SerializedName("cities_mapping")
    private JsonArray citiesMapping;

    /**
     * Gson fills this only from a JSON key literally named "productInfo". Otherwise the empty info
     * stays until setProductInfo replaces it: prices 0 and available false.
     */
    private AlgoliaProductInfo productInfo = new AlgoliaProductInfo();

    /**
     * Starts at 0. It changes only through setProductCount, or through a "productCount" key in the
     * JSON.
     */
    private int productCount;

    public JsonArray getCitiesMapping() {
        return citiesMapping;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductInfo(AlgoliaProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public AlgoliaProductInfo getProductInfo() {
        return productInfo;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public long getProductId() {
        return productId;
    }

    public String getBrandName() {
        return brandName;
    }

    public CategoryDetails getCategoryDetails() {
        return categoryDetails;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getGenericKeywords1() {
        return genericKeywords1;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getUnitOfSale() {
        return unitOfSale;
    }

    public String getInnerPackageQuantity() {
        return innerPackageQuantity;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int numberOfProducts) {
        this.productCount = numberOfProducts;
    }

    /**
     * Both fields stay 0 or null when the nested JSON lacks them; they have no defaults.
     */
    public static class PrimaryCategory {
        @SerializedName("id")
        private long categoryId;

        @SerializedName("name")
        private String categoryName;

        public long getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }
    }

    /**
     * pharma defaults to false, so a hit without the flag counts as non-pharma.
     */
    public static class CategoryDetails {
        @SerializedName("pharma")
        private boolean pharma;

        @SerializedName("primary_category")
        private PrimaryCategory primaryCategory;

        public boolean isPharma() {
            return pharma;
        }

        public PrimaryCategory getPrimaryCategory() {
            return primaryCategory;
        }
    }
}
