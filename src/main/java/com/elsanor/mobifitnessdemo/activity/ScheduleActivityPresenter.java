/*
 * Loads the club for a schedule screen from the local database by the id given at construction,
 * and hands it to the attached ScheduleActivity so it can show the club's title.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class ScheduleActivityPresenter extends BaseAppPresenter<ScheduleActivity> {
    private final long mClubId;

    public ScheduleActivityPresenter(long clubId) {
        this.mClubId = clubId;
    }

    public void loadClub() {
        ClubService.getInstance().getClubFromDb(mClubId)
                .subscribe(new SimpleRxSubscriber<Club>() {
                    @Override
                    public void onNext(Club club) {
                        // The view may have been detached by the time the database result arrives;
                        // in that case the club is dropped.
                        if (isViewAttached())
                            getView().onClubLoaded(club);
                    }
                });
    }
}
