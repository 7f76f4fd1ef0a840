package com.obnono.frankross.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.obnono.frankross.testing.BackendTestCase;
import com.obnono.frankross.utils.PreferenceStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the account screens' tests: typing, clicking, the alert on screen, the OTPs the
 * stand-in "sent" and direct calls to it.
 */
public abstract class AccountTestCase extends BackendTestCase {

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The newest alert on screen (not a progress spinner), or null. */
    private AlertDialog shownAlert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    /** The message of the alert on screen, or null. */
    protected String alertMessage() {
        AlertDialog dialog = shownAlert();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected void pressAlertButton(int which) {
        shownAlert().getButton(which).performClick();
        idle();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the screen draw its next frame, so lists lay out their rows. */
    protected void layout(Activity activity) {
        activity.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for an alert and returns its message. */
    protected String awaitAlert() throws Exception {
        waitFor(() -> alertMessage() != null);
        return alertMessage();
    }

    /** The code of the latest OTP SMS the stand-in "sent" to this number. */
    protected String lastOtp(String phone) {
        List<String> sms = server.smsLog();
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i).contains(phone)) {
                Matcher m = Pattern.compile("\\b(\\d{6})\\b").matcher(sms.get(i).substring(sms.get(i).indexOf(':')));
                if (m.find()) {
                    return m.group(1);
                }
            }
        }
        return null;
    }

    /** Signs the demo user in by a direct call and stores the token as the app does. */
    protected String signInDemoUser() throws Exception {
        JsonObject reply = call("POST", "/users/login", "{\"user\":{\"email\":\"demo@example.com\",\"password\":\"demo1234\"}}", null);
        String token = reply.getAsJsonObject("session").get("access_token").getAsString();
        PreferenceStore.putString(app(), "accessToken", token);
        return token;
    }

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
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
    }
}
