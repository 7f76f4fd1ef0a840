/*
 * Gives the positive and negative alert buttons separate callback types in showAlertDialog's
 * signature.
 */
package com.obnono.frankross.ui.common;

/**
 * Button callbacks of the alerts shown through FragmentInteractionListener.showAlertDialog.
 */
public interface AlertDialogListeners {

    interface ClickListener {
        void onClick();
    }

    interface NegativeClickListener {
        void onClick();
    }
}
