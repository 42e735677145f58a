package com.elsanor.mobifitnessdemo.api.models;

/**
 * Loyalty credits: those that can be spent now and the total ever earned.
 */
public class Balance {
    private int credits;
    private int totalCredits;

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public int getTotalCredits() {
        return totalCredits;
    }

    public void setTotalCredits(int totalCredits) {
        this.totalCredits = totalCredits;
    }
}
