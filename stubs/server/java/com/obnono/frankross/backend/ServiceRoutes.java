/*
 * Stand-in for the shop's REST server (see stubs/server/README.md): API status, settings, new
 * features, devices and notifications, customer care, prescriptions, and the plain web pages and
 * images the other answers link to.
 */
package com.obnono.frankross.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import static com.obnono.frankross.backend.BackendServer.ApiError;
import static com.obnono.frankross.backend.BackendServer.Call;
import static com.obnono.frankross.backend.BackendServer.Raw;
import static com.obnono.frankross.backend.BackendServer.child;
import static com.obnono.frankross.backend.BackendServer.esc;
import static com.obnono.frankross.backend.BackendServer.obj;
import static com.obnono.frankross.backend.BackendServer.str;

class ServiceRoutes {
    private final BackendServer server;
    private final State s;

    ServiceRoutes(BackendServer server, State state) {
        this.server = server;
        this.s = state;
    }

    void register() {
        server.route("GET", "/api/status", c -> obj("status", s.apiStatus));
        server.route("GET", "/settings", this::settings);
        server.route("POST", "/features", this::newFeatures);
        server.route("POST", "/devices", this::registerDevice);
        server.route("GET", "/customers/{id}/customer_care",
                c -> obj("customer_care", obj("number", s.seed.customer_care_number)));
        server.route("GET", "/notifications", this::notifications);
        server.route("GET", "/notifications/count", this::notificationCount);
        server.route("POST", "/notifications/register", this::registerGcm);
        server.route("POST", "/users/{userId}/prescription_uploads", this::upload);
        server.route("PUT", "/users/{userId}/prescription_uploads/{id}", this::reupload);
        server.route("PUT", "/users/{userId}/prescription_uploads/{id}/complete", this::complete);
        server.route("GET", "/users/me/prescriptions", this::prescriptions);
        server.route("GET", "/users/me/prescriptions/{id}", this::prescription);
        server.route("GET", "/prescription_images/{key}", this::prescriptionImage);
        server.route("GET", "/pages/{name}", this::page);
        server.route("GET", "/images/{name}", this::image);
        server.route("GET", "/images/{size}/{name}", this::image);
    }

    // ---------------------------------------------------------------- settings and features

    private Object settings(Call c) {
        JsonObject a = s.seed.settings == null ? new JsonObject() : s.seed.settings.deepCopy();
        String base = c.base();
        a.addProperty("app_sharing_link_image_url", State.image(base, "logo"));
        a.addProperty("referral_link_image_url", State.image(base, "logo"));
        a.addProperty("health_articles_url", base + "/pages/health-articles");
        a.addProperty("emergency_url", base + "/pages/emergency");
        a.addProperty("customer_care_number", s.seed.customer_care_number);
        return obj("app_settings", a);
    }

    private Object newFeatures(Call c) throws ApiError {
        JsonArray seen = BackendServer.array(c.body(), "tags");
        List<String> fresh = new ArrayList<>(s.seed.features);
        if (seen != null) {
            for (JsonElement e : seen) {
                if (e.isJsonPrimitive()) fresh.remove(e.getAsString());
            }
        }
        return obj("new_features", fresh);
    }

    // ---------------------------------------------------------------- devices and notifications

    private Object registerDevice(Call c) throws ApiError {
        JsonObject d = child(c.body(), "device");
        String token = str(d == null ? c.body() : d, "token");
        if (token == null) {
            throw ApiError.of(422, "The device token is missing");
        }
        if (!s.devices.contains(token)) {
            s.devices.add(token);
        }
        return obj("device", obj("subscribed_list_id", token, "device_type", str(d, "device_type")));
    }

    private Object notifications(Call c) throws ApiError {
        State.User u = c.user();
        int count = (int) Math.max(1, c.qLong("count", 20));
        List<Object> list = new ArrayList<>();
        for (State.Note n : u.notifications) {
            if (list.size() >= count) break;
            Seed.Variant v = s.variants.get(n.variantId);
            list.add(obj("id", n.id, "title", n.title, "message", n.message, "image_url", n.image == null ? null : State.image(c.base(), n.image), "type", n.type,
                    "created_at", n.created.format(State.DAY_TIME), "read", n.read, "variant_id", n.variantId, "pharma", v != null && s.productOfVariant.get(n.variantId).pharma, "mrp", v == null ? 0 : v.mrp, "sales_price", v == null ? 0 : State.effectivePrice(v)));
            n.read = true;
        }
        return obj("notifications", list);
    }

    private Object notificationCount(Call c) throws ApiError {
        State.User u = c.user();
        String gcm = c.q("token");
        if (gcm != null) u.gcmToken = gcm;
        int unread = 0;
        for (State.Note n : u.notifications) {
            if (!n.read) unread++;
        }
        return obj("notification_count", unread);
    }

    private Object registerGcm(Call c) throws ApiError {
        State.User u = c.user();
        String token = str(c.body(), "token");
        if (token == null) throw ApiError.of(422, "The device token is missing");
        u.gcmToken = token;
        return obj("token", token);
    }

    // ---------------------------------------------------------------- prescriptions

    private State.User owner(Call c) throws ApiError {
        State.User u = c.user();
        String id = c.params.get("userId");
        if (!"me".equals(id) && !u.id.equals(id)) {
            throw ApiError.of(403, "You can upload prescriptions to your own account only");
        }
        return u;
    }

