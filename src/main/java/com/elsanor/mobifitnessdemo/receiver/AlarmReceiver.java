/*
 * Builds the alarm PendingIntent that carries a notification time. When the alarm fires, the
 * receiver hands that time to NotificationService to show the next notification.
 */
package com.elsanor.mobifitnessdemo.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String PARAM_NOTIFICATION_TIME = "time";

    @Override
    public void onReceive(Context context, Intent intent) {
        long timeInMillis = intent.getExtras().getLong(PARAM_NOTIFICATION_TIME);
        NotificationService.getInstance().showNextNotification(timeInMillis);
    }

    public static PendingIntent getAlarmIntent(long timeInMillis) {
        Context context = MobiFitnessApplication.getInstance();

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(PARAM_NOTIFICATION_TIME, timeInMillis);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call yields the same PendingIntent,
        // and each call overwrites its time extra.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
