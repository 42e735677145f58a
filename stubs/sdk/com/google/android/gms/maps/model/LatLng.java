package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps library's LatLng (the maps library is not served by any registry): a point
 * in degrees. android-maps-utils' SphericalUtil reads the public final fields directly.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
