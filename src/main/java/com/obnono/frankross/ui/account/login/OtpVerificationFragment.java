package com.obnono.frankross.ui.account.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.UserUpdateModels;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.common.AlertDialogListeners;
import com.obnono.frankross.ui.common.BaseFragment.FragmentTransition;

/**
 * Subclass of OtpFragment used to change a user's number. Until the old number is verified,
 * entering its OTP verifies it and saves the profile. A changed number then gets its own OTP step.
 */
public class OtpVerificationFragment extends OtpFragment {


    @Override
    protected void onNextClicked() {
        validateOtpInput();
        // A new OTP is requested only while the old number is unverified. In the registration flow
        // it goes to newPhoneNumber.
        if(!isOldNumberVerified)
            requestOtp(isNewUserRegistrationFlow ? newPhoneNumber : phoneNumber);

    }

    @Override
    protected void onOtpEntered(String otp) {
        // Once the old number is verified, the parent's OTP handling runs. Before that, the OTP
        // is checked against the old number and then the profile update is sent.
        if(isOldNumberVerified){
            super.onOtpEntered(otp);
        }else {
            verifyOtp(otp);
        }


    }

    @Override
    protected void onOtpVerified() {
        sendOtpAndNavigate();
    }

    private void sendOtpAndNavigate()
    {
        fragmentListener.showProgress();
        // Both branches pass the same text, since phoneNumber is chosen only when it equals
        // newPhoneNumber.
        eventManager.updateUserInfo(userName, phoneNumber.equals(newPhoneNumber) ? phoneNumber : newPhoneNumber, new ApiRequestManager.UpdateUserInfoResultNotifier() {
            @Override
            public void onSuccess() {
                fragmentListener.hideProgress();
                // A changed number still has to be verified before the profile update is done
                if (!phoneNumber.equals(newPhoneNumber))
                {
                    // The next step starts with the old number marked verified, so its OTP goes to
                    // the parent handling. Both number arguments hold the new number. It takes
                    // this step's place on the back stack too, so Back leaves both steps at once
                    // instead of showing the form under the next step.
                    fragmentListener.replaceFragment(getId(), newInstance(false, false, true, false, "", newPhoneNumber, newPhoneNumber, null, userName, null), null,
                            R.anim.push_left_in, R.anim.fade_out, FragmentTransition.POP_BACK_STACK_AND_REPLACE);
                }
                else {

                    fragmentListener.hideProgress();
                    showProfileUpdatedAndFinish();
                }
            }
        }, OtpVerificationFragment.this, OtpVerificationFragment.this);

    }

    private void showProfileUpdatedAndFinish() {
        showAlert(getString(R.string.profile_updated_successfully), new AlertDialogListeners.ClickListener() {
            @Override
            public void onClick() {
                // RESULT_OK tells the calling activity the profile was updated.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        },false);
    }

    @Override
    public View.OnClickListener getBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        };
    }
    /**
     * Key strings, including "isNOldNumberVerified", are read by exact name. userUpdateRequest is
     * set on the instance rather than stored in the bundle.
     */
    public static OtpVerificationFragment newInstance(boolean isAlreadyPlacedOrder,
                                                      boolean isNewUserRegistrationFlow,
                                                      boolean isOldNumberverified,
                                                      boolean isRegisterListener,
                                                      String mailAddress, String phoneNumber, String newPhoneNumber, String userPassword,
                                                      String userName, UserUpdateModels.UserUpdateRequest userUpdateRequest) {
        OtpVerificationFragment otpFragment = new OtpVerificationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mailId", mailAddress);
        bundle.putString("mobile_number", phoneNumber);
        bundle.putString("new_mobile_number", newPhoneNumber);
        bundle.putString("password", userPassword);
        bundle.putString("user_name", userName);
        bundle.putBoolean("isAlreadyPlacedOrder", isAlreadyPlacedOrder);
        bundle.putBoolean("isRegisterListener", isRegisterListener);
        bundle.putBoolean("mIsNewUserRegistrationFlow", isNewUserRegistrationFlow);
        bundle.putBoolean("isNOldNumberVerified",isOldNumberverified);
        otpFragment.setArguments(bundle);
        otpFragment.setUserUpdateRequest(userUpdateRequest);
        return otpFragment;
    }

}
