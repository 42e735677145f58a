/*
 * Subscribes to the stored weights from AccountSettingsService and hands the list to
 * WeightChartActivity.onWeightsLoaded through runViewAction. Errors are left to
 * PresenterRxObserver's own handling.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.database.Weight;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import java.util.List;

public class WeightChartPresenter extends BaseAppPresenter<WeightChartActivity> {

    public void loadWeights() {
        AccountSettingsService.getInstance().getWeights().subscribe(new PresenterRxObserver<List<Weight>>() {
            @Override
            public void onNext(List<Weight> weights) {
                runViewAction(() -> getView().onWeightsLoaded(weights));
            }
        });
    }
}
