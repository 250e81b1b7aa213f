/*
 * Keeps the last known coordinates in two static fields and refreshes them from the enabled
 * providers on each getter call. Without location permission or any cached fix, the fields keep
 * their previous values, which are 0.0 until a refresh succeeds.
 */
package com.obvalin.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.obvalin.appdata.AppManager;

/**
 * The device's last known location.
 */
public class LocationUtils {
    public static double LATITUDE;
    public static double LONGITUDE;

    public static double getLATITUDE(Context context) {
        updateLastKnownLocation(context);
        return LATITUDE;
    }

    public static double getLONGITUDE(Context context) {
        updateLastKnownLocation(context);
        return LONGITUDE;
    }

    /**
     * Takes the newest fix that a provider has; without permission or a fix the last values stay.
     */
    private static void updateLastKnownLocation(Context context) {
        if (!AppManager.getInstance().isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // getProviders(true) lists only enabled providers; the loop keeps the cached fix with the
        // latest time, so a fix with time 5000 wins over one with time 1000.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest != null) {
            LATITUDE = newest.getLatitude();
            LONGITUDE = newest.getLongitude();
        }
    }
}
