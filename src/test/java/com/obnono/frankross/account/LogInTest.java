/*
 * Drives LogInActivity under Robolectric through its sign-in, registration and existing-user
 * paths. Each test opens a fresh login screen, types into whichever step is showing, and reads
 * OTPs from the test server's SMS log through lastOtp. assertSignedIn checks the common finish of
 * every successful path, and the final test also proves the new password against the login API.
 */
package com.obnono.frankross.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.obnono.frankross.R;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.account.login.LogInActivity;
import com.obnono.frankross.utils.AnalyticsUtils;

import org.junit.Test;

/**
 * Sign in, register with OTP (resend, change number), existing user with OTP and a new password.
 */
public class LogInTest extends ScreenTestCase {

    private LogInActivity open() {
        // Every test starts from a login screen built with the same intent arguments.
        return open(LogInActivity.class, LogInActivity.newIntent(app(), true, 1));
    }

    /**
     * Sign-in counts as done when three things are true: the activity finishes, it returns
     * RESULT_OK and a user token is stored.
     */
    private void assertSignedIn(final LogInActivity activity) throws Exception {
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(TextUtils.isEmpty(AnalyticsUtils.getUserToken(activity)));
    }

    @Test
    public void signInWithPassword() throws Exception {
        LogInActivity activity = open();
        type(activity, R.id.log_in_email_or_mobile_et, "9876543210");
        type(activity, R.id.log_in_password_et, "demo1234");
        click(activity, R.id.log_in_btn);
        assertSignedIn(activity);
        // The saved name may be stored after the activity finishes, so it is polled on its own.
        waitFor(() -> "Demo User".equals(AnalyticsUtils.getSavedName(activity)));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowTheirMessages() throws Exception {
        LogInActivity activity = open();
        // The checks run in order: empty identifier first, then empty password, and only then the
        // server, which refuses the wrong password.
        click(activity, R.id.log_in_btn);
        confirmAlert(activity.getString(R.string.acc_please_enter_email_or_number));
        type(activity, R.id.log_in_email_or_mobile_et, "demo@example.com");
        click(activity, R.id.log_in_btn);
        confirmAlert(activity.getString(R.string.please_enter_your_password));
        type(activity, R.id.log_in_password_et, "wrong-password");
        click(activity, R.id.log_in_btn);
        assertEquals("The email/mobile number or password is incorrect", awaitAlert());
        pressAlertButton(AlertDialog.BUTTON_POSITIVE);

        click(activity, R.id.log_in_register_tv);
        type(activity, R.id.registration_user_name_et, "Asha Roy");
        type(activity, R.id.registration_user_email_address_et, "not-an-email");
        click(activity, R.id.registration_register_btn);
        // The malformed email is refused with the form's own message.
        assertEquals(activity.getString(R.string.please_enter_a_valid_email), alertMessage());
    }

    @Test
    public void registerThenVerifyOtp() throws Exception {
        LogInActivity activity = open();
        click(activity, R.id.log_in_register_tv);
        type(activity, R.id.registration_user_name_et, "Asha Roy");
        type(activity, R.id.registration_user_email_address_et, "asha@example.com");
        type(activity, R.id.registration_user_password_et, "secret12");
        type(activity, R.id.registration_user_mobile_number_et, "9000000001");
        ((CheckBox) activity.findViewById(R.id.registration_terms_conditions_checkbox_cb)).setChecked(true);
        click(activity, R.id.registration_register_btn);
        waitFor(() -> activity.findViewById(R.id.otp_code_et) != null);

        // Types a code that surely differs from the real one: if the last OTP happens to be
        // 000000, it types 111111 instead.
        type(activity, R.id.otp_code_et, "000000".equals(lastOtp("9000000001")) ? "111111" : "000000");
        assertEquals("The OTP is incorrect", awaitAlert());
        pressAlertButton(AlertDialog.BUTTON_POSITIVE);
        // Resend sends one more SMS (counted from here: Volley sends a POST again when its answer
        // takes over 2.5 s, so a slow register may already have sent two); its answer must be in
        // before the number changes, or it would write its own sub-title over the new one
        int sent = server.smsLog().size();
        click(activity, R.id.otp_resend_tv);
        waitFor(() -> server.smsLog().size() > sent && !activity.isProgressShowing());
        // Changing the number sends a fresh OTP to it; the sub-title check confirms the screen
        // switched before that code is typed.
        type(activity, R.id.otp_new_mobile_number_et, "9000000002");
        click(activity, R.id.otp_change_number_tv);
        waitFor(() -> lastOtp("9000000002") != null && text(activity, R.id.otp_sub_title_tv).contains("9000000002"));
        type(activity, R.id.otp_code_et, lastOtp("9000000002"));
        assertSignedIn(activity);
    }

    @Test
    public void existingUserSetsPasswordAfterOtp() throws Exception {
        LogInActivity activity = open();
        click(activity, R.id.log_in_existing_user_tv);
        // A five-digit number gets the invalid-number alert.
        type(activity, R.id.register_existing_user_mobile_number_et, "98765");
        click(activity, R.id.register_existing_user_register_btn);
        confirmAlert(activity.getString(R.string.please_enter_a_valid_number));
        type(activity, R.id.register_existing_user_mobile_number_et, "9876543210");
        click(activity, R.id.register_existing_user_register_btn);
        waitFor(() -> activity.findViewById(R.id.otp_code_et) != null);
        assertNotNull(lastOtp("9876543210"));

        // Back from the password step returns to the OTP step, its field empty, to correct the code
        type(activity, R.id.otp_code_et, "000000".equals(lastOtp("9876543210")) ? "111111" : "000000");
        waitFor(() -> activity.findViewById(R.id.complete_registration_next_btn) != null);
        activity.onBackPressed();
        idle();
        // Back has cleared the OTP field and removed the password step.
        assertEquals("", text(activity, R.id.otp_code_et));
        assertNull(activity.findViewById(R.id.complete_registration_next_btn));

        type(activity, R.id.otp_code_et, lastOtp("9876543210"));
        waitFor(() -> activity.findViewById(R.id.complete_registration_next_btn) != null);
        type(activity, R.id.complete_registration_user_password_et, "newpass1");
        ((CheckBox) activity.findViewById(R.id.complete_registration_terms_conditions_checkbox_cb)).setChecked(true);
        click(activity, R.id.complete_registration_next_btn);
        assertSignedIn(activity);
        // Logging in through the API with the new password proves the server stored it.
        assertNotNull(call("POST", "/users/login", "{\"user\":{\"phone_number\":\"9876543210\",\"password\":\"newpass1\"}}", null).get("session"));
    }
}
