/*
 * Registration screen for a user who arrives through a social provider. newInstance stores the
 * provider, access token, user id, name and email as arguments. prefillFromContacts hides the
 * password field and locks whichever of the inherited name and email values are present. On
 * register, the inputs are checked in a fixed order and a registration request is sent that
 * carries the social identity with the email, name and phone fields. An unverified number leads to
 * an OtpFragment. A verified number, or accepting the login prompt, leads to loginWithAccessToken,
 * which signs in with the provider credentials and then loads the cart before finishing the
 * activity with RESULT_OK.
 */
package com.obnono.frankross.ui.account.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obnono.frankross.FrankRossApplication;
import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.analytics.FacebookEvents;
import com.obnono.frankross.api.model.RegistrationModels;
import com.obnono.frankross.api.model.SocialLoginModels;
import com.obnono.frankross.api.model.UserUpdateModels;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.api.request.ApiTagged;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.common.AlertDialogListeners;
import com.obnono.frankross.ui.common.AlertError;
import com.obnono.frankross.ui.common.ErrorListener;
import com.obnono.frankross.ui.common.BaseFragment.FragmentTransition;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.NetworkUtils;
import com.obnono.frankross.utils.PreferenceStore;

import java.util.List;

public class SocialRegisterFragment extends RegistrationFragment {

