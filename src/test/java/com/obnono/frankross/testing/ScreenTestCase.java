/*
 * Test base that builds activities through Robolectric controllers, acts on their views, and reads
 * back texts, list rows, started intents and alert dialogs. Every action ends with the inherited
 * idle(), so posted work has run before the test asserts. The controllers map ties each opened
 * activity to its controller, which recreate needs. List helpers scroll and lay out again before
 * reading view holders, because a RecyclerView has holders only for rows it has laid out.
 */
package com.obnono.frankross.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.common.BaseFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Drives the real screens: opens them, types and taps, reads what they show and their alerts.
 * The screen is tall enough for every row of the lists under test, so the frame the screen draws
 * itself lays them all out.
 */
@Config(qualifiers = "w360dp-h3000dp")
public abstract class ScreenTestCase extends BackendTestCase {
    /**
     * Keyed by activity instance. recreate removes the old key and stores the new instance,
     * because the controller hands out a fresh activity after recreating. Only activities opened
     * through open or host are here, so recreate works only on those.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the screen is fully
        // shown before the test touches it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** A bare BaseActivity showing only the given fragment. */
    protected HostActivity host(BaseFragment fragment) {
        HostActivity activity = open(HostActivity.class, null);
        // With REPLACE the back stack stays empty, as BaseActivityTest checks.
        activity.replaceFragment(activity.getFragmentContainerId(), fragment, null, 0, 0, BaseFragment.FragmentTransition.REPLACE);
        idle();
        return activity;
    }

    /** The screen made anew from its saved state, as after a rotation. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        // The cast is unchecked because the map holds controllers for any activity type. An
        // activity that was never registered gives null here, and the next line then throws.
        ActivityController<T> controller = (ActivityController<T>) controllers.remove(activity);
        // recreate() saves state, destroys the old instance and builds a new one from that state.
        // get() then returns the new instance, so it is stored under its own key.
        controller.recreate();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Lets the screen draw its next frame, so lists lay out their rows. */
    protected void layout(Activity activity) {
        // requestLayout only marks the whole window tree as dirty. The layout pass runs
        // afterwards, and the tall @Config qualifier gives every row room in it.
        activity.getWindow().getDecorView().requestLayout();
        idle();
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a view shows, depth first. */
    protected List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A subtree that is INVISIBLE or GONE adds nothing, even if its texts are set. The
        // recursion stops at any hidden parent, so hidden children are skipped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out, so blank labels don't shift the indexes. For example, a row
        // with a title, an empty subtitle and a price gives two entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    protected Toolbar toolbar(Activity activity) {
        return (Toolbar) activity.findViewById(R.id.base_toolbar);
    }

    /** The number on the toolbar's cart icon, "" when it shows none. */
    protected String cartBadge(Activity activity) throws Exception {
        Drawable icon = toolbar(activity).getMenu().findItem(R.id.action_cart).getIcon();
        if (!(icon instanceof LayerDrawable)) {
            return "";
        }
        // The icon is a LayerDrawable only once a badge layer has been added. Layer 1 is taken as
        // the badge, and its private count field is read by reflection. A missing field throws
        // NoSuchFieldException, and a value that is not a String throws ClassCastException.
        Drawable badge = ((LayerDrawable) icon).getDrawable(1);
        Field count = badge.getClass().getDeclaredField("count");
        count.setAccessible(true);
        return (String) count.get(badge);
    }

    protected RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** The row at the position, scrolled to and laid out. */
    protected View row(Activity activity, RecyclerView list, int position) {
        // scrollToPosition only requests the scroll. The layout that follows binds the row;
        // without it, findViewHolderForAdapterPosition returns null and .itemView throws.
        list.scrollToPosition(position);
        layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first text of each row. */
    protected List<String> rowTitles(Activity activity, RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are read one at a time, each with its own scroll and layout. get(0) requires
            // every row to show at least one visible, non-empty text, or it throws
            // IndexOutOfBoundsException.
            titles.add(texts(row(activity, list, i)).get(0));
        }
        return titles;
    }

    /** The position of the first row (laid out) that passes the test, or -1. */
    protected int position(Activity activity, RecyclerView list, Predicate<RecyclerView.ViewHolder> test) {
        // Unlike row, this does not scroll. Only rows bound in the current layout are tested, and
        // rows without a holder are skipped rather than failing, so a row that is not laid out
        // gives -1.
        layout(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && test.test(holder)) {
                return i;
            }
        }
        return -1;
    }

    /** The position of the first row showing exactly this text, or -1. */
    protected int positionOf(Activity activity, RecyclerView list, String text) {
        // Matches one whole text view exactly: "Tea" does not match a row whose only text is "Tea
        // 250g".
        return position(activity, list, row -> texts(row.itemView).contains(text));
    }

    /** The first row whose texts contain this text, or null. */
    protected View rowWith(Activity activity, RecyclerView list, String text) {
        // The texts are joined with "|", so the search can span views and match substrings. For
        // example, ["Tea", "Rs. 20"] becomes "Tea|Rs. 20", which contains both "Rs. 2" and
        // "Tea|Rs".
        int position = position(activity, list, row -> String.join("|", texts(row.itemView)).contains(text));
        return position < 0 ? null : list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen the activity started last, checked to be the given one. */
    protected Intent nextStarted(Activity activity, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so the next call
        // sees the following one. If nothing was started, the intent is null and the next line
        // throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the activity to start a screen, checked to be the given one. */
    protected Intent awaitStarted(Activity activity, Class<? extends Activity> screen) throws Exception {
        // peek leaves the intent queued, so nextStarted can then take it and check it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return nextStarted(activity, screen);
    }

    /** The newest alert on screen (not a progress spinner), or null. */
    private AlertDialog shownAlert() {
        // getShownDialogs lists every dialog shown during the test, dismissed ones included,
        // oldest first. Walking backwards and checking isShowing picks the newest one still open.
        // A ProgressDialog is not a support v7 AlertDialog, so spinners are passed over.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    /** The message of the alert on screen, or null. */
    protected String alertMessage() {
        AlertDialog dialog = shownAlert();
        // If there is no open alert, or the alert has no message view, the result is null.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected void pressAlertButton(int which) {
        // This throws NullPointerException when no alert is open, so a missing alert fails the
        // test here.
        shownAlert().getButton(which).performClick();
        idle();
    }

    /** Checks the alert on screen says this, and taps its OK. */
    protected void confirmAlert(String message) {
        assertEquals(message, alertMessage());
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for an alert and returns its message. */
    protected String awaitAlert() throws Exception {
        // The wait ends once an open alert has a message; the second read then returns that
        // message.
        waitFor(() -> alertMessage() != null);
        return alertMessage();
    }

    /** Confirms the number in the alert, grants the call permission asked for, and checks the dialer opens. */
    protected void confirmAndCall(Activity activity, String number) {
        confirmAlert(number);
        // Robolectric shows no permission prompt. So the test takes the recorded request, grants
        // CALL_PHONE to the app, and delivers the result by hand, as the system would after the
        // user agrees. Only the first requested permission is checked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The call must be the next started activity. An earlier intent that was never taken would
        // be read instead, and it would fail the action check.
        assertDials(activity, number);
    }

    protected void assertDials(Activity activity, String number) {
        Intent call = shadowOf(activity).getNextStartedActivity();
        // The action is ACTION_CALL, not ACTION_DIAL, so the number is called directly; this is
        // why the permission above is needed.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }
}
