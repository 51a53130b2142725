/*
 * Replaces the Geocoder's reverse lookup with one that knows a single place. The test then checks
 * a GPSTracker made with no last known fix, one made after network and GPS fixes are set, and how
 * that second tracker follows a later simulated fix. Coordinates and address fields are read
 * straight from the tracker.
 */
package com.teldazo.loome.util;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.teldazo.loome.LoomeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J28: the fix from the location manager and its address from the Geocoder (also issue 10, item 15). */
@Config(shadows = GPSTrackerTest.OnePlaceGeocoder.class)
public class GPSTrackerTest extends LoomeTest {

    /** The device's geocoder, knowing the address of one place. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        /**
         * Exact double comparison means only these literal coordinates match; any other point, or
         * maxResults of zero, gets an empty list rather than null.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> addresses = new ArrayList<>();
            if (latitude == -33.8568 && longitude == 151.2153 && maxResults > 0) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, "Bennelong Point, Sydney NSW 2000");
                address.setLocality("Sydney");
                address.setPostalCode("2000");
                address.setCountryName("Australia");
                addresses.add(address);
            }
            return addresses;
        }
    }

    @Test
    public void locationAndAddress() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        GPSTracker noFix = GPSTracker.newInstance(app);
        // With no fix, the tracker reports latitude 0 and no address line.
        assertEquals(0, noFix.getLatitude(), 0);
        assertNull(noFix.getAddressLine(app));

        // The network fix is given 65 m accuracy and the GPS one 20 m; the tracker reports the GPS
        // coordinates, which are the ones the geocoder knows.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, -33.87, 151.21, 65));
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, -33.8568, 151.2153, 20));
        GPSTracker tracker = GPSTracker.newInstance(app);
        assertEquals(-33.8568, tracker.getLatitude(), 0);
        assertEquals(151.2153, tracker.getLongitude(), 0);
        assertEquals("Bennelong Point, Sydney NSW 2000", tracker.getAddressLine(app));
        assertEquals("Sydney", tracker.getLocality(app));
        assertEquals("2000", tracker.getPostalCode(app));
        assertEquals("Australia", tracker.getCountryName(app));

        // idle delivers the simulated update; the tracker made earlier takes the new coordinates,
        // so it keeps listening after it is made.
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, -37.8136, 144.9631, 20));
        idle();
        assertEquals(-37.8136, tracker.getLatitude(), 0);
        assertEquals(144.9631, tracker.getLongitude(), 0);
    }

    /**
     * Accuracy is in metres, and the fix time is set to the current time.
     */
    private static Location fix(String provider, double latitude, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
