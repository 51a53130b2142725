package com.teldazo.loome.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.teldazo.loome.LoomeTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Fault of the location helper (issue 10, item 15). */
public class GPSTrackerTest extends LoomeTest {

    /** Item 15: with a fix, the address lookup asks the Geocoder (which knows no address here) instead of failing. */
    @Test
    public void addressLookupWithAFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.8688);
        fix.setLongitude(151.2093);
        fix.setAccuracy(20);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        GPSTracker tracker = GPSTracker.newInstance(app);
        assertEquals(-33.8688, tracker.getLatitude(), 0);
        assertNull(tracker.getLocality(app));
    }
}
