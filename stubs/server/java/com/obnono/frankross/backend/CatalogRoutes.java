/*
 * Stand-in for the shop's REST server (see stubs/server/README.md): cities and areas, categories,
 * banners, product details, notify-me, product search and suggestions, stores, offers and FAQ.
 */
package com.obnono.frankross.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static com.obnono.frankross.backend.BackendServer.ApiError;
import static com.obnono.frankross.backend.BackendServer.Call;
import static com.obnono.frankross.backend.BackendServer.obj;
import static com.obnono.frankross.backend.BackendServer.round2;
import static com.obnono.frankross.backend.BackendServer.str;

class CatalogRoutes {
    private final BackendServer server;
    private final State s;

    CatalogRoutes(BackendServer server, State state) {
        this.server = server;
        this.s = state;
    }

    void register() {
        server.route("GET", "/locations", this::locations);
        server.route("GET", "/categories", this::categories);
        server.route("GET", "/home/categories", c -> obj("categories", topCategories(c)));
        server.route("GET", "/categories/{id}", this::primaryCategory);
        server.route("GET", "/home/banners", this::banners);
        server.route("GET", "/variants/{id}", c -> productDetail(c, true));
        server.route("GET", "/variants/{id}/non_pharma", c -> productDetail(c, false));
        server.route("GET", "/products/{id}", this::productPage);
        server.route("POST", "/notify_me", this::notifyMe);
        server.route("POST", "/notify_me/guest", this::notifyMeGuest);
        server.route("GET", "/search/products", this::searchProducts);
        server.route("GET", "/search/suggestions", this::suggestions);
        server.route("GET", "/stores", this::stores);
        server.route("GET", "/offers", this::offers);
        server.route("GET", "/faq", c -> {
            // the topics, and their first questions as the top questions
            List<Object> topics = new ArrayList<>();
            List<Object> top = new ArrayList<>();
            for (Seed.FaqTopic t : s.seed.faq_topics) {
                topics.add(obj("id", t.id, "name", t.name));
                if (!t.faqs.isEmpty()) top.add(t.faqs.get(0));
            }
            return obj("topics", topics, "faqs", top);
        });
        server.route("GET", "/faq/{id}", this::faqTopic);
    }

    // ---------------------------------------------------------------- locations and categories

    private Object locations(Call c) {
        List<Object> list = new ArrayList<>();
        for (Seed.City city : s.seed.cities) {
            List<Object> areas = new ArrayList<>();
            for (Seed.Area a : city.areas) {
                areas.add(obj("id", a.id, "name", a.name, "pincode", a.pincode));
            }
            list.add(obj("id", city.id, "name", city.name, "areas", areas));
        }
        return obj("cities", list);
    }

    private Map<String, Object> categoryJson(Seed.Category cat, String base) {
        return obj("id", cat.id, "name", cat.name, "category_image_url", State.image(base, cat.image));
    }

    private List<Object> topCategories(Call c) {
        List<Object> list = new ArrayList<>();
        for (Seed.Category cat : s.seed.categories) {
            list.add(categoryJson(cat, c.base()));
        }
        return list;
    }

    private Object categories(Call c) {
        List<Seed.Category> top = s.seed.categories;
        return obj("categories", topCategories(c),
                "checkout", top.isEmpty() ? null : categoryJson(top.get(0), c.base()),
                "banner_categories", top.size() < 2 ? null : categoryJson(top.get(1), c.base()));
    }

    /** A promotion with a page opens that page (promotion_id 0), the others their products. */
    private Map<String, Object> bannerJson(Seed.Promotion p, String base) {
        return obj("id", p.id, "name", p.name, "description", p.description, "image_url", State.image(base, p.image),
                "promotion_id", p.page == null ? p.id : 0, "category_id", p.category_id,
                "url", p.page == null ? base + "/search/products?promotion_id=" + p.id : base + "/pages/" + p.page);
    }

