/*
 * Reply to ServerApi.createSession, holding a success flag, a numeric status and a text field.
 */
package ru.norroren.sdk.api;

public class CreateSessionResponse {
    public boolean result;
    public int status;
    public String text;
}
