/*
 * Adds a non-pharmacy product's variants and attributes to the fields inherited from ProductBase.
 * With no serialized-name annotations, the JSON keys must match the Java field names exactly, such
 * as "variantId" and "isAvailable".
 */
package com.obnono.frankross.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of a non-pharmacy product; Gson fills it by the Java field names, like ProductBase.
 */
public class NonPharmaProductDetail extends ProductBase {
    /**
     * Both lists start empty, so a response without these keys gives empty lists rather than null;
     * an explicit JSON null still sets null.
     */
    private List<Variant> variants = new ArrayList<>();
    private List<Attribute> attributes = new ArrayList<>();

    public List<Variant> getVariants() {
        return variants;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public static class Variant {
        /**
         * Read from the key "variantId", not "variant_id".
         */
        private long variantId;
        private String name = "";
        /**
         * Read from the key "isAvailable"; reads false when absent.
         */
        private boolean isAvailable;
        private boolean selected;

        public long getVariantId() {
            return variantId;
        }

        public String getName() {
            return name;
        }

        public boolean isAvailable() {
            return isAvailable;
        }
    }

    public static class Attribute {
        private String name = "";
        private String value = "";

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
