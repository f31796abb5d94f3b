/*
 * Tracks the device location through the platform LocationManager as a lazily created singleton.
 * The constructor, run once by getInstance, returns early unless fine or coarse location
 * permission is granted; otherwise it seeds location from the last known GPS fix, falling back to
 * the network provider, and subscribes the listener to each enabled provider. The listener then
 * overwrites location on every update, on the main thread. Without permission nothing is requested
 * and location stays null.
 */
package com.evlador.app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 系统定位：保存最近一次位置，并持续更新
 */
public class LocationHelper {
    public static LocationHelper instance;
    public Context context;
    public LocationManager locationManager;
    public Location location;
    public LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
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
    };

    public LocationHelper(Context context) {
        // The application context is kept, so the singleton does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        if (this.context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && this.context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // GPS is tried first, so a network fix is used only when GPS is disabled or has no
                // last known location.
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
                // Updates are asked for with a 2000 ms minimum interval and a 10 m minimum
                // distance, delivered on the main looper.
                locationManager.requestLocationUpdates(provider, 2000L, 10f, listener, Looper.getMainLooper());
            }
        }
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }
}
