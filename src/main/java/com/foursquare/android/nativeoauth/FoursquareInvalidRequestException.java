package com.foursquare.android.nativeoauth;

/**
 * Exception thrown when invalid request parameters are sent.
 */
public class FoursquareInvalidRequestException extends Exception {
    /**
     * Creates the exception with no detail message.
     */
    public FoursquareInvalidRequestException() {

    }

    /**
     * Keeps the given text as the exception's detail message.
     */
    public FoursquareInvalidRequestException(String detailMessage) {
        super(detailMessage);
    }
}
