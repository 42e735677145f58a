package com.elsanor.mobifitnessdemo.api;

/**
 * Unchecked, so it can be thrown from inside Rx functions.
 */
public class ApiException extends RuntimeException {

    private final ApiErrorType mType;

    public ApiException(ApiErrorType type) {
        this(type, null, null);
    }

    public ApiException(ApiErrorType type, String message, Throwable cause) {
        super(message != null ? message : type.name(), cause);
        mType = type;
    }

    public ApiErrorType getType() {
        return mType;
    }
}
