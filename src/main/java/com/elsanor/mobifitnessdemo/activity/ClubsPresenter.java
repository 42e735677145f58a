/*
 * Connects ClubsActivity to ClubService. It loads the club list into the view and stores a new
 * default club. While that request runs, the presenter marks itself as executing a request. After
 * success it calls back onDefaultClubSet.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

import java.util.List;

public class ClubsPresenter extends BlockingPresenter<ClubsActivity> {

    public void loadClubs() {
        ClubService.getInstance().getClubs().subscribe(new SimpleRxSubscriber<List<Club>>() {
            @Override
            public void onNext(List<Club> clubs) {
                if (isViewAttached()) {
                    // The activity receives the list only while it is attached to the presenter.
                    getView().onClubsLoaded(clubs);
                }
            }
        });
    }

    public void setDefaultClub(long clubId) {
        // The flag is cleared on both success and error, so the executing state always ends once
        // the request completes.
        setExecutingRequest(true);
        ClubService.getInstance().setDefaultClub(clubId).subscribe(new PresenterRxObserver<Boolean>() {
            @Override
            public void onNext(Boolean ok) {
                setExecutingRequest(false);
                // The callback runs through runViewAction instead of being called directly on
                // getView.
                runViewAction(() -> getView().onDefaultClubSet());
            }

            @Override
            public void onError(Throwable e) {
                // After an error the flag is cleared but onDefaultClubSet is not called, so the
                // user stays on the list.
                super.onError(e);
                setExecutingRequest(false);
            }
        });
    }
}
