/*
 * Stand-in for the shop's REST server (see stubs/server/README.md): accounts, OTP, sessions,
 * profile, addresses and referral.
 */
package com.obnono.frankross.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.obnono.frankross.backend.BackendServer.ApiError;
import static com.obnono.frankross.backend.BackendServer.Call;
import static com.obnono.frankross.backend.BackendServer.child;
import static com.obnono.frankross.backend.BackendServer.obj;
import static com.obnono.frankross.backend.BackendServer.str;

class AccountRoutes {
    private final BackendServer server;
    private final State s;

    AccountRoutes(BackendServer server, State state) {
        this.server = server;
        this.s = state;
    }

    void register() {
        server.route("POST", "/users", this::register);
        server.route("POST", "/users/verify_otp", this::verifyOtp);
        server.route("POST", "/users/send_otp", this::sendOtp);
        server.route("PUT", "/users/password", this::setPasswordByOtp);
        server.route("PUT", "/users/phone", this::changeNumber);
        server.route("PUT", "/users/social/phone", this::changeSocialNumber);
        server.route("POST", "/users/login", this::login);
        server.route("DELETE", "/users/logout", this::logout);
        server.route("GET", "/users/me", c -> obj("user", s.userJson(c.user())));
        server.route("PUT", "/users/me", this::updateProfile);
        server.route("PUT", "/users/me/password", this::changePassword);
        server.route("GET", "/users/me/addresses", this::addresses);
        server.route("POST", "/users/me/addresses", this::addAddress);
        server.route("PUT", "/users/me/addresses/{id}", this::updateAddress);
        server.route("PUT", "/users/me/addresses/{id}/default", this::setDefault);
        server.route("DELETE", "/users/me/addresses/{id}", this::deleteAddress);
        server.route("GET", "/users/me/referral", this::referral);
    }

    private static ApiError registrationError(String message, boolean verified) {
        return new ApiError(422, obj("message", message, "otp_verified", verified));
    }

    /** The user named by "email" or "phone_number" in the object, or null. */
    private State.User identify(JsonObject o) {
        String email = str(o, "email");
        return email != null ? s.byEmail(email) : s.byPhone(str(o, "phone_number"));
    }

    // ---------------------------------------------------------------- registration and OTP

    private Object register(Call c) throws ApiError {
        JsonObject u = child(c.body(), "user");
        String name = str(u, "name");
        String email = str(u, "email");
        String phone = State.phone(str(u, "primary_phone"));
        String password = str(u, "password");
        if (name == null) throw registrationError("Please enter your name", false);
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw registrationError("Please enter a valid email address", false);
        if (phone == null) throw registrationError("Please enter a valid 10 digit mobile number", false);
        if (password == null || password.length() < 6) throw registrationError("The password must have at least 6 characters", false);
        State.User byEmail = s.byEmail(email);
        State.User byPhone = s.byPhone(phone);
        State.User user;
        if (byEmail == null && byPhone == null) {
            user = s.newUser(name, email, phone);
        } else if ((byEmail != null && byEmail.verified) || (byPhone != null && byPhone.verified)) {
            throw registrationError("An account with this email or mobile number already exists. Please log in", true);
        } else if (byEmail != null && byPhone != null && byEmail != byPhone) {
            throw registrationError("This email and this mobile number belong to different accounts", false);
        } else {
            user = byEmail != null ? byEmail : byPhone;
            user.name = name;
            user.email = email;
            user.phone = phone;
        }
        user.passwordHash = State.hash(user.salt, password);
        s.sendOtp(user);
        return obj("message", "An OTP has been sent to +91 " + phone, "otp_verified", false);
    }

    private Object verifyOtp(Call c) throws ApiError {
        JsonObject b = c.body();
        State.User u = identify(b);
        if (u == null) {
            throw new ApiError(422, obj("failure_reason", "No account was found for this email or mobile number"));
        }
        String reason = s.useOtp(u, str(b, "otp"));
        if (reason != null) {
            throw new ApiError(422, obj("failure_reason", reason));
        }
        u.verified = true;
        return obj();
    }

    private Object sendOtp(Call c) throws ApiError {
        State.User u = identify(c.body());
        if (u == null) {
            throw ApiError.of(404, "No account was found for this email or mobile number");
        }
        s.sendOtp(u);
        return obj("message", "An OTP has been sent to +91 ******" + u.phone.substring(6));
    }

