/*
 * Sends the weight achievement to the points service when a stored pref says one is still owed,
 * then shows the points snackbars on the attached screen. Each attach registers with the default
 * EventBus and checks the pref at once. A DesiredWeightReachedEvent delivered on the main thread
 * runs the same check, and detach unregisters. The mSendingWeightAchievement flag stops a second
 * request from starting while one is in flight.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.AddPointsResponse;
import com.elsanor.mobifitnessdemo.api.services.PointsService;
import com.elsanor.mobifitnessdemo.event.DesiredWeightReachedEvent;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * Sends the weight achievement once the desired weight is reached. The flag stays set until the
 * server has taken it, so a reach noticed while no screen listened is sent on the next attach.
 */
public class AchievementPresenter extends BaseAppPresenter<AchievementActivity> {

    /**
     * Set just before subscribing and cleared only in onError or onCompleted. While it is true,
     * every trigger returns early, so this presenter runs at most one send at a time.
     */
    private boolean mSendingWeightAchievement;

    @Override
    protected void onViewAttached() {
        EventBus.getDefault().register(this);
        sendWeightAchievementIfNeeded();
    }

    @Override
    protected void onBeforeViewDetached() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(DesiredWeightReachedEvent event) {
        sendWeightAchievementIfNeeded();
    }

    private void sendWeightAchievementIfNeeded() {
        if (mSendingWeightAchievement || !Prefs.getBoolean(R.string.pref_need_to_send_weight_achievement)) {
            return;
        }
        mSendingWeightAchievement = true;
        PointsService.getInstance().sendWeightAchievement().subscribe(new PresenterRxObserver<AddPointsResponse>() {
            @Override
            public void onNext(AddPointsResponse response) {
                // The pref is cleared on the response itself, before any view work. The
                // achievement is therefore not sent again even when no screen is attached to show
                // the snackbars.
                Prefs.putBoolean(R.string.pref_need_to_send_weight_achievement, false);
                runViewAction(() -> {
                    Utils.showSnackbarForPoints(getView().getActivity(), response.accountSettings, response.credits);
                    if (response.statusChanged) {
                        Utils.showSnackbarForNewStatus(getView().getActivity(), response.accountSettings, response.franchiseSettings);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only the flag is reset and the pref stays set, so the next attach or weight
                // event retries the send.
                mSendingWeightAchievement = false;
            }

            @Override
            public void onCompleted() {
                mSendingWeightAchievement = false;
            }
        });
    }
}
