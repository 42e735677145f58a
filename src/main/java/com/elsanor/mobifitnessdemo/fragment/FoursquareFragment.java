/*
 * Drives a Foursquare check-in at the nearest club: startCheckIn signs the user in through the
 * Foursquare OAuth activity when needed, then checks the fine-location permission and asks the
 * presenter to start a location update, which calls back into findLocationImpl. The fix from
 * LocationUpdater is matched against the clubs the presenter loaded into mClubs, and the distance
 * to the closest one picks the check-in text or a too-far message. mLocationUpdater and
 * mLocationDialog are shared state created together and released together by stopLocationUpdate,
 * including on pause.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.foursquare.android.nativeoauth.FoursquareOAuth;
import com.foursquare.android.nativeoauth.model.AccessTokenResponse;
import com.foursquare.android.nativeoauth.model.AuthCodeResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.api.services.FoursquareService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.utils.LocationUpdater;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class FoursquareFragment extends BaseMvpFragment<FoursquarePresenter> implements AlertDialogFragment.AlertDialogListener, LocationUpdater.AppLocationListener {

    /**
     * Longest check-in text sent; getCheckInText cuts anything longer to this many characters.
     */
    private static final int MAX_MESSAGE_LENGTH = 140;
    private static final int REQUEST_LOGIN_TO_FOURSQUARE = 100;
    private static final int REQUEST_GET_FOURSQUARE_TOKEN = 101;
    private static final int REQUEST_PERMISSION_LOCATION = 1;
    /**
     * Distance thresholds in metres: at or under DISTANCE_IN counts as in the club, up to
     * DISTANCE_NEAR as near, beyond that no check-in is attempted.
     */
    private static final int DISTANCE_IN = 300;
    private static final int DISTANCE_NEAR = 1000;
    private static final String TAG = LogHelper.getTag(FoursquareFragment.class);

    private LocationUpdater mLocationUpdater;

    /**
     * Filled only by onClubsLoaded and never cleared, so each list the presenter delivers is
     * appended.
     */
    private List<Club> mClubs = new ArrayList<>();
    private AlertDialogFragment mLocationDialog;


    @Override
    protected FoursquarePresenter createPresenter() {
        return new FoursquarePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaching before loadClubs lets the loaded clubs be delivered back to this view.
        attachToPresenter();
        getPresenter().loadClubs();
    }

    /**
     * Entry point for a check-in: with a stored token it goes straight to location, otherwise the
     * token arrives via the two OAuth requests handled in onActivityResult.
     */
    public void startCheckIn() {
        if (FoursquareService.getInstance().isLoggedIn()) {
            findLocation();
        } else {
            final Intent intent = FoursquareOAuth.getConnectIntent(getActivity(), getString(R.string.foursquare_client_id));

            startActivityForResult(intent, REQUEST_LOGIN_TO_FOURSQUARE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled or failed result, for either OAuth step, ends the flow here with no
        // message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_LOGIN_TO_FOURSQUARE:
                // First OAuth step: the returned auth code is exchanged for a token in a second
                // activity, whose result comes back under REQUEST_GET_FOURSQUARE_TOKEN.
                final AuthCodeResponse codeResponse = FoursquareOAuth.getAuthCodeFromResult(resultCode, data);

                if (codeResponse.getException() != null) {
                    LogHelper.printStackTrace(codeResponse.getException());
                } else {
                    final Intent intent = FoursquareOAuth.getTokenExchangeIntent(getActivity(), getString(R.string.foursquare_client_id), getString(R.string.foursquare_client_secret), codeResponse.getCode());

                    startActivityForResult(intent, REQUEST_GET_FOURSQUARE_TOKEN);
                }
                break;

            case REQUEST_GET_FOURSQUARE_TOKEN:
                final AccessTokenResponse tokenResponse = FoursquareOAuth.getTokenFromResult(resultCode, data);

                if (tokenResponse.getException() != null) {
                    LogHelper.printStackTrace(tokenResponse.getException());
                } else {
                    // The token is stored before findLocation so later startCheckIn calls skip the
                    // login.
                    FoursquareService.getInstance().setToken(tokenResponse.getAccessToken());
                    findLocation();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            // Location starts only when exactly one result came back and it was granted; a denial
            // silently ends the flow.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                getPresenter().startLocationUpdate();
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void findLocation() {
        // With permission already held, location starts at once; otherwise
        // onRequestPermissionsResult resumes the flow.
        if (Config.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            getPresenter().startLocationUpdate();
        else
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
    }

    /**
     * Called by the presenter; stops any earlier updater and dialog first so only one of each is
     * live and the old dialog is not left showing.
     */
    void findLocationImpl() {
        stopLocationUpdate();

        mLocationUpdater = new LocationUpdater(getActivity(), this);

        // The dialog cannot be dismissed by back or outside taps, so its cancel button, routed to
        // onNegativeButtonClicked, is the user's only way to stop waiting.
        mLocationDialog = new AlertDialogFragment.AlertDialogBuilder(getActivity())
                .setTargetFragment(this)
                .setMessage(R.string.obtaining_location)
                .setNegativeButtonText(R.string.cancel)
                .setCancelable(false)
                .build();
        mLocationDialog.show(getFragmentManager(), null);
    }

    private void stopLocationUpdate() {
        if (mLocationUpdater != null) {
            mLocationUpdater.stopUpdates();
            mLocationUpdater = null;
        }

        if (mLocationDialog != null) {
            mLocationDialog.dismiss();
            mLocationDialog = null;
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle params) {
        // nothing to do
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle params) {
        stopLocationUpdate();
    }

    @Override
    public void onLocationObtained(Location location) {
        LogHelper.d(TAG, "location obtained " + location);

        // Stops updates after the first fix, so a check-in is started at most once per location
        // request.
        stopLocationUpdate();

        // Without loaded clubs there is nothing to compare against; getClosestClub would return
        // null here.
        if (mClubs.isEmpty()) {
            LogHelper.d(TAG, "no clubs");
            return;
        }

        final Club club = getClosestClub(new LatLng(location.getLatitude(), location.getLongitude()));

        double distance = SphericalUtil.computeDistanceBetween(
                new LatLng(location.getLatitude(), location.getLongitude()),
                new LatLng(club.getLatitude(), club.getLongitude()));

        LogHelper.d(TAG, "closest club " + club.getTitle() + "  distance = " + distance);

        // Example: 1500 m shows the too-far toast, 1000 m exactly still checks in (not greater
        // than the limit), with the near-club text.
        if (distance > DISTANCE_NEAR)
            Toast.makeText(getActivity(), Config.getClubStringResId(R.string.foursquare_you_are_too_far), Toast.LENGTH_LONG).show();
        else {
            getPresenter().startCheckIn(location, getCheckInText(club, distance));
        }
    }

    /**
     * Example: 250 m gives the in-club text, 700 m the near-club text; a 160-character result is
     * cut to its first 140.
     */
    private String getCheckInText(Club club, double distance) {
        String checkInText;

        if (distance <= DISTANCE_IN) {
            checkInText = getString(R.string.foursquare_check_in_text_in_club, club.getTitle());
        } else {
            checkInText = getString(R.string.foursquare_check_in_text_near_club, club.getTitle());
        }

        if (checkInText.length() > MAX_MESSAGE_LENGTH) {
            checkInText = checkInText.substring(0, MAX_MESSAGE_LENGTH);
        }

        return checkInText;
    }

    @Override
    public void onLocationUpdateFailed() {
        stopLocationUpdate();
        Toast.makeText(getActivity(), R.string.could_not_obtain_location, Toast.LENGTH_LONG).show();
    }

    void onClubsLoaded(List<Club> clubs) {
        mClubs.addAll(clubs);
    }

    void showNoClubsCloseError() {
        Toast.makeText(getActivity(), Config.getClubStringResId(R.string.no_clubs_near_to_you), Toast.LENGTH_LONG).show();
    }

    /**
     * Linear scan over mClubs; with equal distances the earlier club is kept because the
     * comparison is strict.
     */
    private Club getClosestClub(LatLng coordinate) {
        Club closestClub = null;
        double minDistance = Double.MAX_VALUE;

        for (Club club : mClubs) {
            double distance = SphericalUtil.computeDistanceBetween(
                    coordinate, new LatLng(club.getLatitude(), club.getLongitude()));

            if (distance < minDistance) {
                minDistance = distance;
                closestClub = club;
            }
        }

        return closestClub;
    }
}
