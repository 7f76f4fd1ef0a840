/*
 * Collects a new password after phone verification and sets it on the server with the OTP and
 * phone number passed in the arguments. It then logs in with that phone number and password and
 * closes the host activity with RESULT_OK. newInstance writes the three arguments and onCreate
 * reads them back, so the fields are set before any view exists. Once the views are bound,
 * isAlreadyPlacedOrder decides whether the terms row and greeting show, which subtitle is used,
 * and whether ticking the terms is required. A tap on the next button runs validation, then the
 * password update, then the login, with one progress indicator spanning both requests.
 */
package com.obnono.frankross.ui.account.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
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
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.utils.NetworkUtils;
import com.obnono.frankross.utils.PreferenceStore;

/**
 * Use the {@link CompleteRegistrationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CompleteRegistrationFragment extends ErrorHandlingFragment implements View.OnClickListener, ToolbarConfig {

    /**
     * Its text is read separately by the password update and by the later login, so both requests
     * get the field's value at the moment each is built.
     */
    private EditText passwordEditText;
    /**
     * The label also holds the show/hide state: onClick reads its current text to decide which
     * input type to apply.
     */
    private RobotoTextView showPasswordText;
    private RobotoTextView titleText;
    private RobotoTextView gladToHaveText;
    private RobotoTextView clearButton;
    private CheckBox termsCheckBox;
    private LinearLayout termsLayout;
    private String otp;
    private String phoneNumber;
    /**
     * Defaults to false, which hides the terms row and lets validateInputs pass without the
     * checkbox.
     */
    private boolean isAlreadyPlacedOrder = false;

    public CompleteRegistrationFragment() {
    }

    /**
     * The values go into the arguments Bundle, which Android restores when it re-creates the
     * fragment; onCreate must read the same three keys.
     */
    public static CompleteRegistrationFragment newInstance(boolean isAlreadyPlacedOrder, String phoneNumber, String otp) {
        CompleteRegistrationFragment completeRegistrationFragment = new CompleteRegistrationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("otp", otp);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putBoolean("isAlreadyPlacedOrder", isAlreadyPlacedOrder);
        completeRegistrationFragment.setArguments(bundle);
        return completeRegistrationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            otp = bundle.getString("otp");
            phoneNumber = bundle.getString("phoneNumber");
            isAlreadyPlacedOrder = getArguments().getBoolean("isAlreadyPlacedOrder");
        }
        // Applies to the whole host activity window, keeping the keyboard closed when the screen
        // opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_complete_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews ends by applying the terms visibility, which needs isAlreadyPlacedOrder
        // already read in onCreate.
        bindViews(view);
        toolbarListener.setToolbarConfig(this);
    }

    private void bindViews(View view) {
        Button registerBtn = (Button) view.findViewById(R.id.complete_registration_next_btn);
        passwordEditText = (EditText)view.findViewById(R.id.complete_registration_user_password_et);
        termsLayout = (LinearLayout) view.findViewById(R.id.complete_registration_terms_conditions_lin_lyt);
        termsCheckBox = (CheckBox) view.findViewById(R.id.complete_registration_terms_conditions_checkbox_cb);
        showPasswordText = (RobotoTextView) view.findViewById(R.id.complete_registration_show_password_tv);
        titleText = (RobotoTextView) view.findViewById(R.id.complete_registration_title_tv);
        gladToHaveText = (RobotoTextView) view.findViewById(R.id.complete_registration_glad_to_have_tv);
        clearButton = (RobotoTextView) view.findViewById(R.id.complete_registration_clear_txt_btn);
        passwordEditText.addTextChangedListener(passwordWatcher);
        registerBtn.setOnClickListener(this);
        showPasswordText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        updateTermsVisibility();
    }

    private void updateClearButton(CharSequence charSequence)
    {
        clearButton.setVisibility((!TextUtils.isEmpty(charSequence) && charSequence.length() > 0) ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateTermsVisibility()
    {
        // With isAlreadyPlacedOrder false the terms row is removed from the layout (GONE), while
        // the greeting only hides (INVISIBLE) and keeps its space.
        termsLayout.setVisibility(isAlreadyPlacedOrder ? View.VISIBLE : View.GONE);
        gladToHaveText.setVisibility(isAlreadyPlacedOrder ?View.VISIBLE : View.INVISIBLE);
        titleText.setText( isAlreadyPlacedOrder ? getString(R.string.complete_registration_sub_title2) :getString(R.string.complete_registration_sub_title));
    }

    /**
     * Runs on every edit, including the clear button emptying the field, so the clear and
     * show-password controls both disappear once the text is empty.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateClearButton(charSequence);
            showPasswordText.setVisibility(!TextUtils.isEmpty(charSequence.toString()) ? View.VISIBLE : View.GONE );
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };




    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.complete_registration_clear_txt_btn:
                passwordEditText.getText().clear();
                break;
            case R.id.complete_registration_show_password_tv:
                // While the label contains the show text, the field switches to visible input and
                // the label becomes the hide text; otherwise the field returns to masked password
                // input and the label to the show text. The cursor is then put back at the end.
                passwordEditText.setInputType(showPasswordText.getText().toString().contains(getString(R.string.show_password)) ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEditText.setSelection(passwordEditText.getText().length());
                showPasswordText.setText( showPasswordText.getText().toString().contains(getString(R.string.show_password)) ? getString(R.string.hide_password) : getString(R.string.show_password));
                break;
            case R.id.complete_registration_next_btn:
                // A failed validation has already shown its alert, so nothing more happens here.
                if (validateInputs())
                submitOtp();
                break;
            default:
                break;
        }
    }

    private void submitOtp(){
        // Progress shown here is hidden only in the login result, so it stays up across both the
        // password update and the login.
        fragmentListener.showProgress();
        eventManager.updatePassword(passwordEditText.getText().toString(),otp,phoneNumber, new ApiRequestManager.UpdatePasswordListener() {
            @Override
            public void onSuccess() {
                loginAfterRegistration();
            }
        }, this, this);
    }

    private void loginAfterRegistration() {
        eventManager.login(phoneNumber,passwordEditText.getText().toString(), new ApiRequestManager.LoginResultListener() {
            @Override
            public void onLoginResult(String accessToken) {
                fragmentListener.hideProgress();
                // The token is stored under "accessToken" before the activity finishes, so the
                // receiver of RESULT_OK can read it from PreferenceStore.
                PreferenceStore.putString(getActivity().getApplicationContext(), "accessToken", accessToken);
                getActivity().setResult(AppCompatActivity.RESULT_OK);
                getActivity().finish();
            }
        }, this, this);
    }

    /**
     * Checks stop at the first failure and show one alert. For example, a 5-character password
     * reports the minimum length even when offline, because the network is checked second. The
     * terms check applies only when isAlreadyPlacedOrder is true.
     */
    private boolean validateInputs() {
        boolean isValid = false;
        if (getPassword().length() < 6) {
            showAlertMessage(getString(R.string.password_must_have_minimum_6_character));
        } else if (!NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            showAlertMessage(getString(R.string.please_check_your_network_connection));
        } else if (isAlreadyPlacedOrder && !termsCheckBox.isChecked()) {
            showAlertMessage(getString(R.string.please_agree_to_terms_and_conditions));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Returns "" for an empty field, so callers can take length() directly.
     */
    private String getPassword() {
        String userPassword = passwordEditText.getText().toString();

        if (TextUtils.isEmpty(userPassword)) {
            userPassword = "";
        }

        return userPassword;
    }


    @Override
    public int getNavigationIcon() {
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
        return "";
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
