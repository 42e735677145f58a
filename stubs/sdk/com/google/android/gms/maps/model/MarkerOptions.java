package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps library's MarkerOptions (the maps library is not served by any registry):
 * only the position the app sets.
 */
public final class MarkerOptions {
    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
