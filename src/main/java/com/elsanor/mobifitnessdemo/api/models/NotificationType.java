package com.elsanor.mobifitnessdemo.api.models;

/**
 * Which push notifications the user receives.
 */
public enum NotificationType {
    ALL("all"),
    USER_SCHEDULE("user_schedule"),
    NONE("none");

    private final String mRestValue;

    NotificationType(String restValue) {
        mRestValue = restValue;
    }

    public String getRestValue() {
        return mRestValue;
    }

    /**
     * @return the type with this rest value, or null
     */
    public static NotificationType fromRestValue(String restValue) {
        for (NotificationType type : values()) {
            if (type.mRestValue.equals(restValue)) {
                return type;
            }
        }
        return null;
    }
}
