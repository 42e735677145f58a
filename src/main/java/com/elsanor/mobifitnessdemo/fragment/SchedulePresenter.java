/*
 * Loads a club's weekly schedules, caches them per week and hands one day's slice to the attached
 * ScheduleFragment. loadSchedule serves a cached week at once. Otherwise it starts one request per
 * week, from the database or the main source, marks the week in mRequests until the request ends,
 * and stores the result. mLastRequestedDay is shared state: a result is shown only if it belongs
 * to the week of the latest requested day. toggleUserSchedule uses the same day to patch and
 * redraw the cached week. Franchise settings are read from cache once, at construction, and passed
 * to every per-day extraction.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Schedule;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class SchedulePresenter extends BaseAppPresenter<ScheduleFragment> {
    /**
     * Weeks already fetched, keyed by week; clearCache empties this so the next loadSchedule for
     * any week fetches again.
     */
    final Map<WeekYear, Schedule> mSchedules = new HashMap<>();
    /**
     * Weeks with a request in flight; a week leaves this set on success or on error, so it can be
     * requested again.
     */
    final Set<WeekYear> mRequests = new HashSet<>();
    FranchiseSettings mFranchiseSettings;
    private final long mClubId;
    /**
     * Day of the newest loadSchedule call; responses for other weeks are cached but not displayed.
     */
    DateTime mLastRequestedDay;

    public SchedulePresenter(long clubId) {
        mClubId = clubId;
        loadSettings();
    }

    public void clearCache() {
        mSchedules.clear();
    }

    public void loadClub() {
        ClubService.getInstance().getClubFromDb(mClubId).subscribe(
                new PresenterRxObserver<Club>() {
                    @Override
                    public void onNext(final Club club) {
                        runViewAction(() -> getView().onClubLoaded(club));
                    }
                });
    }

    public void loadSchedule(final DateTime day, final boolean fromDbOnly) {
        // Set before the cache check so late responses can be compared with the newest request.
        // Example: ask for a day in week 10, then one in week 12 before week 10 returns; week 10
        // is cached but not shown.
        mLastRequestedDay = day;
        final WeekYear week = WeekYear.getInstance(day);
        Schedule schedule = mSchedules.get(week);
        if (schedule != null) {
            if (isViewAttached()) {
                getView().onScheduleLoaded(day, schedule.getScheduleForDay(day, mFranchiseSettings));
            }
        } else {
            // Skip weeks that already have a request in flight
            if (!mRequests.contains(week)) {
                // Marked before subscribing, so a second call for the same pending week does
                // nothing and waits for the first request's result.
                mRequests.add(week);
                (fromDbOnly ?
                        ScheduleService.getInstance().getScheduleFromDb(mClubId, week.year, week.week) :
                        ScheduleService.getInstance().getMainSchedule(mClubId, week.year, week.week))
                        .subscribe(new SimpleRxSubscriber<List<ScheduleItem>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // Nothing is cached here; clearing the mark lets a later loadSchedule
                        // retry this week.
                        mRequests.remove(week);
                        LogHelper.printStackTrace(throwable);
                    }

                    @Override
                    public void onNext(List<ScheduleItem> items) {
                        Schedule schedule = new Schedule(items);
                        mRequests.remove(week);
                        mSchedules.put(week, schedule);
                        // Renders mLastRequestedDay rather than day, so the view gets the day it
                        // asked for most recently within this week.
                        if (WeekYear.getInstance(mLastRequestedDay).equals(week) && isViewAttached()) {
                            getView().onScheduleLoaded(mLastRequestedDay, schedule.getScheduleForDay(mLastRequestedDay, mFranchiseSettings));
                        }
                        // The empty-week notice carries the day that started this request and is
                        // sent whether or not that week is still the current one.
                        if (schedule.isEmpty()) {
                            runViewAction(
                                    () -> getView().onEmptyScheduleLoaded(day));
                        }
                    }
                });


            }
        }
    }

    private void loadSettings() {
        mFranchiseSettings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
    }

    public void toggleUserSchedule(long id) {
        // Read synchronously from the database; its current subscription state picks between the
        // remove and add calls.
        final ScheduleItem item = ScheduleService.getInstance().getItemFromDbSync(id);
        final boolean isSubscribed = item.isSubscribed();
        (isSubscribed ?
                ScheduleService.getInstance().removeFromUserSchedule(item.getId(), item.getSubscriptionId()) :
                ScheduleService.getInstance().addToUserSchedule(item.getId()))
                .subscribe(new SimpleRxSubscriber<ScheduleItem>() {
                    @Override
                    public void onNext(ScheduleItem item) {
                        // Patches only the cached week of the latest requested day. The
                        // loadSchedule call then finds that week in the cache and re-renders it
                        // without a new request.
                        WeekYear week = WeekYear.getInstance(mLastRequestedDay);
                        Schedule schedule = mSchedules.get(week);
                        if (schedule != null) {
                            schedule.updateItem(item);
                            loadSchedule(mLastRequestedDay, true);
                        }
                        if (isViewAttached()) {
                            // Reports the new state, the inverse of the one read before the call.
                            getView().onToggleUserScheduleSuccess(!isSubscribed);
                        }
                    }
                });
    }
}
