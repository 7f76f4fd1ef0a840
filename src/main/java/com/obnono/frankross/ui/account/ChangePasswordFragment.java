/*
 * Lets the user set a new password by entering the current one and the new one twice. The submit
 * button runs a local check first and sends the update request only when the check passes. After
 * the update succeeds, a success alert finishes the host activity. The screen shows a back arrow
 * and no menu.
 */
package com.obnono.frankross.ui.account;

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
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.common.AlertDialogListeners;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;

/**
 * Fragment to change password
 */
public class ChangePasswordFragment extends ErrorHandlingFragment implements View.OnClickListener, ToolbarConfig {

    private EditText currentPasswordEt, newPasswordEt, confirmPasswordEt;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen first appears, instead of opening it for
        // the first field.
        getActivity().getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        toolbarListener.setToolbarConfig(this);
    }

    private void bindViews(View view) {
        currentPasswordEt = view.findViewById(R.id.change_password_current_pwd_et);
        newPasswordEt = view.findViewById(R.id.change_password_new_pwd_et);
        confirmPasswordEt = view.findViewById(R.id.change_password_re_enter_pwd_et);
        Button changePasswordSubmit = view.findViewById(R.id.change_password_submit_btn);
        changePasswordSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password_submit_btn:
                submitPasswordChange();
                break;
        }
    }

    private void submitPasswordChange() {
        // A null Editable counts as empty text, so validation sees "" and reports the missing
        // field.
        String currentPassword = currentPasswordEt.getText() != null ? currentPasswordEt.getText().toString() : "";
        String newPassword = newPasswordEt.getText() != null ? newPasswordEt.getText().toString() : "";
        String confirmPassword = confirmPasswordEt.getText() != null ? confirmPasswordEt.getText().toString() : "";

        boolean isValidPasswords = validatePasswords(currentPassword, newPassword, confirmPassword);
        if (isValidPasswords) {
            fragmentListener.showProgress();
            // Only the current and new passwords are sent; the confirmation field is used just for
            // the local match check.
            eventManager.updatePassword(currentPassword, newPassword, new ApiRequestManager.UpdatePasswordResultNotifier() {
                @Override
                public void onSuccess() {
                    fragmentListener.hideProgress();
                    // The alert cannot be cancelled, and pressing its OK button finishes the whole
                    // activity, not just this fragment.
                    showAlert(getString(R.string.password_changed_successfully), new AlertDialogListeners.ClickListener() {
                        @Override
                        public void onClick() {
                            getActivity().finish();
                        }
                    }, false);
                }
            }, this, this);
        }
    }

    /**
     * Checks the current password, then the new one, then the confirmation, then whether the two
     * new entries match, and shows a message for the first failure only. Example: an empty current
     * password with mismatched new ones reports just the missing current password. The match uses
     * equals, so case and spaces count, and no length or strength rule is applied here.
     */
    private boolean validatePasswords(String currentPassword, String newPassword, String confirmPassword) {
        boolean isValid = true;
        if (TextUtils.isEmpty(currentPassword)) {
            showAlertMessage(getString(R.string.please_enter_your_password));
            isValid = false;
        } else if (TextUtils.isEmpty(newPassword)) {
            showAlertMessage(getString(R.string.please_enter_your_new_password));
            isValid = false;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            showAlertMessage(getString(R.string.please_enter_your_confirm_password));
            isValid = false;
        } else if (!newPassword.equals(confirmPassword)) {
            showAlertMessage(getString(R.string.password_do_not_match));
            isValid = false;
        }

        return isValid;
    }


    @Override
    protected void showAlert(String alertMessage, AlertDialogListeners.ClickListener listener, boolean isCancelable) {
        // Shows the message with no title and a single OK button bound to the given listener, with
        // no second button.
        fragmentListener.showAlertDialog(null, alertMessage, getString(R.string.ok), null, listener, null, isCancelable);
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow leaves through navigateBack rather than finishing the activity
                // directly.
                navigateBack();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_set_password);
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
