/*
 * Fetches the points entries from PointsService and passes the list or a failure to
 * PointsHelpActivity. Each callback first checks that a view is still attached, so results that
 * arrive after the activity detaches are dropped.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.PointsService;
import com.elsanor.mobifitnessdemo.database.PointsInfo;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class PointsHelpPresenter extends BaseAppPresenter<PointsHelpActivity> {

    public void loadData() {
        PointsService.getInstance().getInfo().subscribe(new SimpleRxSubscriber<List<PointsInfo>>() {
            @Override
            public void onNext(List<PointsInfo> pointsInfo) {
                if (isViewAttached()) {
                    getView().onDataLoaded(pointsInfo);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The base subscriber's error handling runs before the view is told that loading
                // failed.
                super.onError(e);
                if (isViewAttached()) {
                    getView().onDataLoadFailure();
                }
            }
        });
    }
}
