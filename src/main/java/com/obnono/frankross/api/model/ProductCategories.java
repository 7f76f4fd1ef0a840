/*
 * Holds the category models and the responses that list them. The two list responses keep the
 * parsed categories and, once buildUiItems runs, replace what getCategories returns with adapter
 * rows built by buildRows. PrimaryCategoriesResponse is a plain parsed page with no derived rows,
 * whose lists default to empty. Category, SubCategory, Brand and Banner are the page's nested
 * items, each reading only the keys its annotations name.
 */
package com.obnono.frankross.api.model;

import com.obnono.frankross.algolia.model.AlgoliaProduct;
import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.PharmacyCategoryAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the product category models.
 */
public class ProductCategories {

    /**
     * One row per category, in the server's order; null when the list is absent.
     */
    static List<ListItem> buildRows(List<ProductCategory> categoryList) {
        // Passes a missing list through as null, so getCategories returns null for a response
        // without "categories"; an empty list gives an empty row list.
        if (categoryList == null) {
            return null;
        }
        // Sized up front to the category count, since every category gives exactly one row.
        List<ListItem> rows = new ArrayList<>(categoryList.size());
        for (ProductCategory category : categoryList) {
            PharmacyCategoryAdapter.PharmacyCategoryItem item = new PharmacyCategoryAdapter.PharmacyCategoryItem();
            // The row holds the same category object, not a copy.
            item.category = category;
            rows.add(item);
        }
        return rows;
    }

    /**
     * A single category. Serializable, since screens pass it as an intent extra.
     */
    public static class ProductCategory implements Serializable {
        /**
         * Every field type here is a long or a String, which is why the class can be Serializable
         * without further work.
         */
        @SerializedName("id")
        private long id;

        @SerializedName("name")
        private String name = "";

        /**
         * Keeps "" when the key is absent, so readers get an empty URL rather than null.
         */
        @SerializedName("category_image_url")
        private String categoryImageUrl = "";

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCategoryImageUrl() {
            return categoryImageUrl;
        }
    }

    /**
     * The full category list, plus two single categories under "checkout" and "banner_categories".
     */
    public static class CategoriesResponse implements UiListSource {
        @SerializedName("categories")
        private List<ProductCategory> categoryList;

        @SerializedName("checkout")
        private ProductCategory checkout;

        @SerializedName("banner_categories")
        private ProductCategory bannerCategories;

        /**
         * Derived rows; null until buildUiItems runs.
         */
        private List<ListItem> categoryRows;

        /**
         * Returns the built rows, not the parsed category list, so it reads null before
         * buildUiItems.
         */
        public List<ListItem> getCategories() {
            return categoryRows;
        }

        public ProductCategory getCheckout() {
            return checkout;
        }

        public ProductCategory getBannerCategories() {
            return bannerCategories;
        }

        /**
         * Each call builds a new row list and replaces the old one, so calling it twice does not
         * duplicate rows.
         */
        @Override
        public void buildUiItems() {
            categoryRows = buildRows(categoryList);
        }
    }

    /**
     * Like CategoriesResponse but with only the category list.
     */
    public static class HomeCategoriesResponse implements UiListSource {
        @SerializedName("categories")
        private List<ProductCategory> categoryList;

        private List<ListItem> categoryRows;

        public List<ListItem> getCategories() {
            return categoryRows;
        }

        @Override
        public void buildUiItems() {
            // Same rule as above: rows come from buildRows and are null while "categories" is
            // absent.
            categoryRows = buildRows(categoryList);
        }
    }

    /**
     * A category's page: the category, its banners, sub-categories, brands and featured products.
     */
    public static class PrimaryCategoriesResponse {
        @SerializedName("category")
        private ProductCategory category;

        /**
         * All four lists start empty, so a page missing any of these keys still iterates safely
         * unless the server sends an explicit null.
         */
        @SerializedName("banners")
        private List<Banner> banners = new ArrayList<>();

        @SerializedName("sub_categories")
        private List<Category> subCategories = new ArrayList<>();

        @SerializedName("brands")
        private List<Brand> brands = new ArrayList<>();

        /**
         * Featured products use the search product model rather than a model from this package.
         */
        @SerializedName("featured_products")
        private List<AlgoliaProduct> featuredProducts = new ArrayList<>();

        public ProductCategory getCategory() {
            return category;
        }

        public List<Banner> getBanners() {
            return banners;
        }

        public List<Category> getSubCategories() {
            return subCategories;
        }

        public List<Brand> getBrands() {
            return brands;
        }

        public List<AlgoliaProduct> getFeaturedProducts() {
            return featuredProducts;
        }
    }

    /**
     * A sub-category on a category page, holding its own children under "grand_children".
     */
    public static class Category {
        @SerializedName("id")
        private long id;

        @SerializedName("name")
        private String name = "";

        /**
         * Starts empty, so a sub-category without children gives an empty list.
         */
        @SerializedName("grand_children")
        private List<SubCategory> grandChildren = new ArrayList<>();

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<SubCategory> getGrandChildren() {
            return grandChildren;
        }
    }

    public static class SubCategory {
        @SerializedName("id")
        private long id;

        @SerializedName("name")
        private String name = "";

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class Brand {
        @SerializedName("title")
        private String title = "";

        @SerializedName("image_url")
        private String imageUrl = "";

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /**
     * Links to a promotion by promotionId; both ids read 0 when their keys are absent.
     */
    public static class Banner {
        @SerializedName("id")
        private long id;

        @SerializedName("name")
        private String name = "";

        @SerializedName("image_url")
        private String imageUrl = "";

        @SerializedName("promotion_id")
        private long promotionId;

        @SerializedName("category_id")
        private long categoryId;

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public long getPromotionId() {
            return promotionId;
        }
    }
}
