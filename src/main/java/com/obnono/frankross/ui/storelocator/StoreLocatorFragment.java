/*
 * Shows a list of pharmacy stores near the device's position and lets the user get directions to a
 * store or call it. On creation it checks that both the GPS and network providers are on, asks for
 * location permission if needed, and reads a cached fix into latitude and longitude. It then
 * fetches stores through eventManager and refills the adapter's list. When a step is missing, the
 * settings dialog, permission callbacks or the first GPS fix each call requestLocation() and
 * loadStores() again. The phone dialogs and the CALL_PHONE permission result share selectedNumber,
 * so a call refused for lack of permission is dialled once the permission is granted.
 */
package com.obnono.frankross.ui.storelocator;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.StoreAddressAdapter;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.common.AlertDialogListeners;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.PermissionChecker;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.search.SearchActivity;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.DialerIntents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Is its own LocationListener, list click listener and toolbar provider. Permission request code 1
 * is for location and 2 is for CALL_PHONE; onRequestPermissionsResult() tells the two apart by
 * these codes.
 */
public class StoreLocatorFragment extends ErrorHandlingFragment implements LocationListener, BaseListAdapter.OnItemClickListener,
        ToolbarConfig {

    /** Request code used when opening the system location settings screen. */
    private static final int LOCATION_SETTINGS_REQUEST_CODE = 111;

    /**
     * Created in onCreate(), before any view exists, so the fetch started there can notify it
     * before setupRecyclerView() attaches it.
     */
    private StoreAddressAdapter storeAdapter;
    private RobotoTextView emptyView;
    /**
     * The list given to the adapter at creation; results are copied into it in place and the
     * adapter is notified, so the list is never reassigned.
     */
    private ArrayList<BaseListAdapter.ListItem> stores = new ArrayList<>();

    /**
     * Both provider flags are read fresh on every requestLocation() call; locationProvidersReady
     * is set true only when both were on.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    boolean locationProvidersReady = false;

    /**
     * Zero in both coordinates means no fix yet: loadStores() skips the fetch and
     * onLocationChanged() treats the next fix as the first.
     */
    private double latitude = 0;
    private double longitude = 0;

    /**
     * Index into the chooser's numbers; reset to 0 each time the chooser opens so the first number
     * starts selected.
     */
    private int selectedNumberIndex = 0;
    /**
     * Last number the user agreed to call, kept so the CALL_PHONE grant can dial it without asking
     * again.
     */
    private String selectedNumber = "";

    public static StoreLocatorFragment newInstance() {
        return new StoreLocatorFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeAdapter = new StoreAddressAdapter(stores);
        // The location must be read before loadStores(), which checks the provider flag and the
        // coordinates this sets.
        requestLocation();
        loadStores();
        AnalyticsManager.getInstance().logEvent("Store_Locator");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_locator, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
        // The toolbar host reads title, icon and menu back through the ToolbarConfig methods
        // below.
        toolbarListener.setToolbarConfig(this);
    }

    private void loadStores() {
        // When providers are not ready, the user is asked to open location settings instead;
        // returning from there calls both methods again through onActivityResult(). Without a
        // position yet, while the location permission is asked for or before the first fix, the
        // grant in onRequestPermissionsResult() or the fix in onLocationChanged() loads them.
        if (locationProvidersReady) {
            if (latitude == 0 && longitude == 0) {
                return;
            }
            fragmentListener.showProgress();
            // Arguments go longitude first, then latitude.
            eventManager.fetchStores(longitude, latitude, new ApiRequestManager.StoreLocatorResultNotifier() {
                @Override
                public void onStoresLoaded(List<BaseListAdapter.ListItem> storesList) {
                    fragmentListener.hideProgress();
                    // A non-empty result replaces the whole list; a null or empty one leaves the
                    // current rows and shows the empty-view text.
                    if (!(storesList == null || storesList.isEmpty())) {
                        stores.clear();
                        stores.addAll(storesList);
                        storeAdapter.notifyDataSetChanged();
                    } else {
                        emptyView.setText(getString(R.string.store_locator_empty_view_txt));
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }, this, this);
        } else {
            showGpsDialog();
        }
    }

    public void requestLocation() {
        try {

            // Any exception in this block is printed and swallowed, leaving the flags as far as
            // they got.
            LocationManager locationManager = (LocationManager) getActivity()
                    .getSystemService(Context.LOCATION_SERVICE);

            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Stores are fetched only when both the GPS and the network provider are on, and once
            // the location permission is granted.
            if (gpsEnabled && networkEnabled) {
                locationProvidersReady = true;
                // Below Android M permissions are granted at install, so only M and later ask at
                // runtime; the answer arrives in onRequestPermissionsResult() with code 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionChecker.hasLocationPermission(getActivity())) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
                            .ACCESS_COARSE_LOCATION}, 1);
                } else {
                    try {
                        // Updates come at most every 60 s and only after 10 m of movement, each to
                        // onLocationChanged(); they stay registered until onDestroy().
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER, 60000, 10, this);
                        // Coordinates come from a last known fix: the passive provider first, then
                        // GPS. Without one they stay unset until onLocationChanged() brings a fix.
                        if (locationManager != null) {
                            Location location = locationManager
                                    .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                            if (location == null) {
                                location = locationManager
                                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            }
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    } catch (SecurityException ignored) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showGpsDialog() {
        // Settings opens the system location screen for a result, so coming back re-runs the
        // checks; Cancel only explains in the empty view why no stores are shown.
        fragmentListener.showAlertDialog(getString(R.string.store_locator_gps_dialog_title), getString(R.string.store_locator_enable_gps),
                getString(R.string.action_settings), getString(R.string.cancel), new AlertDialogListeners.ClickListener() {
                    @Override
                    public void onClick() {
                        Intent viewIntent = new Intent();
                        viewIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(viewIntent, LOCATION_SETTINGS_REQUEST_CODE);
                    }
                }, new AlertDialogListeners.NegativeClickListener() {
                    @Override
                    public void onClick() {
                        emptyView.setText(getString(R.string.store_locator_loaction_service_disabled));
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both OK and CANCELED are accepted, so whichever of these the settings screen returns,
        // the providers are checked again and the load retried.
        if (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK) {
            if (requestCode == LOCATION_SETTINGS_REQUEST_CODE) {
                requestLocation();
                loadStores();
            }
        }
    }

    private void setupRecyclerView(View view) {
        RecyclerView storeLocatorRecyclerView = (RecyclerView) view.findViewById(R.id.store_locator_container);
        storeLocatorRecyclerView.setHasFixedSize(false);
        storeLocatorRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        storeAdapter.setItemClickListener(this);
        storeLocatorRecyclerView.setAdapter(storeAdapter);
        // emptyView stays unset until this runs, which is after onCreate().
        emptyView = (RobotoTextView) view.findViewById(R.id.store_locator_empty_view_tv);
    }

    @Override
    public void onItemClick(int position, View viewClicked, Object data) {
        // Taps without data are ignored, as are views other than the two buttons.
        if (data != null) {
            switch (viewClicked.getId()) {
                case R.id.store_get_directions_tv:
                    openDirections(data);
                    break;
                case R.id.store_call_us_tv:
                    onCallClicked(data);
                    break;
            }
        }
    }

    private void onCallClicked(Object data) {
        if (data instanceof StoreAddressAdapter.StoreAddress) {
            final StoreAddressAdapter.StoreAddress storeAddressDataItem = (StoreAddressAdapter.StoreAddress) data;
            // Zero numbers does nothing, one gets a confirm dialog showing the number, and two or
            // more get the single-choice chooser.
            if (storeAddressDataItem.phoneNumbers.size() > 0) {
                if (storeAddressDataItem.phoneNumbers.size() == 1) {
                    fragmentListener.showAlertDialog(null, storeAddressDataItem.phoneNumbers.get(0), getString(R.string.call), getString(R.string.cancel), new AlertDialogListeners.ClickListener() {
                        @Override
                        public void onClick() {
                            // Stored before dialling so a CALL_PHONE grant can retry this number.
                            selectedNumber = storeAddressDataItem.phoneNumbers.get(0);
                            dialPhone(storeAddressDataItem.phoneNumbers.get(0));
                        }
                    }, new AlertDialogListeners.NegativeClickListener() {
                        @Override
                        public void onClick() {
                        }
                    }, true);
                } else {
                    showPhoneChooser(storeAddressDataItem.phoneNumbers);
                }
            }
        }
    }

    private void showPhoneChooser(final List<String> phoneNumbers) {
        selectedNumberIndex = 0;
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(getString(R.string.store_locator_choose_from_numbers_alert_title));
        String[] numbers = phoneNumbers.toArray(new String[phoneNumbers.size()]);
        // Picking a row only records its index; nothing is dialled until Call. For numbers A, B,
        // C, tapping B sets index 1 and Call dials B; pressing Call at once dials A.
        builderSingle.setSingleChoiceItems(numbers, selectedNumberIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedNumberIndex = which;
            }
        });
        builderSingle.setPositiveButton(getString(R.string.call), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is read when Call is pressed, so the last row picked wins.
                selectedNumber = phoneNumbers.get(selectedNumberIndex);
                dialPhone(phoneNumbers.get(selectedNumberIndex));
            }
        });
        builderSingle.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.show();
    }

    private void dialPhone(String phoneNumber) {
        // Without the permission on M and later, the call waits for code 2 in
        // onRequestPermissionsResult(), which dials selectedNumber.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionChecker.hasCallPhonePermission(getActivity())) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 2);
        } else {
            try {
                // Null or empty numbers are skipped; others are trimmed of surrounding spaces. The
                // analytics event is logged only once the intent started.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    startActivity(DialerIntents.getDialIntent(phoneNumber.trim()));
                    AnalyticsManager.getInstance().logEvent("Support_Call");
                }
            } catch (SecurityException ignore) {

            }
        }
    }

    private void openDirections(Object data) {
        if (data instanceof StoreAddressAdapter.StoreAddress) {
            StoreAddressAdapter.StoreAddress item = (StoreAddressAdapter.StoreAddress) data;
            // The start point is the latest fix, which is 0,0 if none was ever found.
            getActivity().startActivity(DialerIntents.getDirectionsIntent(
                    latitude, longitude, item.latitude, item.longitude));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop(), which ends the same analytics session.
        AnalyticsManager.getInstance().onStart(getActivity());
        // The host activity must be a BaseActivity that implements CartCountChangeNotifier, or
        // this cast throws. The listener added here is removed in onStop(), so the two stay
        // paired.
        eventManager.addCartCountListener((ApiRequestManager.CartCountChangeNotifier) (BaseActivity) getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
        eventManager.removeCartCountListener((ApiRequestManager.CartCountChangeNotifier) (BaseActivity) getActivity());
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        // The back arrow behaves like the system Back key.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_store_locator);
    }


    @Override
    public int getMenuResource() {
        return R.menu.menu_pharmacy;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        // Both actions open a screen with a push-left and fade transition and log an analytics
        // event first; other item ids do nothing. It always returns false.
        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_search:
                        AnalyticsManager.getInstance().logEvent("Search_Icon_Tapped");
                        startActivity(new Intent(getActivity(), SearchActivity.class));
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
                        break;
                    case R.id.action_cart:
                        Map<String, String> cartClickData = AnalyticsUtils.buildClickData("Store Locator", "Cart_Tapped_Screen_Name");
                        AnalyticsManager.getInstance().logEvent("Cart_Tapped", cartClickData);
                        // The cart screen is opened through CartActivity's factory method with
                        // "001" as its second argument.
                        startActivity(CartActivity.createIntent(getActivity(), "001"));
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
    }

    @Override
    public void onDestroy() {
        // Stops the GPS updates registered in requestLocation(), so the fragment is no longer
        // called back after it is destroyed.
        super.onDestroy();
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Later fixes only update the coordinates, which feed openDirections(); they do not reload
        // the stores.
        if (location != null) {
            AnalyticsManager.getInstance().logEvent("Location_Changed");
            // The first fix, when no cached one was found, is where the stores are looked up from.
            boolean firstFix = latitude == 0 && longitude == 0;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            if (firstFix) {
                loadStores();
            }
        }
    }

    /**
     * Provider changes are not followed here; the providers are checked again only through
     * requestLocation().
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result, the fine-location permission, is checked; on a grant the
                // location is read and the load retried.
                if ((grantResults != null && grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                    loadStores();
                }
                break;
            case 2:
                // Dials the number saved before the request; a refusal leaves it unsaid and no
                // call is made.
                if ((grantResults != null && grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone(selectedNumber);
                }
                break;
            default:
                // Codes other than 1 and 2 go to the parent fragment.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
