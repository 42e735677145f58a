/*
 * Wraps the franchise's customer-scheme JSON and answers, one profile field at a time, whether
 * that field is shown and whether it must be filled. Each getter reads one flag straight from the
 * wrapped object. Nothing is cached, derived or combined.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.settings.FranchiseSettingsJson;

/**
 * Which customer fields the franchise shows in the profile and which it requires; a franchise that
 * sends no scheme shows and requires none. Kept inside the franchise settings by Gson.
 */
public class CustomerScheme {

    /**
     * Never null after construction, so the getters need no null check.
     */
    private FranchiseSettingsJson.CustomerSchemeJson scheme;

    public CustomerScheme(FranchiseSettingsJson.CustomerSchemeJson json) {
        // A null json is replaced by a new CustomerSchemeJson, so every flag then has that class's
        // initial value.
        scheme = json != null ? json : new FranchiseSettingsJson.CustomerSchemeJson();
    }

    /**
     * The enabled and required flags are read separately. This class does not make required imply
     * enabled, so a caller that needs both must check both.
     */
    public boolean isLastNameEnabled() {
        return scheme.lastNameEnabled;
    }

    public boolean isLastNameRequired() {
        return scheme.lastNameRequired;
    }

    public boolean isFirstNameEnabled() {
        return scheme.firstNameEnabled;
    }

    public boolean isFirstNameRequired() {
        return scheme.firstNameRequired;
    }

    public boolean isMiddleNameEnabled() {
        return scheme.middleNameEnabled;
    }

    public boolean isMiddleNameRequired() {
        return scheme.middleNameRequired;
    }

    public boolean isBirthdayEnabled() {
        return scheme.birthdayEnabled;
    }

    public boolean isBirthdayRequired() {
        return scheme.birthdayRequired;
    }

    public boolean isGenderEnabled() {
        return scheme.genderEnabled;
    }

    public boolean isGenderRequired() {
        return scheme.genderRequired;
    }

    public boolean isEmailEnabled() {
        return scheme.emailEnabled;
    }

    public boolean isEmailRequired() {
        return scheme.emailRequired;
    }

    public boolean isCardEnabled() {
        return scheme.cardEnabled;
    }

    public boolean isCardRequired() {
        return scheme.cardRequired;
    }

    public boolean isAdditionalPhoneEnabled() {
        return scheme.additionalPhoneEnabled;
    }

    public boolean isAdditionalPhoneRequired() {
        return scheme.additionalPhoneRequired;
    }

    public boolean isCarNumberEnabled() {
        return scheme.carNumberEnabled;
    }

    public boolean isCarNumberRequired() {
        return scheme.carNumberRequired;
    }

    public boolean isPassportNumberEnabled() {
        return scheme.passportNumberEnabled;
    }

    public boolean isPassportNumberRequired() {
        return scheme.passportNumberRequired;
    }

    public boolean isPassportDateEnabled() {
        return scheme.passportDateEnabled;
    }

    public boolean isPassportDateRequired() {
        return scheme.passportDateRequired;
    }

    public boolean isPassportPlaceEnabled() {
        return scheme.passportPlaceEnabled;
    }

    public boolean isPassportPlaceRequired() {
        return scheme.passportPlaceRequired;
    }

    public boolean isResidencePlaceEnabled() {
        return scheme.residencePlaceEnabled;
    }

    public boolean isResidencePlaceRequired() {
        return scheme.residencePlaceRequired;
    }
}
