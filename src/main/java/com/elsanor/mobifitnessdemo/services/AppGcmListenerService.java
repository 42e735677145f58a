/*
 * Turns incoming GCM push messages into system notifications, and the screen each one opens
 * depends on the message type. onMessageReceived logs the payload and parses the "type" field.
 * When the type maps and the "message" text is non-empty, it hands off to showNotification. That
 * method holds a partial wake lock while a background Rx task builds the tap target through
 * getIntent and posts the notification. getIntent picks one of four builders, and each wraps one
 * or two activity intents in a TaskStackBuilder so that Back walks a synthesized stack.
 * Notification ids and PendingIntent request codes both come from
 * Prefs.getAndIncrementNotificationId.
 */
package com.elsanor.mobifitnessdemo.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.NewsDetailsActivity;
import com.elsanor.mobifitnessdemo.activity.NewsListActivity;
import com.elsanor.mobifitnessdemo.activity.NotificationsActivity;
import com.elsanor.mobifitnessdemo.activity.PointsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.GcmMessageType;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AppGcmListenerService extends GcmListenerService {
    private static final String TAG = LogHelper.getTag(AppGcmListenerService.class);
    /**
     * Keys read from the push payload Bundle; values arrive as strings, so the numeric ids are
     * parsed by getExtraId.
     */
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_SCHEDULE_ID = "scheduleItemId";
    private static final String FIELD_MESSAGE = "message";
    private static final String FIELD_NEWS_ID = "newsId";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        LogHelper.i(TAG, "on GCM message received");

        logData(data);
        GcmMessageType type = GcmMessageType.fromRestName(data.getString(FIELD_TYPE));
        // When the type cannot be mapped (a null result) or the message text is null or empty, the
        // push is dropped and no notification is shown.
        if (type != null) {
            final String message = data.getString(FIELD_MESSAGE);
            if (!TextUtils.isEmpty(message)) {
                showNotification(type, message, data);
            }
        }
    }

    /**
     * Holds a partial wake lock while the notification is built on a background thread.
     */
    private void showNotification(final GcmMessageType type, final String message, final Bundle data) {
        PowerManager powerManager = ((PowerManager) getSystemService(POWER_SERVICE));
        // The lock is tagged with the class name and must be released on both completion and error
        // below, or the device would be kept awake.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();

        // The work runs on the io scheduler, so this method returns at once. An exception thrown
        // inside call, including the RuntimeException from getIntent for an unhandled type, goes
        // to onError instead of onCompleted, and the lock is still released.
        Observable
                .create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        showNotification(message, getIntent(type, data));
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new SimpleRxSubscriber<Void>() {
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

    /**
     * @param text     message to show
     * @param intent   intent to start after push is clicked
     */
    private void showNotification(String text, PendingIntent intent) {
        // The title is a fixed string resource. The push text goes both in the collapsed line and
        // in the BigTextStyle expanded body, so long messages are not cut to one line.
        final String title = getString(R.string.push_message_title);
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = Utils.createNotificationWithIcons(getApplicationContext())
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setSound(Utils.getNotificationSoundUri())
                .setAutoCancel(true);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder)
                .setBigContentTitle(title)
                .bigText(text);
        builder.setStyle(style);

        NotificationManager manager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        // While the counter yields a new value on each call, each push is posted beside earlier
        // notifications rather than replacing them.
        manager.notify(Prefs.getAndIncrementNotificationId(), builder.build());
    }

    /**
     * @return intent for builder intent method
     */
    private PendingIntent getIntent(GcmMessageType type, Bundle data) {
        // Only MESSAGE, SCHEDULE, NEWS and LOYALTY are mapped. Any other type throws here on the
        // background thread, and that push ends in onError without a notification.
        switch (type) {
            case MESSAGE:
                return getNotificationsActivityIntent();
            case SCHEDULE:
                return getScheduleItemActivityIntent(data);
            case NEWS:
                return getNewsIntent(data);
            case LOYALTY:
                return getPointsIntent();
            default:
                throw new RuntimeException();
        }
    }

    private PendingIntent getNotificationsActivityIntent() {
        Intent intent = new Intent(getApplicationContext(), NotificationsActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(intent);
        // Android treats PendingIntents with equal intents and request codes as one, and
        // FLAG_UPDATE_CURRENT would overwrite its extras. A distinct request code keeps an older
        // notification's target intact.
        return stackBuilder.getPendingIntent(Prefs.getAndIncrementNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private long getDefaultClubId() {
        return Prefs.getLong(R.string.pref_default_club_id);
    }

    /**
     * Returns 0 when the key is missing or its value is not a number, because Long.parseLong
     * throws NumberFormatException for null as well. For example "42" gives 42 and "abc" gives 0.
     */
    private long getExtraId(Bundle data, String key) {
        long extraId = 0;

        try {
            extraId = Long.parseLong(data.getString(key));
        } catch (NumberFormatException ignore) {
        }
        return extraId;
    }

    private PendingIntent getScheduleItemActivityIntent(Bundle data) {
        long scheduleItemId = getExtraId(data, FIELD_SCHEDULE_ID);

        // The back stack puts the default club's schedule below the single item, so Back from the
        // item lands on the schedule. The club id comes from preferences, not from the payload.
        Intent scheduleActivityIntent = new Intent(getApplicationContext(), ScheduleActivity.class)
                .putExtras(ScheduleActivity.getIntentExtras(getDefaultClubId(), true));
        Intent scheduleItemIntent = new Intent(getApplicationContext(), ScheduleItemActivity.class)
                .putExtras(ScheduleItemActivity.getIntentExtras(scheduleItemId));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(scheduleActivityIntent)
                .addNextIntent(scheduleItemIntent);
        return stackBuilder.getPendingIntent(Prefs.getAndIncrementNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getNewsIntent(Bundle data) {
        long newsId = getExtraId(data, FIELD_NEWS_ID);

        Intent newsListIntent = new Intent(getApplicationContext(), NewsListActivity.class);
        // Back from the news details returns to the news list. A newsId of 0 is passed on when the
        // payload id is missing or invalid.
        Intent newsIntent = NewsDetailsActivity.createIntent(getApplicationContext(), newsId);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(newsListIntent)
                .addNextIntent(newsIntent);
        return stackBuilder.getPendingIntent(Prefs.getAndIncrementNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPointsIntent() {
        Intent intent = new Intent(getApplicationContext(), PointsActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(intent);
        return stackBuilder.getPendingIntent(Prefs.getAndIncrementNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void logData(Bundle data) {
        // Dumps every payload key and value, but only when logging is enabled in Config.
        if (Config.LOGS_ENABLED) {
            for (String key : data.keySet()) {
                LogHelper.i(TAG, String.format("data[%s] = %s", key, data.get(key)));
            }
        }
    }
}
