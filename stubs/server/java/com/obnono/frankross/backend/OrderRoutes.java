/*
 * Stand-in for the shop's REST server (see stubs/server/README.md): placing and revising orders,
 * order history and details, cancellation, reminders, recent items, the wallet, and the online
 * payment gateway's pages (an outside service in real life).
 */
package com.obnono.frankross.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.obnono.frankross.backend.BackendServer.ApiError;
import static com.obnono.frankross.backend.BackendServer.Call;
import static com.obnono.frankross.backend.BackendServer.Raw;
import static com.obnono.frankross.backend.BackendServer.child;
import static com.obnono.frankross.backend.BackendServer.esc;
import static com.obnono.frankross.backend.BackendServer.money;
import static com.obnono.frankross.backend.BackendServer.obj;
import static com.obnono.frankross.backend.BackendServer.str;

class OrderRoutes {
    private final BackendServer server;
    private final State s;

    OrderRoutes(BackendServer server, State state) {
        this.server = server;
        this.s = state;
    }

    void register() {
        server.route("GET", "/orders", this::orderList);
        server.route("GET", "/orders/cancellation_reasons", c -> s.seed.cancellation_reasons);
        server.route("GET", "/orders/recent_items", this::recentItems);
        server.route("GET", "/orders/{id}", c -> obj("order", orderJson(s, own(c))));
        server.route("PUT", "/orders/{id}/place", this::place);
        server.route("PUT", "/orders/{id}/revise", this::revise);
        server.route("PUT", "/orders/{id}/cancel", this::cancel);
        server.route("POST", "/orders/{id}/reminder", this::setReminder);
        server.route("DELETE", "/orders/{id}/reminder", this::deleteReminder);
        server.route("PUT", "/orders/{id}/wallet", this::updateWallet);
        server.route("POST", "/orders/{id}/payments", this::initPayment);
        server.route("POST", "/orders/{id}/payment_failure", this::paymentFailure);
        server.route("GET", "/users/me/wallet", this::wallet);
        server.route("GET", "/payments/{pid}", this::paymentPage);
        server.route("POST", "/payments/{pid}/complete", this::completePayment);
        server.route("GET", "/payments/{pid}/result", this::paymentResult);
    }

    private State.Order own(Call c) throws ApiError {
        State.User u = c.user();
        State.Order o = s.orders.get(c.pathLong("id"));
        if (o == null || o.user != u) {
            throw ApiError.of(404, "The order was not found");
        }
        return o;
    }

    private static String stateName(String state) {
        switch (state) {
            case "checkout": return "Pending";
            case "confirmed": return "Confirmed";
            case "delivered": return "Delivered";
            case "cancelled": return "Cancelled";
            default: return state;
        }
    }

    private static boolean placed(State s, State.Order o) {
        return !"checkout".equals(o.state);
    }

    /** The Order JSON, in the names of the app's order model. */
    static Map<String, Object> orderJson(State s, State.Order o) {
        State.Priced p = s.priceOrder(o);
        String state = s.stateOf(o);
        Map<String, Object> cart = obj("id", o.id);
        cart.putAll(p.json);
        Map<String, Object> address = o.address;
        if (address == null && o.addressId != null) {
            State.Address a = s.address(o.user, o.addressId);
            address = a == null ? null : s.addressJson(a);
        }
        List<Object> pays = new ArrayList<>();
        for (State.Payment pay : o.payments) pays.add(pay.json());
        return obj("id", o.id, "number", "ORD" + o.id, "state", state, "state_display_name", stateName(state),
                "created_on", o.created == null ? null : o.created.format(State.DAY_TIME),
                "confirmed_on", o.confirmed == null ? null : o.confirmed.format(State.DAY),
                "editable", "confirmed".equals(state), "cancellable", "confirmed".equals(state),
                "total", money(p.cartTotal), "net_payable_amount", money(p.net), "cart", cart,
                "shipping_address", address, "delivery_slot", s.slotOf(o.slotId), "line_items", p.json.get("line_items"),
                "payments", pays, "payment_method", o.paymentMethod, "patient_name", o.patientName,
                "doctor_names", o.doctorName, "prescription_id", o.prescriptionId,
                "cancellation_reason", o.cancelReason, "reorder_reminder", o.reminderUnit != null,
                "reminder", o.reminderUnit == null ? null
                        : obj("duration_unit", o.reminderUnit, "duration", String.valueOf(o.reminderDuration)));
    }

