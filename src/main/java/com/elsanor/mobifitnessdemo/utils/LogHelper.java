/*
 * Callers pass a tag, usually built by getTag, and a message. printStackTrace logs the whole trace
 * at error level under its own fixed tag.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.util.Log;

import com.elsanor.mobifitnessdemo.application.Config;

/**
 * Writes to the Android log only while Config.LOGS_ENABLED is on.
 */
public class LogHelper {

    /**
     * The class name without its package.
     */
    public static String getTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void d(String tag, String message) {
        // String.valueOf logs a null message as the text "null" instead of passing null to Log.
        if (Config.LOGS_ENABLED) Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        if (Config.LOGS_ENABLED) Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (Config.LOGS_ENABLED) Log.e(tag, String.valueOf(message));
    }

    public static void printStackTrace(Throwable throwable) {
        if (Config.LOGS_ENABLED) Log.e("LogHelper", Log.getStackTraceString(throwable));
    }
}
