/*
 * Drives the store locator with a faked location manager. storesAt grants the location
 * permissions, enables both providers and caches a GPS fix before hosting the fragment. The second
 * test leaves the permission out and delivers its fix through simulateLocation instead. The
 * locationManager field holds the manager both paths configure, so the end of the first test can
 * inspect the listeners the fragment left registered.
 */
package com.obnono.frankross.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnono.frankross.R;
import com.obnono.frankross.testing.HostActivity;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.storelocator.StoreLocatorFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Stores near the device's location, nearest first, or a message when none is near; directions
 * from there; a call after the call permission is granted, through a chooser for a store with
 * several numbers.
 */
public class StoreLocatorTest extends ScreenTestCase {

    private LocationManager locationManager;

    /** The store locator with the device at the given fix. */
    private HostActivity storesAt(double latitude, double longitude) {
        // Granted before hosting, so the fragment finds the permission already held.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // A cached fix lets the fragment place the device without waiting for a location update.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return host(StoreLocatorFragment.newInstance());
    }

    @Test
    public void storesNearestFirstWithDirectionsAndCall() throws Exception {
        HostActivity activity = storesAt(22.5867, 88.4171);
        RecyclerView stores = list(activity, R.id.store_locator_container);
        waitFor(() -> stores.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Salt Lake store", "Park Street store", "Ballygunge store"), rowTitles(activity, stores));
        assertTrue(texts(row(activity, stores, 0)).contains("24 hours"));

        row(activity, stores, 1).findViewById(R.id.store_get_directions_tv).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Both ends are printed with six decimals: the device fix 22.5867, 88.4171 becomes
        // 22.586700,88.417100, and daddr holds the coordinates of the second row's store.
        assertEquals("http://maps.google.com/maps?saddr=22.586700,88.417100&daddr=22.553500,88.352500", directions.getDataString());

        click(row(activity, stores, 0).findViewById(R.id.store_call_us_tv));
        confirmAndCall(activity, "033-4000-1002");
        click(row(activity, stores, 1).findViewById(R.id.store_call_us_tv));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second store has two numbers, so the chooser lists two entries.
        assertEquals(2, chooser.getListView().getCount());
        // A null view is accepted here; position 1 and id 1 pick the second number, which the
        // positive button then dials.
        chooser.getListView().performItemClick((View) null, 1, 1);
        click(chooser.getButton(DialogInterface.BUTTON_POSITIVE));
        assertDials(activity, "033-4000-1011");

        // Leaving the screen stops the location updates.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(activity.getFragmentContainerId())).commitNow();
        // commitNow ran the removal's lifecycle synchronously, so any listener the fragment
        // dropped is already gone when this is read.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void storesWaitForThePermissionAndComeWithTheFirstFix() throws Exception {
        // The providers are on, but no permission is granted and no fix is cached.
        locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        StoreLocatorFragment fragment = StoreLocatorFragment.newInstance();
        HostActivity activity = host(fragment);
        View empty = activity.findViewById(R.id.store_locator_empty_view_tv);
        // The wait and idle let pending work finish. The empty message staying hidden shows that a
        // missing permission is not shown as having no stores.
        Thread.sleep(500);
        idle();
        assertEquals(View.GONE, empty.getVisibility());

        // granted with no cached fix, the stores come with the first fix
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric shows no permission dialog, so the result is handed to the fragment
        // directly, with both permissions granted under request code 1.
        fragment.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5867);
        fix.setLongitude(88.4171);
        fix.setTime(System.currentTimeMillis());
        // With no cached fix, the stores can only come from this update reaching the fragment's
        // listener.
        shadowOf(locationManager).simulateLocation(fix);
        RecyclerView stores = list(activity, R.id.store_locator_container);
        waitFor(() -> stores.getAdapter().getItemCount() == 3);
        assertEquals("Salt Lake store", rowTitles(activity, stores).get(0));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void noStoreNearAFarFix() throws Exception {
        // This fix is far from every store the backend lists.
        HostActivity activity = storesAt(19.0760, 72.8777);
        waitFor(() -> activity.findViewById(R.id.store_locator_empty_view_tv).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.store_locator_empty_view_txt), text(activity, R.id.store_locator_empty_view_tv));
        // The list stays empty while the message is shown.
        assertEquals(0, list(activity, R.id.store_locator_container).getAdapter().getItemCount());
    }
}
