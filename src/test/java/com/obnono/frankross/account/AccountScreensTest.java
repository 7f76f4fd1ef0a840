/*
 * Drives the My Account screens under Robolectric, through the ScreenTestCase helpers. Each test
 * first signs in the demo user, then works the UI, then checks both the screen and the backend
 * data read back with call(). Within a test the steps must run in order, because later assertions
 * read data that earlier steps saved, and the waitFor polls cover loads that finish later. Tests
 * don't depend on one another.
 */
package com.obnono.frankross.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.testing.HostActivity;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.ReferFriend.ReferFriendActivity;
import com.obnono.frankross.ui.account.AccountActivity;
import com.obnono.frankross.ui.account.AccountFragment;
import com.obnono.frankross.ui.adapters.FaqExpandableListAdapter;
import com.obnono.frankross.ui.adapters.RewardPointsAdapter;
import com.obnono.frankross.ui.faq.FAQActivity;
import com.obnono.frankross.ui.rewards.RewardPointsFragment;
import com.obnono.frankross.ui.viewmodels.UserInformation;
import com.obnono.frankross.utils.PreferenceStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/**
 * My Account and its addresses, profile and password, wallet, refer a friend and FAQ.
 */
public class AccountScreensTest extends ScreenTestCase {

    /**
     * Reads the signed-in user's addresses straight from the backend rather than from the list, so
     * the assertions see what was actually saved.
     */
    private JsonArray savedAddresses(String token) throws Exception {
        return call("GET", "/users/me/addresses", null, token).getAsJsonArray("addresses");
    }

    /**
     * Taps the overflow icon of one row; the test then calls onMenuItemClick itself, so this tap
     * must come first to pick which address the menu action applies to.
     */
    private void openAddressMenu(HostActivity activity, RecyclerView list, int position) {
        click(row(activity, list, position).findViewById(R.id.account_overflow_icon_iv));
    }

