/*
 * Holds one shared Google Analytics tracker for the app and forwards event maps to it. getInstance
 * creates the object on first use under the class lock, and init only forces that creation early.
 * setDryRun and showAllLogs change the GoogleAnalytics object that the tracker came from.
 */
package com.elsanor.mobifitnessdemo.utils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

import java.util.Map;

public class AnalyticsUtils {
    public static final String CATEGORY_API = "API";
    public static final String ACTION_SCHEDULE = "Schedule";
    private static AnalyticsUtils sInstance;
    private final GoogleAnalytics mAnalytics;
    private final Tracker mTracker;

    public static synchronized AnalyticsUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsUtils();
        }
        return sInstance;
    }

    public AnalyticsUtils() {
        mAnalytics = GoogleAnalytics.getInstance(MobiFitnessApplication.getInstance());
        // The tracker's settings come from the analytics_config XML resource rather than from
        // code.
        mTracker = mAnalytics.newTracker(R.xml.analytics_config);
    }

    // Creates the shared instance eagerly
    public static void init() {
        getInstance();
    }

    public void setDryRun() {
        mAnalytics.setDryRun(true);
    }

    public void showAllLogs() {
       mAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
    }

    public void send(Map<String, String> event) {
        mTracker.send(event);
    }
}
