/*
 * Shows clubs as markers on a map, either all clubs or one club whose id comes in the intent.
 * ClubsMapPresenter is built from that id and loads the clubs on resume. The clubs arrive in
 * onClubsLoaded, which waits for the map, replaces all markers and stores each marker with its
 * club. The info window adapter reads the club from that map. The camera is placed only on the
 * first load that has clubs: it zooms in on a single club and fits the view to all markers
 * otherwise.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClubsMapActivity extends BaseMvpActivity<ClubsMapPresenter> {
    /**
     * Makes sure the info window adapter is set only once, even though clubs can load many times.
     */
    private boolean mIsInfoWindowInitialized;
    /**
     * Links each marker to its club for the info window; removeMarkers empties it before every
     * reload.
     */
    private Map<Marker, Club> mMarkerClubsMap = new HashMap<>();
    /**
     * Stays true until a load with at least one club has placed the camera, so later reloads leave
     * the user's view alone.
     */
    private boolean mIsFirstLoad = true;

    public static Intent getIntentForSingleClub(Context context, long clubId) {
        return new Intent(context, ClubsMapActivity.class).putExtra(EXTRA_ID, clubId);
    }

    @Override
    protected ClubsMapPresenter createPresenter() {
        // With no intent or no id extra, the presenter gets NO_CLUB and loads all clubs.
        return new ClubsMapPresenter(getIntent() != null ? getIntent().getLongExtra(EXTRA_ID, ClubsMapPresenter.NO_CLUB) : ClubsMapPresenter.NO_CLUB);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_clubs_map, NavigationFragment.NavigationItem.NONE, true);
        setTitle(Config.getClubStringResId(R.string.activity_title_clubs_map));
    }

    @Override
    protected void loadDataOnResume() {
        getPresenter().loadClubs();
    }

    public void onClubsLoaded(final List<Club> clubs) {
        // The map is ready only after getMapAsync calls back, so markers are added inside the
        // callback.
        final SupportMapFragment fragmentMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentMap);
        fragmentMap.getMapAsync(map -> {
            if (map != null) {
                initInfoWindow(map);
                // Old markers are removed first, so a reload replaces the markers instead of
                // adding duplicates.
                removeMarkers();
                LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                for (Club club : clubs) {
                    LatLng position = new LatLng(club.getLatitude(), club.getLongitude());
                    Marker marker = map.addMarker(new MarkerOptions().position(position));
                    mMarkerClubsMap.put(marker, club);
                    bounds.include(position);
                    if (clubs.size() == 1) {
                        // With exactly one club, its info window opens at once.
                        marker.showInfoWindow();
                    }
                }
                // An empty list has no bounds to show, so the camera waits for a list with clubs.
                if (mIsFirstLoad && !clubs.isEmpty()) {
                    mIsFirstLoad = false;
                    if (clubs.size() == 1) {
                        Club club = clubs.get(0);
                        // A single club has no area to fit, so the camera centers on it at zoom
                        // level 15.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(club.getLatitude(), club.getLongitude()), 15));
                        // The title becomes the club name only when the screen was opened for one
                        // club id.
                        if (getPresenter().isSingleClub()) {
                            setTitle(club.getTitle());
                        }
                    } else {
                        // The padding is a quarter of the screen width, so a 1080-pixel-wide
                        // screen gives 270 pixels around the markers.
                        int padding = (int) (ViewUtils.getScreenWidth(this) * 0.25);
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
                    }
                }
            }
        });
    }

    private void removeMarkers() {
        for (Marker marker : mMarkerClubsMap.keySet()) {
            marker.remove();
        }
        mMarkerClubsMap.clear();
    }

    private void initInfoWindow(GoogleMap map) {
        if (!mIsInfoWindowInitialized) {
            mIsInfoWindowInitialized = true;
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    // Returning null keeps the map's default window frame and places
                    // getInfoContents inside it.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // A marker that is not in the map gets an empty popup without title or
                    // address.
                    final Club club = mMarkerClubsMap.get(marker);
                    final View popup = getLayoutInflater().inflate(R.layout.club_map_info_window, (ViewGroup) findViewById(R.id.shadowViewContainer), false);
                    if (club != null) {
                        ((TextView) popup.findViewById(R.id.title)).setText(club.getTitle());
                        ((TextView) popup.findViewById(R.id.title)).setTextColor(Color.BLACK);
                        ((TextView) popup.findViewById(R.id.address)).setText(club.getAddress());
                        // Reads the theme's secondary text color, with red as the fallback; the
                        // TypedArray is recycled after use.
                        TypedArray a = getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{android.R.attr.textColorSecondary});
                        ((TextView) popup.findViewById(R.id.address)).setTextColor(a.getColor(0, Color.RED));
                        a.recycle();
                    }
                    return popup;
                }
            });
        }
    }

}
