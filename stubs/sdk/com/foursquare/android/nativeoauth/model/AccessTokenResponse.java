package com.foursquare.android.nativeoauth.model;

import java.io.Serializable;

/**
 * Stand-in for the sign-in library's AccessTokenResponse (the library is not served by any
 * registry): the access token of a code exchange, or why there is none.
 */
public final class AccessTokenResponse implements Serializable {
    private String mAccessToken;
    private Exception mException;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }
}
