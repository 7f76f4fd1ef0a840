/*
 * Stand-in for the shop's REST server (see stubs/server/README.md): the seed data it starts from,
 * read from the class path resource "/seed.json".
 */
package com.obnono.frankross.backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Plain holders for seed.json (field names = JSON keys). */
class Seed {
    String customer_care_number;
    double shipping_fee;
    double free_shipping_above;
    int slot_days;
    List<City> cities = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Brand> brands = new ArrayList<>();
    List<Product> products = new ArrayList<>();
    List<Promotion> promotions = new ArrayList<>();
    List<Coupon> coupons = new ArrayList<>();
    List<SlotTime> delivery_slots = new ArrayList<>();
    List<StoreInfo> stores = new ArrayList<>();
    List<FaqTopic> faq_topics = new ArrayList<>();
    List<String> cancellation_reasons = new ArrayList<>();
    List<String> features = new ArrayList<>();
    Referral referral;
    JsonObject settings;
    List<SeedUser> users = new ArrayList<>();

    static Seed load() {
        try (InputStream in = Seed.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the class path");
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return BackendServer.GSON.fromJson(r, Seed.class);
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed.json could not be read", e);
        }
    }

    static class City {
        int id;
        String name;
        long fulfillment_center_id;
        List<Area> areas = new ArrayList<>();
    }

    static class Area {
        int id;
        String name;
        int pincode;
    }

    static class Category {
        long id;
        String name;
        String image;
        List<Category> children = new ArrayList<>();
    }

    static class Brand {
        String name;
        String image;
    }

    static class Product {
        long id;
        String name;
        String brand;
        String manufacturer;
        long category_id;
        boolean pharma;
        boolean rx;
        /** The prescription for it may be shown at delivery instead of being uploaded first. */
        boolean rx_at_delivery;
        /** Taken off sale: lines holding it are sent as "active": false. */
        boolean withdrawn;
        boolean featured;
        String cash_back_desc;
        String unit_of_sale;
        String inner_package_quantity;
        String outer_package_quantity;
        int max_qty;
        String image;
        String description;
        List<String> keywords = new ArrayList<>();
        /** Passed through as ProductDetails.medicineDetails / medicineSafety (Java field names). */
        JsonObject medicine;
        JsonObject safety;
        List<Attribute> attributes = new ArrayList<>();
        List<Variant> variants = new ArrayList<>();
    }

    static class Attribute {
        String name;
        String value;
    }

    static class Variant {
        long id;
        String name;
        double mrp;
        double price;
        /** 0 = no promotional price. */
        double promo_price;
        int stock;
    }

    static class Promotion {
        long id;
        String name;
        String description;
        String image;
        /** 0 = a home promotion. */
        long category_id;
        List<Long> product_ids = new ArrayList<>();
        /** A page of the stand-in's instead of products, e.g. "health-articles". */
        String page;
    }

    static class Coupon {
        String code;
        String description;
        /** "flat" or "percent". */
        String kind;
        double value;
        double max_discount;
        double min_order;
        /** yyyy-MM-dd, last valid day. */
        String valid_until;
    }

    static class SlotTime {
        int id;
        String from;
        String to;
    }

    static class StoreInfo {
        long id;
        String name;
        String address;
        String phone;
        double latitude;
        double longitude;
        String timings;
    }

    static class FaqTopic {
        long id;
        String name;
        List<JsonObject> faqs = new ArrayList<>();
    }

    static class Referral {
        long faq_topic_id;
        double reward;
    }

    static class SeedUser {
        String name;
        String email;
        String phone;
        String password;
        List<JsonObject> addresses = new ArrayList<>();
        List<SeedTxn> wallet = new ArrayList<>();
        List<SeedNote> notifications = new ArrayList<>();
        /** Digitised prescriptions, kept with the app's JSON names (PrescriptionModels.Prescription). */
        List<JsonObject> prescriptions = new ArrayList<>();
    }

    static class SeedTxn {
        String description;
        double amount;
        String type;
        String date;
    }

    static class SeedNote {
        String title;
        String message;
        String type;
        long variant_id;
        String image;
    }
}
