package com.foursquare.android.nativeoauth.model;

/**
 * Stand-in for the sign-in library's AuthCodeResponse (the library is not served by any
 * registry): the authorization code of a sign-in, or why there is none.
 */
public final class AuthCodeResponse {
    private String mCode;
    private Exception mException;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }
}
