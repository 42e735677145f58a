/*
 * Wraps an account recovery response into status, integration and card. A null response yields
 * status "not found" with integration and card left null, so it never counts as active.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.api.network.json.AccountRecoveryResponse;

public class RecoveryInfo {

    public static final String STATUS_NOT_FOUND = "not found";
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_NOT_ACTIVE = "not active";

    private String integration;
    private String card;
    private String status;

    public RecoveryInfo(AccountRecoveryResponse json) {
        if (json == null) {
            status = STATUS_NOT_FOUND;
        } else {
            status = json.externalStatus;
            integration = json.integration;
            card = json.card;
        }
    }

    public String getStatus() {
        return status;
    }

    public String getIntegration() {
        return integration;
    }

    public boolean isStatusActive() {
        // Needs an integration and a status other than "not found"; a status of "not active" with
        // an integration still returns true.
        return integration != null && status != null && !STATUS_NOT_FOUND.equals(status);
    }

    public String getCard() {
        return card;
    }
}
