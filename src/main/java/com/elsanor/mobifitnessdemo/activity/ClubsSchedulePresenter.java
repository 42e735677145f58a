/*
 * Loads the club list through ClubService and hands it to ClubsScheduleActivity.onClubsLoaded,
 * skipping that call if no view is attached when the result arrives.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class ClubsSchedulePresenter
        extends BaseAppPresenter<ClubsScheduleActivity> {
    public void loadClubs() {
        ClubService.getInstance().getClubs().subscribe(new SimpleRxSubscriber<List<Club>>() {
            @Override
            public void onNext(List<Club> clubs) {
                // The subscription is not tied to the activity's lifecycle, so this check keeps a
                // late result from reaching a detached view.
                if (isViewAttached()) {
                    getView().onClubsLoaded(clubs);
                }
            }
        });
    }
}
