/*
 * Holds the club id for AddPersonalWorkoutActivity and runs the two jobs the screen needs.
 * loadTrainers asks TrainerService for the club's trainers, turns them into names and hands the
 * list to the view's onTrainersLoaded. saveItem passes trainer, date and repeat count to
 * ScheduleService and calls the view's onItemSaved when that stream completes. Both results reach
 * the view through runViewAction, not direct calls.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import rx.functions.Func1;

public class AddPersonalWorkoutPresenter extends BaseAppPresenter<AddPersonalWorkoutActivity> {
    private long clubId;

    public AddPersonalWorkoutPresenter(long clubId) {
        this.clubId = clubId;
    }

    public void loadTrainers() {
        TrainerService.getInstance().getTrainersDbFirst(clubId).map(new Func1<List<Trainer>, List<String>>() {
            @Override
            public List<String> call(List<Trainer> trainers) {
                List<String> result = new ArrayList<>();
                // Names keep the service's order, and duplicates are kept.
                for (Trainer trainer : trainers) {
                    result.add(trainer.getName());
                }
                return result;
            }
        }).subscribe(new PresenterRxObserver<List<String>>() {
            @Override
            public void onNext(final List<String> trainers) {
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onTrainersLoaded(trainers);
                    }
                });
            }
        });
    }

    public void saveItem(String trainer, DateTime date, int repeatCount) {
        // Only onCompleted is overridden, so onItemSaved runs only after the add finishes; errors
        // are left to PresenterRxObserver.
        ScheduleService.getInstance().addToPersonalSchedule(clubId, trainer, date, repeatCount).subscribe(new PresenterRxObserver() {
            @Override
            public void onCompleted() {
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onItemSaved();
                    }
                });
            }
        });

    }
}
