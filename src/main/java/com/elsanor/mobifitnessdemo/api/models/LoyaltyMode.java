package com.elsanor.mobifitnessdemo.api.models;

public enum LoyaltyMode {
    /**
     * Credits only add up towards statuses.
     */
    SAVING,
    /**
     * Credits can be spent on prizes.
     */
    SPENDING
}
