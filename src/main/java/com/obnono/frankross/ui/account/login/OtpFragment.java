/*
 * Drives the OTP step for both new and existing users. onViewCreated wires Next, Resend,
 * change-number and a watcher on the code field; Next and the watcher both lead to onOtpEntered,
 * which either verifies the code with the server or hands it on unverified. phoneNumber is the
 * shared state: it is shown in the subtitle and used by resend, verification and the final login,
 * and changeNumber replaces it. Each server call shows the progress indicator first and hides it
 * in its success callback.
 */
package com.obnono.frankross.ui.account.login;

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
import android.widget.EditText;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.UserUpdateModels;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.utils.AnalyticsUtils;

/**
 * The one-time password step. Six digits typed, or Next, hand the OTP to onOtpEntered. A new
 * user's OTP is verified and the registration ends with a login; an existing user's OTP goes on
 * to CompleteRegistrationFragment, where setting the password checks it. Resend sends a new OTP,
 * and in the registration flow the number can be changed.
 */
public class OtpFragment extends ErrorHandlingFragment implements View.OnClickListener, ToolbarConfig {

    /**
     * Protected, like the flags and numbers below, so code deriving from this fragment can read
     * and set them. When true, an existing user's OTP is also verified here.
     */
    protected boolean isOldNumberVerified;
    protected boolean isNewUserRegistrationFlow;
    /**
     * The number the OTP goes to. changeNumber replaces it once the server accepts the new one, so
     * later resends, verifications and the final login all use the new number.
     */
    protected String phoneNumber;
    protected String newPhoneNumber;
    protected String userName;
    private String mailId;
    /**
     * The registration password, used by changeNumber and by the login after verification. When it
     * is empty or null, no login follows verification.
     */
    private String password;
    private boolean isAlreadyPlacedOrder;
    /**
     * Set on the instance, not kept in the arguments; only the social sign-up passes one.
     */
    private UserUpdateModels.UserUpdateRequest userUpdateRequest;

    private EditText otpEditText;
    private EditText newNumberEditText;
    private RobotoTextView subTitleText;

    public static OtpFragment newInstance(boolean isAlreadyPlacedOrder, boolean isNewUserRegistrationFlow, String mailId,
                                          String phoneNumber, String password, UserUpdateModels.UserUpdateRequest userUpdateRequest) {
        OtpFragment otpFragment = new OtpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mailId", mailId);
        bundle.putString("mobile_number", phoneNumber);
        bundle.putString("password", password);
        bundle.putBoolean("isAlreadyPlacedOrder", isAlreadyPlacedOrder);
        // These key names must match the ones read in onCreate, such as "mobile_number" and
        // "mIsNewUserRegistrationFlow".
        bundle.putBoolean("mIsNewUserRegistrationFlow", isNewUserRegistrationFlow);
        otpFragment.setArguments(bundle);
        otpFragment.setUserUpdateRequest(userUpdateRequest);
        return otpFragment;
    }

    public void setUserUpdateRequest(UserUpdateModels.UserUpdateRequest userUpdateRequest) {
        this.userUpdateRequest = userUpdateRequest;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mailId = bundle.getString("mailId");
            // The fields are reloaded from the arguments on each creation; changeNumber updates
            // only the field, not the arguments.
            phoneNumber = bundle.getString("mobile_number");
            newPhoneNumber = bundle.getString("new_mobile_number");
            password = bundle.getString("password");
            userName = bundle.getString("user_name");
            isAlreadyPlacedOrder = bundle.getBoolean("isAlreadyPlacedOrder");
            isNewUserRegistrationFlow = bundle.getBoolean("mIsNewUserRegistrationFlow");
            isOldNumberVerified = bundle.getBoolean("isNOldNumberVerified");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subTitleText = (RobotoTextView) view.findViewById(R.id.otp_sub_title_tv);
        otpEditText = (EditText) view.findViewById(R.id.otp_code_et);
        newNumberEditText = (EditText) view.findViewById(R.id.otp_new_mobile_number_et);
        view.findViewById(R.id.otp_next_btn).setOnClickListener(this);
        view.findViewById(R.id.otp_resend_tv).setOnClickListener(this);
        view.findViewById(R.id.otp_change_number_tv).setOnClickListener(this);
        // Only a new user may still change the number the OTP goes to.
        view.findViewById(R.id.otp_change_number_linLyt).setVisibility(isNewUserRegistrationFlow ? View.VISIBLE : View.GONE);
        // The subtitle names the number the code was sent to; a resend message or a changed number
        // later overwrites it.
        subTitleText.setText(getString(R.string.acc_otp_sent_to, phoneNumber));
        // Attached only after otpEditText is bound, because the watcher hides the keyboard from
        // that field.
        otpEditText.addTextChangedListener(otpWatcher);
        toolbarListener.setToolbarConfig(this);
    }

    /**
     * A field initializer, so this one watcher instance per fragment is added to the code field
     * each time onViewCreated runs.
     */
    private TextWatcher otpWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // Fires on every edit but acts only at exactly six characters. Unlike Next, it checks only
        // the length, not that every character is a digit. Deleting from seven characters back to
        // six fires it again.
        @Override
        public void afterTextChanged(Editable editable) {
            // A complete OTP is taken as entered, as an OTP read from the SMS would be.
            if (editable.length() == 6) {
                hideKeyboard(getActivity(), otpEditText);
                onOtpEntered(editable.toString());
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.otp_next_btn:
                onNextClicked();
                break;
            case R.id.otp_resend_tv:
                // Resends to the current phoneNumber, so after a change of number the OTP goes to
                // the new one.
                requestOtp(phoneNumber);
                break;
            case R.id.otp_change_number_tv:
                changeNumber(newNumberEditText.getText().toString());
                break;
            default:
                break;
        }
    }