    private Object setPasswordByOtp(Call c) throws ApiError {
        JsonObject b = c.body();
        State.User u = identify(b);
        if (u == null) {
            throw ApiError.of(404, "No account was found for this email or mobile number");
        }
        String password = str(child(b, "user"), "new_password");
        if (password == null || password.length() < 6) {
            throw ApiError.of(422, "The password must have at least 6 characters");
        }
        String reason = s.useOtp(u, str(b, "otp"));
        if (reason != null) {
            throw ApiError.of(422, reason);
        }
        u.passwordHash = State.hash(u.salt, password);
        u.verified = true;
        return obj();
    }

    private void takeNewNumber(State.User u, String raw) throws ApiError {
        String phone = State.phone(raw);
        if (phone == null) {
            throw ApiError.of(422, "Please enter a valid 10 digit mobile number");
        }
        State.User other = s.byPhone(phone);
        if (other != null && other != u) {
            throw ApiError.of(422, "This mobile number is already registered");
        }
        u.phone = phone;
        u.verified = false;
        s.sendOtp(u);
    }

    private Object changeNumber(Call c) throws ApiError {
        JsonObject b = c.body();
        State.User u = s.byEmail(str(b, "email"));
        if (u == null || !s.passwordMatches(u, str(b, "password"))) {
            throw ApiError.of(401, "The email or password is incorrect");
        }
        takeNewNumber(u, str(child(b, "user"), "primary_phone"));
        return obj("message", "An OTP has been sent to +91 " + u.phone);
    }

    private Object changeSocialNumber(Call c) throws ApiError {
        JsonObject b = c.body();
        State.User u = s.users.get(str(b, "user_id"));
        if (u == null || u.socialToken == null || !u.socialToken.equals(str(b, "auth_token"))
                || !String.valueOf(u.socialProvider).equalsIgnoreCase(str(b, "social_provider"))) {
            throw ApiError.of(401, "The social account could not be verified");
        }
        takeNewNumber(u, str(child(b, "change_number"), "new_number"));
        return obj("message", "An OTP has been sent to +91 " + u.phone);
    }

    // ---------------------------------------------------------------- sessions

    private Object session(State.User u, String gcmToken) {
        if (gcmToken != null) {
            u.gcmToken = gcmToken;
        }
        return obj("session", obj("access_token", s.newToken(u)));
    }

    private Object login(Call c) throws ApiError {
        JsonObject u = child(c.body(), "user");
        State.User user = identify(u);
        if (user == null || !s.passwordMatches(user, str(u, "password"))) {
            throw ApiError.of(401, "The email/mobile number or password is incorrect");
        }
        if (!user.verified) {
            s.sendOtp(user);
            throw new ApiError(403, obj("message", "Please verify your mobile number with the OTP sent to it",
                    "error_code", "EFR:Err:Login:UNVERIFIED_PHONE", "phone_number", user.phone));
        }
        return session(user, str(u, "token"));
    }

    private Object logout(Call c) throws ApiError {
        State.User u = c.user();
        s.tokens.remove(c.header("X-Auth-Token"));
        String gcm = c.q("token");
        if (gcm != null && gcm.equals(u.gcmToken)) {
            u.gcmToken = null;
        }
        return obj();
    }

    // ---------------------------------------------------------------- profile

    private Object updateProfile(Call c) throws ApiError {
        State.User u = c.user();
        JsonObject p = child(c.body(), "user");
        String name = str(p, "name");
        String rawPhone = str(p, "primary_phone");
        if (rawPhone != null) {
            String phone = State.phone(rawPhone);
            if (phone == null) {
                throw ApiError.of(422, "Please enter a valid 10 digit mobile number");
            }
            State.User other = s.byPhone(phone);
            if (other != null && other != u) {
                throw ApiError.of(422, "This mobile number is already registered");
            }
            if (!phone.equals(u.phone)) { u.phone = phone; s.sendOtp(u); }
        }
        if (name != null) {
            u.name = name;
        }
        return obj("user", s.userJson(u));
    }

    private Object changePassword(Call c) throws ApiError {
        State.User u = c.user();
        JsonObject p = child(c.body(), "user");
        if (!s.passwordMatches(u, str(p, "old_password"))) {
            throw ApiError.of(422, "The old password is incorrect");
        }
        String password = str(p, "new_password");
        if (password == null || password.length() < 6) {
            throw ApiError.of(422, "The new password must have at least 6 characters");
        }
        u.passwordHash = State.hash(u.salt, password);
        return obj("message", "Your password has been changed");
    }

    // ---------------------------------------------------------------- addresses

