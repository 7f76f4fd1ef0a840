package com.obnono.frankross.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;

import com.obnono.frankross.R;
import com.obnono.frankross.testing.HostActivity;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.storelocator.StoreLocatorFragment;

import org.junit.Test;

import java.util.Arrays;

/**
 * Jobs W8-W10: stores near the device's location, nearest first; directions from there; a call
 * after the call permission is granted.
 */
public class StoreLocatorTest extends ScreenTestCase {

    @Test
    public void storesNearestFirstWithDirectionsAndCall() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location saltLake = new Location(LocationManager.GPS_PROVIDER);
        saltLake.setLatitude(22.5867);
        saltLake.setLongitude(88.4171);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, saltLake);

        HostActivity activity = host(StoreLocatorFragment.newInstance());
        RecyclerView stores = list(activity, R.id.store_locator_container);
        waitFor(() -> stores.getAdapter().getItemCount() == 5);
        assertEquals(Arrays.asList("Salt Lake store", "Park Street store", "Ballygunge store", "Hakimpara store", "Paltan Bazaar store"),
                rowTitles(activity, stores));
        assertTrue(texts(row(activity, stores, 0)).contains("24 hours"));

        row(activity, stores, 1).findViewById(R.id.store_get_directions_tv).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?saddr=22.586700,88.417100&daddr=22.553500,88.352500", directions.getDataString());

        click(row(activity, stores, 0).findViewById(R.id.store_call_us_tv));
        confirmAndCall(activity, "033-4000-1002");

        // Leaving the screen stops the location updates.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(activity.getFragmentContainerId())).commitNow();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