    // ---------------------------------------------------------------- history

    private Object orderList(Call c) throws ApiError {
        State.User u = c.user();
        int perPage = (int) Math.max(1, Math.min(100, c.qLong("per_page", 20)));
        int page = (int) Math.max(1, c.qLong("page", 1));
        List<State.Order> mine = new ArrayList<>();
        for (State.Order o : s.orders.values()) {
            if (o.user == u && placed(s, o)) mine.add(0, o);
        }
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(mine.size(), page * perPage); i++) {
            State.Order o = mine.get(i);
            String state = s.stateOf(o);
            List<Object> lines = new ArrayList<>();
            boolean reorderable = false;
            for (Map.Entry<Long, Integer> e : o.items.entrySet()) {
                Seed.Variant v = s.variants.get(e.getKey());
                lines.add(obj("variant_id", v.id, "variant_name", State.displayName(s.productOfVariant.get(v.id), v),
                        "quantity", e.getValue()));
                reorderable |= v.stock > 0;
            }
            list.add(obj("id", o.id, "state_display_name", stateName(state),
                    "confirmed_on", o.confirmed.format(State.DAY), "is_reorderable", reorderable && !"confirmed".equals(state),
                    "is_mismatched", false, "is_revisable", "confirmed".equals(state), "total", money(o.placed.cartTotal), "line_items", lines,
                    "reorder_reminder", o.reminderUnit != null,
                    "doctor_names", o.doctorName == null ? "" : o.doctorName,
                    "patient_name", o.patientName == null ? "" : o.patientName));
        }
        int pages = Math.max(1, (mine.size() + perPage - 1) / perPage);
        return obj("orders", list, "page_info", obj("total_pages", pages, "current_page_no", page));
    }

    private Object recentItems(Call c) throws ApiError {
        State.User u = c.user();
        int count = (int) Math.max(1, c.qLong("count", 10));
        List<State.Order> mine = new ArrayList<>();
        for (State.Order o : s.orders.values()) {
            if (o.user == u && placed(s, o)) mine.add(0, o);
        }
        Set<Long> seen = new LinkedHashSet<>();
        List<Object> items = new ArrayList<>();
        for (State.Order o : mine) {
            for (Map.Entry<Long, Integer> e : o.items.entrySet()) {
                Seed.Variant v = s.variants.get(e.getKey());
                Seed.Product p = s.productOfVariant.get(v.id);
                if (!p.pharma || !seen.add(v.id) || items.size() >= count) continue;
                items.add(obj("variant_id", v.id, "variant_name", State.displayName(p, v), "quantity", e.getValue(),
                        "sales_price", money(State.effectivePrice(v)), "mrp", money(v.mrp),
                        "total", money(State.effectivePrice(v) * e.getValue()),
                        "prescription_required", p.rx, "active", !p.withdrawn, "pharma", true,
                        "last_ordered_on", o.confirmed.format(State.DAY)));
            }
        }
        return obj("recent_pharma_items", items);
    }

    // ---------------------------------------------------------------- placing

    private static JsonObject orderBody(Call c) throws ApiError {
        JsonObject b = child(c.body(), "order");
        return b == null ? c.body() : b;
    }

    /** Takes address, slot and names from the body; validates them. */
    private void applyDetails(State.Order o, JsonObject b) throws ApiError {
        Long addressId = BackendServer.longOf(b, "address_id");
        if (addressId != null) {
            if (s.address(o.user, addressId) == null) throw ApiError.of(422, "The delivery address was not found");
            o.addressId = addressId;
        }
        String slot = str(b, "delivery_slot_id");
        if (slot != null) {
            String id = s.normalizeSlot(slot);
            boolean offered = false;
            for (Map<String, Object> m : s.slots(s.priceOrder(o).rx && o.prescriptionId != null)) {
                offered |= m.get("slot_id").equals(id);
            }
            if (!offered) {
                for (Map<String, Object> m : s.slots(false)) offered |= m.get("slot_id").equals(id);
            }
            if (!offered) throw ApiError.of(422, "The delivery slot is no longer available. Please choose another");
            o.slotId = id;
        }
        if (str(b, "patient_name") != null) o.patientName = str(b, "patient_name");
        if (str(b, "doctor_name") != null) o.doctorName = str(b, "doctor_name");
        Long rxId = BackendServer.longOf(b, "prescription_id");
        if (rxId != null) {
            boolean known = false;
            for (State.Upload up : o.user.uploads) known |= up.id == rxId;
            for (JsonObject p : o.user.prescriptions) known |= rxId.equals(BackendServer.longOf(p, "id"));
            if (!known) throw ApiError.of(422, "The prescription was not found");
            o.prescriptionId = rxId;
        }
    }

    private Object place(Call c) throws ApiError {
        State.Order o = own(c);
        State.User u = o.user;
        if (placed(s, o)) throw ApiError.of(422, "This order has already been placed");
        JsonObject b = orderBody(c);
        applyDetails(o, b);
        String method = str(b, "payment_method");
        if (method != null) o.paymentMethod = method.toLowerCase(Locale.US);
        State.Address address = o.addressId == null ? null : s.address(u, o.addressId);
        if (address == null) throw ApiError.of(422, "Please choose a delivery address");
        if (o.slotId == null) {
            // no slot chosen: the earliest one offered
            List<Map<String, Object>> offered = s.slots(s.priceOrder(o).rx);
            if (offered.isEmpty()) throw ApiError.of(422, "Please choose a delivery slot");
            o.slotId = (String) offered.get(0).get("slot_id");
        }
        State.Priced p = s.priceOrder(o);
        if (!p.problems.isEmpty()) throw ApiError.of(422, String.join(". ", p.problems));
        if (p.rxUpload && o.prescriptionId == null && !s.hasPrescription(u)) {
            throw ApiError.of(422, "Please upload a prescription for the medicines that need one");
        }
        if (o.paymentMethod == null) o.paymentMethod = p.net <= 0 ? "wallet" : "cod";
        switch (o.paymentMethod) {
            case "cod":
                break;
            case "online":
            case "wallet":
                if (p.net > 0) {
                    throw ApiError.of(422, "online".equals(o.paymentMethod) ? "The online payment is not complete"
                            : "Your wallet balance does not cover this order");
                }
                break;
            default:
                throw ApiError.of(422, "The payment method " + o.paymentMethod + " is not available");
        }
        o.placed = p;
        o.walletUsed = p.wallet;
        s.walletEntry(u, "Paid for order ORD" + o.id, p.wallet, "debit", o.id);
        for (Map.Entry<Long, Integer> e : o.items.entrySet()) {
            s.variants.get(e.getKey()).stock -= e.getValue();
            u.cart.remove(e.getKey());
        }
        if (o.coupon != null && o.coupon.equals(u.coupon)) u.coupon = null;
        o.address = s.addressJson(address);
        o.state = "confirmed";
        o.confirmed = LocalDateTime.now();
        double cashBack = 0;
        for (Map.Entry<Long, Integer> e : o.items.entrySet()) {
            if (s.productOfVariant.get(e.getKey()).cash_back_desc != null) {
                cashBack += State.effectivePrice(s.variants.get(e.getKey())) * e.getValue() * 0.05;
            }
        }
        s.walletEntry(u, "Cash back on order ORD" + o.id, cashBack, "credit", o.id);
        s.notify(u, "Order confirmed", "Your order ORD" + o.id + " of Rs. " + money(p.cartTotal)
                + " is confirmed for " + s.slotOf(o.slotId).get("slot_date") + ".", "general");
        return obj("order", orderJson(s, o), "message", "Your order ORD" + o.id + " has been placed");
    }

    private Object revise(Call c) throws ApiError {
        State.Order o = own(c);
        if (!"confirmed".equals(s.stateOf(o))) throw ApiError.of(422, "This order can no longer be changed");
        applyDetails(o, orderBody(c));
        State.Address a = o.addressId == null ? null : s.address(o.user, o.addressId);
        if (a != null) o.address = s.addressJson(a);
        return obj("order", orderJson(s, o), "message", "Your order ORD" + o.id + " has been updated");
    }

    private Object cancel(Call c) throws ApiError {
        State.Order o = own(c);
        if (!"confirmed".equals(s.stateOf(o))) throw ApiError.of(422, "This order can no longer be cancelled");
        String reason = str(c.body(), "reason");
        if (reason == null) reason = str(orderBody(c), "cancellation_reason");
        if (reason == null) reason = "Not given";
        o.state = "cancelled";
        o.cancelReason = reason;
        for (Map.Entry<Long, Integer> e : o.items.entrySet()) {
            s.variants.get(e.getKey()).stock += e.getValue();
        }
        double refund = o.walletUsed;
        for (State.Payment p : o.payments) {
            if ("paid".equals(p.status)) {
                refund += p.amount;
                p.status = "refunded";
            }
        }
        s.walletEntry(o.user, "Refund for cancelled order ORD" + o.id, refund, "credit", o.id);
        for (State.Txn t : new ArrayList<>(o.user.wallet)) {
            if (t.orderId == o.id && t.description.startsWith("Cash back")) {
                s.walletEntry(o.user, "Cash back reversed for order ORD" + o.id, t.amount, "debit", o.id);
            }
        }
        s.notify(o.user, "Order cancelled", "Your order ORD" + o.id + " has been cancelled"
                + (refund > 0 ? "; Rs. " + money(refund) + " is back in your wallet." : "."), "general");
        return obj("message", "Your order ORD" + o.id + " has been cancelled"
                + (refund > 0 ? ". Rs. " + money(refund) + " has been credited to your wallet" : ""));
    }

    private Object setReminder(Call c) throws ApiError {
        State.Order o = own(c);
        if (!placed(s, o)) throw ApiError.of(422, "Reminders can be set on placed orders only");
        String unit = str(c.body(), "duration_unit");
        Long duration = BackendServer.longOf(c.body(), "duration");
        String u = unit == null ? "" : unit.toLowerCase(Locale.US).replaceAll("s$", "");
        if (!u.equals("day") && !u.equals("week") && !u.equals("month")) {
            throw ApiError.of(422, "The reminder unit must be days, weeks or months");
        }
        if (duration == null || duration <= 0) throw ApiError.of(422, "Please choose when to be reminded");
        o.reminderUnit = u + "s";
        o.reminderDuration = duration.intValue();
        LocalDateTime due = u.equals("day") ? o.confirmed.plusDays(duration)
                : u.equals("week") ? o.confirmed.plusWeeks(duration) : o.confirmed.plusMonths(duration);
        return obj("reminder", obj("duration_unit", o.reminderUnit, "duration", String.valueOf(duration),
                "remind_on", due.format(State.DAY)));
    }

    private Object deleteReminder(Call c) throws ApiError {
        State.Order o = own(c);
        if (o.reminderUnit == null) throw ApiError.of(404, "No reminder is set for this order");
        o.reminderUnit = null;
        o.reminderDuration = 0;
        return obj();
    }

    // ---------------------------------------------------------------- wallet and payments

    private State.Order pending(Call c) throws ApiError {
        State.Order o = own(c);
        if (placed(s, o)) throw ApiError.of(422, "This order has already been placed");
        return o;
    }

    private Object updateWallet(Call c) throws ApiError {
        State.Order o = pending(c);
        Boolean apply = BackendServer.boolOf(c.body(), "apply_wallet");
        o.applyWallet = apply == null || apply;
        return obj("cart", s.priceOrder(o).json);
    }

    private Object initPayment(Call c) throws ApiError {
        State.Order o = pending(c);
        State.Priced p = s.priceOrder(o);
        List<String> errors = new ArrayList<>(p.problems);
        if (errors.isEmpty() && p.net <= 0) errors.add("Nothing is left to pay for this order");
        if (!errors.isEmpty()) throw new ApiError(422, obj("error", obj("messages", errors)));
        State.Payment pay = new State.Payment();
        pay.id = s.randomHex(8);
        pay.orderId = o.id;
        pay.method = str(c.body(), "payment_method") == null ? "online" : str(c.body(), "payment_method");
        pay.instrument = str(c.body(), "payment_instrument") == null ? "card" : str(c.body(), "payment_instrument");
        pay.amount = p.net;
        pay.status = "pending";
        o.payments.add(pay);
        s.payments.put(pay.id, pay);
        return obj("payment", obj("id", pay.id, "url", c.base() + "/payments/" + pay.id, "amount", money(pay.amount),
                "status", pay.status), "order_id", o.id);
    }

    private Object paymentFailure(Call c) throws ApiError {
        State.Order o = pending(c);
        for (State.Payment p : o.payments) {
            if ("pending".equals(p.status)) p.status = "failed";
        }
        return obj("cart", s.priceOrder(o).json);
    }

    private Object wallet(Call c) throws ApiError {
        State.User u = c.user();
        double earned = 0, spent = 0;
        List<Object> list = new ArrayList<>();
        for (int i = u.wallet.size() - 1; i >= 0; i--) {
            State.Txn t = u.wallet.get(i);
            if ("credit".equals(t.type)) earned += t.amount; else spent += t.amount;
            list.add(obj("id", t.id, "description", t.description, "amount", t.amount, "type", t.type,
                    "date", t.date.format(State.DAY), "order_id", t.orderId == 0 ? null : t.orderId));
        }
        return obj("message", "", "earned", money(earned), "spend", money(spent), "available", money(s.walletBalance(u)),
                "transactions", list, "referral_code", u.referralCode);
    }

    /** The gateway's page: the user picks success or failure; the result goes back to the order. */
    private Object paymentPage(Call c) throws ApiError {
        State.Payment p = s.payments.get(c.params.get("pid"));
        if (p == null) throw ApiError.of(404, "The payment was not found");
        if (!"pending".equals(p.status)) return Raw.redirect(c.base() + "/payments/" + p.id + "/result?status=" + p.status);
        String form = "<form method=\"post\" action=\"/payments/" + esc(p.id) + "/complete\">"
                + "<input type=\"hidden\" name=\"result\" value=\"%s\"><button class=\"btn\" style=\"background:%s\">%s</button></form>";
        return Raw.html("Payment gateway", "<p>Order ORD" + p.orderId + "</p><h2>Amount: Rs. " + money(p.amount) + "</h2>"
                + "<p>This test gateway takes no card details.</p>"
                + String.format(form, "success", "#2e7d32", "Pay Rs. " + money(p.amount))
                + String.format(form, "failure", "#c62828", "Fail the payment"));
    }

    private Object completePayment(Call c) throws ApiError {
        State.Payment p = s.payments.get(c.params.get("pid"));
        if (p == null) throw ApiError.of(404, "The payment was not found");
        String form = new String(c.rawBody, StandardCharsets.UTF_8);
        String result = c.q("result");
        for (String pair : form.split("&")) {
            if (pair.startsWith("result=")) result = BackendServer.decode(pair.substring(7));
        }
        if ("pending".equals(p.status)) {
            p.status = "success".equals(result) ? "paid" : "failed";
        }
        return Raw.redirect(c.base() + "/payments/" + p.id + "/result?status=" + p.status);
    }

    private Object paymentResult(Call c) throws ApiError {
        State.Payment p = s.payments.get(c.params.get("pid"));
        if (p == null) throw ApiError.of(404, "The payment was not found");
        boolean ok = "paid".equals(p.status);
        return Raw.html(ok ? "Payment successful" : "Payment failed", "<p>Order ORD" + p.orderId + ", Rs. " + money(p.amount)
                + " (" + esc(p.status) + ").</p><p>You can go back to the app.</p>");
    }
}
