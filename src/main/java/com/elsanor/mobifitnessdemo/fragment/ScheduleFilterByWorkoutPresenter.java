/*
 * Loads a club's workouts from the local database and hands them to the fragment. Each emitted
 * list reaches onItemsLoaded only while a view is attached, so results arriving after detach are
 * dropped. Errors are only logged, and completion does nothing.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.services.WorkoutService;
import com.elsanor.mobifitnessdemo.database.Workout;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.List;

import rx.Subscriber;

public class ScheduleFilterByWorkoutPresenter extends Presenter<ScheduleFilterByWorkoutFragment> {
    public void loadWorkouts(long clubId) {
        // No scheduler is set here, so callbacks run on whatever thread the service's observable
        // emits on.
        WorkoutService.getInstance().getWorkoutFromDb(clubId).subscribe(new Subscriber<List<Workout>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                LogHelper.printStackTrace(throwable);
            }

            @Override
            public void onNext(List<Workout> items) {
                if (isViewAttached()) {
                    getView().onItemsLoaded(items);
                }
            }
        });
    }
}
