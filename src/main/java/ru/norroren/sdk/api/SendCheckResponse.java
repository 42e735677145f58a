/*
 * Reply to ServerApi.checkRequest, holding only a result flag.
 */
package ru.norroren.sdk.api;

public class SendCheckResponse {
    public boolean result;
}
