package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.PointsService;
import com.elsanor.mobifitnessdemo.database.PointsHistory;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class PointsHistoryPresenter extends BaseAppPresenter<PointsHistoryActivity> {

    public void loadData() {
        PointsService.getInstance().getHistory().subscribe(new PresenterRxObserver<List<PointsHistory>>() {
            @Override
            public void onNext(List<PointsHistory> history) {
                runViewAction(() -> getView().onDataLoaded(history));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                runViewAction(() -> getView().onDataLoadFailure());
            }
        });
    }
}
