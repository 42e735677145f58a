package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.NotificationType;
import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class NotificationSettingsPresenter extends BaseAppPresenter<NotificationSettingsActivity> {

    /**
     * The reminder prefs are kept at once and the reminders planned again; the push type is sent
     * to the server, and the screen closes when the server has taken it.
     */
    public void save(NotificationType type, int beforeWorkout, boolean daySummary, boolean daySummaryOnSameDay) {
        Prefs.putInt(R.string.pref_notification_before_workout, beforeWorkout);
        Prefs.putBoolean(R.string.pref_notification_on_same_day, daySummary);
        Prefs.putInt(R.string.pref_notification_same_day_or_yesterday, daySummaryOnSameDay ? 1 : 2);
        NotificationService.getInstance().scheduleNotification().subscribe(new SimpleRxSubscriber<>());

        NotificationService.getInstance().setNotificationType(type).subscribe(new PresenterRxObserver<Boolean>() {
            @Override
            public void onNext(Boolean success) {
                runViewAction(() -> getView().onSaved());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                runViewAction(() -> getView().onError(e));
            }
        });
    }
}
