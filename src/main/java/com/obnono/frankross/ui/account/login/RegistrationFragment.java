/*
 * Runs the registration form: name, email, password and mobile number are checked locally, then
 * sent in one register request. If the server reports the OTP as not verified, success opens the
 * OTP verification screen on the back stack; otherwise it logs straight in and finishes the
 * activity with RESULT_OK. An error reply for a verified account offers the same login through a
 * dialog. When the views are bound, the fields are prefilled from device account data. On API 23
 * and later this first asks for contacts, phone-state and SMS permissions under request code 6 and
 * repeats the prefill in the permission callback. Four text watchers and a focus listener make
 * each edit or focus show only that field's clear button.
 */
package com.obnono.frankross.ui.account.login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.analytics.FacebookEvents;
import com.obnono.frankross.api.model.RegistrationModels;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.common.AlertDialogListeners;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.PermissionChecker;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.DeviceAccountUtils;
import com.obnono.frankross.utils.NetworkUtils;
import com.obnono.frankross.utils.PreferenceStore;
import com.facebook.FacebookSdk;

public class RegistrationFragment extends ErrorHandlingFragment implements View.OnClickListener, View.OnFocusChangeListener, ToolbarConfig {

    protected EditText userNameEditText;
    protected EditText emailEditText;
    protected EditText mobileNumberEditText;
    protected RobotoTextView userNameClearButton;
    protected RobotoTextView emailClearButton;
    protected CheckBox termsCheckBox;
    protected LinearLayout passwordLayout;
    /**
     * Read from the social_* argument keys in onCreate; they stay null when the fragment has no
     * arguments, as with newInstance.
     */
    protected String socialUserName;
    protected String socialUserMail;
    protected String socialUserId;
    protected String socialAccessToken;
    protected String socialProvider;
    private EditText passwordEditText;
    private RobotoTextView passwordClearButton;
    private RobotoTextView mobileClearButton;

    public RegistrationFragment() {
    }

    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Initializes the Facebook SDK with the application context before inflating, ahead of the
        // registration event logged through FacebookEvents on success.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The toolbar config is handed to the host after the views are bound.
        toolbarListener.setToolbarConfig(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            socialUserName = bundle.getString("social_user_name");
            socialUserMail = bundle.getString("social_user_mail");
            socialAccessToken = bundle.getString("social_user_access_token");
            socialUserId = bundle.getString("social_user_id");
            socialProvider = bundle.getString("social_provider");
        }
        // Applies to the host activity's whole window, keeping the keyboard closed when the form
        // opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void bindViews(View view) {
        Button registerBtn = (Button) view.findViewById(R.id.registration_register_btn);

        userNameEditText = (EditText) view.findViewById(R.id.registration_user_name_et);
        emailEditText = (EditText) view.findViewById(R.id.registration_user_email_address_et);
        passwordEditText = (EditText) view.findViewById(R.id.registration_user_password_et);
        mobileNumberEditText = (EditText) view.findViewById(R.id.registration_user_mobile_number_et);
        termsCheckBox = (CheckBox) view.findViewById(R.id.registration_terms_conditions_checkbox_cb);
        passwordLayout = (LinearLayout) view.findViewById(R.id.registration_user_password_linLyt);

        // Watchers and focus listeners are attached before prefillFromContacts runs, so the
        // prefill's setText calls already drive the clear buttons.
        userNameEditText.addTextChangedListener(userNameWatcher);
        emailEditText.addTextChangedListener(emailWatcher);
        passwordEditText.addTextChangedListener(passwordWatcher);
        mobileNumberEditText.addTextChangedListener(mobileWatcher);

        userNameEditText.setOnFocusChangeListener(this);
        emailEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        mobileNumberEditText.setOnFocusChangeListener(this);

        userNameClearButton = (RobotoTextView) view.findViewById(R.id.registration_user_name_clear_txt_btn);
        emailClearButton = (RobotoTextView) view.findViewById(R.id.registration_user_email_address_clear_txt_btn);
        passwordClearButton = (RobotoTextView) view.findViewById(R.id.registration_user_password_clear_txt_btn);
        mobileClearButton = (RobotoTextView) view.findViewById(R.id.registration_user_mobile_number_clear_txt_btn);

        userNameClearButton.setOnClickListener(this);
        emailClearButton.setOnClickListener(this);
        passwordClearButton.setOnClickListener(this);
        mobileClearButton.setOnClickListener(this);

