package com.elsanor.mobifitnessdemo.api.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.NotificationType;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.ServerResponse;
import com.elsanor.mobifitnessdemo.api.network.json.NotificationJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.UserNotificationModel;
import com.elsanor.mobifitnessdemo.database.fieldtype.ScheduleChangeType;
import com.elsanor.mobifitnessdemo.event.UnreadNotificationCountChangedEvent;
import com.elsanor.mobifitnessdemo.receiver.AlarmReceiver;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.iterables.Iterables;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NotificationService {

    private final static String TAG = LogHelper.getTag(NotificationService.class);

    private static NotificationService sInstance;

    /**
     * 4 minutes. A larger gap between the expected and actual time is treated as a missed alarm or
     * a manual clock change.
     */
    private static final long MANUAL_TIME_CHANGE_DETECTION_INTERVAL = 240000L;
    /**
     * 2 minutes. This is the look-ahead added to the current time to form the end of the window
     * for showing notifications.
     */
    private static final long NOTIFICATIONS_INTERVAL = 120000L;
    private final Scheduler mScheduler = Schedulers.newThread();
    private final Context mContext = MobiFitnessApplication.getInstance();
    private final AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    private long mDefaultClubId;

    /**
     * Lazily created, process-wide instance. The method is synchronized so concurrent first calls
     * share a single instance.
     */
    public static synchronized NotificationService getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationService();
        }

        return sInstance;
    }

    public Observable<Void> scheduleNotification() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                LogHelper.d(TAG, "scheduleNotification");
                long now = System.currentTimeMillis();

                // If the stored next-alarm time is more than 4 minutes in the past, the alarm is
                // treated as missed or the clock as moved forward, and the window start snaps to
                // now. Otherwise a slightly late run still shows what fell between the planned
                // time and now. Example: stored 10:00:00, now 10:03:00 gives start 10:00:00; now
                // 10:05:00 gives start 10:05:00.
                if (now - getNextNotificationTime() > MANUAL_TIME_CHANGE_DETECTION_INTERVAL) {
                    Prefs.putLong(R.string.pref_next_notification_time, now);
                }

                resetLastNotificationTimeIfTimeChangedManually(now);

                long start = Math.min(now, getNextNotificationTime());
                if (start == 0) {
                    start = now;
                }

                try {
                    List<BaseNotification> notifications = getNotifications(start);
                    showNotifications(notifications, start, now + NOTIFICATIONS_INTERVAL);
                    scheduleNextNotification(notifications, now + NOTIFICATIONS_INTERVAL);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(mScheduler).observeOn(AndroidSchedulers.mainThread());
    }

    @SuppressLint("NewApi")
    private void scheduleNextNotification(List<BaseNotification> notifications, long start) {
        mAlarmManager.cancel(AlarmReceiver.getAlarmIntent(0));
        long nextTime = 0;
        BaseNotification nextNotification = null;
        for (BaseNotification notification : notifications) {
            // The list is sorted ascending, so the first entry at or after start is the earliest
            // upcoming one. If none exists, no alarm is set and the stored next time is left
            // unchanged.
            if (notification.getDate() >= start) {
                nextTime = notification.getDate();
                nextNotification = notification;
                break;
            }
        }

        if (nextTime > 0) {
            LogHelper.d(TAG, "next notification set for " + formatDateForLogging(nextTime) + "  " + nextNotification.getClass().getSimpleName());

            if (nextNotification instanceof ItemNotification) {
                ItemNotification itemNotification = (ItemNotification) nextNotification;
                ScheduleItem item = itemNotification.item;
                float hours = item.getClub().getTimeZone() / (float) DateTimeConstants.MILLIS_PER_HOUR;
                LogHelper.d(TAG, "next, club time zone = " + item.getClub().getTimeZone() + "      " + item.getClub().getDateTimeZone() + "     " + hours);
                LogHelper.d(TAG, "next, item time (ignore time zone) = " + item.getDateAccountingForChangeInCurrentTimeZone());
            }

            Prefs.putLong(R.string.pref_next_notification_time, nextTime);
            PendingIntent alarmReceiverIntent = AlarmReceiver.getAlarmIntent(nextTime);
            // From KitKat on, set() may be deferred and batched by the system. setExact() keeps
            // the alarm at the notification time.
            if (Config.hasKitKat()) {
                mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime, alarmReceiverIntent);
            } else {
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, alarmReceiverIntent);
            }
        } else {
            LogHelper.d(TAG, "no notifications to schedule");
        }

    }

    /**
     * Builds every notification candidate dated at or after start, from all sources, sorted
     * ascending by date. Schedule items are loaded from the start of start's day so that a
     * same-day notification for a workout later today can still be built.
     */
    private List<BaseNotification> getNotifications(long start) throws SQLException {
        long todayStart = TimeUtils.getDayStart(start);
        List<ScheduleItem> items = getUserSchedule(todayStart);

        // Keeps the local midnight fields but reinterprets them as UTC. This matches how the
        // personal schedule dates are compared in the query. Example: local 00:00 at UTC+3 becomes
        // 00:00 UTC, which is 3 hours later as an instant.
        DateTime date = new DateTime(todayStart).withZoneRetainFields(DateTimeZone.UTC);
        List<PersonalScheduleItem> personalItems = DatabaseHelper.getInstance().getPersonalScheduleDao()
                .queryBuilder()
                .orderBy("date", true)
                .where()
                .ge("date", date.getMillis())
                .query();

        mDefaultClubId = getDefaultClubId();
        List<BaseNotification> result = new ArrayList<>();
        result.addAll(getItemNotifications(items));
        result.addAll(getDayNotifications(items, personalItems));
        result.addAll(getPersonalNotifications(personalItems));
        result.addAll(getPreEntryReminderNotifications(start));

        // Ascending date order is required by showNotifications and scheduleNextNotification.
        // Entries earlier than start are dropped after sorting.
        Collections.sort(result, (lhs, rhs) -> Utils.compareLong(lhs.getDate(), rhs.getDate()));
        Iterator<BaseNotification> notificationIterator = result.iterator();
        while (notificationIterator.hasNext()) {
            BaseNotification notification = notificationIterator.next();
            long notificationDate = notification.getDate();
            // Removes candidates earlier than start, such as reminders whose time has already
            // passed today.
            if (notificationDate < start) {
                notificationIterator.remove();
                continue;
            }
        }

        return result;
    }

    private List<ScheduleItem> getUserSchedule(long todayStart) throws SQLException {

        List<ScheduleItem> list = DatabaseHelper.getInstance().getScheduleItemDao()
                .queryBuilder()
                .orderBy("date", true)
                .where()
                .eq("userItem", true)
                .query();

        // Keeps only the user's items whose real date, after any change, is on or after the start
        // of the day.
        Iterator<ScheduleItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            ScheduleItem item = iterator.next();
            if (item.getRealDateAccountingForChange().getMillis() < todayStart) {
                iterator.remove();
            }
        }

        return list;
    }

    private long getDefaultClubId() {
        return Prefs.getLong(R.string.pref_default_club_id);
    }

    private List<BaseNotification> getItemNotifications(List<ScheduleItem> items) throws SQLException {
        long interval = getIntervalBeforeWorkout();
        List<BaseNotification> list = new ArrayList<>();
        // A negative interval means item reminders are disabled.
        if (interval >= 0) {
            for (ScheduleItem item : items) {
                // Items whose change is CANCELED get no reminder. Items with no change, or with
                // any other change type, do get one.
                if ((null == item.getChange()) || (item.getChange().getType() != ScheduleChangeType.CANCELED)) {
                    ItemNotification notification = new ItemNotification(item, interval);
                    list.add(notification);
                }
            }
        }

        return list;
    }

    private Collection<DayNotification> getDayNotifications(List<ScheduleItem> items, List<PersonalScheduleItem> personalItems) {

        if (!Prefs.getBoolean(R.string.pref_notification_on_same_day)) {
            return new ArrayList<>();
        }

        Map<Long, DayNotification> map = new HashMap<>();

        // A value of 1 means the summary fires on the workout day itself. Any other value fires it
        // on the day before.
        boolean today = Prefs.getInt(R.string.pref_notification_same_day_or_yesterday) == 1;
        DateTime dayNotificationTime = Prefs.getDayNotificationTime();
        for (ScheduleItem item : items) {
            if ((null == item.getChange()) || (item.getChange().getType() != ScheduleChangeType.CANCELED)) {
                // Items are grouped by their local day start, so each day yields one summary
                // notification covering both club and personal workouts.
                long date = TimeUtils.getDayStartInCurrentTimeZone(item.getRealDateAccountingForChange()).getMillis();
                DayNotification notification = map.get(date);
                if (notification == null) {
                    notification = new DayNotification(today, getDayNotificationTime(today, date, dayNotificationTime));
                    map.put(date, notification);
                }
                notification.addItem(new DayItem(item, null));
            }
        }

        for (PersonalScheduleItem item : personalItems) {
            long date = TimeUtils.getDayStartInCurrentTimeZone(item.getRealDate()).getMillis();
            DayNotification notification = map.get(date);
            if (notification == null) {
                notification = new DayNotification(today, getDayNotificationTime(today, date, dayNotificationTime));
                map.put(date, notification);
            }
            notification.addItem(new DayItem(null, item));
        }

        return Stream.of(map.values())
                .filter(dayNotification -> !dayNotification.isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * Combines the day of date with the hour and minute of the configured time. Seconds and millis
     * stay 0 because date is a day start. Example: day 12th with time 09:00 and today false gives
     * the 11th at 09:00. addToCopy(-1) rolls back across month boundaries.
     */
    private long getDayNotificationTime(boolean today, long date, DateTime dayNotificationTime) {
        DateTime dateTime = new DateTime(date)
                .withHourOfDay(dayNotificationTime.getHourOfDay())
                .withMinuteOfHour(dayNotificationTime.getMinuteOfHour());

        if (!today) {
            dateTime = dateTime.dayOfMonth().addToCopy(-1);
        }

        return dateTime.getMillis();
    }

    private List<BaseNotification> getPersonalNotifications(List<PersonalScheduleItem> items) throws SQLException {
        long interval = getIntervalBeforeWorkout();
        List<BaseNotification> list = new ArrayList<>();
        // A negative interval means personal workout reminders are disabled.
        if (interval >= 0) {
            for (PersonalScheduleItem item : items) {
                PersonalItemNotification notification = new PersonalItemNotification(item, interval);
                list.add(notification);
            }
        }

        return list;
    }

    private List<BaseNotification> getPreEntryReminderNotifications(long start) throws SQLException {
        // Pre-entry reminders exist only when the cached franchise settings enable pre-entry.
        if (!FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().isPreEntryEnabled()) {
            return new ArrayList<>();
        }

        List<ScheduleItem> list = DatabaseHelper.getInstance().getScheduleItemDao()
                .queryBuilder()
                .orderBy("date", true)
                .where()
                .eq("preEntry", true)
                .query();

        List<ScheduleItem> filtered = Stream.of(list)
                .filter(scheduleItem -> scheduleItem.getRealDateAccountingForChange().getMillis() >= start)
                .collect(Collectors.toList());

        List<BaseNotification> result = new ArrayList<>();

        for (ScheduleItem item : filtered) {
            // A pre-entry item is considered only when the user is subscribed to it or it asks to
            // be notified when pre-entry opens.
            if (!item.isSubscribed() && !item.shouldNotifyPreEntryStarted()) {
                continue;
            }

            // The reminder is kept only if pre-entry opens after start. A pre-entry that has
            // already opened gets no reminder.
            if (start < item.getPreEntryRealStartDate().getMillis()) {
                PreEntryReminderNotification reminderNotification = new PreEntryReminderNotification(item);
                result.add(reminderNotification);
            }
        }

        return result;
    }

    public void showNextNotification(final long notificationTime) {
        // The partial wake lock keeps the CPU awake while the alarm's work runs on a background
        // thread. It must be released on both completion and error, or the device stays awake.
        final PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();

        LogHelper.d(TAG, "showNextNotification for time " + formatDateForLogging(notificationTime));
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // An alarm whose time no longer matches the stored next time has been superseded
                // by a later scheduling, so it completes without doing anything.
                if (notificationTime == getNextNotificationTime()) {
                    // If the alarm arrives more than 4 minutes late, the rescheduling starts from
                    // the current time and not from the alarm's own time.
                    if (System.currentTimeMillis() - notificationTime > MANUAL_TIME_CHANGE_DETECTION_INTERVAL) {
                        NotificationService.this.scheduleNotification().subscribe(new SimpleRxSubscriber<Void>());
                        subscriber.onCompleted();
                    } else {

                        resetLastNotificationTimeIfTimeChangedManually(notificationTime);

                        try {
                            List<BaseNotification> notifications = getNotifications(notificationTime);
                            showNotifications(notifications, notificationTime, notificationTime + NOTIFICATIONS_INTERVAL);
                            scheduleNextNotification(notifications, notificationTime + NOTIFICATIONS_INTERVAL);
                            subscriber.onCompleted();
                        } catch (SQLException e) {
                            subscriber.onError(e);
                        }
                    }
                } else {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(mScheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleRxSubscriber<Void>(){
            @Override
            public void onCompleted() {
                wakeLock.release();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                wakeLock.release();
            }
        });
    }

    private String formatDateForLogging(long notificationTime) {
        return new DateTime(notificationTime).toString();
    }

    /**
     * Handles a clock moved backwards. If the last shown time lies more than 4 minutes ahead of
     * the current clock, showNotifications would suppress everything up to it. Resetting it to
     * notificationTime lets those notifications show again.
     */
    private void resetLastNotificationTimeIfTimeChangedManually(long notificationTime) {
        long lastNotificationTime = Prefs.getLong(R.string.pref_last_shown_notification_time);
        if (lastNotificationTime - System.currentTimeMillis() > MANUAL_TIME_CHANGE_DETECTION_INTERVAL) {
            LogHelper.d(TAG, "reset last notification time to " + formatDateForLogging(notificationTime));
            Prefs.putLong(R.string.pref_last_shown_notification_time, notificationTime);
        }
    }

    private long getNextNotificationTime() {
        return Prefs.getLong(R.string.pref_next_notification_time);
    }

    /**
     * Shows the notifications dated in [notificationTime, now), where "now" is the exclusive end
     * of the window, usually the real time plus NOTIFICATIONS_INTERVAL. The list must be sorted
     * ascending by date.
     */
    private void showNotifications(List<BaseNotification> notifications, long notificationTime, long now) {

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        long lastShownNotificationTime = Prefs.getLong(R.string.pref_last_shown_notification_time);

        for (BaseNotification notification : notifications) {
            if (notification.getDate() >= notificationTime &&
                    notification.getDate() < now) {

                // This is the duplicate guard between runs whose windows overlap. A notification
                // shows only if it is strictly later than the last one shown. Because the list is
                // sorted ascending, lastShown only grows within a loop, so a second notification
                // with exactly the same date is skipped.
                if (notification.getDate() > lastShownNotificationTime) {
                    List<Notification> notificationList = notification.getNotifications();
                    for (Notification shownNotification : notificationList) {
                        notificationManager.notify(Prefs.getAndIncrementNotificationId(), shownNotification);
                    }

                    Prefs.putLong(R.string.pref_last_shown_notification_time, notification.getDate());
                }
            }
        }
    }

    /**
     * Whole hours are used from 1 hour up, with any remainder truncated, and whole minutes below
     * that. Example: 2 hours gives "2 hours" and 30 minutes gives "30 minutes".
     */
    private String getWorkoutTimeInterval(long interval) {
        String result;
        if (interval >= DateUtils.HOUR_IN_MILLIS) {
            int hours = (int) (interval / DateUtils.HOUR_IN_MILLIS);
            result = mContext.getResources().getQuantityString(R.plurals.hours, hours, hours);
        } else {
            int minutes = (int) (interval / DateUtils.MINUTE_IN_MILLIS);
            result = mContext.getResources().getQuantityString(R.plurals.minutes, minutes, minutes);
        }
        return result;
    }

    /**
     * Maps the before-workout preference index to milliseconds. -1 means reminders are off, 0
     * means at start time, and any other stored index throws.
     */
    private long getIntervalBeforeWorkout() {
        long interval;
        switch (Prefs.getInt(R.string.pref_notification_before_workout)) {
            case 0:
                interval = -1;
                break;
            case 1:
                interval = 0;
                break;
            case 2:
                interval = DateUtils.MINUTE_IN_MILLIS * 10;
                break;
            case 3:
                interval = DateUtils.MINUTE_IN_MILLIS * 30;
                break;
            case 4:
                interval = DateUtils.HOUR_IN_MILLIS;
                break;
            case 5:
                interval = DateUtils.HOUR_IN_MILLIS * 2;
                break;
            case 6:
                interval = DateUtils.HOUR_IN_MILLIS * 3;
                break;
            default:
                throw new RuntimeException();
        }
        return interval;
    }

    private PendingIntent getScheduleItemIntent(ScheduleItem item) {
        Intent intent = new Intent(mContext, ScheduleItemActivity.class)
                .putExtras(ScheduleItemActivity.getIntentExtras(item.getId()));
        Intent parentIntent = new Intent(mContext, ScheduleActivity.class)
                .putExtras(ScheduleActivity.getIntentExtras(item.getClub().getId()));
        // The back stack is the club schedule with the item on top, so Back from the opened item
        // returns to the schedule.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext)
                .addNextIntent(parentIntent)
                .addNextIntent(intent);

        // Each PendingIntent gets a fresh request code. With FLAG_UPDATE_CURRENT, PendingIntents
        // that differ only in extras are otherwise the same, and a new one would overwrite the
        // extras of earlier notifications.
        int notificationId = Prefs.getAndIncrementNotificationId();

        return stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getScheduleActivityIntent() {
        Intent parentIntent = new Intent(mContext, ScheduleActivity.class)
                .putExtras(ScheduleActivity.getIntentExtras(Prefs.getLong(R.string.pref_default_club_id), true));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext)
                .addNextIntent(parentIntent);

        int notificationId = Prefs.getAndIncrementNotificationId();

        return stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public Observable<Boolean> setNotificationType(final NotificationType notificationType) {
        return ServerApi.getInstance().setNotificationType(notificationType.getRestValue())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        AccountSettingsService.getInstance().setNotificationTypeSync(notificationType);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<UserNotificationModel>> getServerNotifications(final boolean markAllRead) {
        return ServerApi.getInstance().getUserNotifications()
                .map(new Func1<ServerResponse<List<NotificationJson>>, List<UserNotificationModel>>() {
                    @Override
                    public List<UserNotificationModel> call(ServerResponse<List<NotificationJson>> response) {
                        List<UserNotificationModel> result;
                        try {
                            // When the server reports no change, the stored copy in the database
                            // is used instead of the response body.
                            if (response.isResourceModified) {
                                List<NotificationJson> body = response.result;
                                result = saveServerNotifications(body);
                            } else {
                                result = getServerNotificationsFromDb();
                            }
                            if (markAllRead) {
                                // The result is newest first, so its first id is the newest. An
                                // empty list records 0 as the last read id.
                                UserNotificationModel firstNotification = Iterables.first(result, null);
                                markAllRead(firstNotification != null ? firstNotification.getId() : 0);
                            } else {
                                updateUnreadCount(result);
                            }
                            return result;
                        } catch (SQLException e) {
                            // Wrapping the SQLException sends it to onErrorResumeNext below, which
                            // retries by reading from the database.
                            throw new RuntimeException(e);
                        }
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<UserNotificationModel>>>() {
                    @Override
                    public Observable<? extends List<UserNotificationModel>> call(Throwable throwable) {
                        // Any failure, network or mapping, falls back to the notifications stored
                        // in the database. Only a database failure there reaches the subscriber.
                        try {
                            return Observable.just(getServerNotificationsFromDb());
                        } catch (SQLException e) {
                            return Observable.error(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private List<UserNotificationModel> saveServerNotifications(final List<NotificationJson> body) {
        return DatabaseUtils.callInTransaction(new Callable<List<UserNotificationModel>>() {
            @Override
            public List<UserNotificationModel> call() throws Exception {
                // The stored notifications are fully replaced by the response, not merged with it.
                DatabaseHelper.getInstance().clear(UserNotificationModel.class);
                List<UserNotificationModel> result = new ArrayList<>();
                for (NotificationJson json : body) {
                    UserNotificationModel model = new UserNotificationModel();
                    model.setId(json.id);
                    model.setMessage(json.message);
                    model.setDate(json.getDate());
                    model.setType(json.getType());
                    model.setNewsId(json.getNewsId());
                    DatabaseHelper.getInstance().getUserNotificationDao().create(model);
                    result.add(model);
                }
                // newest first
                Collections.sort(result, (lhs, rhs) -> Utils.compareLong(rhs.getDate(), lhs.getDate()));
                return result;
            }
        });
    }

    /**
     * Counts the notifications before the last read id, which relies on newest-first order. If
     * that id is absent, every notification counts as unread. Example: ids 9, 8, 7 with last read
     * 8 gives a count of 1.
     */
    private void updateUnreadCount(List<UserNotificationModel> notifications) {
        int count = 0;
        long lastReadId = Prefs.getLong(R.string.pref_server_notifications_last_read_id);
        for (UserNotificationModel notification : notifications) {
            if (notification.getId() == lastReadId) {
                break;
            }

            count++;
        }

        Prefs.putInt(R.string.pref_number_of_unread_server_notifications, count);
        LogHelper.i(TAG, "set unread notification count to " + count);

        EventBus.getDefault().post(new UnreadNotificationCountChangedEvent());
    }

    private void markAllRead(long firstNotificationId) {
        LogHelper.i(TAG, "mark all notifications read");
        Prefs.putInt(R.string.pref_number_of_unread_server_notifications, 0);
        Prefs.putLong(R.string.pref_server_notifications_last_read_id, firstNotificationId);
        EventBus.getDefault().post(new UnreadNotificationCountChangedEvent());
    }

    /**
     * Newest first, the same order saveServerNotifications returns, so the unread counting works
     * the same for either source.
     */
    private List<UserNotificationModel> getServerNotificationsFromDb() throws SQLException {
        return DatabaseHelper.getInstance().getUserNotificationDao()
                .queryBuilder()
                .orderBy("date", false)
                .query();
    }


    public Observable<List<UserNotificationModel>> updateServerNotifications(boolean markAllRead) {
        return getServerNotifications(markAllRead);
    }

    private class PreEntryReminderNotification extends BaseNotification {

        ScheduleItem item;

        public PreEntryReminderNotification(ScheduleItem item) {
            this.item = item;
        }

        @Override
        public long getDate() {
            return item.getPreEntryRealStartDate().getMillis();
        }

        @Override
        public List<Notification> getNotifications() {
            String title = mContext.getString(R.string.default_notification_title);
            String text = mContext.getString(Config.getClubStringResId(R.string.notification_pre_entry_opened),
                    item.getWorkout().getTitle(), item.getClub().getTitle());

            NotificationCompat.Builder builder = Utils.createNotificationWithIcons(mContext)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(getScheduleItemIntent(item))
                    .setSound(Utils.getNotificationSoundUri())
                    .setAutoCancel(true);
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle(builder)
                    .setBigContentTitle(title)
                    .bigText(text);
            builder.setStyle(notificationStyle);

            return Collections.singletonList(builder.build());
        }
    }

    class DayNotification extends BaseNotification {

        final List<DayItem> items = new ArrayList<>();
        final boolean today;
        final long date;

        private DayNotification(boolean today, long date) {
            this.today = today;
            this.date = date;
        }

        public void addItem(DayItem item) {
            items.add(item);
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        @Override
        public long getDate() {
            return date;
        }

        @Override
        public List<Notification> getNotifications() {
            List<Notification> list = new ArrayList<>();
            list.add(getDayNotification());
            return list;
        }

        private Notification getDayNotification() {
            String title = mContext.getString(today ? R.string.notification_today_workouts_title : R.string.notification_tomorrow_workouts_title);

            NotificationCompat.Builder builder = Utils.createNotificationWithIcons(mContext)
                    .setContentTitle(title)
                    .setContentIntent(getScheduleActivityIntent())
                    .setSound(Utils.getNotificationSoundUri())
                    .setAutoCancel(true);

            // One workout shows its line as the text. Several show a count as the text, with one
            // inbox line per workout.
            if (items.size() == 1) {
                builder.setContentText(getWorkoutText(items.get(0)));
            } else {
                String text = mContext.getResources().getQuantityString(R.plurals.workouts, items.size(), items.size());
                builder.setContentText(getWorkoutText(items.get(0)));
                NotificationCompat.InboxStyle notificationStyle = new NotificationCompat.InboxStyle();
                for (DayItem item : items) {
                    notificationStyle.addLine(getWorkoutText(item));
                }
                notificationStyle
                        .setBigContentTitle(title)
                        .setSummaryText(text);
                builder.setContentText(text).setStyle(notificationStyle);
            }

            return builder.build();
        }

        private String getWorkoutText(DayItem item) {
            return mContext.getString(R.string.notification_day_workouts_item,
                    item.getDate().toString(DateTimeFormat.shortTime()), item.getName());
        }
    }

    private class ItemNotification extends BaseNotification {
        final ScheduleItem item;
        final long interval;

        private ItemNotification(ScheduleItem item, long interval) {
            this.item = item;
            this.interval = interval;
        }

        @Override
        public long getDate() {
            // Fires interval before the real start after any change. Example: an 18:00 workout
            // with a 30-minute interval fires at 17:30.
            return item.getRealDateAccountingForChange().getMillis() - interval;
        }

        @Override
        public List<Notification> getNotifications() {
            List<Notification> list = new ArrayList<>();
            list.add(getNotification());
            return list;
        }

        private Notification getNotification() {
            String room = item.getRoom() != null ? item.getRoom().getTitle() : "";
            String title = item.getWorkoutNameAccountingForChange() + " (" + room + ")";
            String text;
            // An interval of 0 means the reminder fires at the start time, so it uses the
            // "started" text without a duration.
            if (interval == 0) {
                text = mContext.getString(R.string.notification_workout_started_text, item.getWorkoutNameAccountingForChange(), room);
            } else {
                text = mContext.getString(R.string.notification_before_workout_text,
                        getWorkoutTimeInterval(interval), item.getWorkoutNameAccountingForChange(), room);
            }
            NotificationCompat.Builder builder = Utils.createNotificationWithIcons(mContext)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(getScheduleItemIntent(item))
                    .setSound(Utils.getNotificationSoundUri())
                    .setAutoCancel(true);

            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle(builder)
                    .setBigContentTitle(title)
                    .bigText(text);

            builder.setStyle(notificationStyle);

            return builder.build();
        }
    }

    private class PersonalItemNotification extends BaseNotification {

        final PersonalScheduleItem item;
        final long interval;

        private PersonalItemNotification(PersonalScheduleItem item, long interval) {
            this.item = item;
            this.interval = interval;
        }

        @Override
        public long getDate() {
            // Fires interval before the personal workout's real date.
            return item.getRealDate().getMillis() - interval;
        }

        @Override
        public List<Notification> getNotifications() {
            String title = mContext.getString(R.string.notification_personal_workout_title);
            String text;
            if (interval == 0) {
                text = mContext.getString(R.string.notification_personal_workout_started_text, item.getTrainer());
            } else {
                text = mContext.getString(R.string.notification_before_personal_workout_text,
                        getWorkoutTimeInterval(interval), item.getTrainer());
            }

            NotificationCompat.Builder builder = Utils.createNotificationWithIcons(mContext)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(getScheduleActivityIntent())
                    .setSound(Utils.getNotificationSoundUri())
                    .setAutoCancel(true);

            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle(builder)
                    .setBigContentTitle(title)
                    .bigText(text);

            builder.setStyle(notificationStyle);

            return Collections.singletonList(builder.build());
        }
    }

    /**
     * Exactly one of item and personalItem is non-null. The getters pick the personal variant when
     * item is null.
     */
    private class DayItem {
        public final ScheduleItem item;
        public final PersonalScheduleItem personalItem;

        private DayItem(ScheduleItem item, PersonalScheduleItem personalItem) {
            this.item = item;
            this.personalItem = personalItem;
        }

        public DateTime getDate() {
            return item != null ? item.getDateAccountingForChangeInCurrentTimeZone() : personalItem.getDateInCurrentTimeZone();
        }

        public String getName() {
            return item != null ? item.getWorkoutNameAccountingForChange() : mContext.getString(R.string.personal_workout);
        }
    }

    /**
     * The private constructor limits subclasses to the classes nested in NotificationService.
     */
    abstract static class BaseNotification {
        private BaseNotification() {}

        public abstract long getDate();
        public abstract List<Notification> getNotifications();
    }
}
