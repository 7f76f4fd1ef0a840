/*
 * Shows the user's name, email and phone, and sends edits to name or phone to
 * OtpVerificationFragment rather than saving them here. newInstance stores the UserInformation
 * under the "userInfo" argument, and onCreate reads it back. onViewCreated then binds the views,
 * registers the toolbar and fills the fields. The email is shown as read-only text and hidden when
 * empty. The change-password link replaces this fragment with ChangePasswordFragment and adds the
 * transaction to the back stack.
 */
package com.obnono.frankross.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.account.login.OtpVerificationFragment;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.viewmodels.UserInformation;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.NetworkUtils;

public class EditProfileFragment extends ErrorHandlingFragment implements View.OnClickListener, ToolbarConfig {
    private static final String TAG = EditProfileFragment.class.getSimpleName();
    private EditText nameField;
    private RobotoTextView mailIdField;
    private EditText mobileField;
    private View mailIdView;
    private UserInformation userInfo;

    public static EditProfileFragment newInstance(UserInformation userInformation) {
        EditProfileFragment editProfileFragment = new EditProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", userInformation);
        editProfileFragment.setArguments(bundle);
        return editProfileFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, userInfo stays null and populateFields leaves the fields empty.
        if (getArguments() != null) {
            userInfo = getArguments().getParcelable("userInfo");
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        toolbarListener.setToolbarConfig(this);
        populateFields();
    }

    private void bindViews(View view) {
        nameField = (EditText) view.findViewById(R.id.edit_profile_user_name_tv);
        mailIdField = (RobotoTextView) view.findViewById(R.id.edit_profile_user_mail_id_tv);
        mobileField = (EditText) view.findViewById(R.id.edit_profile_user_mobile_number_tv);
        RobotoTextView changePassword = (RobotoTextView) view.findViewById(R.id.edit_profile_change_password_txt_tv);
        Button editProfileSubmit = (Button) view.findViewById(R.id.edit_profile_submit_btn);
        mailIdView = view.findViewById(R.id.edit_profile_user_mail_id_view);
        changePassword.setOnClickListener(this);
        editProfileSubmit.setOnClickListener(this);
    }

    private void populateFields() {
        if (userInfo != null) {
            nameField.setText(userInfo.name);
            // The cursor goes to the end of each field; this assumes name and phoneNumber are
            // non-null.
            nameField.setSelection(userInfo.name.length());
            // An empty email hides both the email text and its companion view instead of showing a
            // blank row.
            if (TextUtils.isEmpty(userInfo.email)) {
                mailIdView.setVisibility(View.GONE);
                mailIdField.setVisibility(View.GONE);
            } else {
                mailIdField.setText(userInfo.email);
            }
            mobileField.setText(userInfo.phoneNumber);
            mobileField.setSelection(userInfo.phoneNumber.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_profile_change_password_txt_tv:
                navigateToChangePassword();
                break;
            case R.id.edit_profile_submit_btn:
                String fieldUserName = nameField.getText() != null ? nameField.getText().toString() : "";
                String phoneNumber = mobileField.getText() != null ? mobileField.getText().toString() : "";
                // hasValidChanges returns false both after showing an input alert and when nothing
                // changed. The equality check below separates the two cases: if name and phone
                // match the originals, the activity simply finishes.
                if (hasValidChanges(fieldUserName, phoneNumber)) {
                    submitChanges();
                } else {
                    if (userInfo.phoneNumber.equals(phoneNumber) && userInfo.name.equals(fieldUserName)) {
                        getActivity().finish();
                    }

                }
                break;
        }
    }

    private boolean hasValidChanges(String fieldUserName, String phoneNumber) {
        boolean isValid = false;
        if (TextUtils.isEmpty(fieldUserName)) {
            showAlertMessage(getString(R.string.please_enter_your_name));
        } else if (TextUtils.isEmpty(phoneNumber)) {
            showAlertMessage(getString(R.string.please_enter_your_number));
        } else if (!AnalyticsUtils.isNumeric(phoneNumber) || phoneNumber.length() < 10) {
            showAlertMessage(getString(R.string.please_enter_a_valid_number));
        } else if (!NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            showAlertMessage(getString(R.string.please_check_your_network_connection));
        } else if (!userInfo.phoneNumber.equals(phoneNumber) || !userInfo.name.equals(fieldUserName)) {
            isValid = true;
        }
        return isValid;
    }

    private void navigateToChangePassword() {
        fragmentListener.replaceFragment(getId(), ChangePasswordFragment.newInstance(), null, R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    public void submitChanges() {
        hideKeyboard(getActivity(), mobileField);
        // Hides the keyboard, then opens OTP verification with the original phone number, the
        // newly typed phone number and the typed name. The new fragment is added to the back stack
        // so back returns to this form.
        fragmentListener.replaceFragment(getId(), OtpVerificationFragment.newInstance(false, false, false, false, "", userInfo.phoneNumber, mobileField.getText().toString(), null, nameField.getText().toString(), null), null, R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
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
                // The toolbar back action reports RESULT_OK and closes the whole activity rather
                // than popping this fragment.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_edit);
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
