package com.google.android.gms.maps;

/**
 * Stand-in for the maps library's OnMapReadyCallback (the maps library is not served by any
 * registry).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
