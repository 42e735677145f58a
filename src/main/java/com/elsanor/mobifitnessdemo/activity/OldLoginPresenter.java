/*
 * Presenter for the old login screen: it loads stored account settings, loads the club list for
 * the view, and sends a card-and-password login. Each request is an Rx observable subscribed with
 * a presenter observer, and results go back to the attached OldLoginActivity. The club request is
 * built and cached once in the constructor, so every loadClubs call shares it. Login sets the
 * blocking executing-request flag for the length of the call.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import java.util.List;

import rx.Observable;

public class OldLoginPresenter extends BlockingPresenter<OldLoginActivity> {
    private Observable<List<Club>> mClubsObservable;

    public OldLoginPresenter(){
        // cache() subscribes upstream only when the first observer arrives and replays its items
        // to later ones, so repeated loadClubs calls reuse one fetch.
        mClubsObservable = ClubService.getInstance().getClubs().cache();
    }

    public void loadSettings(){
        final BaseAppPresenter.PresenterRxObserver<AccountSettings> observer = new BaseAppPresenter.PresenterRxObserver<AccountSettings>(){
            @Override
            public void onNext(final AccountSettings accountSettings) {
                runViewAction(() -> getView().onSettingsLoaded(accountSettings));
            }
        };
        AccountSettingsService.getInstance().getSettingsFromDb().subscribe(observer);
    }


    public void loadClubs(){
        final BaseAppPresenter.PresenterRxObserver<List<Club>> observer = new BaseAppPresenter.PresenterRxObserver<List<Club>>() {
            @Override
            public void onNext(final List<Club> clubs) {
                // Unlike the other callbacks, a club list that arrives while no view is attached
                // is dropped rather than passed to runViewAction.
                if (isViewAttached()){
                    getView().onClubsLoaded(clubs);
                }
            }
        };
        mClubsObservable.subscribe(observer);
    }

    public void login(String card, String password, long defaultClubId){
        setExecutingRequest(true);

        final Observable<Boolean> loginObservable = LoginService.getInstance().oldLogin(card, password, defaultClubId);
        loginObservable.subscribe(new PresenterRxObserver<Boolean>(){
            @Override
            public void onCompleted() {
                // The flag is cleared and success reported on completion, so the view is notified
                // only after the login stream finishes without error.
                setExecutingRequest(false);
                runViewAction(() -> getView().onLoginSuccess());
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                setExecutingRequest(false);
            }
        });
    }
}
