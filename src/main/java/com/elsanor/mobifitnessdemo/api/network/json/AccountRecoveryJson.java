/*
 * Request body for account recovery, carrying only the phone number.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class AccountRecoveryJson {
    public String phone;

    public AccountRecoveryJson(String phone) {
        this.phone = phone;
    }
}
