/*
 * Stand-in for the shop's REST server (see stubs/server/README.md): the signed-in user's cart, the
 * guest cart (priced, not stored), coupons, checkout, delivery slots and fulfillment centres.
 */
package com.obnono.frankross.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static com.obnono.frankross.backend.BackendServer.ApiError;
import static com.obnono.frankross.backend.BackendServer.Call;
import static com.obnono.frankross.backend.BackendServer.obj;
import static com.obnono.frankross.backend.BackendServer.str;

class CartRoutes {
    private final BackendServer server;
    private final State s;

    CartRoutes(BackendServer server, State state) {
        this.server = server;
        this.s = state;
    }

    void register() {
        server.route("GET", "/cart", c -> cart(c.user()));
        server.route("POST", "/cart/items", this::setItems);
        server.route("DELETE", "/cart/items/{variantId}", this::removeItem);
        server.route("POST", "/cart/guest", this::guestCart);
        server.route("POST", "/cart/coupon", this::applyCoupon);
        server.route("DELETE", "/cart/coupon/{code}", this::removeCoupon);
        server.route("POST", "/cart/checkout", this::checkout);
        server.route("GET", "/delivery_slots", this::deliverySlots);
        server.route("POST", "/fulfillment_centers", this::fulfillmentCenter);
    }

    /** The cart wrapper {"cart":{…}} of the user's cart. */
    private Object cart(State.User u) {
        State.Order pending = s.pendingOrder(u);
        return obj("cart", s.price(u.cart, u.coupon, u, false, pending == null ? 0 : pending.id, null).json);
    }

    /** Variant id → quantity from {"line_items":[{"variant_id","quantity"}]} or a bare array of them. */
    private Map<Long, Integer> lineItems(Call c) throws ApiError {
        JsonElement body = c.json();
        JsonArray items = body.isJsonArray() ? body.getAsJsonArray() : BackendServer.array(body.getAsJsonObject(), "line_items");
        if (items == null) {
            throw ApiError.of(422, "line_items are missing");
        }
        Map<Long, Integer> out = new LinkedHashMap<>();
        for (JsonElement e : items) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            Long id = BackendServer.longOf(o, "variant_id");
            Long qty = BackendServer.longOf(o, "quantity");
            if (id == null) throw ApiError.of(422, "variant_id is missing");
            out.put(id, qty == null ? 1 : qty.intValue());
        }
        return out;
    }

    /** Sets each item's quantity (0 or less removes it); all or nothing. */
    private Object setItems(Call c) throws ApiError {
        State.User u = c.user();
        Map<Long, Integer> items = lineItems(c);
        for (Map.Entry<Long, Integer> e : items.entrySet()) {
            Seed.Variant v = s.variants.get(e.getKey());
            if (v == null) throw ApiError.of(422, "The product " + e.getKey() + " was not found");
            Seed.Product p = s.productOfVariant.get(v.id);
            if (e.getValue() <= 0) continue;
            if (v.stock <= 0) throw ApiError.of(422, State.displayName(p, v) + " is out of stock");
            int max = State.maxOrderable(p, v);
            if (e.getValue() > max) {
                throw ApiError.of(422, "You can order at most " + max + " of " + State.displayName(p, v));
            }
        }
        for (Map.Entry<Long, Integer> e : items.entrySet()) {
            if (e.getValue() <= 0) {
                u.cart.remove(e.getKey());
            } else {
                u.cart.put(e.getKey(), e.getValue());
            }
        }
        return cart(u);
    }

    private Object removeItem(Call c) throws ApiError {
        State.User u = c.user();
        u.cart.remove(c.pathLong("variantId"));
        return cart(u);
    }

    private Object guestCart(Call c) throws ApiError {
        Map<Long, Integer> items = lineItems(c);
        items.keySet().removeIf(id -> !s.variants.containsKey(id));
        return obj("cart", s.price(items, null, null, false, 0, null).json);
    }

    private Object applyCoupon(Call c) throws ApiError {
        State.User u = c.user();
        String code = str(c.body(), "code");
        if (code == null) code = str(c.body(), "coupon_code");
        if (code == null) throw ApiError.of(422, "Please enter a coupon code");
        Seed.Coupon coupon = s.coupons.get(code.toUpperCase(Locale.US));
        if (coupon == null) throw ApiError.of(422, "The coupon code " + code + " is not valid");
        double subtotal = Double.parseDouble((String) s.price(u.cart, null, u, false, 0, null).json.get("line_items_total"));
        String problem = s.couponProblem(coupon, subtotal);
        if (problem != null) throw ApiError.of(422, problem);
        u.coupon = coupon.code;
        return cart(u);
    }

    private Object removeCoupon(Call c) throws ApiError {
        State.User u = c.user();
        if (u.coupon == null || !u.coupon.equalsIgnoreCase(c.params.get("code"))) {
            throw ApiError.of(404, "The coupon " + c.params.get("code") + " is not applied to your cart");
        }
        u.coupon = null;
        return cart(u);
    }

    /** Makes (or refreshes) the user's pending order from the cart: {"order":<Order>} or 422. */
    private Object checkout(Call c) throws ApiError {
        State.User u = c.user();
        State.Priced priced = s.price(u.cart, u.coupon, u, false, 0, null);
        if (u.cart.isEmpty()) {
            throw checkoutError("Your cart is empty");
        }
        if (!priced.problems.isEmpty()) {
            throw new ApiError(422, obj("errors", obj("messages", priced.problems)));
        }
        Long addressId = BackendServer.longOf(c.body(), "address_id");
        if (addressId != null && s.address(u, addressId) == null) {
            throw checkoutError("The delivery address was not found");
        }
        State.Order o = s.pendingOrder(u);
        if (o == null) {
            o = new State.Order();
            o.id = s.nextOrderId();
            o.user = u;
            o.created = java.time.LocalDateTime.now();
            s.orders.put(o.id, o);
        }
        o.items.clear();
        o.items.putAll(u.cart);
        o.coupon = u.coupon;
        o.payments.removeIf(p -> !"paid".equals(p.status));
        if (addressId != null) {
            o.addressId = addressId;
        } else if (o.addressId == null) {
            for (State.Address a : u.addresses) if (a.isDefault) o.addressId = a.id;
        }
        return obj("order", OrderRoutes.orderJson(s, o));
    }

    private static ApiError checkoutError(String message) {
        return new ApiError(422, obj("errors", obj("messages", java.util.Collections.singletonList(message))));
    }

    private Object deliverySlots(Call c) throws ApiError {
        c.user();
        long areaId = c.qLong("area_id", 0);
        if (areaId != 0 && !s.areas.containsKey((int) areaId)) {
            throw ApiError.of(422, "We do not deliver to this area yet");
        }
        return obj("delivery_slots", s.slots(c.qLong("prescription_id", 0) > 0));
    }

    private Object fulfillmentCenter(Call c) throws ApiError {
        c.user();
        Long areaId = BackendServer.longOf(c.body(), "area_id");
        long location = c.qLong("location_id", 0);
        Seed.City city = areaId != null ? s.cityOfArea.get(areaId.intValue())
                : location != 0 ? s.cities.get((int) location) : s.seed.cities.get(0);
        if (city == null) {
            throw ApiError.of(422, "We do not deliver to this area yet");
        }
        return obj("fulfillment_center_id", city.fulfillment_center_id);
    }
}
