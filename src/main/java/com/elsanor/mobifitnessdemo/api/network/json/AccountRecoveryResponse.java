package com.elsanor.mobifitnessdemo.api.network.json;

public class AccountRecoveryResponse {
    /**
     * "not found", "active" or "not active".
     */
    public String externalStatus;
    public String integration;
    public String card;
}
