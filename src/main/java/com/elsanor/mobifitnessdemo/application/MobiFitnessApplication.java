/*
 * The process-wide application object. onCreate stores the singleton, then sets up fonts, the
 * database, the Facebook and VK SDKs and analytics, in that order. After that it starts push
 * registration and schedules the next user schedule update. The object also remembers the last
 * screen opened from the navigation drawer, so repeated taps on one item don't start that screen
 * twice.
 */
package com.elsanor.mobifitnessdemo.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.ScheduleHelper;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.services.GcmRegistrationService;
import com.elsanor.mobifitnessdemo.utils.AnalyticsUtils;
import com.facebook.FacebookSdk;
import com.vk.sdk.VKSdk;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MobiFitnessApplication extends Application {
    private static MobiFitnessApplication sInstance;

    /**
     * The screen last opened from the drawer, until some screen resumes.
     */
    private Class<?> mLastActivityFromNavigationDrawer;

    /**
     * Null until onCreate has run. DatabaseHelper.getInstance and Config.hasPermission both read
     * it.
     */
    public static MobiFitnessApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before DatabaseHelper.getInstance below, which builds its helper from this instance.
        sInstance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .build());
        DatabaseHelper.getInstance();
        FacebookSdk.setFacebookDomain(Config.getFacebookDomain());
        FacebookSdk.sdkInitialize(this);
        VKSdk.initialize(this);
        AnalyticsUtils.init();
        // LOGS_ENABLED is a compile-time constant, so this branch is fixed when the app is built.
        if (Config.LOGS_ENABLED) {
            // Development builds log the hits instead of sending them.
            AnalyticsUtils.getInstance().setDryRun();
            AnalyticsUtils.getInstance().showAllLogs();
        }
        startService(new Intent(this, GcmRegistrationService.class));
        ScheduleHelper.scheduleNextUserScheduleUpdate();
    }

    public Class<?> getLastActivityFromNavigationDrawer() {
        return mLastActivityFromNavigationDrawer;
    }

    /**
     * Passing null lets the next drawer tap start any screen again.
     */
    public void setLastActivityFromNavigationDrawer(Class<?> activityClass) {
        mLastActivityFromNavigationDrawer = activityClass;
    }

    /**
     * Starts a screen chosen in the drawer. A second tap on the same item before that screen has
     * resumed starts nothing.
     */
    public void startActivityFromDrawer(Activity from, Intent intent) {
        // The intent must name an explicit component. An implicit intent has no component, and
        // this line would then throw.
        String target = intent.getComponent().getClassName();
        // Compares class names. For example, if the last screen was ProfileActivity and the target
        // is ProfileActivity, the method returns without starting anything.
        if (mLastActivityFromNavigationDrawer != null && mLastActivityFromNavigationDrawer.getName().equals(target)) {
            return;
        }
        try {
            mLastActivityFromNavigationDrawer = Class.forName(target);
        } catch (ClassNotFoundException e) {
            mLastActivityFromNavigationDrawer = null;
        }
        from.startActivity(intent);
    }

    public boolean isGpsRunning() {
        // Asks only about the GPS provider; network location being on doesn't count.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
