/*
 * Request body for ServerApi.createSession. The constructor fills every field in one call, but the
 * fields stay public and mutable afterwards. The snake_case field names let a converter that
 * serializes by field name write them unchanged as JSON keys. amount is a boxed Float, so it can
 * be null.
 */
package ru.norroren.sdk.api;

import java.util.Map;

public final class CreateSessionRequest {
    public String hash_sum;
    public String transaction;
    public String description;
    public String api_key;
    public String email;
    public Float amount;
    public String merchandise;
    public Map<String, String> custom_data;

    public CreateSessionRequest(String hash_sum, String transaction, String description, String api_key,
                                String email, Float amount, String merchandise, Map<String, String> custom_data) {
        this.hash_sum = hash_sum;
        this.transaction = transaction;
        this.description = description;
        this.api_key = api_key;
        this.email = email;
        this.amount = amount;
        this.merchandise = merchandise;
        this.custom_data = custom_data;
    }
}
