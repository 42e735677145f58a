/*
 * Drives the become-a-member screen: loadClubs fetches the club list and hands it to
 * BecomeMemberActivity.onClubsLoaded, and sendForm first stores the chosen club as the default and
 * only then posts the membership form. The blocking flag set through setExecutingRequest is raised
 * before the chain starts and lowered on either error or completion, so the view is told of
 * success only after both steps finish.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.network.json.BecomeMemberFormJson;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class BecomeMemberPresenter extends BlockingPresenter<BecomeMemberActivity> {

    public void loadClubs() {
        // There is no onError override here, so a failed club load goes to SimpleRxSubscriber's
        // default handling and the view gets no callback.
        ClubService.getInstance().getClubs().subscribe(new SimpleRxSubscriber<List<Club>>() {
            @Override
            public void onNext(final List<Club> items) {
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onClubsLoaded(items);
                    }
                });
            }
        });
    }

    public void sendForm(final long clubId, final BecomeMemberFormJson body) {
        setExecutingRequest(true);
        // flatMap ignores setDefaultClub's Boolean; each emitted value triggers one form post
        // under the fixed action name getmembership, with false as the third argument.
        ClubService.getInstance().setDefaultClub(clubId)
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean aBoolean) {
                        return FormService.getInstance().sendForm("getmembership", body, false);
                    }
                })
                .subscribe(new SimpleRxSubscriber<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setExecutingRequest(false);
                    }

                    @Override
                    public void onCompleted() {
                        setExecutingRequest(false);
                        runViewAction(new Runnable() {
                            @Override
                            public void run() {
                                getView().onFormSent();
                            }
                        });
                    }
                });
    }
}
