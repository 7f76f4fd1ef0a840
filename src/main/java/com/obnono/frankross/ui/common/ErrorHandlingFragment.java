/*
 * Adds API error handling to BaseFragment. Each instance registers with the shared
 * ApiRequestManager in onCreate and cancels in onDestroy under its own request tag. Failures
 * reported through ErrorListener become alert dialogs whose buttons call back into the empty
 * onRetry, onCancel and onOk hooks.
 */
package com.obnono.frankross.ui.common;

import android.os.Bundle;
import android.view.View;

import com.obnono.frankross.R;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.api.request.ApiTagged;
import com.obnono.frankross.ui.common.AlertDialogListeners.ClickListener;
import com.obnono.frankross.ui.common.AlertDialogListeners.NegativeClickListener;

public abstract class ErrorHandlingFragment extends BaseFragment implements ApiTagged, ErrorListener {
    protected ApiRequestManager eventManager;

    @Override
    public final String getRequestTag() {
        // The tag is the fragment's toString(); the method is final, so subclasses cannot change
        // it.
        return toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity, but only its application context is passed to the manager.
        eventManager = ApiRequestManager.getInstance(getActivity().getApplicationContext());
        eventManager.addRequest(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides any open soft keyboard as soon as the view exists.
        hideKeyboard(getActivity(), view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventManager.cancelRequest(this);
    }

    @Override
    public <T> void showError(AlertError<T> alertError, int statusCode) {
        // Progress is hidden first, so even a null alertError, which shows no dialog, still stops
        // the progress indicator.
        fragmentListener.hideProgress();
        if (alertError != null) {
            fragmentListener.showAlertDialog(alertError.getTitle(), alertError.getMessage(),
                    alertError.getPositiveButtonText(), alertError.getNegativeButtonText(), new ClickListener() {
                        @Override
                        public void onClick() {
                            ErrorHandlingFragment.this.onRetry();
                        }
                    }, new NegativeClickListener() {
                        @Override
                        public void onClick() {
                            ErrorHandlingFragment.this.onCancel();
                        }
                    }, true);
        }
    }

    @Override
    public void showErrorMessage(int errorResourceId) {
        fragmentListener.hideProgress();
        final String errorMessage = getString(errorResourceId);
        // The only button leads to onOk; there is no negative button.
        fragmentListener.showAlertDialog(null, errorMessage, "OK", null, new ClickListener() {
            @Override
            public void onClick() {
                ErrorHandlingFragment.this.onOk();
            }
        }, null, true);
    }

    protected void showAlert(String alertMessage, ClickListener clickListener, boolean isCancelable) {
        // Unlike showErrorMessage, the caller supplies the OK listener and decides whether the
        // dialog can be cancelled.
        fragmentListener.showAlertDialog(null, alertMessage, getString(R.string.ok), null, clickListener,
                null, isCancelable);
    }

    // Hooks called from the error alert buttons; subclasses may override them
    protected void onRetry() {
    }

    protected void onCancel() {
    }

    protected void onOk() {
    }
}
