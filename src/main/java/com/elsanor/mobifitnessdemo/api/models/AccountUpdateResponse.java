package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.settings.AccountSettings;

/**
 * Result of a profile update: success with the stored settings, or failure.
 */
public class AccountUpdateResponse {
    public final boolean success;
    public final AccountSettings updated;

    public AccountUpdateResponse() {
        success = false;
        updated = null;
    }

    public AccountUpdateResponse(AccountSettings updated) {
        success = true;
        this.updated = updated;
    }
}
