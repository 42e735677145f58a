/*
 * Credit balance as the server sends it: current credits and total earned.
 */
package com.elsanor.mobifitnessdemo.api.models.settings;

public class BalanceJson {
    public int credits;
    public int totalCredits;
}