    private Object addresses(Call c) throws ApiError {
        State.User u = c.user();
        List<Object> list = new ArrayList<>();
        for (State.Address a : u.addresses) {
            if (a.isDefault) list.add(s.addressJson(a));
        }
        for (State.Address a : u.addresses) {
            if (!a.isDefault) list.add(s.addressJson(a));
        }
        return obj("addresses", list);
    }

    private void validate(State.Address a) throws ApiError {
        if (a.fullName == null) throw ApiError.of(422, "Please enter the full name");
        if (a.line1 == null) throw ApiError.of(422, "Please enter the address");
        if (State.phone(a.phone) == null) throw ApiError.of(422, "Please enter a valid 10 digit mobile number");
        Seed.Area area = s.areas.get(a.areaId);
        if (area == null) throw ApiError.of(422, "We do not deliver to this area yet");
        if (a.pincode == null) {
            a.pincode = String.valueOf(area.pincode);
        } else if (!a.pincode.equals(String.valueOf(area.pincode))) {
            throw ApiError.of(422, "The pincode does not match the area " + area.name);
        }
    }

    private Object addAddress(Call c) throws ApiError {
        State.User u = c.user();
        JsonObject body = child(c.body(), "address");
        if (body == null) throw ApiError.of(422, "The address is missing");
        State.Address a = new State.Address();
        a.fill(body, s);
        validate(a);
        a.id = s.nextId();
        a.isDefault = u.addresses.isEmpty();
        u.addresses.add(a);
        return obj("address", s.addressJson(a));
    }

    private State.Address own(Call c) throws ApiError {
        State.Address a = s.address(c.user(), c.pathLong("id"));
        if (a == null) throw ApiError.of(404, "The address was not found");
        return a;
    }

    private Object updateAddress(Call c) throws ApiError {
        State.Address a = own(c);
        JsonObject body = child(c.body(), "address");
        if (body == null) throw ApiError.of(422, "The address is missing");
        State.Address copy = new State.Address();
        copy.fullName = a.fullName; copy.line1 = a.line1; copy.line2 = a.line2; copy.landmark = a.landmark;
        copy.pincode = body.has("area_id") || body.has("pincode") ? null : a.pincode;
        copy.phone = a.phone; copy.type = a.type; copy.areaId = body.has("area_id") || body.has("pincode") ? 0 : a.areaId;
        copy.fill(body, s);
        validate(copy);
        a.fullName = copy.fullName; a.line1 = copy.line1; a.line2 = copy.line2; a.landmark = copy.landmark;
        a.pincode = copy.pincode; a.phone = copy.phone; a.type = copy.type; a.areaId = copy.areaId;
        return obj("address", s.addressJson(a));
    }

    private Object setDefault(Call c) throws ApiError {
        State.User u = c.user();
        State.Address a = own(c);
        Long flag = BackendServer.longOf(child(c.body(), "address"), "default");
        boolean makeDefault = flag == null || flag != 0;
        for (State.Address x : u.addresses) {
            if (makeDefault) x.isDefault = x == a;
        }
        if (!makeDefault) a.isDefault = false;
        return obj("address", s.addressJson(a));
    }

    private Object deleteAddress(Call c) throws ApiError {
        State.User u = c.user();
        State.Address a = own(c);
        for (Iterator<State.Address> it = u.addresses.iterator(); it.hasNext(); ) {
            if (it.next() == a) it.remove();
        }
        if (a.isDefault && !u.addresses.isEmpty()) {
            u.addresses.get(0).isDefault = true;
        }
        return obj();
    }

    // ---------------------------------------------------------------- referral

    private Object referral(Call c) throws ApiError {
        State.User u = c.user();
        double reward = s.seed.referral == null ? 0 : s.seed.referral.reward;
        String url = c.base() + "/pages/refer?code=" + u.referralCode;
        Map<String, Object> details = obj("active", u.verified,
                "status_message", u.verified ? "Invite friends and get Rs. " + BackendServer.money(reward) + " for each friend's first order"
                        : "Verify your mobile number to start inviting friends",
                "faq_topic_id", s.seed.referral == null ? 0 : s.seed.referral.faq_topic_id,
                "message", "Your invite code is " + u.referralCode, "code", u.referralCode);
        Map<String, Object> sharing = obj("promotional_message", "Use my invite code " + u.referralCode
                        + " to get Rs. " + BackendServer.money(reward) + " off your first medicine order:",
                "email_subject", u.name + " invites you to order medicines online", "share_url", url);
        return obj("referral_details", details, "social_sharing_details", sharing);
    }
}
