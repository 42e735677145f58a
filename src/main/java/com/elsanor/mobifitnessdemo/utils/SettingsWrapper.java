/*
 * Reads the franchise's social hashtags from a FranchiseSettings that may be null; with null
 * settings, every getter returns null instead of failing.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.support.annotation.Nullable;

import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;

public class SettingsWrapper {

    private final FranchiseSettings settings;

    public SettingsWrapper(final FranchiseSettings settings) {
        this.settings = settings;
    }

    @Nullable
    public String getVkHashTag() {
        // The same null check repeats in all three getters, so a wrapper built from null is still
        // usable and simply yields no hashtags.
        return settings != null ? settings.getFranchise().getVkHashtag() : null;
    }

    @Nullable
    public String getTwitterHashTag() {
        return settings != null ? settings.getFranchise().getTwitterHashtag() : null;
    }

    @Nullable
    public String getInstagramHashTag() {
        return settings != null ? settings.getFranchise().getInstagramHashtag() : null;
    }
}
