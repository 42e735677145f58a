package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the GPS and network providers for location updates from construction until stopUpdates.
 * Every fix goes to the listener; when none comes within a minute the listener is told that the
 * update failed and the updates stop. The caller must hold the location permission.
 */
public class LocationUpdater implements LocationListener {
    private static final long TIMEOUT = 60 * 1000;

    private final LocationManager mLocationManager;
    private final AppLocationListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            stopUpdates();
            mListener.onLocationUpdateFailed();
        }
    };

    public interface AppLocationListener {
        void onLocationObtained(Location location);

        void onLocationUpdateFailed();
    }

    @SuppressWarnings("MissingPermission")
    public LocationUpdater(Context context, AppLocationListener listener) {
        mListener = listener;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean started = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.isProviderEnabled(provider)) {
                mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                started = true;
            }
        }
        mHandler.postDelayed(mTimeout, started ? TIMEOUT : 0);
    }

    @SuppressWarnings("MissingPermission")
    public void stopUpdates() {
        mHandler.removeCallbacks(mTimeout);
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mListener.onLocationObtained(location);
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
}
