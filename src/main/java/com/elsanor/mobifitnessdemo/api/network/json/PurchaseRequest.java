/*
 * Body sent for a purchase. The buyer's name parts, phone and email are set one by one through
 * setters, and the prepare-data map is built up one key at a time.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of a purchase request: the buyer and the "prepare data" of the payment (external_clientId,
 * skuName, skuSum, externalId).
 */
public class PurchaseRequest {
    private String firstName;
    private String lastName;
    private String middleName;
    private String phone;
    private String email;
    /**
     * Stays null until addPrepareData first runs, so getPrepareData can return null.
     */
    private Map<String, Object> prepareData;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Map<String, Object> getPrepareData() {
        return prepareData;
    }

    /**
     * Creates the map on the first call. A repeated key overwrites its earlier value, so the last
     * call for a key wins. Values are always Strings here, even though the map's type allows any
     * Object.
     */
    public void addPrepareData(String key, String value) {
        if (prepareData == null) {
            prepareData = new HashMap<>();
        }
        prepareData.put(key, value);
    }
}
