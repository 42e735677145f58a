/*
 * Keeps trying to refresh the user schedule until one ScheduleService request succeeds, then
 * releases the wake lock held for the starting intent by ScheduleReceiver and stops. While a
 * network is available, failures are retried on a Handler with exponential backoff. Without a
 * network it registers NetworkConnectivityReceiver and waits for a NetworkConnectionChangedEvent
 * on EventBus, which restarts the request. mInterval carries the backoff across retries and is
 * reset to 0 whenever the network is lost.
 */
package com.elsanor.mobifitnessdemo.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.event.NetworkConnectionChangedEvent;
import com.elsanor.mobifitnessdemo.receiver.NetworkConnectivityReceiver;
import com.elsanor.mobifitnessdemo.receiver.ScheduleReceiver;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * Updates the user schedule through {@link ScheduleService}, retrying until it succeeds.
 */
public class ScheduleAndroidService extends Service {
    private static final String TAG = LogHelper.getTag(ScheduleAndroidService.class);
    private static final long MIN_INTERVAL = 2000;
    private static final long MAX_INTERVAL = 5 * 60 * 1000;

    /**
     * mIntent is the intent whose wake lock is released on success. mHandler is created on the
     * thread running onStartCommand, the main thread, so delayed retries run there as well.
     */
    private boolean mIsRunning;
    private Handler mHandler;
    private Intent mIntent;
    private long mInterval;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts while a request cycle is running are ignored, and their wake locks released at
        // once; only the first intent is kept for completeWakefulIntent.
        if (!mIsRunning) {
            LogHelper.d(TAG, "started service");
            mIsRunning = true;
            mIntent = intent;
            mHandler = new Handler();
            // This registration is what lets onEventMainThread receive connectivity events; it is
            // undone in onDestroy.
            EventBus.getDefault().register(this);
            request();
        } else {
            ScheduleReceiver.completeWakefulIntent(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void request() {
        LogHelper.d(TAG, "started request");
        ScheduleService.getInstance().updateUserSchedule().subscribe(new SimpleRxSubscriber<Void>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                scheduleRequest();
            }

            @Override
            public void onCompleted() {
                LogHelper.d(TAG, "request success, finishing service");
                ScheduleReceiver.completeWakefulIntent(mIntent);
                stopSelf();
            }
        });
    }

    /**
     * Retries with an interval that doubles between MIN_INTERVAL and MAX_INTERVAL.
     * Without a network connection, waits for a connectivity event instead.
     */
    private void scheduleRequest() {
        if (!Utils.hasNetworkConnection()) {
            LogHelper.d(TAG, "no network, starting listening to network events");
            mInterval = 0;
            NetworkConnectivityReceiver.addListener();
        } else {
            // Example: starting from 0, the waits are 2, 4, 8 and so on up to 256 seconds; the
            // next doubling, 512, is capped to 300 seconds and stays there. After a network loss
            // resets mInterval to 0, the next wait is 2 seconds again.
            mInterval *= 2;
            mInterval = Math.max(mInterval, MIN_INTERVAL);
            mInterval = Math.min(mInterval, MAX_INTERVAL);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    request();
                }
            }, mInterval);
            LogHelper.d(TAG, "scheduled request in " + (mInterval / 1000) + " seconds");
        }
    }

    /**
     * Resumes requests once a network connection is available.
     */
    public void onEventMainThread(NetworkConnectionChangedEvent event) {
        // Events are delivered on the main thread. A change that still leaves no connection is
        // ignored, and the listener stays registered.
        if (Utils.hasNetworkConnection()) {
            LogHelper.d(TAG, "network appeared");
            NetworkConnectivityReceiver.removeListener();
            request();
        }
    }
}
