package com.elsanor.mobifitnessdemo.api.network;

/**
 * The server's answer envelope {"result": ...}. isResourceModified is false when the server
 * answered 304 Not Modified; result is then null and the caller uses its stored copy.
 */
public class ServerResponse<T> {
    public boolean isResourceModified;
    public T result;
}