    private Object primaryCategory(Call c) throws ApiError {
        Seed.Category cat = s.categories.get(c.pathLong("id"));
        if (cat == null) {
            throw ApiError.of(404, "The category was not found");
        }
        String base = c.base();
        List<Object> banners = new ArrayList<>();
        for (Seed.Promotion p : s.seed.promotions) {
            if (p.category_id != 0 && s.inCategory(catProbe(p.category_id), cat.id)) {
                banners.add(bannerJson(p, base));
            }
        }
        List<Object> subs = new ArrayList<>();
        for (Seed.Category sub : cat.children) {
            List<Object> grand = new ArrayList<>();
            for (Seed.Category g : sub.children) {
                grand.add(obj("id", g.id, "name", g.name));
            }
            subs.add(obj("id", sub.id, "name", sub.name, "image_url", State.image(base, sub.image), "grand_children", grand));
        }
        Set<String> brandNames = new LinkedHashSet<>();
        List<Object> featured = new ArrayList<>();
        for (Seed.Product p : s.products.values()) {
            if (s.inCategory(p, cat.id)) {
                brandNames.add(p.brand);
                if (p.featured) {
                    featured.add(s.hit(p, base));
                }
            }
        }
        List<Object> brands = new ArrayList<>();
        for (Seed.Brand b : s.seed.brands) {
            if (brandNames.contains(b.name)) {
                brands.add(obj("title", b.name, "image_url", State.image(base, b.image)));
            }
        }
        return obj("category", categoryJson(cat, base), "banners", banners, "sub_categories", subs,
                "brands", brands, "featured_products", featured);
    }

    /** A product-shaped probe so a promotion's category can be tested with inCategory. */
    private static Seed.Product catProbe(long categoryId) {
        Seed.Product p = new Seed.Product();
        p.category_id = categoryId;
        return p;
    }

    private Object banners(Call c) {
        List<Object> primary = new ArrayList<>();
        List<Object> secondary = new ArrayList<>();
        for (Seed.Promotion p : s.seed.promotions) {
            (p.category_id == 0 ? primary : secondary).add(bannerJson(p, c.base()));
        }
        return obj("banners", obj("primary", primary, "secondary", secondary));
    }

    // ---------------------------------------------------------------- product details

    /** The web page a shared product link opens. */
    private Object productPage(Call c) throws ApiError {
        Seed.Variant v = s.variants.get(c.pathLong("id"));
        if (v == null) {
            throw ApiError.of(404, "The product was not found");
        }
        Seed.Product p = s.productOfVariant.get(v.id);
        return BackendServer.Raw.html(State.displayName(p, v), "<p>" + BackendServer.esc(p.manufacturer)
                + "</p><h2>Rs. " + BackendServer.money(State.effectivePrice(v)) + "</h2><p>" + State.inventoryLabel(v) + "</p>");
    }

    /** ProductDetails / NonPharmaProductDetail: Java field names of ProductBase and its subclasses. */
    private Object productDetail(Call c, boolean pharmaShape) throws ApiError {
        Seed.Variant v = s.variants.get(c.pathLong("id"));
        if (v == null) {
            throw ApiError.of(404, "The product was not found");
        }
        Seed.Product p = s.productOfVariant.get(v.id);
        String base = c.base();
        List<String> images = new ArrayList<>();
        images.add(State.image(base, p.image));
        List<String> extra = new ArrayList<>();
        extra.add(State.image(base, p.image + "-back"));
        Map<String, Object> d = obj("productId", p.id, "variantId", v.id, "primaryCategoryId", s.topCategory(p.category_id),
                "categoryId", p.category_id,
                "productName", State.displayName(p, v), "brandName", p.brand, "manufacturer", p.manufacturer,
                "productType", p.pharma ? "pharma" : "non_pharma", "inventoryLabel", State.inventoryLabel(v),
                "productDescription", p.description, "cashBackMessage", p.cash_back_desc == null ? "" : p.cash_back_desc,
                "mrp", v.mrp, "sellingPrice", v.price, "promotionalPrice", State.effectivePrice(v),
                "discount", State.discountPercent(v), "extraImageUrls", extra, "productImageUrls", images,
                "isAvailable", v.stock > 0, "notifyWhenAvailable", v.stock <= 0, "cashBack", p.cash_back_desc != null,
                "prescriptionRequired", p.rx, "maxOrderableQuantity", State.maxOrderable(p, v),
                "unitOfSale", p.unit_of_sale);
        if (pharmaShape) {
            d.put("innerPackageQuantity", p.inner_package_quantity == null ? "" : p.inner_package_quantity);
            d.put("outerPackageQuantity", p.outer_package_quantity == null ? "" : p.outer_package_quantity);
            d.put("medicineDetails", p.medicine);
            d.put("medicineSafety", p.safety);
        } else {
            List<Object> variants = new ArrayList<>();
            for (Seed.Variant x : p.variants) {
                variants.add(obj("variantId", x.id, "name", x.name, "isAvailable", x.stock > 0, "selected", x.id == v.id,
                        "sellingPrice", State.effectivePrice(x), "mrp", x.mrp));
            }
            List<Object> attributes = new ArrayList<>();
            for (Seed.Attribute a : p.attributes) {
                attributes.add(obj("name", a.name, "value", a.value));
            }
            d.put("variants", variants);
            d.put("attributes", attributes);
        }
        return d;
    }