    private String storeImage(JsonObject wrapper) throws ApiError {
        String b64 = str(child(wrapper, "prescription_upload"), "image_upload");
        if (b64 == null) throw ApiError.of(422, "The prescription image is missing");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            throw ApiError.of(422, "The prescription image could not be read");
        }
        if (bytes.length == 0) throw ApiError.of(422, "The prescription image is empty");
        String key = s.randomHex(12);
        s.images.put(key, bytes);
        return key;
    }

    private State.Upload ownUpload(Call c, State.User u) throws ApiError {
        long id = c.pathLong("id");
        for (State.Upload up : u.uploads) {
            if (up.id == id) return up;
        }
        throw ApiError.of(404, "The prescription upload was not found");
    }

    private Object upload(Call c) throws ApiError {
        State.User u = owner(c);
        State.Upload up = new State.Upload();
        up.imageKeys.add(storeImage(c.body()));
        up.id = s.nextId();
        up.prepareCart = Boolean.TRUE.equals(BackendServer.boolOf(child(c.body(), "prescription_upload"), "prepare_cart"));
        up.created = LocalDateTime.now();
        u.uploads.add(up);
        return obj("prescription_upload", obj("id", up.id));
    }

    private Object reupload(Call c) throws ApiError {
        State.User u = owner(c);
        State.Upload up = ownUpload(c, u);
        up.imageKeys.add(storeImage(c.body()));
        return obj("prescription_upload", obj("id", up.id, "images", up.imageKeys.size()));
    }

    private Object complete(Call c) throws ApiError {
        State.User u = owner(c);
        State.Upload up = ownUpload(c, u);
        up.state = "submitted";
        s.notify(u, "Prescription received", "Our pharmacist will check your prescription"
                + (up.prepareCart ? " and prepare your cart." : "."), "general");
        return obj("prescription_upload", obj("id", up.id, "state", up.state));
    }

    private Object prescriptions(Call c) throws ApiError {
        State.User u = c.user();
        List<String> urls = new ArrayList<>();
        for (State.Upload up : u.uploads) {
            if (!"submitted".equals(up.state)) continue;
            for (String key : up.imageKeys) urls.add(c.base() + "/prescription_images/" + key);
        }
        List<Object> digitised = new ArrayList<>();
        for (JsonObject p : u.prescriptions) {
            List<String> dosage = new ArrayList<>();
            JsonArray lines = BackendServer.array(p, "line_items");
            if (lines != null) {
                for (JsonElement e : lines) {
                    JsonObject l = e.getAsJsonObject();
                    dosage.add(str(l, "medicineName") + (str(l, "frequency") == null ? "" : " - " + str(l, "frequency")));
                }
            }
            int more = Math.max(0, dosage.size() - 2);
            JsonObject patient = child(p, "patient");
            JsonObject doctor = child(p, "doctor");
            digitised.add(obj("id", BackendServer.longOf(p, "id"), "isExpired", State.expired(str(p, "expiryDate")) ? 1 : 0,
                    "patientName", str(patient, "name"), "date", str(p, "date"), "expiryDate", str(p, "expiryDate"),
                    "dosage", dosage.subList(0, dosage.size() - more), "refNo", str(p, "refNo"),
                    "moreCount", more == 0 ? "" : "+" + more + " more", "doctorName", str(doctor, "name")));
        }
        return obj("undigitisedImageURLs", urls, "digitisedPrescriptions", digitised);
    }

    private Object prescription(Call c) throws ApiError {
        State.User u = c.user();
        long id = c.pathLong("id");
        for (JsonObject p : u.prescriptions) {
            if (Long.valueOf(id).equals(BackendServer.longOf(p, "id"))) return p;
        }
        throw ApiError.of(404, "The prescription was not found");
    }

    private Object prescriptionImage(Call c) throws ApiError {
        byte[] b = s.images.get(c.params.get("key"));
        if (b == null) throw ApiError.of(404, "The image was not found");
        String type = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "image/png"
                : b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg" : "application/octet-stream";
        return new Raw(200, type, b, null);
    }

    // ---------------------------------------------------------------- pages and images

    private Object page(Call c) throws ApiError {
        switch (c.params.get("name")) {
            case "health-articles":
                return Raw.html("Health articles", "<h2>Staying well in the monsoon</h2><p>Drink boiled or filtered water, "
                        + "keep food covered and wash your hands before meals. See a doctor if a fever lasts more than two days.</p>"
                        + "<h2>Managing diabetes every day</h2><p>Take your medicines at the same time each day, check your "
                        + "sugar as your doctor advises and walk for thirty minutes.</p>"
                        + "<h2>Using antibiotics well</h2><p>Finish the whole course even when you feel better, and never "
                        + "take antibiotics without a prescription.</p>");
            case "emergency":
                return Raw.html("Emergency", "<p>In a medical emergency call <a href=\"tel:102\">102</a> for an ambulance "
                        + "or <a href=\"tel:112\">112</a>.</p><p>Customer care: <a href=\"tel:" + esc(s.seed.customer_care_number)
                        + "\">" + esc(s.seed.customer_care_number) + "</a></p>");
            case "refer":
                return Raw.html("You are invited", "<p>Sign up in the app with the invite code <b>" + esc(c.q("code"))
                        + "</b> to get a discount on your first order.</p>");
            default:
                throw ApiError.of(404, "The page was not found");
        }
    }

    /** A plain picture whose colour comes from the name (any size folder), for the image URLs the answers give. */
    private Object image(Call c) {
        String name = c.params.get("name");
        int h = name.hashCode();
        int size = "small".equals(c.params.get("size")) ? 96 : 320;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xf2f2f2));
        g.fillRect(0, 0, size, size);
        g.setColor(new Color(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f)));
        g.fillRoundRect(size / 6, size / 6, size * 2 / 3, size * 2 / 3, size / 6, size / 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Raw(200, "image/png", out.toByteArray(), null);
    }
}
