package com.foursquare.android.nativeoauth;

/**
 * Exception thrown when an error occurs during the authorization flow.
 */
public class FoursquareOAuthException extends Exception {
    private String mErrorCode;

    /**
     * The message is always the same generic text; only the error code passed in varies and is
     * kept in mErrorCode, which getErrorCode returns.
     */
    public FoursquareOAuthException(String errorCode) {
        super("An error occurred during authorization.");
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
