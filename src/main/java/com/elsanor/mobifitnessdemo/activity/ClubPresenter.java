/*
 * Presents one club: the constructor starts a cached database lookup of the FullClub, loadClub
 * delivers it to an attached view, and setAsDefaultClub updates the stored default and reports the
 * outcome. startLocationUpdate only asks the view to run its findLocationImpl.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.FullClub;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import rx.Observable;

public class ClubPresenter extends BaseAppPresenter<ClubActivity> {

    private final long mClubId;
    private Observable<FullClub> mClubObservable;

    public ClubPresenter(long clubId) {
        mClubId = clubId;
        // cache() makes repeated loadClub calls replay the first lookup's result rather than start
        // a new query.
        mClubObservable =  ClubService.getInstance().getFullClubFromDb(clubId).cache();
    }

    public void loadClub(){
        mClubObservable.subscribe(new SimpleRxSubscriber<FullClub>() {
            @Override
            public void onNext(FullClub club) {
                if(isViewAttached()){
                    getView().onClubLoaded(club);
                }
            }
        });
    }

    public void setAsDefaultClub(final boolean isDefaultClub){
        // Clearing the default passes 0 instead of mClubId. On error the view is given the
        // opposite of the requested state, so a request of true is reported back as false.
        ClubService.getInstance().setDefaultClub(isDefaultClub ? mClubId : 0).subscribe(new SimpleRxSubscriber<Boolean>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onDefaultClubChangeFinished(!isDefaultClub);
                    }
                });
            }

            @Override
            public void onNext(Boolean hasDefaultClub) {
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onDefaultClubChangeFinished(isDefaultClub);
                    }
                });
            }
        });
    }

    public void startLocationUpdate() {
        runViewAction(new Runnable() {
            @Override
            public void run() {
                getView().findLocationImpl();
            }
        });
    }
}
