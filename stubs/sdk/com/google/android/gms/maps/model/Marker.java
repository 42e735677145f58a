package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for the maps library's Marker (the maps library is not served by any registry): a
 * position on the stand-in GoogleMap that made it. Identity equality, as the app keys a map by it.
 */
public final class Marker {
    private final GoogleMap mMap;
    private final LatLng mPosition;

    public Marker(GoogleMap map, LatLng position) {
        mMap = map;
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public void remove() {
        mMap.removeMarker(this);
    }
}
