/*
 * All five fields are final and set only by the constructor, so a response cannot change after it
 * is built.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;

/**
 * Credits just given for an action, with the settings after the balance update.
 */
public class AddPointsResponse {
    /**
     * The credits for this one action, kept apart from the balance inside accountSettings.
     */
    public final int credits;
    public final AccountSettings accountSettings;
    public final FranchiseSettings franchiseSettings;
    public final boolean statusChanged;
    public final String help;

    public AddPointsResponse(int credits, AccountSettings accountSettings, FranchiseSettings franchiseSettings,
                             boolean statusChanged, String help) {
        this.credits = credits;
        this.accountSettings = accountSettings;
        this.franchiseSettings = franchiseSettings;
        this.statusChanged = statusChanged;
        this.help = help;
    }
}
