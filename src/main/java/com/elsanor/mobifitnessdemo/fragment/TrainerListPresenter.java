/*
 * Loads the trainers of a club, and then the club itself, for TrainerListFragment. loadData
 * subscribes to the trainer list for the club id. Each emitted list goes to the view and then
 * triggers loadClub, which subscribes to a club observable created once in the constructor. A club
 * id of zero or less skips the club lookup: the observable stays null, and only trainers are
 * delivered.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.mvp.Presenter;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class TrainerListPresenter extends Presenter<TrainerListFragment> {
    private final long mClubId;
    private Observable<Club> mClubObservable;

    public TrainerListPresenter(long clubId) {
        mClubId = clubId;
        if (clubId > 0) {
            // cache() runs the database read once, on the first subscription, and replays its
            // result to later subscribers, so repeated loadData calls do not query the club again.
            mClubObservable = ClubService.getInstance().getClubFromDb(clubId).cache();
        }
    }

    public void loadData() {
        TrainerService.getInstance()
                .getTrainers(mClubId)
                .subscribe(new Subscriber<List<Trainer>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttached()) {
                            // Errors reach the view only while it is attached. loadClub is not
                            // triggered after an error.
                            getView().onError(e);
                        }
                    }

                    @Override
                    public void onNext(List<Trainer> trainers) {
                        if (isViewAttached()) {
                            getView().onTrainersLoaded(trainers);
                        }
                        // Runs even when the view is detached, because the club callback checks
                        // attachment itself.
                        loadClub();
                    }
                });
    }

    private void loadClub() {
        if (mClubObservable != null) {
            mClubObservable.subscribe(new Subscriber<Club>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Club club) {
                    if (isViewAttached()) {
                        getView().onClubLoaded(club);
                    }
                }
            });
        }
    }
}
