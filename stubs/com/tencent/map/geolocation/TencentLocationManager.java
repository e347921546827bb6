/**
 * Stand-in for Tencent location's TencentLocationManager: hands on to Android's LocationManager
 * (GPS provider) and turns each fix into a TencentLocation.
 */
package com.tencent.map.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    public static final int ERROR_NO_PERMISSION = 1;
    public static final int ERROR_NO_PROVIDER = 2;
    public static final int ERROR_SECURITY = 3;

    private static TencentLocationManager instance;

    private final Context context;
    private final Map<TencentLocationListener, LocationListener> registered = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    /** One manager per application. */
    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    /** Returns 0 when updates start, else one of the ERROR_ codes. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return ERROR_NO_PERMISSION;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String gps = LocationManager.GPS_PROVIDER;
        if (lm == null || !lm.getAllProviders().contains(gps) || !lm.isProviderEnabled(gps)) {
            return ERROR_NO_PROVIDER;
        }
        removeUpdates(listener);
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location l) {
                double direction = l.hasBearing() ? l.getBearing() : 0;
                // Android's GPS coordinates are passed on unchanged, with no shift to the GCJ-02
                // coordinates that the real Tencent location SDK reports by default.
                listener.onLocationChanged(new TencentLocation(l.getProvider(), l.getLatitude(),
                        l.getLongitude(), l.getAccuracy(), direction), 0, "");
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onStatusUpdate(provider, 1, "enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onStatusUpdate(provider, 0, "disabled");
            }
        };
        try {
            lm.requestLocationUpdates(gps, request.getInterval(), 0, forward, Looper.getMainLooper());
        } catch (SecurityException e) {
            return ERROR_SECURITY;
        }
        registered.put(listener, forward);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener forward = registered.remove(listener);
        if (forward != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.removeUpdates(forward);
            }
        }
    }
}
