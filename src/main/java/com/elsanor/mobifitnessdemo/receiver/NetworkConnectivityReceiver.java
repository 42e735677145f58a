/*
 * Reference-counts listeners and keeps this receiver component enabled only while the count is
 * positive. Each broadcast it receives is forwarded as a NetworkConnectionChangedEvent on the
 * default EventBus.
 */
package com.elsanor.mobifitnessdemo.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.event.NetworkConnectionChangedEvent;

import de.greenrobot.event.EventBus;

public class NetworkConnectivityReceiver extends BroadcastReceiver {

    private static int listenerCount;

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new NetworkConnectionChangedEvent());
    }

    public static synchronized void addListener(){
        listenerCount++;

        // Only the move from 0 to 1 enables the component, so later adds make no PackageManager
        // call.
        if(listenerCount == 1){
            setReceiverEnabled(true);
        }
    }

    public static synchronized void removeListener(){
        listenerCount--;

        // Only the move from 1 to 0 disables it. Calls must balance addListener, because an extra
        // remove drives the count negative and the next add then does not enable the component.
        if(listenerCount == 0){
            setReceiverEnabled(false);
        }
    }

    private static void setReceiverEnabled(boolean enabled){
        ComponentName receiver = new ComponentName(MobiFitnessApplication.getInstance(), NetworkConnectivityReceiver.class);
        int newState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // DONT_KILL_APP keeps the app process running when the state changes.
        MobiFitnessApplication.getInstance().getPackageManager().setComponentEnabledSetting(receiver, newState, PackageManager.DONT_KILL_APP);
    }
}
