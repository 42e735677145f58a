/*
 * Starts ScheduleAndroidService on every broadcast it receives. WakefulBroadcastReceiver keeps a
 * wake lock held until completeWakefulIntent is called with that intent.
 */
package com.elsanor.mobifitnessdemo.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.elsanor.mobifitnessdemo.services.ScheduleAndroidService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

public class ScheduleReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = LogHelper.getTag(ScheduleReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d(TAG, "onReceive");
        Intent service = new Intent(context, ScheduleAndroidService.class);
        startWakefulService(context, service);
    }
}
