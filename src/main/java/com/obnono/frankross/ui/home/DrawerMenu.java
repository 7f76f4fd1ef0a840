/*
 * Builds and runs the navigation drawer of a BaseActivity. refresh rebuilds two parallel lists,
 * the adapter's rows and each row's entry title. It draws on the fixed ENTRIES, ICONS and FEATURES
 * tables, the saved city and user name, the new-feature list and the stored unread count.
 * onItemClick maps a tapped position back to its entry through the second list. start and stop
 * register and remove the drawer as count listener and request owner, and every count update
 * rebuilds the rows. Guests are sent to login for the account and notifications, and
 * onActivityResult then opens what they asked for.
 */
package com.obnono.frankross.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.ApiAddressOptions;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.api.request.ApiTagged;
import com.obnono.frankross.ui.ReferFriend.ReferFriendActivity;
import com.obnono.frankross.ui.account.login.LogInActivity;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.DrawerAdapter;
import com.obnono.frankross.ui.adapters.LocationChooserAdapter;
import com.obnono.frankross.ui.common.AlertError;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.ErrorListener;
import com.obnono.frankross.ui.faq.FAQActivity;
import com.obnono.frankross.ui.order.OrderHistoryActivity;
import com.obnono.frankross.ui.pharmacy.PharmacyActivity;
import com.obnono.frankross.ui.viewmodels.BorderItem;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The navigation drawer of every BaseActivity: a header with the user's name and city, then the
 * app's main screens. The screens HomeActivity hosts open there, the others start their own
 * activity. Entries named by getNewFeatures carry a "NEW" tag, Notifications the unread count.
 */