        registerBtn.setOnClickListener(this);
        // Logged on each bindViews call, that is each time the fragment's view is created.
        AnalyticsManager.getInstance().logEvent("Register_Screen_Visited");
        prefillFromContacts();
    }

    // Fills name, email and mobile number from the device, asking for the needed permissions first on API 23+
    protected void prefillFromContacts() {
        // Below API 23 permissions are granted at install time, so only this branch checks and
        // requests them at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionChecker.hasContactsPermission(getActivity())) {
                // Request code 6 must match the case in onRequestPermissionsResult, which repeats
                // the prefill once the user answers; until then the fields keep the layout's
                // contents.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS}, 6);
            } else {
                try {
                    // Each lookup runs twice, once for the empty test and once for the value. A
                    // field is only overwritten when the device returns non-empty text, and its
                    // cursor is moved to the end. A SecurityException from any lookup skips the
                    // remaining ones and leaves fields already filled as they are.
                    if (!TextUtils.isEmpty(DeviceAccountUtils.getUserName(getActivity()))) {
                        userNameEditText.setText(DeviceAccountUtils.getUserName(getActivity()));
                        userNameEditText.setSelection(userNameEditText.getText().length());
                    }
                    if (!TextUtils.isEmpty(DeviceAccountUtils.getEmail(getActivity()))) {
                        emailEditText.setText(DeviceAccountUtils.getEmail(getActivity()));
                        emailEditText.setSelection(emailEditText.getText().length());
                    }
                    if (!TextUtils.isEmpty(DeviceAccountUtils.getPhoneNumber(getActivity()))) {
                        mobileNumberEditText.setText(DeviceAccountUtils.getPhoneNumber(getActivity()));
                        mobileNumberEditText.setSelection(mobileNumberEditText.getText().length());
                    }
                } catch (SecurityException ignored)
                {}
            }
        } else {
            // The same prefill as the granted branch above, run without a permission check.
            try {
                if (!TextUtils.isEmpty(DeviceAccountUtils.getUserName(getActivity()))) {
                    userNameEditText.setText(DeviceAccountUtils.getUserName(getActivity()));
                    userNameEditText.setSelection(userNameEditText.getText().length());
                }
                if (!TextUtils.isEmpty(DeviceAccountUtils.getEmail(getActivity()))) {
                    emailEditText.setText(DeviceAccountUtils.getEmail(getActivity()));
                    emailEditText.setSelection(emailEditText.getText().length());
                }
                if (!TextUtils.isEmpty(DeviceAccountUtils.getPhoneNumber(getActivity()))) {
                    mobileNumberEditText.setText(DeviceAccountUtils.getPhoneNumber(getActivity()));
                    mobileNumberEditText.setSelection(mobileNumberEditText.getText().length());
                }
            } catch (SecurityException ignored) {
            }
        }
        // Runs after either branch, including right after a permission request has been sent. With
        // all three values found: the name's setText shows its clear button, the email's hides it
        // and shows its own, and the mobile number's hides that and shows its own. This line then
        // removes the mobile one, leaving none visible.
        userNameEditText.setFocusable(true);
        mobileClearButton.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop follow the fragment's onStart and onStop, each passing the host
        // activity.
        AnalyticsManager.getInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registration_user_name_clear_txt_btn:
                userNameEditText.getText().clear();
                break;
            case R.id.registration_user_email_address_clear_txt_btn:
                emailEditText.getText().clear();
                break;
            case R.id.registration_user_password_clear_txt_btn:
                passwordEditText.getText().clear();
                break;
            case R.id.registration_user_mobile_number_clear_txt_btn:
                mobileNumberEditText.getText().clear();
                break;
            case R.id.registration_register_btn:
                onRegisterClicked();
                break;
            default:
                break;
        }
    }

    protected void onRegisterClicked() {
        AnalyticsManager.getInstance().logEvent("Registration_Next");
        // Registration_Next is logged and the keyboard hidden on every tap, before validation
        // decides whether a request is sent.
        hideKeyboard(getActivity(), userNameEditText);
        if (validateInputs()) {
            fragmentListener.showProgress();
            // Field values are read when the request is built, with "Mobile" as a fixed fifth
            // argument. Progress shown here is hidden in both callbacks below, and
            // loginWithPassword shows it again for the login.
            eventManager.register(getUserName(), getEmail(), getPassword(), getMobileNumber(), "Mobile", new ApiRequestManager.RegisterResultListener() {
                @Override
                public void onRegisterSuccess(RegistrationModels.RegistrationResponse apiRegisterResponse) {
                    // These registration events fire before the OTP check, so they are logged on
                    // both success paths.
                    FacebookEvents.logRegistration(getActivity(), getString(R.string.facebook_events_register_app_method));
                    AnalyticsManager.getInstance().logEvent("App_Registration");
                    AnalyticsUtils.markUserRegistered(getActivity().getApplicationContext());
                    fragmentListener.hideProgress();
                    // The OTP screen gets the field values read when the response arrives, not the
                    // ones sent with the request. When the response reports OTP already verified,
                    // the user is logged in with the form's mobile number and password.
                    if(!apiRegisterResponse.isOtpVerified()) {
                        fragmentListener.replaceFragment(getId(), OtpVerificationFragment.newInstance(true, true, getEmail(), getMobileNumber(), getPassword(), null),
                                null, R.anim.push_left_in, R.anim.fade_out,
                                BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
                    } else {
                        loginWithPassword();
                    }
                }

                @Override
                public void onRegisterError(RegistrationModels.RegistrationResponse errorResponse) {
                    fragmentListener.hideProgress();
                    // There are three outcomes. A message on an already verified account offers a
                    // login, any other message is shown as is, and no message falls back to the
                    // no-connection text.
                    // An error reply without a readable body comes as null.
                    if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getMessage()) && errorResponse.isOtpVerified()) {
                        showLoginPrompt(errorResponse.getMessage());
                    } else if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getMessage())) {
                        showAlertMessage(errorResponse.getMessage());
                    } else {
                        showAlertMessage(getString(R.string.no_connection_error));
                    }
                }
            }, this, this);

        }
    }

    /**
     * The positive button logs in with the form's current mobile number and password; the negative
     * listener has an empty body.
     */
    protected void showLoginPrompt(String message) {
        fragmentListener.showAlertDialog(null, message, getString(R.string.log_in_btn_text), getString(R.string.cancel), new AlertDialogListeners.ClickListener() {
            @Override
            public void onClick() {
                loginWithPassword();
            }
        }, new AlertDialogListeners.NegativeClickListener() {
            @Override
            public void onClick() {

            }
        }, true);
    }

    /**
     * Shared by the verified-success path and the login prompt, with the mobile number as the
     * login identifier. Progress is hidden only in this result callback. The token is then stored
     * under "accessToken" and the activity finishes with RESULT_OK.
     */
    private void loginWithPassword() {
        fragmentListener.showProgress();
        eventManager.login(getMobileNumber(),getPassword(), new ApiRequestManager.LoginResultListener() {
            @Override
            public void onLoginResult(String accessToken) {
                fragmentListener.hideProgress();
                PreferenceStore.putString(getActivity().getApplicationContext(), "accessToken", accessToken);
                getActivity().setResult(AppCompatActivity.RESULT_OK);
                getActivity().finish();
            }
        }, this, this);
    }

    /**
     * Checks stop at the first failure and show one alert. The network is checked last, so an
     * offline user still sees field problems first. For example, a form with name, valid email,
     * valid number and a 5-character password gives the minimum-length message. Only a complete
     * form with the terms ticked reaches the network check.
     */
    private boolean validateInputs() {
        boolean isValid = false;
        if (TextUtils.isEmpty(getUserName())) {
            showAlertMessage(getString(R.string.please_enter_your_name));
        } else if (TextUtils.isEmpty(getEmail())) {
            showAlertMessage(getString(R.string.please_enter_your_email));
        } else if (!AnalyticsUtils.isValidEmail(getEmail())) {
            showAlertMessage(getString(R.string.please_enter_a_valid_email));
        } else if (TextUtils.isEmpty(getPassword())) {
            showAlertMessage(getString(R.string.please_enter_your_password));
        } else if (getPassword().length() < 6) {
            showAlertMessage(getString(R.string.password_must_have_minimum_6_character));
        } else if(TextUtils.isEmpty(getMobileNumber())){
            showAlertMessage(getString(R.string.please_enter_your_number));
        } else if(!AnalyticsUtils.isValidMobileNumber(getMobileNumber())){
            showAlertMessage(getString(R.string.please_enter_a_valid_number));
        } else if (!termsCheckBox.isChecked()) {
            showAlertMessage(getString(R.string.please_agree_to_terms_and_conditions));
        } else if (!NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            showAlertMessage(getString(R.string.please_check_your_network_connection));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * The getters return "" for an empty field and read the widget on each call, so callbacks that
     * run later see the form's current values.
     */
    protected String getUserName() {
        String userName = userNameEditText.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }

        return userName;
    }

    protected String getEmail() {
        String mailId = emailEditText.getText().toString();

        if (TextUtils.isEmpty(mailId)) {
            mailId = "";
        }

        return mailId;
    }

    private String getPassword() {
        String userPassword = passwordEditText.getText().toString();

        if (TextUtils.isEmpty(userPassword)) {
            userPassword = "";
        }

        return userPassword;
    }

    protected String getMobileNumber() {
        String userMobileNumber = mobileNumberEditText.getText().toString();

        if (TextUtils.isEmpty(userMobileNumber)) {
            userMobileNumber = "";
        }

        return userMobileNumber;
    }

    /**
     * Each of the four watchers hides the other three clear buttons on every change and shows its
     * own only for non-empty text. Emptying a field through its clear button fires its watcher
     * too, which hides that button again.
     */
    private TextWatcher userNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            emailClearButton.setVisibility(View.INVISIBLE);
            passwordClearButton.setVisibility(View.INVISIBLE);
            mobileClearButton.setVisibility(View.INVISIBLE);
            userNameClearButton.setVisibility((!TextUtils.isEmpty(charSequence) && charSequence.length() > 0) ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            userNameClearButton.setVisibility(View.INVISIBLE);
            passwordClearButton.setVisibility(View.INVISIBLE);
            mobileClearButton.setVisibility(View.INVISIBLE);
            emailClearButton.setVisibility((!TextUtils.isEmpty(charSequence) && charSequence.length() > 0) ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            emailClearButton.setVisibility(View.INVISIBLE);
            mobileClearButton.setVisibility(View.INVISIBLE);
            userNameClearButton.setVisibility(View.INVISIBLE);
            passwordClearButton.setVisibility((!TextUtils.isEmpty(charSequence) && charSequence.length() > 0) ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            emailClearButton.setVisibility(View.INVISIBLE);
            passwordClearButton.setVisibility(View.INVISIBLE);
            userNameClearButton.setVisibility(View.INVISIBLE);
            mobileClearButton.setVisibility((!TextUtils.isEmpty(charSequence) && charSequence.length() > 0) ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public int getNavigationIcon() {
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        return new View.OnClickListener() {
            // Registration_Cancel is logged after the back press has been passed to the activity.
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
                AnalyticsManager.getInstance().logEvent("Registration_Cancel");
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.log_in_register_btn);
    }

    @Override
    public int getMenuResource() {
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }


    /**
     * hasFocus is not read, so the same branch runs when a field gains focus and when it loses it.
     * A field with text shows its own clear button and hides the other three; an empty field
     * changes nothing. Name and email also require the field to be enabled, while password and
     * mobile do not.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.registration_user_name_et:
                if (!TextUtils.isEmpty(userNameEditText.getText().toString()) && userNameEditText.isEnabled()) {
                    userNameClearButton.setVisibility(View.VISIBLE);
                    emailClearButton.setVisibility(View.INVISIBLE);
                    passwordClearButton.setVisibility(View.INVISIBLE);
                    mobileClearButton.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.registration_user_email_address_et:
                if (!TextUtils.isEmpty(emailEditText.getText().toString()) && emailEditText.isEnabled()) {
                    userNameClearButton.setVisibility(View.INVISIBLE);
                    emailClearButton.setVisibility(View.VISIBLE);
                    passwordClearButton.setVisibility(View.INVISIBLE);
                    mobileClearButton.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.registration_user_password_et:
                if (!TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    userNameClearButton.setVisibility(View.INVISIBLE);
                    emailClearButton.setVisibility(View.INVISIBLE);
                    passwordClearButton.setVisibility(View.VISIBLE);
                    mobileClearButton.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.registration_user_mobile_number_et:
                if (!TextUtils.isEmpty(mobileNumberEditText.getText().toString())) {
                    userNameClearButton.setVisibility(View.INVISIBLE);
                    emailClearButton.setVisibility(View.INVISIBLE);
                    passwordClearButton.setVisibility(View.INVISIBLE);
                    mobileClearButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 6, sent by prefillFromContacts, is handled; any other code does
        // nothing here.
        switch (requestCode) {
            case 6: {
                // Only the first result decides, and that is READ_CONTACTS by request order. The
                // phone-state and SMS results are not checked, so the number's lookup may be
                // refused; as in the prefill above, a SecurityException ends the prefill there.
                if ((grantResults != null) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Unlike prefillFromContacts, this path does not hide the mobile clear button
                    // afterwards, so the clear button of the last field filled stays visible.
                    try {
                        if (!TextUtils.isEmpty(DeviceAccountUtils.getUserName(getActivity()))) {
                            userNameEditText.setText(DeviceAccountUtils.getUserName(getActivity()));
                            userNameEditText.setSelection(userNameEditText.getText().length());
                        }
                        if (!TextUtils.isEmpty(DeviceAccountUtils.getEmail(getActivity()))) {
                            emailEditText.setText(DeviceAccountUtils.getEmail(getActivity()));
                            emailEditText.setSelection(emailEditText.getText().length());
                        }
                        if (!TextUtils.isEmpty(DeviceAccountUtils.getPhoneNumber(getActivity()))) {
                            mobileNumberEditText.setText(DeviceAccountUtils.getPhoneNumber(getActivity()));
                            mobileNumberEditText.setSelection(mobileNumberEditText.getText().length());
                        }
                    } catch (SecurityException ignored) {
                    }
                }
            }
        }
    }
}
