/*
 * Base for the app's fragments. onAttach takes the host activity as both the
 * FragmentInteractionListener and the ToolbarInteractionListener, and subclasses then route
 * dialogs, progress and toolbar setup through those two fields. It also gives keyboard show and
 * hide helpers, back navigation through the host and a one-button alert, and it reports each start
 * and stop to the monitoring agent's ApplicationStateMonitor.
 */
package com.obnono.frankross.ui.common;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.common.AlertDialogListeners.ClickListener;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public abstract class BaseFragment extends Fragment implements TraceFieldInterface {
    /**
     * Set in onAttach and null before it, so subclasses can rely on it from onCreate onwards.
     */
    protected FragmentInteractionListener fragmentListener;

    protected ToolbarInteractionListener toolbarListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement both interfaces. If either cast fails, a ClassCastException
        // naming the activity is thrown, so a wrong host fails at attach time rather than on first
        // use.
        try {
            fragmentListener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        try {
            toolbarListener = (ToolbarInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement mToolbarInteractionListener");
        }
    }

    /**
     * Shows the soft keyboard
     *
     * @param view The currently focused {@link View} that would receive soft keyboard events.
     */
    protected final void showKeyboard(@NonNull Context context, @NonNull View view) {
        // The null guards are kept despite @NonNull, since that annotation is not enforced at run
        // time; a null argument makes the call do nothing.
        if (context == null || view == null) {
            return;
        }
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    protected final void hideKeyboard(@NonNull Context context, @NonNull View view) {
        if (context == null || view == null) {
            return;
        }
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the window token of view rather than by view itself.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void navigateBack() {
        // Needs the fragment attached, since getActivity() supplies the activity whose back
        // handling runs.
        getActivity().onBackPressed();
    }

    protected void showAlertMessage(String alertMessage) {
        // One OK button whose listener does nothing, no negative button, and a cancellable dialog,
        // so the alert can only be dismissed.
        fragmentListener.showAlertDialog(null, alertMessage, getString(R.string.ok), null, new ClickListener() {
                    @Override
                    public void onClick() {
                        // Do nothing
                    }
                }, null, true);
    }

    public enum FragmentTransition {
        ADD, REPLACE, ADD_TO_BACK_STACK_AND_REPLACE, POP_BACK_STACK_AND_REPLACE, CLEAR_BACK_STACK_AND_REPLACE, ClEAR_ALL_AND_REPLACE
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        // Required by TraceFieldInterface; no trace is kept here
    }
}
