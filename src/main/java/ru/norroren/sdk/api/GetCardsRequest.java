/*
 * Body for ServerApi.getCards, pairing api_key with mobile_phone, both set by the constructor.
 */
package ru.norroren.sdk.api;

public class GetCardsRequest {
    public String api_key;
    public String mobile_phone;

    public GetCardsRequest(String api_key, String mobile_phone) {
        this.api_key = api_key;
        this.mobile_phone = mobile_phone;
    }
}
