/*
 * Edits the demo user's saved address from the My Account list and checks the change end to end.
 * The test opens the edit form from the address menu, checks that the form is pre-filled, saves a
 * new first line and type, confirms the server stored them, and then replays the form's result so
 * the list reloads and shows the edit.
 */
package com.obnono.frankross.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.obnono.frankross.R;
import com.obnono.frankross.testing.HostActivity;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.account.AccountActivity;
import com.obnono.frankross.ui.account.AccountFragment;
import com.obnono.frankross.utils.PreferenceStore;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/**
 * An address's menu → Edit opens the form filled in; the change is saved and listed.
 */
public class EditAddressTest extends ScreenTestCase {

    @Test
    public void editedAddressIsSavedAndListed() throws Exception {
        String token = signInDemoUser();
        // The location preferences give the form its city, which is asserted as "Kolkata" below.
        PreferenceStore.putInt(app(), "LocationId", 1);
        PreferenceStore.putString(app(), "LocationName", "Kolkata");
        AccountFragment account = AccountFragment.newInstance();
        HostActivity activity = host(account);
        RecyclerView list = list(activity, R.id.account_container);
        // Waiting on the row's text instead of an item count makes sure the demo address has
        // loaded before its row is clicked.
        waitFor(() -> rowWith(activity, list, "Flat 4B, 21 Camac Street") != null);
        // Row 3 is the demo address, after the user card, the border and the title.
        click(row(activity, list, 3).findViewById(R.id.account_overflow_icon_iv));
        account.onMenuItemClick(new RoboMenuItem(R.id.address_menu_edit));
        // The edit intent is captured rather than run by Robolectric, and the test then opens it
        // itself as the form.
        Intent edit = nextStarted(activity, AccountActivity.class);

        AccountActivity form = open(AccountActivity.class, edit);
        // The fields fill after a load, so the test waits for the first line before checking the
        // rest.
        waitFor(() -> "Flat 4B, 21 Camac Street".equals(text(form, R.id.add_new_delivery_address_add_line1_et)));
        assertEquals("Demo User", text(form, R.id.add_new_delivery_address_name_et));
        assertEquals("700016", text(form, R.id.add_new_delivery_address_pin_code_et));
        assertEquals("Kolkata", text(form, R.id.add_new_delivery_address_city_tv));
        type(form, R.id.add_new_delivery_address_add_line1_et, "Flat 7A, 21 Camac Street");
        ((Spinner) form.findViewById(R.id.add_new_delivery_address_type_sp)).setSelection(1);
        layout(form);
        click(form, R.id.add_new_delivery_address_done_btn);
        assertEquals(form.getString(R.string.update_address_success), awaitAlert());
        pressAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Index 0 is the edited address, because the demo user has only this one.
        JsonObject saved = call("GET", "/users/me/addresses", null, token).getAsJsonArray("addresses").get(0).getAsJsonObject();
        assertEquals("Flat 7A, 21 Camac Street", saved.get("address_line1").getAsString());
        assertEquals("Office", saved.get("address_type").getAsString());

        // Hands the captured intent's result back to the host, which makes the fragment reload.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> rowWith(activity, list, "Flat 7A, 21 Camac Street") != null);
        // The count stays at 5, since the edit replaced the row and added none.
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
