/*
 * Stand-in for the shop's REST server (see stubs/server/README.md). It is not part of the app: it
 * runs on the loopback address for the tests and the start command, keeps its state in memory and
 * computes every answer from the request and that state.
 */
package com.obnono.frankross.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: a router of "METHOD /path/{param}" patterns to handlers grouped by area
 * ({@link AccountRoutes}, {@link CatalogRoutes}, {@link CartRoutes}, {@link OrderRoutes},
 * {@link ServiceRoutes}). Handlers return a Map/List (sent as JSON with status 200), a {@link Raw}
 * body, or throw {@link ApiError}.
 */
public class BackendServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    final State state;
    private boolean verbose;

    private BackendServer(int port) throws IOException {
        state = new State(Seed.load());
        new AccountRoutes(this, state).register();
        new CatalogRoutes(this, state).register();
        new CartRoutes(this, state).register();
        new OrderRoutes(this, state).register();
        new ServiceRoutes(this, state).register();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
    }

    /** Starts a server on the loopback address; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The SMS gateway's console so far (one line per OTP "sent", newest last), for tests. */
    public List<String> smsLog() {
        synchronized (state) {
            return new ArrayList<>(state.smsLog);
        }
    }

    /** Sets what GET /api/status answers from now on (the app's status codes), for tests. */
    public void setApiStatus(String status) {
        synchronized (state) {
            state.apiStatus = status;
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs until killed. Port from the first argument, 8089 by default. */
    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        s.verbose = true;
        System.out.println("[backend] shop server stand-in listening on http://"
                + s.server.getAddress().getAddress().getHostAddress() + ":" + s.port());
        System.out.println("[backend] demo account: " + s.state.demoLogin());
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        Object handle(Call call) throws ApiError;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.parts = path.substring(1).split("/");
            this.handler = handler;
        }

        /** Number of literal segments matched, or -1. */
        int match(String method, String[] segs, Map<String, String> params) {
            if (!this.method.equals(method) || segs.length != parts.length) {
                return -1;
            }
            int literal = 0;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
                } else if (parts[i].equals(segs[i])) {
                    literal++;
                } else {
                    return -1;
                }
            }
            return literal;
        }
    }

    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        String location = null;
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getRawPath();
        try {
            Call call = new Call(this, ex, readAll(ex.getRequestBody()));
            String[] segs = path.length() > 1 ? path.substring(1).split("/") : new String[]{""};
            for (int i = 0; i < segs.length; i++) {
                segs[i] = decode(segs[i]);
            }
            Route best = null;
            Map<String, String> bestParams = null;
            int bestScore = -1;
            for (Route r : routes) {
                Map<String, String> params = new LinkedHashMap<>();
                int score = r.match(method, segs, params);
                if (score > bestScore) {
                    best = r;
                    bestParams = params;
                    bestScore = score;
                }
            }
            if (best == null) {
                throw ApiError.of(404, "No such request: " + method + " " + path);
            }
            call.params.putAll(bestParams);
            Object result;
            synchronized (state) {
                result = best.handler.handle(call);
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                status = raw.status;
                type = raw.type;
                out = raw.body;
                location = raw.location;
            } else {
                out = GSON.toJson(result == null ? new LinkedHashMap<>() : result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = GSON.toJson(e.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(obj("message", "Server error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        if (verbose) {
            System.out.println("[backend] " + method + " " + ex.getRequestURI() + " -> " + status);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store, must-revalidate");
        ex.getResponseHeaders().set("Pragma", "no-cache");
        ex.getResponseHeaders().set("Expires", "0");
        if (location != null) {
            ex.getResponseHeaders().set("Location", location);
        }
        boolean head = "HEAD".equals(method) || status == 204 || status == 304;
        ex.sendResponseHeaders(status, head ? -1 : out.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- request, errors, bodies

    /** One request: query, path parameters, JSON body and the signed-in user. */
    static final class Call {
        final String method;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] rawBody;
        private final HttpExchange ex;
        private final BackendServer server;
        private JsonElement json;

        Call(BackendServer server, HttpExchange ex, byte[] body) {
            this.server = server;
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase();
            this.rawBody = body;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    try {
                        query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        query.put(k, v);
                    }
                }
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** "http://host:port" as the client addressed this server (no trailing slash). */
        String base() {
            String host = header("Host");
            if (host == null || host.isEmpty()) {
                host = "localhost:" + server.port();
            }
            return "http://" + host;
        }

        String q(String name) {
            String v = query.get(name);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        long qLong(String name, long def) throws ApiError {
            String v = q(name);
            if (v == null) {
                return def;
            }
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw ApiError.of(422, "Query parameter " + name + " must be a number");
            }
        }

        double qDouble(String name, double def) throws ApiError {
            String v = q(name);
            if (v == null) {
                return def;
            }
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw ApiError.of(422, "Query parameter " + name + " must be a number");
            }
        }

        long pathLong(String name) throws ApiError {
            try {
                return Long.parseLong(params.get(name));
            } catch (NumberFormatException e) {
                throw ApiError.of(404, "Not found: " + params.get(name));
            }
        }

        JsonElement json() throws ApiError {
            if (json == null) {
                String text = new String(rawBody, StandardCharsets.UTF_8).trim();
                if (text.isEmpty()) {
                    json = new JsonObject();
                } else {
                    try {
                        json = JsonParser.parseString(text);
                    } catch (RuntimeException e) {
                        throw ApiError.of(400, "The request body is not valid JSON");
                    }
                }
            }
            return json;
        }

        /** The body as an object ({} when empty or not an object). */
        JsonObject body() throws ApiError {
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The user of a valid X-Auth-Token, or null. */
        State.User optUser() {
            return server.state.userForToken(header("X-Auth-Token"));
        }

        /** The signed-in user; 401 without a valid X-Auth-Token. */
        State.User user() throws ApiError {
            State.User u = optUser();
            if (u == null) {
                throw ApiError.of(401, "Please log in to continue");
            }
            return u;
        }
    }

    /** An answer that is not 2xx; its body is sent as JSON. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object body;

        ApiError(int status, Object body) {
            super(String.valueOf(body), null, false, false);
            this.status = status;
            this.body = body;
        }

        /** CommonError shape {"message":"…"}. */
        static ApiError of(int status, String message) {
            return new ApiError(status, obj("message", message));
        }
    }

    /** A body that is not JSON (web pages, images, redirects). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;
        final String location;

        Raw(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }

        static Raw html(String title, String bodyHtml) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                    + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px;color:#333}"
                    + "h1{font-size:20px}h2{font-size:16px}.btn{display:block;width:100%;padding:12px;margin:8px 0;"
                    + "font-size:16px;border:0;border-radius:4px;color:#fff}</style></head><body><h1>" + esc(title)
                    + "</h1>" + bodyHtml + "</body></html>";
            return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
        }

        static Raw redirect(String url) {
            return new Raw(303, "text/plain; charset=utf-8", new byte[0], url);
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** An ordered JSON object from key, value pairs; null values are left out by Gson. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Amounts travel as strings with two decimals, e.g. "22.50". */
    static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", Math.round(v * 100) / 100.0);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---------------------------------------------------------------- JSON body readers

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        if (e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            return s.isEmpty() ? null : s;
        }
        return null;
    }

    static JsonObject child(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonObject()) {
            return null;
        }
        return o.getAsJsonObject(key);
    }

    static JsonArray array(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonArray()) {
            return null;
        }
        return o.getAsJsonArray(key);
    }

    static Long longOf(JsonObject o, String key) throws ApiError {
        String s = str(o, key);
        if (s == null) {
            return null;
        }
        try {
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw ApiError.of(422, key + " must be a number");
        }
    }

    static Boolean boolOf(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) {
            return null;
        }
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }
}
