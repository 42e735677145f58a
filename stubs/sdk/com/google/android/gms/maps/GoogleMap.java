package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maps library's GoogleMap (the maps library is not served by any registry). It
 * draws no map: it keeps the markers and the last camera move it is given, and shows the info
 * window of a marker in the plain view of its SupportMapFragment.
 */
public final class GoogleMap {
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraUpdate mCameraUpdate;
    private InfoWindowAdapter mInfoWindowAdapter;
    private FrameLayout mView;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    GoogleMap() {
    }

    void setView(FrameLayout view) {
        mView = view;
        mInfoWindow = null;
        mInfoWindowMarker = null;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options.getPosition());
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraUpdate = update;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * The markers on the map, in the order they were added (read by tests).
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    /**
     * The last camera move, or null (read by tests).
     */
    public CameraUpdate getCameraUpdate() {
        return mCameraUpdate;
    }

    /**
     * Called by Marker.showInfoWindow: one info window at a time, as the adapter builds it; the
     * contents get a plain white frame.
     */
    public void showInfoWindow(Marker marker) {
        hideInfoWindow();
        if (mInfoWindowAdapter == null || mView == null) {
            return;
        }
        View window = mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            View contents = mInfoWindowAdapter.getInfoContents(marker);
            if (contents == null) {
                return;
            }
            FrameLayout frame = new FrameLayout(mView.getContext());
            frame.setBackgroundColor(Color.WHITE);
            int padding = (int) (8 * mView.getResources().getDisplayMetrics().density);
            frame.setPadding(padding, padding, padding, padding);
            frame.addView(contents);
            window = frame;
        }
        mView.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mInfoWindowMarker = marker;
        mInfoWindow = window;
    }

    /**
     * Called by Marker.remove.
     */
    public void removeMarker(Marker marker) {
        mMarkers.remove(marker);
        if (marker == mInfoWindowMarker) {
            hideInfoWindow();
        }
    }

    private void hideInfoWindow() {
        if (mInfoWindow != null) {
            mView.removeView(mInfoWindow);
        }
        mInfoWindow = null;
        mInfoWindowMarker = null;
    }
}
