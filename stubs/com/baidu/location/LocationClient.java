// Stand-in for Baidu's LocationClient (a location SDK, not served here): only what this app calls; a plain client over the
// framework LocationManager and Geocoder.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String TAG = "LocationClient";
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    // One Geocoder per client (package-private so a test can give it results through its shadow).
    final Geocoder geocoder;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        // Without location permission, start does nothing and no listener is ever called; no fix
        // carrying an error is delivered.
        if (started || !hasPermission()) {
            return;
        }
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> known = manager.getAllProviders();
        // The last known fix, GPS first, then network.
        for (String provider : PROVIDERS) {
            if (!known.contains(provider)) {
                continue;
            }
            final Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(last);
                    }
                });
                break;
            }
        }
        for (String provider : PROVIDERS) {
            if (known.contains(provider)) {
                // Updates are asked for every 1000 ms whatever the option says; in the Baidu SDK a
                // scan interval under 1000 ms gives a single fix.
                manager.requestLocationUpdates(provider, 1000L, 0f, updates, Looper.getMainLooper());
            }
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        main.removeCallbacksAndMessages(null);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(updates);
    }

    private boolean hasPermission() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // Runs on the main thread.
    private void deliver(Location location) {
        if (!started) {
            return;
        }
        BDLocation result = new BDLocation();
        // These are the framework's raw coordinates with no conversion, while the Baidu SDK gives
        // them in the coordinate system set in its options.
        result.setLatitude(location.getLatitude());
        result.setLongitude(location.getLongitude());
        if (option != null && option.isNeedAddress) {
            fillAddress(result);
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }

    private void fillAddress(BDLocation result) {
        try {
            List<Address> found = geocoder.getFromLocation(result.getLatitude(), result.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return;
            }
            Address address = found.get(0);
            StringBuilder lines = new StringBuilder();
            for (int line = 0; line <= address.getMaxAddressLineIndex(); line++) {
                if (line > 0) {
                    lines.append(", ");
                }
                lines.append(address.getAddressLine(line));
            }
            result.setAddrStr(lines.length() > 0 ? lines.toString() : null);
            result.setCountry(address.getCountryName());
            result.setProvince(address.getAdminArea());
            result.setCity(address.getLocality());
            result.setDistrict(address.getSubLocality());
            result.setStreet(address.getThoroughfare());
            // The Baidu SDK's adCode is an administrative division code; this stub fills it with
            // the postal code, and never sets the town.
            result.setAdCode(address.getPostalCode());
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "no address for the fix", e);
        }
    }
}
