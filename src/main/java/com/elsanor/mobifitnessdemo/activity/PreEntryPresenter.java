package com.elsanor.mobifitnessdemo.activity;

import android.util.Pair;

import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

public class PreEntryPresenter extends BaseAppPresenter<PreEntryActivity> {
    private final long mItemId;

    public PreEntryPresenter(long itemId) {
        mItemId = itemId;
    }

    public void loadData() {
        ApiUtils.zipInPair(ScheduleService.getInstance().getItemDbFirst(mItemId),
                AccountSettingsService.getInstance().getSettingsDbFirst())
                .subscribe(new PresenterRxObserver<Pair<ScheduleItem, AccountSettings>>() {
                    @Override
                    public void onNext(Pair<ScheduleItem, AccountSettings> data) {
                        runViewAction(() -> getView().onDataLoaded(data.first, data.second));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        runViewAction(() -> getView().onReserveFailed(e));
                    }
                });
    }

    /**
     * Reserves without a service: the server decides whether the class needs one.
     */
    public void reserve(ScheduleItem item) {
        ScheduleService.getInstance().createReserve(item, null).subscribe(new PresenterRxObserver<Boolean>() {
            @Override
            public void onNext(Boolean success) {
                runViewAction(() -> getView().onReserved());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                runViewAction(() -> getView().onReserveFailed(e));
            }
        });
    }
}
