/*
 * Holds the filter data for a product search result. It keeps price and discount ranges, category
 * and brand lists for selection, raw facet counts and the filter currently applied. The lists
 * start empty, so their getters return non-null until a setter passes null. The setters replace
 * the list references; they do not copy the lists.
 */
package com.obnono.frankross.algolia.model;

import com.obnono.frankross.ui.common.PriceRange;
import com.obnono.frankross.ui.common.SelectableHeader;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class ProductStats {
    /**
     * No default, so this stays null until setSalesPriceStats is called; the same holds for
     * discountStats.
     */
    private PriceRange salesPriceStats;
    private PriceRange discountStats;
    /**
     * Capacity 1 only keeps the unused default small, since setters swap in the caller's list.
     */
    private List<SelectableHeader> categoryStats =
            new ArrayList<>(1);
    private List<SelectableHeader> brandStats =
            new ArrayList<>(1);

    /**
     * Name to count of the brands and categories in the result; Gson reads the counts as Double.
     */
    public Facets facets;

    /**
     * The applied filter in Algolia's form, e.g. ["A", "B"]; empty when none is applied.
     */
    public String facetFilters = "";

    public PriceRange getSalesPriceStats() {
        return salesPriceStats;
    }

    public void setSalesPriceStats(PriceRange salesPriceStats) {
        this.salesPriceStats = salesPriceStats;
    }

    public PriceRange getDiscountStats() {
        return discountStats;
    }

    public void setDiscountStats(PriceRange discountStats) {
        this.discountStats = discountStats;
    }

    public List<SelectableHeader> getCategoryStats() {
        return categoryStats;
    }

    public void setCategoryStats(List<SelectableHeader> categoryStatList) {
        categoryStats = categoryStatList;
    }

    public List<SelectableHeader> getBrandStats() {
        return brandStats;
    }

    public void setBrandStats(List<SelectableHeader> brandStatList) {
        brandStats = brandStatList;
    }

    public static class Facets {
        /**
         * LinkedTreeMap keeps the facet names in the order they were read. Values are typed
         * Object, so cast a count to Number before using it as an int.
         */
        public LinkedTreeMap<String, Object> brands = new LinkedTreeMap<>();
        public LinkedTreeMap<String, Object> categories = new LinkedTreeMap<>();
    }
}
