package com.foursquare.android.nativeoauth;

/**
 * Exception thrown when a method is not supported by the version of the Foursquare app on device.
 */
public class FoursquareUnsupportedVersionException extends Exception {
    /**
     * Used when there is no detail message to give.
     */
    public FoursquareUnsupportedVersionException() {}

    public FoursquareUnsupportedVersionException(String detailMessage) {
        super(detailMessage);
    }
}
