package com.google.android.gms.gcm;

/**
 * Stand-in for play-services-gcm's GoogleCloudMessaging (play-services-gcm is not served by any
 * registry): only the token scope the app asks InstanceID for.
 */
public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
