/*
 * Maps the type strings of push messages to enum constants. fromRestName scans all constants with
 * a null-tolerant string comparison and returns null when none matches. isCorrectRestName turns
 * that null into false, so a null or unknown name is rejected.
 */
package com.elsanor.mobifitnessdemo.api.models;

import android.text.TextUtils;

public enum GcmMessageType {
    MESSAGE("message"),
    SCHEDULE("schedule"),
    NEWS("news"),
    LOYALTY("loyalty");

    private final String restName;

    GcmMessageType(String restName) {
        this.restName = restName;
    }

    public String getRestName() {
        return restName;
    }

    public static boolean isCorrectRestName(String restName) {
        return fromRestName(restName) != null;
    }

    public static GcmMessageType fromRestName(String restName) {
        for (GcmMessageType type : values()) {
            if (TextUtils.equals(type.getRestName(), restName)) {
                return type;
            }
        }

        return null;
    }
}
