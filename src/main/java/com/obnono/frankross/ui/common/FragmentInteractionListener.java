package com.obnono.frankross.ui.common;

import android.support.annotation.Nullable;

import com.obnono.frankross.ui.common.AlertDialogListeners.ClickListener;
import com.obnono.frankross.ui.common.AlertDialogListeners.NegativeClickListener;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface FragmentInteractionListener {
    void replaceFragment(int containerId, BaseFragment fragment, @Nullable String fragmentTag, int enterAnimationResourceId, int exitAnimationResourceId, BaseFragment.FragmentTransition transition);

    /**
     * negativeText and negativeListener may be null for single-button alerts, as callers here
     * pass. isCancellable true lets the dialog be dismissed without any button.
     */
    void showAlertDialog(String title, String message, String positiveText, String negativeText, ClickListener positiveListener, NegativeClickListener negativeListener, boolean isCancellable);

    void showProgress();

    void hideProgress();

    boolean isProgressShowing();
}