    protected void onNextClicked() {
        if (validateOtpInput()) {
            onOtpEntered(getOtp());
        }
    }

    /**
     * Shows the message and returns false unless six digits were entered.
     */
    protected boolean validateOtpInput() {
        // The OTP is not trimmed: "123456" passes, "12345a" fails the digit check, and " 12345"
        // fails it because of the space.
        boolean isValid = getOtp().length() == 6 && TextUtils.isDigitsOnly(getOtp());
        if (!isValid) {
            showAlertMessage(getString(R.string.acc_please_enter_otp));
        }
        return isValid;
    }

    private String getOtp() {
        return otpEditText.getText().toString();
    }

    /**
     * Only new users, or a flow with isOldNumberVerified set, verify here. With the arguments
     * newInstance writes, isOldNumberVerified is false, so an existing user goes on to
     * CompleteRegistrationFragment with the OTP as typed and the current phoneNumber.
     */
    protected void onOtpEntered(String otp) {
        if (isNewUserRegistrationFlow || isOldNumberVerified) {
            verifyOtp(otp);
        } else {
            // Setting the password checks the OTP, so it is not used up by a verification here.
            fragmentListener.replaceFragment(getId(), CompleteRegistrationFragment.newInstance(isAlreadyPlacedOrder, phoneNumber, otp), null,
                    R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
        }
    }

    /**
     * Checks the OTP sent to phoneNumber; a right one goes on to onOtpVerified, a wrong one shows
     * the reason.
     */
    protected void verifyOtp(String otp) {
        fragmentListener.showProgress();
        // The OTP is checked against the current phoneNumber, including one set by changeNumber.
        eventManager.verifyOtp(otp, phoneNumber, new ApiRequestManager.VerifyOtpListener() {
            @Override
            public void onOtpVerified() {
                fragmentListener.hideProgress();
                OtpFragment.this.onOtpVerified();
            }

            @Override
            public void onOtpFailed(int errorMessageId) {
                fragmentListener.hideProgress();
                showAlertMessage(getString(errorMessageId));
            }

            @Override
            public void onOtpFailed(String errorMessage) {
                fragmentListener.hideProgress();
                showAlertMessage(errorMessage);
            }
        }, this);
    }

    /**
     * The end of a new user's registration: a login with the registered password, or, after a
     * social sign-up, back to its form.
     */
    protected void onOtpVerified() {
        // With no password there is nothing to log in with, so the flow ends at navigateBack.
        if (TextUtils.isEmpty(password)) {
            navigateBack();
            return;
        }
        fragmentListener.showProgress();
        // Logs in with the phone number as the identifier, so a number changed through
        // changeNumber is the one used.
        eventManager.login(phoneNumber, password, new ApiRequestManager.LoginResultListener() {
            @Override
            public void onLoginResult(String accessToken) {
                fragmentListener.hideProgress();
                getActivity().setResult(AppCompatActivity.RESULT_OK);
                getActivity().finish();
            }
        }, this, this);
    }

    protected void requestOtp(String emailOrPhoneNumber) {
        fragmentListener.showProgress();
        eventManager.resendOtp(emailOrPhoneNumber, new ApiRequestManager.ResendOtpListener() {
            @Override
            public void onSuccess(String message) {
                fragmentListener.hideProgress();
                // An empty message leaves the subtitle as it was; otherwise the server's text
                // replaces the sent-to line.
                if (!TextUtils.isEmpty(message)) {
                    subTitleText.setText(message);
                }
            }
        }, this, this);
    }

    /**
     * Moves the registration to another number; the server sends the OTP to it.
     */
    private void changeNumber(final String number) {
        // Checked before any request, so an invalid number shows an alert and leaves phoneNumber
        // and the input field unchanged.
        if (!AnalyticsUtils.isValidMobileNumber(number)) {
            showAlertMessage(getString(R.string.please_enter_a_valid_number));
            return;
        }
        hideKeyboard(getActivity(), newNumberEditText);
        fragmentListener.showProgress();
        // Shared by both requests below. Only on success are phoneNumber, the input field and the
        // subtitle updated, in that order, so the subtitle shows the new number.
        ApiRequestManager.ChangeNumberListener changeNumberListener = new ApiRequestManager.ChangeNumberListener() {
            @Override
            public void onNumberChanged() {
                fragmentListener.hideProgress();
                phoneNumber = number;
                newNumberEditText.getText().clear();
                subTitleText.setText(getString(R.string.acc_otp_sent_to, phoneNumber));
            }
        };
        // After a social sign-up, the change is sent with the provider's uid, token and provider
        // name; otherwise it is sent with mailId and password.
        if (userUpdateRequest != null) {
            eventManager.changeSocialNumber(userUpdateRequest.getUser().getSocialLoginUid(), userUpdateRequest.getUser().getSocialAuthToken(),
                    userUpdateRequest.getUser().getSocialLoginProvider(), number, changeNumberListener, this, this);
        } else {
            eventManager.changeNumber(mailId, password, number, changeNumberListener, this, this);
        }
    }

    /**
     * Calls the activity's onBackPressed, which pops the back stack first, so Back from here
     * returns to the entry below this screen.
     */
    public View.OnClickListener getBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        };
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        return getBackClickListener();
    }

    @Override
    public String getTitle() {
        return getString(R.string.acc_otp_title);
    }

    @Override
    public int getMenuResource() {
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }
}