    private Seed.Variant notifyVariant(Call c) throws ApiError {
        Long id = BackendServer.longOf(c.body(), "variant_id");
        Seed.Variant v = id == null ? null : s.variants.get(id);
        if (v == null) {
            throw ApiError.of(404, "The product was not found");
        }
        return v;
    }

    private Object notifyMe(Call c) throws ApiError {
        State.User u = c.user();
        Seed.Variant v = notifyVariant(c);
        if (v.stock > 0) {
            return obj("message", "This product is in stock. You can order it now");
        }
        if (!u.notifyMe.contains(v.id)) {
            u.notifyMe.add(v.id);
        }
        return obj("message", "");
    }

    private Object notifyMeGuest(Call c) throws ApiError {
        Seed.Variant v = notifyVariant(c);
        String phone = State.phone(str(c.body(), "mobile_number"));
        if (phone == null) {
            return obj("message", "Please enter a valid 10 digit mobile number");
        }
        if (v.stock > 0) {
            return obj("message", "This product is in stock. You can order it now");
        }
        List<String> list = s.guestNotifyMe.computeIfAbsent(v.id, k -> new ArrayList<>());
        if (!list.contains(phone)) {
            list.add(phone);
        }
        return obj("message", "");
    }

    // ---------------------------------------------------------------- search

    private static String norm(String x) {
        return x == null ? "" : x.replace('_', ' ').trim().toLowerCase(Locale.US);
    }

    private static Set<String> names(String commaList) {
        Set<String> out = new LinkedHashSet<>();
        if (commaList != null) {
            for (String n : commaList.split(",")) {
                if (!norm(n).isEmpty()) out.add(norm(n));
            }
        }
        return out;
    }

    /** The values of a facetFilters string such as ["A", "B"] (nested arrays are flattened). */
    private static Set<String> facetValues(String raw) {
        Set<String> out = new LinkedHashSet<>();
        if (raw == null) {
            return out;
        }
        try {
            collect(JsonParser.parseString(raw), out);
        } catch (RuntimeException e) {
            out.addAll(names(raw.replace("[", "").replace("]", "").replace("\"", "")));
        }
        return out;
    }

