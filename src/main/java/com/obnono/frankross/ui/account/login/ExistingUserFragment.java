/*
 * Collects a returning user's mobile number, asks the server to resend an OTP to it, and on
 * success replaces itself with an OtpFragment for that number on the back stack. The flag given to
 * newInstance is read in onCreateView, before onViewCreated binds the views. This lets updateTexts
 * choose the heading and subtitle from it, and onRegisterClicked passes it on. A text watcher
 * shows the clear button only while the field holds text. The fragment also supplies its own
 * toolbar setup and forwards onStart and onStop to the analytics manager.
 */
package com.obnono.frankross.ui.account.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.BaseFragment.FragmentTransition;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.utils.AnalyticsUtils;

public class ExistingUserFragment extends ErrorHandlingFragment implements View.OnClickListener, ToolbarConfig {

    private EditText mobileNumberEditText;
    private RobotoTextView thatsGreatText;
    private RobotoTextView thatsGreatSubTitleText;
    private RobotoTextView clearTextButton;
    /**
     * Stays false when the fragment is created without arguments.
     */
    private boolean alreadyPlacedOrder = false;

    public static ExistingUserFragment newInstance(boolean isAlreadyPlacedOrder) {
        ExistingUserFragment existingUserFragment = new ExistingUserFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read back in onCreateView, or the flag silently reads as
        // false.
        bundle.putBoolean("isAlreadyPlacedOrder", isAlreadyPlacedOrder);
        existingUserFragment.setArguments(bundle);
        return existingUserFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are null only if the fragment was built without newInstance; the flag then
        // keeps its false default.
        if (getArguments() != null) {
            alreadyPlacedOrder = getArguments().getBoolean("isAlreadyPlacedOrder");
        }
        return inflater.inflate(R.layout.fragment_register_existing_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Registering this fragment makes the toolbar use the getters at the end of this class: a
        // back icon, an empty title and no menu.
        toolbarListener.setToolbarConfig(this);
    }

    private void bindViews(View view) {
        mobileNumberEditText = (EditText) view.findViewById(R.id.register_existing_user_mobile_number_et);
        Button registerBtn = (Button) view.findViewById(R.id.register_existing_user_register_btn);
        thatsGreatText = (RobotoTextView) view.findViewById(R.id.register_existing_user_thats_great_tv);
        thatsGreatSubTitleText = (RobotoTextView) view.findViewById(R.id.register_existing_user_thats_great_sub_title_tv);
        clearTextButton = (RobotoTextView) view.findViewById(R.id.register_existing_user_clear_txt_btn);
        registerBtn.setOnClickListener(this);
        clearTextButton.setOnClickListener(this);

        mobileNumberEditText.addTextChangedListener(mobileTextWatcher);

        // Must run after the fields above are bound, and relies on alreadyPlacedOrder having been
        // set in onCreateView.
        updateTexts();
        AnalyticsManager.getInstance().logEvent("Enter_Mobile_Number_Screen_Visited");
    }

    /**
     * Created as a field initialiser, so it exists before bindViews attaches it; only
     * onTextChanged does anything.
     */
    private TextWatcher mobileTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateClearButtonVisibility(charSequence);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void updateClearButtonVisibility(CharSequence charSequence) {
        // INVISIBLE keeps the button's layout space, so the field does not shift as text appears.
        // For example, after the last character is deleted the length is 0 and the button hides.
        clearTextButton.setVisibility(TextUtils.isEmpty(charSequence) || charSequence.length() <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void updateTexts() {
        thatsGreatText.setVisibility(alreadyPlacedOrder ? View.VISIBLE : View.GONE);
        // A user who has already placed an order sees the extra heading and the second subtitle.
        // Everyone else gets no heading and the default subtitle.
        thatsGreatSubTitleText.setText(alreadyPlacedOrder ? getString(R.string.register_existing_user_sub_title2) : getString(R.string.register_existing_user_sub_title));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_existing_user_clear_txt_btn:
                // Clearing the editable fires onTextChanged, which hides the clear button again.
                mobileNumberEditText.getText().clear();
                break;
            case R.id.register_existing_user_register_btn:
                onRegisterClicked();
                break;
        }
    }

    private void onRegisterClicked() {
        // An invalid number only shows an alert, and no request is sent.
        if (validateMobileNumber()) {
            hideKeyboard(thatsGreatText.getContext(), thatsGreatText);
            fragmentListener.showProgress();
            eventManager.resendOtp(getMobileNumber(), new ApiRequestManager.ResendOtpListener() {
                @Override
                public void onSuccess(String message) {
                    fragmentListener.hideProgress();
                    // The number is read from the field again when the callback fires, so it
                    // reflects the field at that moment.
                    fragmentListener.replaceFragment(getId(), OtpFragment.newInstance(alreadyPlacedOrder, false, "", getMobileNumber(), "", null), null,
                            R.anim.push_left_in, R.anim.fade_out, FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
                    // This event is logged only in the already-placed-order case.
                    if (alreadyPlacedOrder){
                        AnalyticsManager.getInstance().logEvent("Throug_Order_Registration");
                    }
                }
            }, this, this);
        }
    }

    private boolean validateMobileNumber() {
        boolean isValidMobileNumber = true;
        if (!AnalyticsUtils.isValidMobileNumber(getMobileNumber())) {
            isValidMobileNumber = false;
            showAlertMessage(getString(R.string.please_enter_a_valid_number));
        }
        return isValidMobileNumber;
    }

    private String getMobileNumber() {
        // An empty field yields an empty string, which fails the mobile number check above.
        String userMobileNumber = mobileNumberEditText.getText().toString();
        if (TextUtils.isEmpty(userMobileNumber)) {
            userMobileNumber = "";
        }
        return userMobileNumber;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        // A new listener is built on each call; it hands Back to the activity.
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