    @Override
    protected void prefillFromContacts() {
        // The password row is hidden, and no password is set on either request built below.
        passwordLayout.setVisibility(View.GONE);
        // Each social value that is present fills its field, disables editing and hides its clear
        // button. An empty value leaves that field editable for the user.
        if (!TextUtils.isEmpty(socialUserName)) {
            userNameEditText.setText(socialUserName);
            userNameEditText.setEnabled(false);
            userNameClearButton.setVisibility(View.INVISIBLE);

        }
        if (!TextUtils.isEmpty(socialUserMail)) {
            emailEditText.setText(socialUserMail);
            emailEditText.setEnabled(false);
            emailClearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onRegisterClicked() {
        AnalyticsManager.getInstance().logEvent("Registration_Next");
        hideKeyboard(getActivity(), userNameEditText);
        // validateInputs shows the first error it finds. Nothing is sent
        // unless every check passes.
        if (validateInputs()) {
            fragmentListener.showProgress();
            // Declared final so the success callback can hand this same request to the OTP screen.
            final UserUpdateModels.UserUpdateRequest userUpdateRequest = new UserUpdateModels.UserUpdateRequest();
            UserUpdateModels.UserUpdateRequest.UserUpdateInfo user = new UserUpdateModels.UserUpdateRequest.UserUpdateInfo();
            user.setSocialLoginProvider(socialProvider);
            user.setSocialLoginUid(socialUserId);
            user.setSocialAuthToken(socialAccessToken);
            user.setEmail(getEmail());
            user.setName(getUserName());
            user.setPrimaryPhone(getMobileNumber());
            userUpdateRequest.setUser(user);
            eventManager.registerSocialUser(userUpdateRequest, new ApiRequestManager.RegisterResultListener() {
                @Override
                public void onRegisterSuccess(RegistrationModels.RegistrationResponse apiRegisterResponse) {
                    // The provider is compared case-insensitively with the Facebook string
                    // resource; any other provider is logged as a Google event.
                    AnalyticsManager.getInstance().logEvent(socialProvider.equalsIgnoreCase(getString(R.string.log_in_facebook)) ?
                            "Facebook_Register_Success" : "Google_Register_Success");
                    FacebookEvents.logRegistration(getActivity(), socialProvider);
                    // Registration is recorded before the branch below, so it counts whether or
                    // not an OTP step follows.
                    AnalyticsUtils.markUserRegistered(getActivity().getApplicationContext());
                    fragmentListener.hideProgress();
                    // Only a number the server reports as unverified leads to the OTP screen. A
                    // verified one signs in with the provider credentials.
                    if (!apiRegisterResponse.isOtpVerified()) {
                        // The request built above goes with the email and the number from the
                        // field, so the OTP screen can complete the registration.
                        fragmentListener.replaceFragment(getId(), OtpFragment.newInstance(true, true, getEmail(), getMobileNumber(), "", userUpdateRequest), null,
                                R.anim.push_left_in, R.anim.fade_out, FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
                    } else {
                        loginWithAccessToken();
                    }
                }

                @Override
                public void onRegisterError(RegistrationModels.RegistrationResponse errorResponse) {
                    fragmentListener.hideProgress();
                    // A blank server message falls back to the no-connection text, so the user
                    // always sees some alert.
                    if (!TextUtils.isEmpty(errorResponse.getMessage())) {
                        showAlertMessage(errorResponse.getMessage());
                    } else {
                        showAlertMessage(getString(R.string.no_connection_error));
                    }
                }

            }, SocialRegisterFragment.this, SocialRegisterFragment.this);
        }
    }

    @Override
    protected void showLoginPrompt(String errorMessage) {
        // The positive button signs in with the stored provider credentials, and the negative
        // button only closes the dialog.
        fragmentListener.showAlertDialog(null, errorMessage, getString(R.string.log_in_btn_text), getString(R.string.cancel), new AlertDialogListeners.ClickListener() {
            @Override
            public void onClick() {
                loginWithAccessToken();
            }
        }, new AlertDialogListeners.NegativeClickListener() {
            @Override
            public void onClick() {

            }
        }, true);
    }


    private void loginWithAccessToken() {
        // This is reached from network callbacks and dialogs. A detached fragment or missing
        // activity does nothing, so no progress is shown and left hanging.
        if (isAdded() && getActivity() != null) {
            hideKeyboard(getActivity(), emailEditText);
            fragmentListener.showProgress();
            SocialLoginModels.SocialLoginRequest socialLoginRequest = new SocialLoginModels.SocialLoginRequest();
            SocialLoginModels.SocialLoginUser socialLogInUser = new SocialLoginModels.SocialLoginUser();
            socialLogInUser.setSocialAuthToken(socialAccessToken);
            socialLogInUser.setSocialLoginUid(socialUserId);
            socialLogInUser.setSocialLoginProvider(socialProvider);
            // The device push token comes from preferences and is sent with the credentials.
            socialLogInUser.setToken(PreferenceStore.getString(FrankRossApplication.getAppContext(), "gcmToken"));
            socialLoginRequest.setUser(socialLogInUser);
            eventManager.socialLogin(socialLoginRequest, new ApiRequestManager.SocialLoginResultNotifier() {
                @Override
                public void onSuccess(String token) {
                    AnalyticsManager.getInstance().logEvent(socialProvider.equalsIgnoreCase(getString(R.string.log_in_facebook)) ?
                            "Facebook_Sign_In_Success" : "Google_Sign_In_Success");
                    // Progress stays shown here; loadCartAndFinish hides it once the cart request ends.
                    loadCartAndFinish();
                }

                @Override
                public void onCancelled(String cancelReason) {
                    // A cancelled sign-in only hides progress; the user stays on this form.
                    fragmentListener.hideProgress();
                }

                @Override
                public void onRegistrationRequired(String mobileNumber) {
                    // The server can still ask for registration here. A fresh request is built
                    // from the current fields.
                    fragmentListener.hideProgress();
                    UserUpdateModels.UserUpdateRequest apiSocialRegisterRequest = new UserUpdateModels.UserUpdateRequest();
                    UserUpdateModels.UserUpdateRequest.UserUpdateInfo user = new UserUpdateModels.UserUpdateRequest.UserUpdateInfo();
                    user.setSocialLoginProvider(socialProvider);
                    user.setSocialLoginUid(socialUserId);
                    user.setSocialAuthToken(socialAccessToken);
                    user.setEmail(getEmail());
                    user.setName(getUserName());
                    user.setPrimaryPhone(getMobileNumber());
                    apiSocialRegisterRequest.setUser(user);
                    // The OTP screen gets the number the server returned, not the one typed into
                    // the form.
                    fragmentListener.replaceFragment(getId(), OtpFragment.newInstance(false, false, getEmail(), mobileNumber, null, apiSocialRegisterRequest), null,
                            R.anim.push_left_in, R.anim.fade_out, FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);

                }

                @Override
                public void onError(String message) {
                    fragmentListener.hideProgress();
                    showAlertMessage(message);
                }
            }, SocialRegisterFragment.this, SocialRegisterFragment.this);
        }

    }

    /**
     * Loads the cart after sign-in. The request is tagged "Cart" so it can be cancelled when a
     * result arrives. A cart result, an empty cart or either error finishes the activity with
     * RESULT_OK.
     */
    private void loadCartAndFinish() {

        // Tags the cart request so it can be cancelled once the result arrives
        final ApiTagged apiRequestCancel = new ApiTagged() {

            // This tag lets each result callback below cancel the cart request it belongs to.
            @Override
            public String getRequestTag() {
                return "Cart";
            }
        };
        // The tagged request is registered before loading starts, so cancelRequest in any callback
        // can find it.
        eventManager.addRequest(apiRequestCancel);
        eventManager.loadCartItems(new ApiRequestManager.CartItemsUpdatedListener() {
            @Override
            public void onCartItems(List<BaseListAdapter.ListItem> cartDataList) {
               // All four outcomes (items, empty cart and both error paths) hide progress, finish
               // with RESULT_OK and cancel the tag. A failed cart load still counts as a
               // successful sign-in.
               fragmentListener.hideProgress();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                eventManager.cancelRequest(apiRequestCancel);
            }

            @Override
            public void onCartEmpty() {
                fragmentListener.hideProgress();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                eventManager.cancelRequest(apiRequestCancel);
            }
        }, new ErrorListener() {
            @Override
            public <T> void showError(AlertError<T> error, int responseErrorCode) {
                fragmentListener.hideProgress();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                eventManager.cancelRequest(apiRequestCancel);
            }

            @Override
            public void showErrorMessage(int responseErrorCode) {
                fragmentListener.hideProgress();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                eventManager.cancelRequest(apiRequestCancel);

            }
        }, apiRequestCancel);
    }


    /**
     * Checks run in a fixed order and stop at the first failure, so at most one alert appears. For
     * example, an empty name together with a bad email shows only the name message.
     */
    protected boolean validateInputs() {
        boolean isValidInput = true;
        if (TextUtils.isEmpty(getUserName())) {
            isValidInput = false;
            showAlertMessage(getString(R.string.please_enter_your_name));
        } else if (TextUtils.isEmpty(getEmail())) {
            isValidInput = false;
            showAlertMessage(getString(R.string.please_enter_your_email));
        } else if (!AnalyticsUtils.isValidEmail(getEmail())) {
            isValidInput = false;
            showAlertMessage(getString(R.string.please_enter_a_valid_email));
        } else if (TextUtils.isEmpty(getMobileNumber())) {
            isValidInput = false;
            showAlertMessage(getString(R.string.please_enter_your_number));
        } else if (!AnalyticsUtils.isValidMobileNumber(getMobileNumber())) {
            isValidInput = false;
            showAlertMessage(getString(R.string.please_enter_a_valid_number));
        } else if (!termsCheckBox.isChecked()) {
            isValidInput = false;
            showAlertMessage(getString(R.string.please_agree_to_terms_and_conditions));
        } else if (!NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            isValidInput = false;
            showAlertMessage(getString(R.string.please_check_your_network_connection));
        }
        return isValidInput;
    }

    /**
     * The parameter order (provider, token, id, name, email) differs from the order they are
     * written in, so callers must follow the signature. Each value goes under its own key.
     */
    public static SocialRegisterFragment newInstance(String provider, String accessToken, String userId, String userName, String email) {
        SocialRegisterFragment socialRegisterFragment = new SocialRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("social_user_name", userName);
        bundle.putString("social_user_mail", email);
        bundle.putString("social_provider", provider);
        bundle.putString("social_user_access_token", accessToken);
        bundle.putString("social_user_id", userId);
        socialRegisterFragment.setArguments(bundle);
        return socialRegisterFragment;
    }


}
