/*
 * Tests the shared EILocationProvider against Robolectric's location manager shadow. Adding an
 * observer registers the provider for location updates; simulated fixes then show which ones reach
 * the observers and which one is kept as the last location. The tests also check that a new
 * observer gets the cached fix at once, that updates stop when the last observer leaves, and that
 * an observer can remove itself during its own callback.
 */
package com.ei.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ei.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EILocationProviderTest extends AppTestCase {

    /** The shared provider keeps the better fix and tells its observers of each one it keeps. */
    @Test
    public void providerKeepsTheBetterFixAndNotifiesObservers() {
        Application application = RuntimeEnvironment.getApplication();
        // Permissions are granted before the first observer is added; the checks below expect a
        // listener on both the GPS and the network provider.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager device = shadowOf(locationManager);
        EILocationProvider provider = EILocationProvider.getInstance(application);
        RecordingObserver first = new RecordingObserver();
        provider.addObserver(first);
        // Adding the first observer registers exactly one listener with each provider.
        assertEquals(1, device.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, device.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        long now = System.currentTimeMillis();
        // A 30 m network fix 2 s old, then a 10 m GPS fix 1 s old; the GPS fix is both newer and
        // more accurate, so both are broadcast, in that order.
        Location network = fix(LocationManager.NETWORK_PROVIDER, 48.8566, 2.3522, 30, now - 2000);
        Location gps = fix(LocationManager.GPS_PROVIDER, 48.8570, 2.3530, 10, now - 1000);
        device.simulateLocation(network);
        device.simulateLocation(gps);
        // Newer but coarser than the GPS fix: kept out, not broadcast.
        device.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.8600, 2.3600, 35, now));
        // Same place as the cached fix: not broadcast.
        device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.8570, 2.3530, 5, now));
        // Delivery happens on the main looper, so queued work must run before the observers are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Only 2 of the 4 simulated fixes reached the observer.
        assertEquals(2, first.locations.size());
        assertEquals(30f, first.locations.get(0).getAccuracy(), 0f);
        assertEquals(LocationManager.GPS_PROVIDER, first.locations.get(1).getProvider());
        // The cached last location is the very object delivered to the observer.
        assertSame(first.locations.get(1), provider.getLastLocation());

        // A later observer gets the cached fix at once; updates stop with the last observer.
        RecordingObserver second = new RecordingObserver();
        provider.addObserver(second);
        // The new observer receives the cached fix at once, with no new fix needed.
        assertSame(provider.getLastLocation(), second.locations.get(0));
        provider.removeObserver(first);
        provider.removeObserver(second);
        // After both observers are removed, no update listener is left on any provider.
        assertTrue(device.getLocationUpdateListeners().isEmpty());
    }

    /** An observer may stop listening from its own callback; the others still get each fix. */
    @Test
    public void observerMayLeaveFromItsCallback() {
        Application application = RuntimeEnvironment.getApplication();
        // Only fine location is granted in this test.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager device = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
        EILocationProvider provider = EILocationProvider.getInstance(application);
        RecordingObserver staying = new RecordingObserver();
        RecordingObserver leaving = new RecordingObserver() {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                // The observer removes itself during the broadcast; the other observer must still
                // get every fix.
                provider.removeObserver(this);
            }
        };
        provider.addObserver(staying);
        provider.addObserver(leaving);

        long now = System.currentTimeMillis();
        device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.8570, 2.3530, 10, now - 1000));
        // The second fix is newer, at the same accuracy and in a different place, so it is
        // broadcast; the leaving observer has already gone by then.
        device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.8580, 2.3540, 10, now));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, staying.locations.size());
        assertEquals(1, leaving.locations.size());
    }

    /**
     * Builds a fix with accuracy in meters and time in milliseconds since the epoch, as Location
     * uses.
     */
    private static Location fix(String provider, double latitude, double longitude, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    /**
     * Records each delivered location in order and ignores provider and status callbacks.
     */
    private static class RecordingObserver implements EILocationProvider.EILocationObserver {
        final List<Location> locations = new ArrayList<>();

        @Override
        public void onLocationChanged(Location location) {
            locations.add(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
