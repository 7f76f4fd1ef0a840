/*
 * Base for the backend-driven tests. Before each test it replaces the app's static singletons
 * through reflection and starts a BackendServer whose port becomes the app's base URL. After each
 * test it cancels Volley's queue and stops the server. Tests wait with waitFor, which idles the
 * main looper where Volley answers land. They reach the server directly through call,
 * signInDemoUser and lastOtp, and the device store through store.
 */
package com.obnono.frankross.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.obnono.frankross.analytics.UserSession;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.api.request.AppConfig;
import com.obnono.frankross.api.request.RequestManager;
import com.obnono.frankross.backend.BackendServer;
import com.obnono.frankross.data.db.CartItemQuantityCallback;
import com.obnono.frankross.data.db.CartItemQuantityTask;
import com.obnono.frankross.data.db.CartItemQuantityTaskFactory.StoreRequest;
import com.obnono.frankross.data.db.LocalStoreHelper;
import com.obnono.frankross.utils.PreferenceStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs each test against a fresh backend stand-in on a free loopback port, and lets a test wait
 * for the answers that Volley delivers on the main looper.
 *
 * <p>Robolectric makes a new Application for each test but keeps the app's static singletons for
 * the whole run, so each test starts them afresh: a new ApiRequestManager (no request tags, cart
 * count or listeners of earlier screens), an empty device store, no session; and whatever is still
 * queued in Volley when a test ends is cancelled, so no answer reaches the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // The constructor is private, so it is opened by reflection to build a fresh manager.
        Constructor<ApiRequestManager> manager = ApiRequestManager.class.getDeclaredConstructor();
        manager.setAccessible(true);
        setStatic(Class.forName(ApiRequestManager.class.getName() + "$InstanceHolder"), "instance", manager.newInstance());
        // The helper is cleared first and its file deleted next, so the next helper starts from an
        // empty database.
        setStatic(LocalStoreHelper.class, "instance", null);
        app().deleteDatabase("local_store.db");
        setStatic(UserSession.class, "instance", null);
        server = BackendServer.start(0);
        // Set after the start because port 0 lets the server pick its port, which is known only
        // once it runs.
        AppConfig.BASE_URL = "http://localhost:" + server.port();
    }

    @After
    public void stopBackend() throws Exception {
        Field queue = RequestManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(RequestManager.getInstance(app()))).cancelAll(request -> true);
        server.stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets a static field.
        field.set(null, value);
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper (a screen's next frame included). */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds. A condition that
     * throws reads a state that is not there yet (an empty list, a missing row): it is asked again.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            // Holds this pass's exception, so a timeout reports the last failure as its cause.
            Exception notYet = null;
            try {
                // A null answer counts as false.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                notYet = e;
            }
            // The deadline is checked only after a failed try, so a condition that turns true at
            // the deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the backend's answer", notYet);
            }
            // The short sleep gives network threads time to work between passes.
            Thread.sleep(10);
        }
    }

    /** Runs one local-store operation and returns what it hands its callback. */
    protected Object store(Function<CartItemQuantityCallback, StoreRequest> operation) throws Exception {
        // The slot starts as this test object rather than null, so a callback that hands back null
        // still ends the wait. Any value other than the test object counts as the result.
        Object[] result = {this};
        new CartItemQuantityTask(app(), operation.apply(new CartItemQuantityCallback() {
            @Override
            public <T> void onResult(T data) {
                result[0] = data;
            }
        })).execute();
        waitFor(() -> result[0] != this);
        return result[0];
    }

    /** Calls the stand-in directly (not through the app) and returns its JSON answer. */
    protected JsonObject call(String method, String path, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.port() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("X-Auth-Token", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes of 400 and above read the error stream, so an error's JSON body is returned
        // instead of an exception.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // With a non-empty buffer, read returns at least one byte or -1, so the loop ends at the
        // end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        // A body that is not a JSON object throws here.
        return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
    }

    /** Signs the demo user in by a direct call and stores the token as the app does. */
    protected String signInDemoUser() throws Exception {
        JsonObject reply = call("POST", "/users/login", "{\"user\":{\"email\":\"demo@example.com\",\"password\":\"demo1234\"}}", null);
        // The token sits at session.access_token in the reply.
        String token = reply.getAsJsonObject("session").get("access_token").getAsString();
        PreferenceStore.putString(app(), "accessToken", token);
        return token;
    }

    /** The code of the latest OTP SMS the stand-in "sent" to this number, or null. */
    protected String lastOtp(String phone) {
        List<String> sms = server.smsLog();
        // Walks from the newest message back, so the latest message for the phone wins.
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i).contains(phone)) {
                // Only the text from the first colon on is searched, and the code is a six-digit
                // run between word boundaries. For example, "9000000001: code 123456" is searched
                // from ": code 123456" and yields 123456.
                Matcher m = Pattern.compile("\\b(\\d{6})\\b").matcher(sms.get(i).substring(sms.get(i).indexOf(':')));
                // A matching message with no code falls through to older ones.
                if (m.find()) {
                    return m.group(1);
                }
            }
        }
        return null;
    }
}
