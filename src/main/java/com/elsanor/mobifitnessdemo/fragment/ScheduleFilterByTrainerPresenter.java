/*
 * Loads a club's trainers through TrainerService and passes each emitted list to the fragment's
 * onTrainersLoaded. A list that arrives while no view is attached is dropped, and errors are only
 * logged.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.List;

import rx.Subscriber;

public class ScheduleFilterByTrainerPresenter extends Presenter<ScheduleFilterByTrainerFragment> {
    public void loadTrainers(long clubId) {
        TrainerService.getInstance().getAllTrainersDbFirst(clubId).subscribe(new Subscriber<List<Trainer>>() {
            @Override public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                LogHelper.printStackTrace(throwable);
            }

            @Override public void onNext(List<Trainer> trainers) {
                // Each emission replaces the fragment's whole trainer list.
                if (isViewAttached()) {
                    getView().onTrainersLoaded(trainers);
                }
            }
        });
    }

}
