/*
 * Checks how BaseActivity's fragment transitions affect the support FragmentManager's back stack.
 * Also checks its alert helper's buttons and click callback. The HostActivity is built directly
 * with Robolectric, not through ScreenTestCase.
 */
package com.obnono.frankross.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnono.frankross.testing.HostActivity;
import com.obnono.frankross.ui.common.BaseFragment.FragmentTransition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Must be public and static so the FragmentManager can create it again. It shows an empty
     * FrameLayout because only transaction behaviour is tested.
     */
    public static class PageFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    private HostActivity activity;

    private FragmentManager fragmentManager;

    private int container;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        fragmentManager = activity.getSupportFragmentManager();
        container = activity.getFragmentContainerId();
    }

    private PageFragment show(FragmentTransition transition) {
        PageFragment fragment = new PageFragment();
        activity.replaceFragment(container, fragment, null, 0, 0, transition);
        // Running pending transactions makes a committed change take effect before
        // findFragmentById checks it.
        fragmentManager.executePendingTransactions();
        assertSame(fragment, fragmentManager.findFragmentById(container));
        return fragment;
    }

    @Test
    public void fragmentTransitionsKeepTheBackStack() {
        PageFragment first = show(FragmentTransition.ADD);
        show(FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
        // ADD adds no entry, while the replace after it adds one. Back press pops that entry and
        // brings the first fragment back.
        assertEquals(1, fragmentManager.getBackStackEntryCount());
        activity.onBackPressed();
        fragmentManager.executePendingTransactions();
        assertSame(first, fragmentManager.findFragmentById(container));
        assertEquals(0, fragmentManager.getBackStackEntryCount());

        show(FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
        show(FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
        // Trace: two pushes make 2 entries, and POP_BACK_STACK_AND_REPLACE brings that to 1.
        // Another push makes 2, CLEAR_BACK_STACK_AND_REPLACE brings it to 0, and REPLACE adds
        // none.
        show(FragmentTransition.POP_BACK_STACK_AND_REPLACE);
        assertEquals(1, fragmentManager.getBackStackEntryCount());
        show(FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
        show(FragmentTransition.CLEAR_BACK_STACK_AND_REPLACE);
        assertEquals(0, fragmentManager.getBackStackEntryCount());
        show(FragmentTransition.REPLACE);
        assertEquals(0, fragmentManager.getBackStackEntryCount());
    }

    @Test
    public void alertShowsTheNegativeButtonOnlyWithItsText() {
        // A one-element array, so the anonymous listener can set a flag the test reads; captured
        // locals must be effectively final.
        final boolean[] clicked = new boolean[1];
        activity.showAlertDialog(null, "Server error", "OK", null, new AlertDialogListeners.ClickListener() {
            @Override
            public void onClick() {
                clicked[0] = true;
            }
        }, null, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With a null negative text, the negative button is GONE. The second alert is given
        // "Cancel", so its negative button is visible.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog passes the button click to its listener through the main looper, so the
        // looper is idled before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);

        activity.showAlertDialog("Title", "Retry?", "Retry", "Cancel", null, null, true);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }
}
