/*
 * Drives the detail screen for one schedule item: it loads the item by the id given at
 * construction, saves edits, subscribes the user to the item or unsubscribes them, and cancels a
 * reservation. Each call except saveItem subscribes to a ScheduleService observable, and its
 * callbacks pass results to the attached ScheduleItemActivity. toggleUserSchedule chooses between
 * adding and removing from the item's current isSubscribed flag. Only cancelReserve sets
 * BlockingPresenter's executing-request flag around its call.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

public class ScheduleItemPresenter extends BlockingPresenter<ScheduleItemActivity> {
    /**
     * Fixed at construction, so every loadItem call fetches the same item.
     */
    private long itemId;

    public ScheduleItemPresenter(long itemId) {
        this.itemId = itemId;
    }

    public void loadItem() {
        ScheduleService.getInstance().getItem(itemId).subscribe(new PresenterRxObserver<ScheduleItem>() {
            @Override
            public void onNext(final ScheduleItem item) {
                runViewAction(() -> getView().onItemLoaded(item));
            }

            @Override
            public void onError(final Throwable e) {
                runViewAction(() -> getView().onItemLoadingError(e));
            }
        });
    }

    /**
     * No subscriber is attached here, so nothing about the save is reported back to the view.
     */
    public void saveItem(final ScheduleItem item) {
        ScheduleService.getInstance().saveItem(item);
    }

    /**
     * A subscribed item is removed using both its id and its subscriptionId, and an unsubscribed
     * one is added by id alone.
     */
    public void toggleUserSchedule(final ScheduleItem item) {
        if (item.isSubscribed()) {
            removeFromUserSchedule(item);
        } else {
            addToUserSchedule(item);
        }
    }

    private void addToUserSchedule(final ScheduleItem item) {
        // The onNext parameter shadows the argument, so the view receives the item the service
        // emits, not the one passed in.
        ScheduleService.getInstance().addToUserSchedule(item.getId()).subscribe(new SimpleRxSubscriber<ScheduleItem>() {
            @Override
            public void onNext(final ScheduleItem item) {
                runViewAction(() -> {
                    getView().showSnackbar(R.string.workout_added_to_user_schedule_toast);
                    getView().onUpdatedUserSchedule(item);
                });
            }

            @Override
            public void onError(final Throwable e) {
                // The superclass's error handling runs first, and only then is the view told that
                // the update failed.
                super.onError(e);
                runViewAction(() -> getView().onUserScheduleUpdateFailed());
            }
        });
    }

    private void removeFromUserSchedule(final ScheduleItem item) {
        // Removal needs the subscription id as well as the item id, and the add path does not.
        ScheduleService.getInstance().removeFromUserSchedule(item.getId(), item.getSubscriptionId()).subscribe(new SimpleRxSubscriber<ScheduleItem>() {
            @Override
            public void onNext(final ScheduleItem item) {
                runViewAction(() -> {
                    getView().showSnackbar(R.string.workout_removed_from_user_schedule_toast);
                    getView().onUpdatedUserSchedule(item);
                });
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                runViewAction(() -> getView().onUserScheduleUpdateFailed());
            }
        });
    }

    public void cancelReserve(final ScheduleItem item) {
        // The flag is set before subscribing, and both onNext and onError clear it, so it is reset
        // whether the request succeeds or fails.
        setExecutingRequest(true);
        ScheduleService.getInstance().cancelReserve(item).subscribe(new SimpleRxSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean ignored) {
                setExecutingRequest(false);
                // This path checks attachment directly instead of going through runViewAction, and
                // it skips the callback if no view is attached.
                if (isViewAttached()) {
                    getView().onReserveCanceled();
                }
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                setExecutingRequest(false);
            }
        });
    }
}
