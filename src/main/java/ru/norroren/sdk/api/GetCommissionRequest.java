/*
 * Body for ServerApi.getCommission. The constructor sets all four fields, and the boxed Float
 * amount may be null.
 */
package ru.norroren.sdk.api;

public class GetCommissionRequest {
    public String api_key;
    public String transaction;
    public Float amount;
    public String pan;

    public GetCommissionRequest(String api_key, String transaction, Float amount, String pan) {
        this.api_key = api_key;
        this.transaction = transaction;
        this.amount = amount;
        this.pan = pan;
    }
}
