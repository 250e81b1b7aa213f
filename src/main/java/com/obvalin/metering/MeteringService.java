/*
 * Runs as a started service that subscribes to GPS updates no more often than every five seconds
 * and turns consecutive fixes into path stretches. Each callback after the first builds a stretch
 * from the previous fix to the new one, takes the start readings from the previous fix, stores the
 * stretch and broadcasts UPLOAD_PATH inside the app's own package; the new fix then becomes the
 * previous one. Without fine-location permission the service stops at once and asks not to be
 * restarted.
 */
package com.obvalin.metering;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.appdata.AppManager;
import com.obvalin.metering.datastructure.CurrentPathItem;
import com.obvalin.utility.NetworkUtils;

/**
 * Records the fleet's path: each new location after the first is stored as a stretch from the
 * previous one, with the previous fix's readings, and an upload is asked for.
 */
public class MeteringService extends Service implements LocationListener {
    public static final String UPLOAD_PATH = "com.mapmeter.UPLOAD_PATH";
    private static final long MIN_TIME_MS = 5000;
    private LocationManager locationManager;
    private Location previous;

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!AppManager.getInstance().isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Prevents registering twice, because onStartCommand runs again for each startService call
        // on a running service.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // A minimum distance of 0 means updates are limited by time alone, every 5000 ms or
            // slower.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0, this);
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix only sets previous, since a stretch needs two points; three fixes give two
        // stretches.
        if (previous != null) {
            CurrentPathItem item = new CurrentPathItem();
            item.sLatLng = new LatLng(previous.getLatitude(), previous.getLongitude());
            item.dLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            item.colTimestamp = previous.getTime();
            item.colAccuracy = previous.getAccuracy();
            item.colAltitude = previous.getAltitude();
            item.colSpeed = previous.getSpeed();
            item.colIsMock = previous.isFromMockProvider() ? 1 : 0;
            item.colIsHighAccuracy = LocationManager.GPS_PROVIDER.equals(previous.getProvider()) ? 1 : 0;
            // Network and battery are read when the stretch is stored, not when the previous fix
            // was taken.
            item.colInternetAvailable = NetworkUtils.isDeviceOnline(this) ? 1 : 0;
            item.colBatteryLevels = ((BatteryManager) getSystemService(BATTERY_SERVICE))
                    .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            item.colBearings = previous.getBearing();
            DatabaseMM.getInstance(this).insertCurrentPathItem(item);
            // setPackage limits delivery to receivers inside this app.
            sendBroadcast(new Intent(UPLOAD_PATH).setPackage(getPackageName()));
        }
        previous = location;
    }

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
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
