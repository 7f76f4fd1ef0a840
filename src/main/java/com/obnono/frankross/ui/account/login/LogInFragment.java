/*
 * Signs a user in. onClick runs validateInputs and, only if it passes, login, which shows progress
 * and hands the credentials to eventManager. The register and existing-user links replace this
 * fragment in its own container and add the change to the back stack, so Back returns here.
 * isAlreadyPlacedOrder is read from the arguments in onCreate and passed on only to
 * ExistingUserFragment. The toolbar is set from this fragment's ToolbarConfig methods once the
 * view exists.
 */
package com.obnono.frankross.ui.account.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obnono.frankross.R;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.NetworkUtils;

/**
 * Sign-in with an email address or mobile number and a password. New users go on to the
 * registration form, users without a password to the mobile number and OTP screen. A successful
 * login ends the activity with RESULT_OK.
 */
public class LogInFragment extends ErrorHandlingFragment implements View.OnClickListener, ToolbarConfig {

    private EditText emailOrMobileEditText;
    private EditText passwordEditText;
    /**
     * Stays false when no arguments were set, as with a fragment built without newInstance.
     */
    private boolean isAlreadyPlacedOrder = false;

    public static LogInFragment newInstance(boolean isAlreadyPlacedOrder) {
        LogInFragment logInFragment = new LogInFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAlreadyPlacedOrder", isAlreadyPlacedOrder);
        logInFragment.setArguments(bundle);
        return logInFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Fragment arguments are kept by Android across recreation, so the flag survives it.
            isAlreadyPlacedOrder = getArguments().getBoolean("isAlreadyPlacedOrder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log_in, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailOrMobileEditText = (EditText) view.findViewById(R.id.log_in_email_or_mobile_et);
        passwordEditText = (EditText) view.findViewById(R.id.log_in_password_et);
        view.findViewById(R.id.log_in_btn).setOnClickListener(this);
        view.findViewById(R.id.log_in_register_tv).setOnClickListener(this);
        view.findViewById(R.id.log_in_existing_user_tv).setOnClickListener(this);
        // Called after the views are bound, so the toolbar takes this screen's title, back icon
        // and handler once the view exists.
        toolbarListener.setToolbarConfig(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.log_in_btn:
                hideKeyboard(getActivity(), passwordEditText);
                if (validateInputs()) {
                    login();
                }
                break;
            case R.id.log_in_register_tv:
                // getId() is the id of the container holding this fragment, so the registration
                // form takes its place; the back-stack entry brings this screen back on Back.
                fragmentListener.replaceFragment(getId(), RegistrationFragment.newInstance(), null,
                        R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
                break;
            case R.id.log_in_existing_user_tv:
                fragmentListener.replaceFragment(getId(), ExistingUserFragment.newInstance(isAlreadyPlacedOrder), null,
                        R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
                break;
            default:
                break;
        }
    }

    /**
     * The manager stores the token, uploads the guest cart and saves the user before this result
     * arrives. A wrong login comes back as the server's message through showError.
     */
    private void login() {
        fragmentListener.showProgress();
        // The identifier is trimmed, as in validateInputs, while the password is sent exactly as
        // typed.
        eventManager.login(emailOrMobileEditText.getText().toString().trim(), passwordEditText.getText().toString(), new ApiRequestManager.LoginResultListener() {
            @Override
            public void onLoginResult(String accessToken) {
                fragmentListener.hideProgress();
                // The result is set before finish so that the caller that started LogInActivity
                // for a result sees RESULT_OK.
                getActivity().setResult(AppCompatActivity.RESULT_OK);
                getActivity().finish();
            }
        }, this, this);
    }

    /**
     * Checks stop at the first failure, whose message is shown.
     */
    private boolean validateInputs() {
        // Trimmed so that surrounding spaces neither fail the email and mobile checks nor count as
        // input; an entry of only spaces counts as empty.
        String emailOrMobile = emailOrMobileEditText.getText().toString().trim();
        boolean isValid = false;
        if (TextUtils.isEmpty(emailOrMobile)) {
            showAlertMessage(getString(R.string.acc_please_enter_email_or_number));
        } else if (!AnalyticsUtils.isValidEmail(emailOrMobile) && !AnalyticsUtils.isValidMobileNumber(emailOrMobile)) {
            showAlertMessage(getString(R.string.acc_please_enter_valid_email_or_number));
        } else if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
            showAlertMessage(getString(R.string.please_enter_your_password));
        } else if (!NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            showAlertMessage(getString(R.string.please_check_your_network_connection));
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public int getNavigationIcon() {
        // Paired with a handler that calls the activity's onBackPressed. That pops the
        // registration or existing-user screen if one is on the back stack, and otherwise leaves
        // the activity.
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.log_in_btn_text);
    }

    @Override
    public int getMenuResource() {
        // 0 names no menu resource.
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }
}