    @Test
    public void addressesAddSetDefaultAndDelete() throws Exception {
        String token = signInDemoUser();
        // These location preferences feed the add-address form, and the city field is expected to
        // show "Kolkata" below.
        PreferenceStore.putInt(app(), "LocationId", 1);
        PreferenceStore.putString(app(), "LocationName", "Kolkata");
        AccountFragment account = AccountFragment.newInstance();
        HostActivity activity = host(account);
        RecyclerView list = list(activity, R.id.account_container);
        // user card, border, title, the demo address, "add new delivery address"
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Demo User", activity.userName);

        // The form runs as its own activity, not inside the fragment, so the fragment hears of the
        // new address only through the onActivityResult call replayed further down.
        AccountActivity form = open(AccountActivity.class, AccountActivity.createAddIntent(app()));
        waitFor(() -> "Kolkata".equals(text(form, R.id.add_new_delivery_address_city_tv)));
        type(form, R.id.add_new_delivery_address_name_et, "Demo User");
        type(form, R.id.add_new_delivery_address_add_line1_et, "12 Lake Road");
        type(form, R.id.add_new_delivery_address_add_line2_et, "Block C");
        type(form, R.id.add_new_delivery_address_pin_code_et, "700000");
        type(form, R.id.add_new_delivery_address_phone_et, "9876543210");
        ((Spinner) form.findViewById(R.id.add_new_delivery_address_type_sp)).setSelection(1);
        layout(form);
        // The first pin code is not in a served area, so the form answers with the area alert and
        // stays open for a corrected pin.
        click(form, R.id.add_new_delivery_address_done_btn);
        confirmAlert(form.getString(R.string.add_address_area_not_available));
        type(form, R.id.add_new_delivery_address_pin_code_et, "700091");
        click(form, R.id.add_new_delivery_address_done_btn);
        // Only after the second pin code is accepted does the success alert appear; confirming it
        // finishes the form with RESULT_OK.
        assertEquals(form.getString(R.string.add_address_success), awaitAlert());
        pressAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Index 1 is the new entry, because the demo address still sits at index 0 until the
        // default changes.
        JsonObject added = savedAddresses(token).get(1).getAsJsonObject();
        assertEquals("Office", added.get("address_type").getAsString());
        assertEquals(12, added.get("area_id").getAsInt());

        // Replays the form's result to the fragment by hand, since the form ran as a separate
        // activity; the list then reloads to 6 rows.
        account.onActivityResult(12, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getItemCount() == 6);

        // The list shows the addresses in reverse: the new one first, at position 3.
        openAddressMenu(activity, list, 3);
        // Making the new address the default moves it to index 0 on the server.
        account.onMenuItemClick(new RoboMenuItem(R.id.address_menu_default));
        assertEquals(activity.getString(R.string.set_default_address_success), awaitAlert());
        pressAlertButton(AlertDialog.BUTTON_POSITIVE);
        // Both conditions are polled together, because the server order and the list reload can
        // settle at different times.
        waitFor(() -> savedAddresses(token).get(0).getAsJsonObject().get("id").equals(added.get("id")) && list.getAdapter().getItemCount() == 6);
        assertTrue(savedAddresses(token).get(0).getAsJsonObject().get("default").getAsBoolean());

        // The delete applies to whatever address row 3 holds after the reload.
        openAddressMenu(activity, list, 3);
        account.onMenuItemClick(new RoboMenuItem(R.id.address_menu_delete));
        // The negative button is the one that goes ahead with the delete here; the drop back to 5
        // rows and 1 saved address shows it did.
        pressAlertButton(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(1, savedAddresses(token).size());
    }

    @Test
    public void changePasswordAndEditProfile() throws Exception {
        String token = signInDemoUser();
        UserInformation user = new UserInformation();
        user.name = "Demo User";
        user.email = "demo@example.com";
        user.phoneNumber = "9876543210";
        AccountActivity activity = open(AccountActivity.class, AccountActivity.createIntentWithUserInfo(app(), user));

        // Opens the change-password step from the profile screen.
        click(activity, R.id.edit_profile_change_password_txt_tv);
        type(activity, R.id.change_password_current_pwd_et, "not-my-password");
        type(activity, R.id.change_password_new_pwd_et, "another1");
        click(activity, R.id.change_password_submit_btn);
        // With the confirmation left empty, the form shows its own string resource rather than a
        // server message.
        confirmAlert(activity.getString(R.string.please_enter_your_confirm_password));
        type(activity, R.id.change_password_re_enter_pwd_et, "another1");
        click(activity, R.id.change_password_submit_btn);
        // The wrong current password is refused by the server, and its message text is shown
        // unchanged.
        assertEquals("The old password is incorrect", awaitAlert());
        pressAlertButton(AlertDialog.BUTTON_POSITIVE);
        // Back returns to the edit-profile step, and idle() lets that switch finish before typing
        // starts.
        activity.onBackPressed();
        idle();

        // the old number's OTP saves the profile, then the new number gets its own OTP step
        type(activity, R.id.edit_profile_user_name_tv, "Demo Person");
        type(activity, R.id.edit_profile_user_mobile_number_tv, "9000000003");
        click(activity, R.id.edit_profile_submit_btn);
        // A changed number makes the submit go to an OTP step instead of saving at once.
        waitFor(() -> activity.findViewById(R.id.otp_code_et) != null);
        click(activity, R.id.otp_next_btn);
        // Confirming the alert leads to the SMS for the old number, which lastOtp polls for.
        pressAlertButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> lastOtp("9876543210") != null);
        // a wrong code is refused and saves nothing
        type(activity, R.id.otp_code_et, "000000".equals(lastOtp("9876543210")) ? "111111" : "000000");
        awaitAlert();
        pressAlertButton(AlertDialog.BUTTON_POSITIVE);
        // The name read back from the server is still the old one.
        assertEquals("Demo User", call("GET", "/users/me", null, token).getAsJsonObject("user").get("name").getAsString());
        // Typing a full code submits it on its own; no button is pressed.
        type(activity, R.id.otp_code_et, lastOtp("9876543210"));
        // Waits for both the SMS to the new number and the updated sub-title, so the second code
        // goes into the new number's step.
        waitFor(() -> lastOtp("9000000003") != null && text(activity, R.id.otp_sub_title_tv).contains("9000000003"));
        type(activity, R.id.otp_code_et, lastOtp("9000000003"));
        assertEquals(activity.getString(R.string.profile_updated_successfully), awaitAlert());
        pressAlertButton(AlertDialog.BUTTON_POSITIVE);
        // A correct second code finishes the activity with RESULT_OK, and the server then holds
        // both the new name and the new number.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject saved = call("GET", "/users/me", null, token).getAsJsonObject("user");
        assertEquals("Demo Person", saved.get("name").getAsString());
        assertEquals("9000000003", saved.get("primary_phone").getAsString());
    }

    @Test
    public void backOnTheNewNumbersOtpLeavesTheEdit() throws Exception {
        signInDemoUser();
        UserInformation user = new UserInformation();
        user.name = "Demo User";
        user.email = "demo@example.com";
        user.phoneNumber = "9876543210";
        AccountActivity activity = open(AccountActivity.class, AccountActivity.createIntentWithUserInfo(app(), user));
        type(activity, R.id.edit_profile_user_mobile_number_tv, "9000000003");
        click(activity, R.id.edit_profile_submit_btn);
        click(activity, R.id.otp_next_btn);
        pressAlertButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> lastOtp("9876543210") != null);
        type(activity, R.id.otp_code_et, lastOtp("9876543210"));
        // Back is pressed only once the new number's OTP step shows and no request is running, so
        // it tests back from that step and not from a loading state.
        waitFor(() -> text(activity, R.id.otp_sub_title_tv).contains("9000000003") && !activity.isProgressShowing());
        activity.onBackPressed();
        idle();
        // Back here finishes the whole activity instead of returning to the form, since the first
        // code has already passed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void walletShowsPointsAndInvites() throws Exception {
        String token = signInDemoUser();
        HostActivity activity = host(RewardPointsFragment.newInstance());
        RecyclerView list = list(activity, R.id.reward_points_recycler_view);
        // Row 0 holds the totals, and 150 is the demo user's starting balance.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        View totals = row(activity, list, 0);
        assertTrue(((TextView) totals.findViewById(R.id.reward_points_available_tv)).getText().toString().contains("150"));

