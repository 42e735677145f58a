/*
 * A background service that sends the GCM token through GcmService each time it is started, then
 * stops itself when that call completes or fails; it does not support binding.
 */
package com.elsanor.mobifitnessdemo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.GcmService;

public class GcmRegistrationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GcmService.getInstance().sendGcmToken()
                .subscribe(new SimpleRxSubscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        stopSelf();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        stopSelf();
                    }
                });
        // START_NOT_STICKY: if the process is killed before the send finishes, the system does not
        // restart the service to retry it.
        return START_NOT_STICKY;
    }
}
