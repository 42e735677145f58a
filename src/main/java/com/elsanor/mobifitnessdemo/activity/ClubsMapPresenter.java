/*
 * Loads clubs for ClubsMapActivity, either all clubs or one club by the id given at construction.
 * A single club is wrapped in a one-element list, so the activity handles both cases through
 * onClubsLoaded. Results reach the view only while it is attached.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

public class ClubsMapPresenter extends BaseAppPresenter<ClubsMapActivity> {
    /**
     * Marks "no single club": isSingleClub is false and loadClubs loads all clubs.
     */
    public static final long NO_CLUB = -1;

    private final long mClubId;

    public ClubsMapPresenter(long clubId) {
        mClubId = clubId;
    }

    public boolean isSingleClub() {
        return mClubId != NO_CLUB;
    }

    public long getClubId() {
        return mClubId;
    }

    public void loadClubs() {
        // Any id of zero or less, NO_CLUB included, loads the full list with cache; a positive id
        // reads one club from the database.
        rx.Observable<List<Club>> clubs = mClubId <= 0 ? ClubService.getInstance().getClubs().cache() :
                ClubService.getInstance().getClubFromDb(mClubId).map(new Func1<Club, List<Club>>() {
                    @Override
                    public List<Club> call(Club club) {
                        List<Club> result = new ArrayList<Club>();
                        result.add(club);
                        return result;
                    }
                });
        clubs.subscribe(new SimpleRxSubscriber<List<Club>>() {
            @Override
            public void onNext(List<Club> clubs) {
                // A result that arrives after the view has detached is dropped.
                if (isViewAttached()) {
                    getView().onClubsLoaded(clubs);
                }
            }
        });
    }
}
