/*
 * Measures wall-clock time between start and stop for a label, keeping start times in a static map
 * and logging the elapsed milliseconds.
 */
package com.elsanor.mobifitnessdemo.utils;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

public class TimeProfiler {
    private static final String TAG = LogHelper.getTag(TimeProfiler.class);
    private static final Map<String, Long> startTimes = new HashMap<String, Long>();

    public static void start(String label) {
        startTimes.put(label, System.currentTimeMillis());
    }

    public static void stop(String label) {
        // Throws a JUnit assertion error if the label was never started or was already stopped,
        // because the entry is removed below.
        Assert.assertTrue(startTimes.containsKey(label));
        long time = System.currentTimeMillis();
        time -= startTimes.get(label);
        LogHelper.d(TAG, label + " " + time);
        startTimes.remove(label);
    }
}