public class DrawerMenu implements BaseListAdapter.OnItemClickListener, ApiRequestManager.NotificationsCountChangeNotifier,
        ApiTagged, ErrorListener {

    /**
     * Request codes that tell onActivityResult which screen the login was for.
     */
    private static final int LOGIN_FOR_ACCOUNT = 141;
    private static final int LOGIN_FOR_NOTIFICATIONS = 142;

    /**
     * ENTRIES, ICONS and FEATURES are read by the same index, so they must keep the same length
     * and order; an entry added to one needs a matching slot in the other two.
     */
    private static final int[] ENTRIES = {R.string.drawer_menu_home, R.string.drawer_menu_categories, R.string.offers_title,
            R.string.drawer_menu_my_account, R.string.notification_center_title, R.string.drawer_menu_order_history,
            R.string.drawer_menu_prescriptions, R.string.drawer_menu_frank_ross_wallet, R.string.drawer_menu_refer_a_friend,
            R.string.drawer_menu_faqs, R.string.drawer_menu_store_locator, R.string.drawer_menu_health_articles,
            R.string.drawer_menu_emergency};

    private static final int[] ICONS = {android.R.drawable.ic_menu_view, android.R.drawable.ic_menu_sort_by_size,
            android.R.drawable.ic_menu_gallery, android.R.drawable.ic_menu_myplaces, android.R.drawable.ic_lock_idle_alarm, android.R.drawable.ic_menu_recent_history,
            android.R.drawable.ic_menu_agenda, android.R.drawable.ic_menu_save, android.R.drawable.ic_menu_share,
            android.R.drawable.ic_menu_help, android.R.drawable.ic_menu_mapmode, android.R.drawable.ic_menu_info_details,
            android.R.drawable.ic_menu_call};

    /**
     * The feature names of getNewFeatures that tag an entry "NEW"; null for none.
     */
    private static final String[] FEATURES = {null, null, null, null, null, "order_reminders", "prescription_upload", "wallet",
            "refer_friend", null, "store_locator", null, null};

    /**
     * The entries before FAQs; a border separates the help entries from them.
     */
    private static final int MAIN_ENTRIES = 9;

    private final BaseActivity activity;
    private final DrawerLayout drawerLayout;
    private final ApiRequestManager eventManager;
    /**
     * rows and rowEntries only grow together through addRow, so one position indexes both.
     */
    private final List<BaseListAdapter.ListItem> rows = new ArrayList<>();
    /**
     * The entry title of each row, 0 for the header and the border.
     */
    private final List<Integer> rowEntries = new ArrayList<>();
    private final DrawerAdapter drawerAdapter;
    /**
     * Starts at 0, so no count tag shows until the first update arrives.
     */
    private int notificationCount = 0;

    public DrawerMenu(BaseActivity activity, DrawerLayout drawerLayout, RecyclerView drawerList) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        eventManager = ApiRequestManager.getInstance(activity.getApplicationContext());
        // refresh clears and refills this same list object, then notifies the adapter.
        drawerAdapter = new DrawerAdapter(rows);
        drawerAdapter.setItemClickListener(this);
        drawerList.setLayoutManager(new LinearLayoutManager(activity));
        drawerList.setAdapter(drawerAdapter);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                fetchNotificationCount();
            }
        });
    }

    /**
     * Called from the activity's onStart. resendNotificationsCount re-sends the stored notification count to the
     * listeners, so the rows are rebuilt: a login or a city chosen on another screen shows.
     */
    public void start() {
        // Registering here and removing in stop keep count updates from reaching the drawer of a
        // stopped activity.
        eventManager.addRequest(this);
        eventManager.addNotificationsCountListener(this);
        eventManager.resendNotificationsCount();
    }

    /**
     * A signed-in user's unread count, asked for each time the drawer opens (after a login or
     * after reading the notifications it has changed); resendNotificationsCount re-sends it to the drawers.
     */
    private void fetchNotificationCount() {
        // Guests never ask, so their drawer keeps the last count it was given.
        if (AnalyticsUtils.isLoggedIn(activity)) {
            eventManager.getNotificationCount(new ApiRequestManager.NotificationCountResultNotifier() {
                @Override
                public void onNotificationCount(int notificationCount) {
                    // The count passed in is not used here; the drawer's own count changes only
                    // through onNotificationsCountChanged.
                    eventManager.resendNotificationsCount();
                }
            }, this, this);
        }
    }

    public void stop() {
        eventManager.removeNotificationsCountListener(this);
        eventManager.cancelRequest(this);
    }

    public void open() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Back closes an open drawer first; returns whether it did.
     */
    public boolean close() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return true;
        }
        return false;
    }

    /**
     * Resulting layout: position 0 is the header, 1 to 9 the main entries, 10 the border and 11 to
     * 14 FAQs through Emergency, so position 11 maps to R.string.drawer_menu_faqs.
     */
    public void refresh() {
        rows.clear();
        rowEntries.clear();
        DrawerAdapter.DrawerHeaderData header = new DrawerAdapter.DrawerHeaderData();
        String cityName = AnalyticsUtils.getSavedCityName(activity);
        // An empty or missing city name shows the no-city text; otherwise the name fills the city
        // string.
        header.headerText = TextUtils.isEmpty(cityName) ? activity.getString(R.string.home_drawer_no_city)
                : activity.getString(R.string.home_drawer_city, cityName);
        header.userName = AnalyticsUtils.isLoggedIn(activity) ? AnalyticsUtils.getSavedName(activity)
                : activity.getString(R.string.home_drawer_guest);
        addRow(header, 0);
        // Without a stored new-features response no entry gets the NEW tag.
        List<String> newFeatures = eventManager.getNewFeaturesResponse() != null
                ? eventManager.getNewFeaturesResponse().getNewFeatures() : Collections.<String>emptyList();
        for (int i = 0; i < ENTRIES.length; i++) {
            // The border goes in just before the entry at MAIN_ENTRIES, FAQs, and its rowEntries
            // slot is 0 like the header's.
            if (i == MAIN_ENTRIES) {
                addRow(new BorderItem(1), 0);
            }
            DrawerAdapter.DrawerCategoryData entry = new DrawerAdapter.DrawerCategoryData();
            entry.title = activity.getString(ENTRIES[i]);
            entry.activeIcon = ICONS[i];
            entry.defaultIcon = ICONS[i];
            if (ENTRIES[i] == R.string.notification_center_title) {
                // The Notifications row shows its count as the tag, hidden at 0; e.g. a count of 3
                // shows "3".
                entry.tagText = String.valueOf(notificationCount);
                entry.showTag = notificationCount > 0;
            } else {
                entry.tagText = activity.getString(R.string.home_drawer_new_tag);
                // Other rows share the NEW text and show it only when their FEATURES name is in
                // the response list; e.g. index 7, the wallet, shows it when "wallet" is listed.
                entry.showTag = FEATURES[i] != null && newFeatures.contains(FEATURES[i]);
            }
            addRow(entry, ENTRIES[i]);
        }
        drawerAdapter.notifyDataSetChanged();
    }

    private void addRow(BaseListAdapter.ListItem row, int entry) {
        rows.add(row);
        rowEntries.add(entry);
    }

    /**
     * Rows report only their position; the header's two parts are told apart by the view.
     */
    @Override
    public void onItemClick(int position, View view, Object data) {
        // Position 0 is the header: the city part opens the city chooser and any other part the
        // account. The drawer stays open for the chooser; openAccount closes it itself.
        if (position == 0) {
            if (view.getId() == R.id.drawer_location_linLay) {
                chooseCity();
            } else {
                openAccount();
            }
            return;
        }
        drawerLayout.closeDrawers();
        // The border's entry 0 falls to the default case, so tapping it only closes the drawer.
        switch (rowEntries.get(position)) {
            case R.string.drawer_menu_home:
                openHomeScreen("002");
                break;
            case R.string.drawer_menu_categories:
                startScreen(PharmacyActivity.createIntent(activity, "003", null, 0L));
                break;
            case R.string.offers_title:
                openHomeScreen("008");
                break;
            case R.string.drawer_menu_my_account:
                openAccount();
                break;
            case R.string.notification_center_title:
                // Guests log in under LOGIN_FOR_NOTIFICATIONS, and onActivityResult opens the
                // notifications after a successful login.
                if (AnalyticsUtils.isLoggedIn(activity)) {
                    openHomeScreen("007");
                } else {
                    logIn(LOGIN_FOR_NOTIFICATIONS);
                }
                break;
            case R.string.drawer_menu_order_history:
                startScreen(OrderHistoryActivity.createIntent(activity, "001"));
                break;
            case R.string.drawer_menu_prescriptions:
                startScreen(OrderHistoryActivity.createIntent(activity, "002"));
                break;
            case R.string.drawer_menu_frank_ross_wallet:
                openHomeScreen("003");
                break;
            case R.string.drawer_menu_refer_a_friend:
                startScreen(ReferFriendActivity.newIntent(activity, "001"));
                break;
            case R.string.drawer_menu_faqs:
                startScreen(FAQActivity.createIntent(activity, "001"));
                break;
            case R.string.drawer_menu_store_locator:
                openHomeScreen("004");
                break;
            case R.string.drawer_menu_health_articles:
                openHomeScreen("005");
                break;
            case R.string.drawer_menu_emergency:
                openHomeScreen("006");
                break;
            default:
                break;
        }
    }

    /**
     * My Account needs a signed-in user: a guest logs in first.
     */
    private void openAccount() {
        drawerLayout.closeDrawers();
        if (AnalyticsUtils.isLoggedIn(activity)) {
            openHomeScreen("001");
        } else {
            logIn(LOGIN_FOR_ACCOUNT);
        }
    }

    /**
     * Both login paths start the same login screen; only the request code differs, and
     * onActivityResult uses it to pick the screen.
     */
    private void logIn(int requestCode) {
        activity.startActivityForResult(LogInActivity.newIntent(activity, false, 1), requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
    }

    /**
     * Called from the activity's onActivityResult: after a login the screen asked for opens.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        // A cancelled or failed login opens nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == LOGIN_FOR_ACCOUNT) {
            openHomeScreen("001");
        } else if (requestCode == LOGIN_FOR_NOTIFICATIONS) {
            openHomeScreen("007");
        }
    }

    private void openHomeScreen(String fragmentId) {
        // Inside HomeActivity the screen changes in place; from any other activity a new
        // HomeActivity is started with the screen id.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).showScreen(fragmentId);
        } else {
            startScreen(HomeActivity.newIntent(activity, fragmentId, true));
        }
    }

    private void startScreen(Intent intent) {
        activity.startActivity(intent);
        // Every screen change from the drawer uses the same push-in and fade-out transition.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
    }

    /**
     * Lists the cities; the tapped one is stored as "LocationId" / "LocationName" for the
     * catalogue's prices and the address form, and shown in the header.
     */
    private void chooseCity() {
        eventManager.getLocations(new ApiRequestManager.LocationListener() {
            @Override
            public void onLocationsLoaded(List<LocationChooserAdapter.LocationItem> locations, final List<ApiAddressOptions.ApiCity> cities) {
                // The capacity covers the locations plus the header and footer rows around them.
                List<BaseListAdapter.ListItem> items = new ArrayList<>(locations.size() + 2);
                items.add(new LocationChooserAdapter.LocationHeaderItem());
                items.addAll(locations);
                items.add(new LocationChooserAdapter.FooterItem());
                RecyclerView cityList = new RecyclerView(activity);
                cityList.setLayoutManager(new LinearLayoutManager(activity));
                LocationChooserAdapter locationAdapter = new LocationChooserAdapter(items);
                cityList.setAdapter(locationAdapter);
                // The dialog is created before the click listener so that the listener can dismiss
                // it.
                final AlertDialog dialog = new AlertDialog.Builder(activity).setView(cityList).create();
                locationAdapter.setItemClickListener(new BaseListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View view, Object data) {
                        LocationChooserAdapter.LocationItem location = (LocationChooserAdapter.LocationItem) data;
                        // location.index points into cities, the list passed along with the
                        // locations. The stored id is that city's id, and refresh then puts the
                        // new name into the header.
                        PreferenceStore.putInt(activity, "LocationId", cities.get(location.index).getId());
                        PreferenceStore.putString(activity, "LocationName", location.name);
                        dialog.dismiss();
                        refresh();
                    }
                });
                dialog.show();
            }
        }, this, this);
    }

    @Override
    public void onNotificationsCountChanged(int notificationCount) {
        this.notificationCount = notificationCount;
        // Every count update rebuilds all rows, header included, so a new login name or city shows
        // too.
        refresh();
    }

    @Override
    public String getRequestTag() {
        // DrawerMenu does not override toString, so the tag is Object's class name and hash code,
        // which normally differs between drawer instances.
        return toString();
    }

    @Override
    public <T> void showError(AlertError<T> alertError, int statusCode) {
        // Errors of the drawer's requests show in the activity's alert dialog, with the title,
        // message and positive button text of the error.
        activity.showAlertDialog(alertError.getTitle(), alertError.getMessage(), alertError.getPositiveButtonText(), null,
                null, null, true);
    }

    @Override
    public void showErrorMessage(int errorResourceId) {
        // An error given only as a resource shows with no title and the OK text on its button.
        activity.showAlertDialog(null, activity.getString(errorResourceId), activity.getString(R.string.ok), null,
                null, null, true);
    }
}
