/*
 * Fetches the user's notifications from the service, passing true to getServerNotifications. It
 * hands either the list or the failure to the view through runViewAction, which holds the action
 * until a view is attached.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.database.UserNotificationModel;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class NotificationsPresenter extends BaseAppPresenter<NotificationsActivity> {

    public void loadNotifications() {
        NotificationService.getInstance().getServerNotifications(true).subscribe(new PresenterRxObserver<List<UserNotificationModel>>() {
            @Override
            public void onNext(List<UserNotificationModel> notifications) {
                runViewAction(() -> getView().onNotificationsLoaded(notifications));
            }

            @Override
            public void onError(Throwable e) {
                // The base observer's error handling runs first, then the screen switches to its
                // error view.
                super.onError(e);
                runViewAction(() -> getView().onNotificationsLoadFailure());
            }
        });
    }
}