    private static void collect(JsonElement e, Set<String> out) {
        if (e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) collect(x, out);
        } else if (e.isJsonPrimitive()) {
            String v = norm(e.getAsString());
            int colon = v.indexOf(':');
            if (colon > 0 && (v.startsWith("brand") || v.startsWith("categor"))) v = v.substring(colon + 1).trim();
            if (!v.isEmpty()) out.add(v);
        }
    }

    private boolean matchesText(Seed.Product p, String query) {
        StringBuilder hay = new StringBuilder();
        hay.append(p.name).append(' ').append(p.brand).append(' ').append(p.manufacturer);
        for (String k : p.keywords) hay.append(' ').append(k);
        for (String n : s.categoryNames(p)) hay.append(' ').append(n);
        if (p.medicine != null && p.medicine.has("activeIngredient")) hay.append(' ').append(p.medicine.get("activeIngredient").getAsString());
        String h = hay.toString().toLowerCase(Locale.US);
        for (String word : query.toLowerCase(Locale.US).split("\\s+")) {
            if (!word.isEmpty() && !h.contains(word)) return false;
        }
        return true;
    }

    private Object searchProducts(Call c) throws ApiError {
        String query = c.q("query");
        String brand = c.q("brand");
        long categoryId = c.qLong("category_id", 0);
        long promotionId = c.qLong("promotion_id", 0);
        boolean featured = "true".equalsIgnoreCase(c.q("featured"));
        Seed.Promotion promotion = null;
        if (promotionId != 0) {
            for (Seed.Promotion p : s.seed.promotions) if (p.id == promotionId) promotion = p;
            if (promotion == null) throw ApiError.of(404, "The promotion was not found");
        }
        if (categoryId != 0 && !s.categories.containsKey(categoryId)) throw ApiError.of(404, "The category was not found");
        // the list before the filter screen's choices: facets are counted over it
        List<Seed.Product> base = new ArrayList<>();
        for (Seed.Product p : s.products.values()) {
            if (query != null && !matchesText(p, query)) continue;
            if (featured && !p.featured) continue;
            if (categoryId != 0 && !s.inCategory(p, categoryId)) continue;
            if (brand != null && !norm(brand).equals(norm(p.brand))) continue;
            if (promotion != null && !promotion.product_ids.contains(p.id)) continue;
            base.add(p);
        }
        Set<String> brands = names(c.q("brands"));
        Set<String> cats = names(c.q("categories"));
        Set<String> facets = facetValues(c.q("facet_filters"));
        Set<String> allBrands = new LinkedHashSet<>();
        Set<String> allCats = new LinkedHashSet<>();
        for (Seed.Product p : base) {
            allBrands.add(norm(p.brand));
            for (String n : s.categoryNames(p)) allCats.add(norm(n));
        }
        for (String f : facets) {
            if (allBrands.contains(f)) brands.add(f);
            else cats.add(f);
        }
        boolean inStock = "true".equalsIgnoreCase(c.q("in_stock"));
        double min = c.qDouble("min_price", -1);
        double max = c.qDouble("max_price", -1);
        List<Seed.Product> list = new ArrayList<>();
        for (Seed.Product p : base) {
            Seed.Variant v = State.mainVariant(p);
            if (!brands.isEmpty() && !brands.contains(norm(p.brand))) continue;
            if (!cats.isEmpty()) {
                boolean any = false;
                for (String n : s.categoryNames(p)) any |= cats.contains(norm(n));
                if (!any) continue;
            }
            if (inStock && v.stock <= 0) continue;
            if (min >= 0 && State.effectivePrice(v) < min) continue;
            if (max >= 0 && State.effectivePrice(v) > max) continue;
            list.add(p);
        }
        String sort = c.q("sort");
        Comparator<Seed.Product> byName = Comparator.comparing(p -> p.name.toLowerCase(Locale.US));
        Comparator<Seed.Product> byPrice = Comparator.comparingDouble(p -> State.effectivePrice(State.mainVariant(p)));
        if ("price_asc".equals(sort)) {
            list.sort(byPrice.thenComparing(byName));
        } else if ("price_desc".equals(sort)) {
            list.sort(byPrice.reversed().thenComparing(byName));
        } else if (query != null) {
            String q = query.toLowerCase(Locale.US);
            list.sort(Comparator.<Seed.Product, Boolean>comparing(p -> !p.name.toLowerCase(Locale.US).startsWith(q)).thenComparing(byName));
        } else {
            list.sort(byName);
        }
        int perPage = (int) Math.max(1, Math.min(100, c.qLong("hits_per_page", 10)));
        int page = (int) Math.max(0, c.qLong("page", 0));
        List<Object> hits = new ArrayList<>();
        for (int i = page * perPage; i < Math.min(list.size(), (page + 1) * perPage); i++) {
            hits.add(s.hit(list.get(i), c.base()));
        }
        return obj("hits", hits, "nbHits", list.size(), "page", page,
                "nbPages", (list.size() + perPage - 1) / perPage, "hitsPerPage", perPage,
                "query", query == null ? "" : query, "stats", stats(base, brands, cats, c.q("facet_filters")));
    }

    /** ProductStats, by its Java field names. */
    private Map<String, Object> stats(List<Seed.Product> base, Set<String> brands, Set<String> cats, String facetFilters) {
        Map<String, Integer> brandCounts = new TreeMap<>();
        Map<String, Integer> catCounts = new TreeMap<>();
        Map<String, String> brandTitles = new LinkedHashMap<>();
        Map<String, String> catTitles = new LinkedHashMap<>();
        double pMin = Double.MAX_VALUE, pMax = 0, pSum = 0, dMin = Double.MAX_VALUE, dMax = 0, dSum = 0;
        for (Seed.Product p : base) {
            String bk = p.brand.replace(' ', '_');
            brandCounts.merge(bk, 1, Integer::sum);
            brandTitles.put(bk, p.brand);
            Seed.Category leaf = s.categories.get(p.category_id);
            if (leaf != null) {
                String ck = leaf.name.replace(' ', '_');
                catCounts.merge(ck, 1, Integer::sum);
                catTitles.put(ck, leaf.name);
            }
            Seed.Variant v = State.mainVariant(p);
            double price = State.effectivePrice(v);
            double disc = State.discountPercent(v);
            pMin = Math.min(pMin, price); pMax = Math.max(pMax, price); pSum += price;
            dMin = Math.min(dMin, disc); dMax = Math.max(dMax, disc); dSum += disc;
        }
        int n = base.size();
        List<Object> brandStats = new ArrayList<>();
        for (String k : brandCounts.keySet()) {
            brandStats.add(obj("header", brandTitles.get(k), "selected", brands.contains(norm(k))));
        }
        List<Object> catStats = new ArrayList<>();
        for (String k : catCounts.keySet()) {
            catStats.add(obj("header", catTitles.get(k), "selected", cats.contains(norm(k))));
        }
        return obj("facets", obj("brands", brandCounts, "categories", catCounts),
                "facetFilters", facetFilters == null ? "" : facetFilters,
                "salesPriceStats", obj("min", n == 0 ? 0 : pMin, "max", pMax, "avg", n == 0 ? 0 : round2(pSum / n)),
                "discountStats", obj("min", n == 0 ? 0 : dMin, "max", dMax, "avg", n == 0 ? 0 : round2(dSum / n)),
                "brandStats", brandStats, "categoryStats", catStats);
    }

    private Object suggestions(Call c) throws ApiError {
        String query = c.q("query");
        int limit = (int) Math.max(1, Math.min(50, c.qLong("limit", 10)));
        List<Seed.Product> prefix = new ArrayList<>();
        List<Seed.Product> other = new ArrayList<>();
        if (query != null) {
            String q = query.toLowerCase(Locale.US);
            for (Seed.Product p : s.products.values()) {
                if (p.name.toLowerCase(Locale.US).startsWith(q) || p.brand.toLowerCase(Locale.US).startsWith(q)) {
                    prefix.add(p);
                } else if (matchesText(p, query)) {
                    other.add(p);
                }
            }
        }
        prefix.addAll(other);
        List<Object> hits = new ArrayList<>();
        for (Seed.Product p : prefix.subList(0, Math.min(limit, prefix.size()))) {
            hits.add(s.hit(p, c.base()));
        }
        return obj("hits", hits, "nbHits", prefix.size(), "query", query == null ? "" : query);
    }

    // ---------------------------------------------------------------- stores, offers, FAQ

    /** How far from the given fix a store is still "near you". */
    private static final double STORE_RADIUS_KM = 50;

    private Object stores(Call c) throws ApiError {
        double lat = c.qDouble("latitude", Double.NaN);
        double lng = c.qDouble("longitude", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            throw ApiError.of(422, "latitude and longitude are needed to find stores near you");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Seed.StoreInfo st : s.seed.stores) {
            double km = distanceKm(lat, lng, st.latitude, st.longitude);
            if (km > STORE_RADIUS_KM) continue;
            list.add(obj("id", st.id, "name", st.name, "address", st.address, "phone", st.phone,
                    "latitude", st.latitude, "longitude", st.longitude, "distance_km", round2(km), "timings", st.timings));
        }
        list.sort(Comparator.comparingDouble(m -> (Double) m.get("distance_km")));
        return obj("stores", list);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Object offers(Call c) {
        List<Object> list = new ArrayList<>();
        for (Seed.Coupon cp : s.seed.coupons) {
            if (cp.valid_until != null && LocalDate.parse(cp.valid_until).isBefore(LocalDate.now())) continue;
            list.add(obj("id", list.size() + 1, "title", "Use code " + cp.code, "description", cp.description,
                    "image_url", State.image(c.base(), "offer-" + cp.code.toLowerCase(Locale.US)), "coupon_code", cp.code,
                    "valid_until", cp.valid_until));
        }
        return obj("offers", list);
    }

    private Object faqTopic(Call c) throws ApiError {
        long id = c.pathLong("id");
        for (Seed.FaqTopic t : s.seed.faq_topics) {
            if (t.id == id) {
                return obj("topic", obj("id", t.id, "name", t.name), "faqs", t.faqs);
            }
        }
        throw ApiError.of(404, "The FAQ topic was not found");
    }
}