        // A throwaway InviteItem supplies the view type, so the invite row is found by its type
        // rather than by a fixed position.
        int inviteType = new RewardPointsAdapter.InviteItem().getViewType();
        View invite = row(activity, list, position(activity, list, row -> row.getItemViewType() == inviteType));
        assertTrue(((TextView) invite.findViewById(R.id.reward_points_user_code_tv)).getText().toString().startsWith("INV"));
        invite.findViewById(R.id.reward_points_invite_friends_btn).performClick();
        // The invite button starts ReferFriendActivity for a result; the recorded intent is used
        // again below to deliver that result.
        ShadowActivity.IntentForResult referral = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ReferFriendActivity.class.getName(), referral.intent.getComponent().getClassName());

        // back from the invite, the wallet is loaded again: a cash back earned meanwhile shows
        call("POST", "/cart/items", "{\"line_items\":[{\"variant_id\":2061,\"quantity\":1}]}", token);
        long orderId = call("POST", "/cart/checkout", "{}", token).getAsJsonObject("order").get("id").getAsLong();
        call("PUT", "/orders/" + orderId + "/place", "{}", token);
        // Even a cancelled result has to reload the wallet, because the test waits for the new
        // balance.
        shadowOf(activity).receiveResult(referral.intent, Activity.RESULT_CANCELED, null);
        // 150 becoming 165 means this order earned 15 points of cash back.
        waitFor(() -> ((TextView) row(activity, list, 0).findViewById(R.id.reward_points_available_tv)).getText().toString().contains("165"));
    }

    @Test
    public void referFriendSharesAndOpensHowItWorks() throws Exception {
        signInDemoUser();
        ReferFriendActivity activity = open(ReferFriendActivity.class, ReferFriendActivity.newIntent(app(), "001"));
        // The invite layout becomes visible only once its data has loaded, so the test waits on
        // visibility before reading the message.
        waitFor(() -> activity.findViewById(R.id.invite_friends_linLyt).getVisibility() == View.VISIBLE);
        assertTrue(text(activity, R.id.invite_friends_message_tv).startsWith("Your invite code is INV"));

        click(activity, R.id.invite_friends_btn);
        // The share button starts a chooser, and the real share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String shared = share.getStringExtra(Intent.EXTRA_TEXT);
        // Given contains, an equal indexOf and lastIndexOf means "/pages/" appears exactly once;
        // the shared text is the failure message, so a failure shows it.
        assertTrue(shared, shared.contains("/pages/refer?code=INV") && shared.indexOf("/pages/") == shared.lastIndexOf("/pages/"));

        // "How it works" opens an FAQ with a single topic inside this same activity.
        click(activity, R.id.invite_friends_how_it_works_tv);
        waitFor(() -> activity.findViewById(R.id.faq_data_list_view) != null
                && ((ExpandableListView) activity.findViewById(R.id.faq_data_list_view)).getExpandableListAdapter().getGroupCount() == 1);
        FaqExpandableListAdapter topic = (FaqExpandableListAdapter) ((ExpandableListView) activity.findViewById(R.id.faq_data_list_view)).getExpandableListAdapter();
        assertEquals("How does inviting work?", topic.getGroup(0).title);
    }

    @Test
    public void faqHomeExpandsQuestionsAndOpensTopics() throws Exception {
        signInDemoUser();
        FAQActivity activity = open(FAQActivity.class, FAQActivity.createIntent(app(), "001"));
        RecyclerView list = list(activity, R.id.store_locator_container);
        // four help topics, then the first question of each
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        // With no item animator, changed rows are rebound in place, so the row views read right
        // after each click are the current ones.
        list.setItemAnimator(null);
        // Rows 4 onward are questions: expanding row 5 collapses row 4, so only one answer is open
        // at a time.
        click(row(activity, list, 4));
        assertEquals(View.VISIBLE, row(activity, list, 4).findViewById(R.id.faq_home_item_answer_tv).getVisibility());
        click(row(activity, list, 5));
        assertEquals(View.GONE, row(activity, list, 4).findViewById(R.id.faq_home_item_answer_tv).getVisibility());

        // Row 0 is the first help topic, and it opens an expandable list of three questions.
        click(row(activity, list, 0));
        waitFor(() -> activity.findViewById(R.id.faq_data_list_view) != null
                && ((ExpandableListView) activity.findViewById(R.id.faq_data_list_view)).getExpandableListAdapter().getGroupCount() == 3);
        ExpandableListView topic = (ExpandableListView) activity.findViewById(R.id.faq_data_list_view);
        // A click at flat position 0 expands only group 0 and leaves the other groups closed.
        topic.performItemClick(null, 0, 0);
        assertTrue(topic.isGroupExpanded(0));
        assertFalse(topic.isGroupExpanded(1));
    }
}
