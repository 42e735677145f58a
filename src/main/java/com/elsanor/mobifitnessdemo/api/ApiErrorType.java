package com.elsanor.mobifitnessdemo.api;

public enum ApiErrorType {
    UNKNOWN_ERROR,
    /**
     * The server could not be reached.
     */
    NETWORK_ERROR,
    /**
     * The server answered with an error status; the exception message holds its text, if any.
     */
    SERVER_ERROR
}
