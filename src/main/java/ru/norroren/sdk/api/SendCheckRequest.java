/*
 * Body for ServerApi.checkRequest, naming the api_key, email and transaction. All three come from
 * the constructor.
 */
package ru.norroren.sdk.api;

public class SendCheckRequest {
    public String api_key;
    public String email;
    public String transaction;

    public SendCheckRequest(String api_key, String email, String transaction) {
        this.api_key = api_key;
        this.email = email;
        this.transaction = transaction;
    }
}
