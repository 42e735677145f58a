package com.elsanor.mobifitnessdemo.mvp;

import com.elsanor.mobifitnessdemo.api.models.AddPointsResponse;
import com.elsanor.mobifitnessdemo.api.services.PointsService;
import com.elsanor.mobifitnessdemo.mvp.view.core.MvpView;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class BaseAppPresenter<V extends MvpView> extends Presenter<V> {

    private final List<Runnable> mPendingViewActions = new ArrayList<>();

    @Override
    public void attachView(V view) {
        super.attachView(view);
        // Actions that arrived while no view was attached run now, in the order they came.
        while (isViewAttached() && !mPendingViewActions.isEmpty()) {
            mPendingViewActions.remove(0).run();
        }
    }

    /**
     * Runs the action now when a view is attached, otherwise on the next attach.
     */
    public void runViewAction(Runnable action) {
        if (isViewAttached()) {
            action.run();
        } else {
            mPendingViewActions.add(action);
        }
    }

    public void loadFranchiseSettings() {
        FranchiseSettingsService.getInstance().getFranchiseSettings().subscribe(new PresenterRxObserver<FranchiseSettings>() {
            @Override
            public void onNext(FranchiseSettings settings) {
                runViewAction(() -> getView().onFranchiseSettingsLoaded(settings));
            }
        });
    }

    public void addPoints(String code) {
        addPoints(code, null);
    }

    /**
     * The server decides whether the action earns points; earned points and a new status are shown
     * in snackbars.
     */
    public void addPoints(String code, Long activityId) {
        PointsService.getInstance().addPoints(code, activityId).subscribe(new PresenterRxObserver<AddPointsResponse>() {
            @Override
            public void onNext(AddPointsResponse response) {
                runViewAction(() -> {
                    Utils.showSnackbarForPoints(getView().getActivity(), response.accountSettings, response.credits);
                    if (response.statusChanged) {
                        Utils.showSnackbarForNewStatus(getView().getActivity(), response.accountSettings, response.franchiseSettings);
                    }
                });
            }
        });
    }

    /**
     * Observer with empty callbacks; errors are logged. Subclasses override what they need.
     */
    public static class PresenterRxObserver<T> extends Subscriber<T> {

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            LogHelper.printStackTrace(e);
        }

        @Override
        public void onNext(T item) {
        }
    }

}
