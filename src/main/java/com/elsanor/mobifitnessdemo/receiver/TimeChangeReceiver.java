/*
 * On every broadcast, reschedules the next user-schedule update and the notifications. On a
 * time-zone change it first resets Joda-Time's default zone to the JVM default.
 */
package com.elsanor.mobifitnessdemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleHelper;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public class TimeChangeReceiver extends BroadcastReceiver {
    private static final String TAG = LogHelper.getTag(TimeChangeReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d(TAG, "onReceive " + intent.getAction());
        if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            try {
                // Joda-Time caches its default zone, so without this step times would still be
                // computed in the old zone.
                DateTimeZone newZone = DateTimeZone.forTimeZone(TimeZone.getDefault());
                DateTimeZone.setDefault(newZone);
                LogHelper.d(TAG, "new time zone " + DateTimeZone.getDefault());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        //update notifications
        ScheduleHelper.scheduleNextUserScheduleUpdate();
        NotificationService.getInstance().scheduleNotification()
                .subscribe(new SimpleRxSubscriber<>());
    }
}
