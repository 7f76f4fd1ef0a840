/*
 * Stand-in for the shop's REST server (see stubs/server/README.md): the in-memory state (catalogue
 * from the seed, accounts, sessions, carts, orders, payments) and the shared computations
 * (prices, cart totals, delivery slots, JSON shapes used by several areas).
 */
package com.obnono.frankross.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.obnono.frankross.backend.BackendServer.money;
import static com.obnono.frankross.backend.BackendServer.obj;
import static com.obnono.frankross.backend.BackendServer.round2;

class State {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
    static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.US);
    static final DateTimeFormatter SLOT_DAY = DateTimeFormatter.ofPattern("EEE, dd MMM", Locale.US);
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    final Seed seed;
    final SecureRandom random = new SecureRandom();

    final Map<Long, Seed.Product> products = new LinkedHashMap<>();
    final Map<Long, Seed.Variant> variants = new LinkedHashMap<>();
    final Map<Long, Seed.Product> productOfVariant = new LinkedHashMap<>();
    final Map<Long, Seed.Category> categories = new LinkedHashMap<>();
    final Map<Long, Long> parentOf = new LinkedHashMap<>();
    final Map<Integer, Seed.City> cities = new LinkedHashMap<>();
    final Map<Integer, Seed.Area> areas = new LinkedHashMap<>();
    final Map<Integer, Seed.City> cityOfArea = new LinkedHashMap<>();
    final Map<String, Seed.Coupon> coupons = new LinkedHashMap<>();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<String, Payment> payments = new LinkedHashMap<>();
    /** Uploaded prescription images by their unguessable key. */
    final Map<String, byte[]> images = new LinkedHashMap<>();
    /** Notify-me requests of guests: variant id → mobile numbers. */
    final Map<Long, List<String>> guestNotifyMe = new LinkedHashMap<>();
    final List<String> devices = new ArrayList<>();
    /** Every SMS "sent", as the gateway's console shows it. */
    final List<String> smsLog = new ArrayList<>();
    /** What GET /api/status answers; tests may set another status. */
    String apiStatus = "Live";

    private long nextUserId = 1;
    private long nextId = 1000;
    private long nextOrderId = 5001;

    State(Seed seed) {
        this.seed = seed;
        for (Seed.Category c : seed.categories) {
            indexCategory(c, 0);
        }
        for (Seed.Product p : seed.products) {
            products.put(p.id, p);
            for (Seed.Variant v : p.variants) {
                variants.put(v.id, v);
                productOfVariant.put(v.id, p);
            }
        }
        for (Seed.City c : seed.cities) {
            cities.put(c.id, c);
            for (Seed.Area a : c.areas) {
                areas.put(a.id, a);
                cityOfArea.put(a.id, c);
            }
        }
        for (Seed.Coupon c : seed.coupons) {
            coupons.put(c.code.toUpperCase(Locale.US), c);
        }
        for (Seed.SeedUser su : seed.users) {
            User u = newUser(su.name, su.email, su.phone);
            u.passwordHash = hash(u.salt, su.password);
            u.verified = true;
            u.demoPassword = su.password;
            for (JsonObject a : su.addresses) {
                Address ad = new Address();
                ad.id = nextId();
                ad.fill(a, this);
                u.addresses.add(ad);
            }
            if (!u.addresses.isEmpty()) {
                u.addresses.get(0).isDefault = true;
            }
            LocalDate day = LocalDate.now().minusDays(su.wallet.size() * 7L);
            for (Seed.SeedTxn t : su.wallet) {
                u.wallet.add(new Txn(nextId(), t.description, t.amount, t.type, day, 0));
                day = day.plusDays(7);
            }
            for (Seed.SeedNote n : su.notifications) {
                notify(u, n.title, n.message, n.type);
                u.notifications.get(0).variantId = n.variant_id;
                u.notifications.get(0).image = n.image;
            }
            u.prescriptions.addAll(su.prescriptions);
        }
    }

    private void indexCategory(Seed.Category c, long parent) {
        categories.put(c.id, c);
        parentOf.put(c.id, parent);
        for (Seed.Category child : c.children) {
            indexCategory(child, c.id);
        }
    }

    long nextId() {
        return nextId++;
    }

    long nextOrderId() {
        return nextOrderId++;
    }

    String demoLogin() {
        for (User u : users.values()) {
            if (u.demoPassword != null) {
                return u.email + " or " + u.phone + " / " + u.demoPassword;
            }
        }
        return "none (register one)";
    }

    // ---------------------------------------------------------------- accounts

    static final class User {
        String id;
        String name;
        String email;
        String phone;
        String salt;
        String passwordHash;
        String demoPassword;
        boolean verified;
        String otp;
        LocalDateTime otpExpires;
        String socialProvider;
        String socialToken;
        String gcmToken;
        String referralCode;
        final LinkedHashMap<Long, Integer> cart = new LinkedHashMap<>();
        String coupon;
        final List<Address> addresses = new ArrayList<>();
        final List<Txn> wallet = new ArrayList<>();
        final List<Note> notifications = new ArrayList<>();
        final List<Upload> uploads = new ArrayList<>();
        final List<JsonObject> prescriptions = new ArrayList<>();
        final List<Long> notifyMe = new ArrayList<>();
    }

    User newUser(String name, String email, String phone) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.name = name;
        u.email = email;
        u.phone = phone;
        u.salt = Long.toHexString(random.nextLong());
        u.referralCode = "INV" + u.id + Integer.toString(100 + random.nextInt(900));
        users.put(u.id, u);
        return u;
    }

    User userForToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    String newToken(User u) {
        String token = randomHex(24);
        tokens.put(token, u.id);
        return token;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    User byEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    User byPhone(String phone) {
        String p = phone(phone);
        if (p == null) {
            return null;
        }
        for (User u : users.values()) {
            if (p.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** The last 10 digits of a phone number, or null when there are fewer. */
    static String phone(String raw) {
        if (raw == null) {
            return null;
        }
        String d = raw.replaceAll("[^0-9]", "");
        return d.length() < 10 ? null : d.substring(d.length() - 10);
    }

    static String hash(String salt, String password) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : h) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean passwordMatches(User u, String password) {
        return password != null && u.passwordHash != null && u.passwordHash.equals(hash(u.salt, password));
    }

    /** Makes a new OTP for the user and "sends" it, as an SMS gateway's console would log it. */
    void sendOtp(User u) {
        u.otp = String.format("%06d", random.nextInt(1000000));
        u.otpExpires = LocalDateTime.now().plusMinutes(10);
        String prefix = seed.settings != null && seed.settings.has("otp_prefix_message")
                ? seed.settings.get("otp_prefix_message").getAsString() : "Your OTP is";
        String line = "[SMS gateway] to +91 " + u.phone + ": " + prefix + " " + u.otp + ". It is valid for 10 minutes.";
        smsLog.add(line);
        System.out.println(line);
    }

    /** Null when the code is right (it is then used up), otherwise the reason. */
    String useOtp(User u, String code) {
        if (code == null) {
            return "Please enter the OTP";
        }
        if (u.otp == null) {
            return "No OTP was sent to this number. Please request a new one";
        }
        if (LocalDateTime.now().isAfter(u.otpExpires)) {
            u.otp = null;
            return "The OTP has expired. Please request a new one";
        }
        if (!u.otp.equals(code.trim())) {
            return "The OTP is incorrect";
        }
        u.otp = null;
        return null;
    }

    Map<String, Object> userJson(User u) {
        return obj("id", u.id, "email", u.email, "name", u.name, "primary_phone", u.phone);
    }

    // ---------------------------------------------------------------- addresses

    static final class Address {
        long id;
        String fullName;
        String line1;
        String line2;
        String landmark;
        String pincode;
        String phone;
        String type;
        int areaId;
        boolean isDefault;

        /** Copies the fields present in the JSON address object (names as the app sends them). */
        void fill(JsonObject a, State s) {
            String v;
            if ((v = BackendServer.str(a, "full_name")) != null) fullName = v;
            if ((v = BackendServer.str(a, "address_line1")) != null) line1 = v;
            if (a.has("address_line2")) line2 = BackendServer.str(a, "address_line2");
            if (a.has("landmark")) landmark = BackendServer.str(a, "landmark");
            if ((v = BackendServer.str(a, "phone_number")) != null) phone = v;
            if ((v = BackendServer.str(a, "address_type")) != null) type = v;
            if ((v = BackendServer.str(a, "pincode")) != null) pincode = v;
            if ((v = BackendServer.str(a, "area_id")) != null) {
                try {
                    areaId = (int) Double.parseDouble(v);
                } catch (NumberFormatException e) {
                    areaId = 0;
                }
            }
            if (!s.areas.containsKey(areaId) && pincode != null) {
                for (Seed.Area ar : s.areas.values()) {
                    if (String.valueOf(ar.pincode).equals(pincode)) {
                        areaId = ar.id;
                    }
                }
            }
        }
    }

    Map<String, Object> addressJson(Address a) {
        Seed.City c = cityOfArea.get(a.areaId);
        Seed.Area ar = areas.get(a.areaId);
        return obj("id", a.id, "address_id", a.id, "full_name", a.fullName, "address_line1", a.line1,
                "address_line2", a.line2, "landmark", a.landmark,
                "city", c == null ? null : obj("id", c.id, "name", c.name),
                "area", ar == null ? null : ar.name,
                "pincode", a.pincode, "phone_number", a.phone, "address_type", a.type,
                "area_id", a.areaId, "default", a.isDefault);
    }

    Address address(User u, long id) {
        for (Address a : u.addresses) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- wallet, notifications, prescriptions

    static final class Txn {
        final long id;
        final String description;
        final double amount;
        final String type;
        final LocalDate date;
        final long orderId;

        Txn(long id, String description, double amount, String type, LocalDate date, long orderId) {
            this.id = id;
            this.description = description;
            this.amount = amount;
            this.type = type;
            this.date = date;
            this.orderId = orderId;
        }
    }

    double walletBalance(User u) {
        double b = 0;
        for (Txn t : u.wallet) {
            b += "credit".equals(t.type) ? t.amount : -t.amount;
        }
        return round2(b);
    }

    void walletEntry(User u, String description, double amount, String type, long orderId) {
        if (amount > 0) {
            u.wallet.add(new Txn(nextId(), description, round2(amount), type, LocalDate.now(), orderId));
        }
    }

    static final class Note {
        long id;
        String title;
        String message;
        String type;
        LocalDateTime created;
        boolean read;
        long variantId;
        String image;
    }

    void notify(User u, String title, String message, String type) {
        Note n = new Note();
        n.id = nextId();
        n.title = title;
        n.message = message;
        n.type = type;
        n.created = LocalDateTime.now();
        u.notifications.add(0, n);
    }

    static final class Upload {
        long id;
        boolean prepareCart;
        String state = "uploading";
        final List<String> imageKeys = new ArrayList<>();
        LocalDateTime created;
    }

    /** A submitted upload or an unexpired digitised prescription covers Rx lines. */
    boolean hasPrescription(User u) {
        if (u == null) {
            return false;
        }
        for (Upload up : u.uploads) {
            if ("submitted".equals(up.state)) {
                return true;
            }
        }
        for (JsonObject p : u.prescriptions) {
            if (!expired(BackendServer.str(p, "expiryDate"))) {
                return true;
            }
        }
        return false;
    }

    static boolean expired(String day) {
        if (day == null) {
            return false;
        }
        try {
            return LocalDate.parse(day, DAY).isBefore(LocalDate.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- catalogue

    long topCategory(long id) {
        long c = id;
        while (parentOf.containsKey(c) && parentOf.get(c) != 0) {
            c = parentOf.get(c);
        }
        return c;
    }

    boolean inCategory(Seed.Product p, long categoryId) {
        long c = p.category_id;
        while (c != 0) {
            if (c == categoryId) {
                return true;
            }
            Long parent = parentOf.get(c);
            c = parent == null ? 0 : parent;
        }
        return false;
    }

    /** Names of the product's category and its ancestors, leaf first. */
    List<String> categoryNames(Seed.Product p) {
        List<String> names = new ArrayList<>();
        long c = p.category_id;
        while (c != 0 && categories.containsKey(c)) {
            names.add(categories.get(c).name);
            c = parentOf.get(c);
        }
        return names;
    }

    static double effectivePrice(Seed.Variant v) {
        return v.promo_price > 0 ? v.promo_price : v.price;
    }

    static double discountPercent(Seed.Variant v) {
        return v.mrp <= 0 ? 0 : round2((v.mrp - effectivePrice(v)) * 100 / v.mrp);
    }

    static String inventoryLabel(Seed.Variant v) {
        if (v.stock <= 0) {
            return "Out of stock";
        }
        return v.stock <= 5 ? "Only " + v.stock + " left" : "In stock";
    }

    static int maxOrderable(Seed.Product p, Seed.Variant v) {
        return Math.max(0, Math.min(p.max_qty, v.stock));
    }

    static String displayName(Seed.Product p, Seed.Variant v) {
        return p.variants.size() > 1 ? p.name + " - " + v.name : p.name;
    }

    static String image(String base, String slug) {
        return base + "/images/normal/" + (slug == null ? "placeholder" : slug) + ".png";
    }

    /** The variant a product opens with: its first one in stock, else its first one. */
    static Seed.Variant mainVariant(Seed.Product p) {
        for (Seed.Variant v : p.variants) {
            if (v.stock > 0) {
                return v;
            }
        }
        return p.variants.get(0);
    }

    /** AlgoliaProductInfo JSON names. */
    Map<String, Object> productInfo(Seed.Product p, Seed.Variant v) {
        return obj("mrp", v.mrp, "sales_price_f", v.price, "promotional_price_f", effectivePrice(v),
                "discount_percent_f", discountPercent(v), "active", !p.withdrawn, "available", v.stock > 0,
                "inventory_label", inventoryLabel(v), "max_orderable_quantity", maxOrderable(p, v),
                "cash_back", p.cash_back_desc != null, "cash_back_desc", p.cash_back_desc == null ? "" : p.cash_back_desc);
    }

    /** An AlgoliaProduct hit; "id" is the variant id to open the product with. */
    Map<String, Object> hit(Seed.Product p, String base) {
        Seed.Variant v = mainVariant(p);
        long top = topCategory(p.category_id);
        Seed.Category primary = categories.get(top);
        List<Object> mapping = new ArrayList<>();
        for (Seed.City c : seed.cities) {
            Map<String, Object> info = obj("city_id", c.id);
            info.putAll(productInfo(p, v));
            mapping.add(info);
        }
        Map<String, Object> h = obj("id", v.id, "product_id", p.id, "name", p.name, "brand_name", p.brand,
                "manufacturer", p.manufacturer,
                "category_details", obj("pharma", p.pharma, "primary_category",
                        primary == null ? null : obj("id", primary.id, "name", primary.name)),
                "main_image_url", image(base, p.image), "icon_image_url", image(base, p.image),
                "inner_package_quantity", p.inner_package_quantity == null ? "" : p.inner_package_quantity,
                "unit_of_sale", p.unit_of_sale == null ? "" : p.unit_of_sale,
                "prescription_required", p.rx,
                "cities_mapping", mapping, "productInfo", productInfo(p, v));
        for (int i = 0; i < 4; i++) {
            h.put("generic_keywords" + (i + 1), i < p.keywords.size() ? p.keywords.get(i) : "");
        }
        return h;
    }

    // ---------------------------------------------------------------- cart pricing

    static final class Payment {
        String id;
        long orderId;
        String method;
        String instrument;
        double amount;
        String status;

        Map<String, Object> json() {
            return obj("payment_method", method, "payment_instrument", instrument, "amount", money(amount), "status", status);
        }
    }

    /** A cart priced from variant quantities: the JSON (api.model.CartResponse names) and the numbers. */
    static final class Priced {
        Map<String, Object> json;
        double cartTotal;
        double wallet;
        double net;
        boolean rx;
        /** An Rx line whose prescription can't wait for the delivery. */
        boolean rxUpload;
        final List<String> problems = new ArrayList<>();
    }

    /** Null when the coupon can be used on this subtotal, otherwise why not. */
    String couponProblem(Seed.Coupon c, double subtotal) {
        if (c.valid_until != null && LocalDate.parse(c.valid_until).isBefore(LocalDate.now())) {
            return "The coupon " + c.code + " has expired";
        }
        if (subtotal <= 0) {
            return "Add items to your cart to use a coupon";
        }
        if (subtotal < c.min_order) {
            return "Add items worth Rs. " + money(c.min_order - subtotal) + " more to use " + c.code;
        }
        return null;
    }

    static double couponDiscount(Seed.Coupon c, double subtotal) {
        double d = "percent".equals(c.kind) ? subtotal * c.value / 100 : c.value;
        if (c.max_discount > 0) {
            d = Math.min(d, c.max_discount);
        }
        return round2(Math.min(d, subtotal));
    }

    Priced price(Map<Long, Integer> items, String couponCode, User u, boolean applyWallet, long orderId,
                 List<Payment> pays) {
        Priced r = new Priced();
        List<Object> lines = new ArrayList<>();
        double subtotal = 0;
        double productDiscount = 0;
        boolean cashBack = false;
        boolean prescriptionOk = hasPrescription(u);
        for (Map.Entry<Long, Integer> e : items.entrySet()) {
            Seed.Variant v = variants.get(e.getKey());
            if (v == null || e.getValue() <= 0) {
                continue;
            }
            Seed.Product p = productOfVariant.get(v.id);
            int qty = e.getValue();
            double each = effectivePrice(v);
            double total = round2(each * qty);
            subtotal += total;
            productDiscount += (v.mrp - each) * qty;
            cashBack |= p.cash_back_desc != null;
            r.rx |= p.rx;
            r.rxUpload |= p.rx && !p.rx_at_delivery;
            if (v.stock <= 0) {
                r.problems.add(displayName(p, v) + " is out of stock");
            } else if (qty > v.stock) {
                r.problems.add("Only " + v.stock + " of " + displayName(p, v) + " are left");
            }
            lines.add(obj("variant_id", v.id, "variant_name", displayName(p, v), "quantity", qty,
                    "prescription_required", p.rx, "inner_package_quantity", p.inner_package_quantity,
                    "outer_package_quantity", p.outer_package_quantity,
                    "prescription_message", !p.rx ? "" : prescriptionOk
                            ? "Covered by your prescription on file" : "A valid prescription is needed for this medicine",
                    "prescription_available", p.rx && prescriptionOk, "unit_of_sale", p.unit_of_sale,
                    "max_orderable_quantity", maxOrderable(p, v), "mrp", money(v.mrp), "sales_price", money(v.price),
                    "promotional_price", money(each), "total", money(total),
                    "discount_amount", money((v.mrp - each) * qty), "discount_percent", money(discountPercent(v)),
                    "cash_back_desc", p.cash_back_desc == null ? "" : p.cash_back_desc, "active", !p.withdrawn,
                    "pharma", p.pharma, "cash_back", p.cash_back_desc != null));
        }
        subtotal = round2(subtotal);
        double promo = 0;
        List<Object> promotions = new ArrayList<>();
        Seed.Coupon c = couponCode == null ? null : coupons.get(couponCode.toUpperCase(Locale.US));
        if (c != null) {
            String problem = couponProblem(c, subtotal);
            if (problem == null) {
                promo = couponDiscount(c, subtotal);
            }
            promotions.add(obj("name", c.code, "description", c.description, "image_url", "",
                    "coupon", obj("code", c.code, "status", problem == null ? "applied" : "not_applicable",
                            "message", problem == null ? "You save Rs. " + money(promo) : problem)));
        }
        double shipping = subtotal <= 0 || subtotal - promo >= seed.free_shipping_above ? 0 : seed.shipping_fee;
        r.cartTotal = round2(subtotal - promo + shipping);
        double balance = u == null ? 0 : walletBalance(u);
        r.wallet = applyWallet ? round2(Math.min(balance, r.cartTotal)) : 0;
        double paidOnline = 0;
        if (pays != null) {
            for (Payment p : pays) {
                if ("paid".equals(p.status)) {
                    paidOnline += p.amount;
                }
            }
        }
        r.net = round2(Math.max(0, r.cartTotal - r.wallet - paidOnline));
        List<Object> methods = new ArrayList<>();
        methods.add(obj("type", "cod", "name", "Cash on Delivery"));
        methods.add(obj("type", "online", "name", "Pay Online (cards, net banking, UPI)"));
        if (balance > 0) {
            methods.add(obj("type", "wallet", "name", "Wallet (Rs. " + money(balance) + ")"));
        }
        List<Object> payList = new ArrayList<>();
        boolean failed = false;
        if (pays != null) {
            for (Payment p : pays) {
                payList.add(p.json());
                failed |= "failed".equals(p.status);
            }
        }
        String shippingText = subtotal <= 0 ? "" : shipping == 0 ? "Free delivery"
                : "Add items worth Rs. " + money(seed.free_shipping_above - (subtotal - promo))
                + " more for free delivery";
        r.json = obj("order_id", orderId, "line_items", lines, "line_items_total", money(subtotal),
                "cart_total", money(r.cartTotal), "net_payable_amount", money(r.net),
                "shipping_total", money(shipping), "discount_total", money(productDiscount),
                "promotion_discount_total", money(promo), "shipping_description", shippingText,
                "patient_details_required", String.valueOf(r.rx), "order_without_prescription", r.rx && !r.rxUpload,
                "payment_retryable", failed, "fully_paid_by_wallet", r.cartTotal > 0 && r.wallet >= r.cartTotal,
                "apply_wallet", applyWallet, "wallet_amount", r.wallet, "wallet_balance", balance,
                "cash_back_desc", cashBack ? "Cash back is credited to your wallet when the order is placed" : "",
                "cash_back", cashBack, "payment_methods", methods, "promotions", promotions, "payments", payList);
        return r;
    }

    // ---------------------------------------------------------------- orders and delivery slots

    static final class Order {
        long id;
        User user;
        String state = "checkout";
        final LinkedHashMap<Long, Integer> items = new LinkedHashMap<>();
        String coupon;
        boolean applyWallet;
        Long addressId;
        Map<String, Object> address;
        String slotId;
        String paymentMethod;
        String patientName;
        String doctorName;
        Long prescriptionId;
        LocalDateTime created;
        LocalDateTime confirmed;
        String cancelReason;
        String reminderUnit;
        int reminderDuration;
        /** Frozen at placing: the priced cart and what it charged. */
        Priced placed;
        double walletUsed;
        final List<Payment> payments = new ArrayList<>();
    }

    /** The order's state, with confirmed orders whose slot has ended shown as delivered. */
    String stateOf(Order o) {
        if ("confirmed".equals(o.state) && o.slotId != null) {
            LocalDateTime end = slotEnd(o.slotId);
            if (end != null && end.isBefore(LocalDateTime.now())) {
                return "delivered";
            }
        }
        return o.state;
    }

    Order pendingOrder(User u) {
        for (Order o : orders.values()) {
            if (o.user == u && "checkout".equals(o.state)) {
                return o;
            }
        }
        return null;
    }

    Priced priceOrder(Order o) {
        if (o.placed != null) {
            return o.placed;
        }
        return price(o.items, o.coupon, o.user, o.applyWallet, o.id, o.payments);
    }

    /** Slots from now on (Rx orders start the next day, after the pharmacist checks the prescription). */
    List<Map<String, Object>> slots(boolean rx) {
        List<Map<String, Object>> out = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        LocalDate day = LocalDate.now();
        for (int d = rx ? 1 : 0; d < seed.slot_days + (rx ? 1 : 0); d++) {
            LocalDate date = day.plusDays(d);
            for (Seed.SlotTime t : seed.delivery_slots) {
                LocalDateTime start = date.atTime(LocalTime.parse(t.from));
                if (start.isBefore(now.plusHours(1))) {
                    continue;
                }
                out.add(slotJson(date, t));
            }
        }
        return out;
    }

    Map<String, Object> slotJson(LocalDate date, Seed.SlotTime t) {
        return obj("id", Long.parseLong(date.toString().replace("-", "")) * 10 + t.id,
                "slot_id", date + "_" + t.id, "slot_date", date.format(SLOT_DAY),
                "slot_description", LocalTime.parse(t.from).format(CLOCK) + " - " + LocalTime.parse(t.to).format(CLOCK));
    }

    /** Accepts the SlotInfo "slot_id" ("2024-05-01_2") or its numeric "id" (202405012); null if unknown. */
    String normalizeSlot(String raw) {
        if (raw == null) {
            return null;
        }
        String s = raw.trim();
        if (s.matches("\\d{9,}")) {
            String digits = s;
            s = digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8) + "_" + digits.substring(8);
        }
        return slotTime(s) == null ? null : s;
    }

    Seed.SlotTime slotTime(String slotId) {
        int us = slotId.indexOf('_');
        if (us < 0) {
            return null;
        }
        try {
            LocalDate.parse(slotId.substring(0, us));
            int id = Integer.parseInt(slotId.substring(us + 1));
            for (Seed.SlotTime t : seed.delivery_slots) {
                if (t.id == id) {
                    return t;
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    LocalDateTime slotEnd(String slotId) {
        Seed.SlotTime t = slotTime(slotId);
        return t == null ? null : LocalDate.parse(slotId.substring(0, slotId.indexOf('_'))).atTime(LocalTime.parse(t.to));
    }

    Map<String, Object> slotOf(String slotId) {
        Seed.SlotTime t = slotId == null ? null : slotTime(slotId);
        return t == null ? null : slotJson(LocalDate.parse(slotId.substring(0, slotId.indexOf('_'))), t);
    }
}
