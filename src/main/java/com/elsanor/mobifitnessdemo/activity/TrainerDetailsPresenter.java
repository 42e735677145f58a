/*
 * Loads a single trainer from TrainerService by the id given at construction and passes it to
 * TrainerDetailsActivity through runViewAction. A failure goes to the base observer's onError
 * first and then to the activity's onError.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class TrainerDetailsPresenter extends BaseAppPresenter<TrainerDetailsActivity> {
    private final long mTrainerId;

    public TrainerDetailsPresenter(long trainerId) {
        mTrainerId = trainerId;
    }

    public void loadTrainer() {
        TrainerService.getInstance().getTrainer(mTrainerId).subscribe(new PresenterRxObserver<Trainer>() {
            @Override
            public void onNext(Trainer trainer) {
                runViewAction(() -> getView().onTrainerLoaded(trainer));
            }

            @Override
            public void onError(Throwable e) {
                // The base PresenterRxObserver handling runs before the view hears of the error,
                // so overriding onError keeps it.
                super.onError(e);
                runViewAction(() -> getView().onError(e));
            }
        });
    }
}
