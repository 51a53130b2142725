/*
 * Tracks the device position for callers that build it through newInstance, even though it extends
 * Service. The constructor registers the object for updates from every provider and seeds the
 * coordinates from the most accurate last known fix. onLocationChanged, onStatusChanged and
 * onProviderEnabled then keep latitude, longitude and location current. The getters return the
 * latest stored values, the geocoder helpers turn them into address parts, and stopUsingGPS ends
 * this instance's updates.
 */
package com.teldazo.loome.util;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

public class GPSTracker extends Service implements LocationListener {

    /**
     * The context used for the location service, the dialog and the settings launch, held for the
     * tracker's lifetime.
     */
    private final Context mContext;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for GPS status
    boolean isGPSTrackingEnabled = false;

    /**
     * The last accepted fix. It is null when no fix was found, and latitude and longitude are then
     * 0 after findLocation.
     */
    Location location;
    double latitude;
    double longitude;

    // How many Geocoder should return our GPSTracker
    int geocoderMaxResults = 1;

    // The minimum distance to change updates in metters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; // 0 meters

    // The minimum time beetwen updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 0;

    // Declaring a Location Manager
    protected LocationManager locationManager;

    // Store LocationManager.GPS_PROVIDER or LocationManager.NETWORK_PROVIDER information
    private String provider_info;

    /**
     * Static holder shared by newInstance and getInstance.
     */
    private static GPSTracker instance;

    String LOG = "GPSTracker";

    /**
     * Each call builds a new tracker, which registers itself for updates, and replaces the shared
     * instance.
     */
    public static GPSTracker newInstance(Context context){
        instance = new GPSTracker(context);
        return instance;
    }

    /**
     * Returns null until newInstance has run.
     */
    public static GPSTracker getInstance(){
        return instance;
    }

    public GPSTracker(Context context) {
        mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
        // getProviders(false) lists providers whether enabled or not, so disabled ones are
        // registered too. Each registration asks for fixes at most every 5000 ms and 10 m apart. A
        // provider that refuses, for example without location permission, is skipped after its
        // stack trace is printed.
        List<String> matchingProviders = locationManager.getProviders(false);
        for (String provider: matchingProviders) {
            try {
                locationManager.requestLocationUpdates(provider,5000, 10, this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Seeds the coordinates at once so the getters have a value before the first callback.
        findLocation();
    }

    /**
     * Resets to 0,0 with a null location, then keeps the last known fix with the smallest accuracy
     * radius among enabled providers; with fixes of 20 m and 5 m, the 5 m one wins. If no provider
     * has a fix, or an exception is logged, the reset values remain.
     */
    public void findLocation(){

        try {
            latitude = 0;
            longitude = 0;
            location = null;
            Location bestLocation = null;
            // pick the most accurate last known location of all enabled providers
            List<String> lstProviders = locationManager.getProviders(true);
            for (String provider: lstProviders) {
                Location l =locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
            updateGPSCoordinates(bestLocation);
            Log.d(LOG, "findLocation "+latitude + ":" + longitude);
        }catch (Exception e){
            Log.d(LOG, e.toString());
        }
    }

    /**
     * A null fix is ignored, so it never overwrites earlier coordinates.
     */
    public void updateGPSCoordinates(Location loc){
        if (loc != null) {
            location = loc;
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
        }
    }

    /**
     * Falls back to the cached value, which is 0 when no fix was found.
     */
    public double getLatitude(){
        if(location != null){
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    public double getLongitude(){
        if(location != null){
            longitude = location.getLongitude();
        }
        // return longitude
        return longitude;
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Each registered provider reports here, so the newest fix from any provider wins regardless
     * of its accuracy.
     */
    @Override
    public void onLocationChanged(Location location) {
        updateGPSCoordinates(location);
        Log.d(LOG, "LocationChanged="+latitude + ":" + longitude);
    }

    /**
     * Re-runs the full search, which can reset the coordinates to 0 if no provider now has a last
     * known fix.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        findLocation();
        Log.d(LOG, "onStatusChanged "+latitude + ":" + longitude);
    }

    @Override
    public void onProviderEnabled(String s) {
        findLocation();
        Log.d(LOG, "onProviderEnabled "+latitude + ":" + longitude);
    }

    /**
     * Disabling a provider keeps the last coordinates.
     */
    @Override
    public void onProviderDisabled(String s) {
        Log.d(LOG, "onProviderDisabled "+latitude + ":" + longitude);

    }

    public boolean getIsGPSTrackingEnabled() {

        return this.isGPSTrackingEnabled;
    }

    /**
     * Unregisters this listener from every provider, while the static instance still refers to
     * this object.
     */
    public void stopUsingGPS(){
        if(locationManager != null){
            try {
                locationManager.removeUpdates(GPSTracker.this);
            }catch (SecurityException e){
                throw e;
            }
        }
    }

    /**
     * Function to show settings alert dialog
     * */
    public void showSettingsAlert(){
        // The positive button opens the system location settings, and the negative one only closes
        // the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle("");

        // Setting Dialog Message
        alertDialog.setMessage("");

        // On pressing the Settings button
        alertDialog.setPositiveButton("",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mContext.startActivity(intent);
                    }
                });

        // on pressing cancel button
        alertDialog.setNegativeButton("",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        try {
            // A BadTokenException, raised when the context has no valid window, is swallowed, so
            // the dialog is simply not shown.
            alertDialog.show();
        }catch(WindowManager.BadTokenException e){

        }
    }


    /**
     * Reverse-geocodes the cached latitude and longitude in the configured locale and returns at
     * most geocoderMaxResults addresses. Returns null when there is no fix or on an I/O error.
     */
    public List<Address> getGeocoderAddress(Context context) {
        if (location != null) {

            Geocoder geocoder = new Geocoder(context, context.getResources().getConfiguration().locale);

            try {
                return geocoder.getFromLocation(
                        latitude,
                        longitude,
                        // get just a single address
                        geocoderMaxResults);
            } catch (IOException ioException) {
                // Catch network or other I/O problems
                ioException.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Each address getter runs its own geocoder lookup, so reading several parts costs one lookup
     * each. Each returns null when nothing is found, and this one takes the first formatted line
     * of the first address.
     */
    public String getAddressLine(Context context){
        List<Address> addresses = getGeocoderAddress(context);
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            return address.getAddressLine(0);
        }
        return null;
    }

    public String getLocality(Context context){
        List<Address> addresses = getGeocoderAddress(context);
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            return address.getLocality();
        }
        return null;
    }

    public String getPostalCode(Context context){
        List<Address> addresses = getGeocoderAddress(context);
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            return address.getPostalCode();
        }
        return null;
    }

    public String getCountryName(Context context){
        List<Address> addresses = getGeocoderAddress(context);
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            return address.getCountryName();
        }
        return null;
    }




}
