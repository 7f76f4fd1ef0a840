/*
 * Builds layout based dialogs on top of a BaseActivity host. onAttach keeps the host both as
 * hostActivity and as fragmentListener. onCreateDialog then creates a titleless Dialog, sets
 * getLayoutId() as its content and calls bindDialog before returning it. Attachment comes before
 * dialog creation, so both fields can already be used inside bindDialog.
 */
package com.obnono.frankross.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * A dialog without a title showing getLayoutId(); subclasses bind its views in bindDialog. The
 * host activity must be a BaseActivity.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected FragmentInteractionListener fragmentListener;

    protected BaseActivity hostActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host activity makes this cast throw a ClassCastException.
        hostActivity = (BaseActivity) activity;
        fragmentListener = hostActivity;
    }

    public abstract int getLayoutId();

    /**
     * Called once the dialog's content view is set, to bind its views.
     */
    public abstract void bindDialog(Dialog dialog);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // Android only accepts window features requested before the content is set, so this must
        // stay above setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutId());
        // bindDialog can find its views because the content view has been set just above.
        bindDialog(dialog);
        return dialog;
    }

    /**
     * Shows the soft keyboard for the given view; nulls are ignored.
     */
    protected final void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is closed explicitly.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
}
