/*
 * Runs the network side of the fragment's check-in: loadClubs hands the club list to the view, and
 * startCheckIn searches Foursquare venues around the location and checks in to the first one
 * returned, through checkIn. setExecutingRequest is turned on when a check-in starts and turned
 * off on every ending of the chain: no venues, search error, check-in success or check-in error.
 * View calls go through runViewAction.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.network.json.FoursquareVenue;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.FoursquareService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.List;

public class FoursquarePresenter extends BlockingPresenter<FoursquareFragment> {

    static final String TAG = LogHelper.getTag(FoursquarePresenter.class);

    public void loadClubs() {
        ClubService.getInstance().getClubs().subscribe(new SimpleRxSubscriber<List<Club>>() {
            @Override
            public void onNext(List<Club> clubs) {
                // Each emitted list is passed to the view, which appends it to its club list.
                runViewAction(() -> getView().onClubsLoaded(clubs));
            }
        });
    }

    public void startCheckIn(Location location, final String checkInText) {
        // Set before the search; each branch below that ends the chain clears it, while the
        // venue-found branch leaves it set until checkIn finishes.
        setExecutingRequest(true);

        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        FoursquareService.getInstance().searchVenues(latLng).subscribe(new SimpleRxSubscriber<List<FoursquareVenue>>() {
            @Override
            public void onNext(List<FoursquareVenue> venues) {
                super.onNext(venues);

                if (venues.isEmpty()) {
                    LogHelper.i(TAG, "found no venues");

                    setExecutingRequest(false);

                    showError();
                } else {
                    // Only the first venue of the search result is used; the order is whatever
                    // searchVenues returns.
                    FoursquareVenue venue = venues.get(0);
                    LogHelper.i(TAG, "found venue with id " + venue.id);

                    checkIn(venue.id, checkInText);
                }
            }

            private void showError() {
                runViewAction(() -> getView().showNoClubsCloseError());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                setExecutingRequest(false);

                // A failed search shows the same no-clubs-near message as an empty result.
                showError();
            }
        });
    }

    /**
     * The Void stream carries no items, so success is handled in onCompleted rather than onNext.
     */
    final void checkIn(String venueId, String checkInText) {
        FoursquareService.getInstance().checkIn(venueId, checkInText).subscribe(new SimpleRxSubscriber<Void>() {
            @Override
            public void onCompleted() {
                super.onCompleted();

                setExecutingRequest(false);

                runViewAction(() -> {
                    Snackbar.with(getView().getActivity())
                            .message(R.string.foursquare_successful_check_in)
                            .show();
                    // Points are added only after a successful check-in, together with the success
                    // snackbar.
                    addPoints("checkin");
                });
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                setExecutingRequest(false);

                runViewAction(() -> {
                    Toast.makeText(getView().getActivity(), R.string.foursquare_check_in_error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Routes through the presenter so the fragment's findLocationImpl runs as a view action rather
     * than being called directly.
     */
    public void startLocationUpdate() {
        runViewAction(() -> getView().findLocationImpl());
    }
}
