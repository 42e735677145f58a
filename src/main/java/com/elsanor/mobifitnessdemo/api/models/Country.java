/*
 * Holds a country's dialing prefix as a string and a phone pattern built from "+", that prefix and
 * the given mask. A null prefix falls back to "7", and a null mask leaves just "+prefix".
 */
package com.elsanor.mobifitnessdemo.api.models;

public class Country {
    public static Country getDefault() {
        return new Country(7, "(000)0000000");
    }

    private String phonePattern;
    private String phonePrefix;

    public Country(Integer phonePrefix, String phonePattern) {
        this.phonePrefix = phonePrefix == null ? "7" : String.valueOf(phonePrefix);
        this.phonePattern = "+" + this.phonePrefix + (phonePattern == null ? "" : phonePattern);
    }

    public String getPhonePattern() {
        return phonePattern;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    public int getFixedPrefixSize() {
        // Counts the "+" plus the prefix digits, e.g. prefix "7" gives 2;
        // getAlwaysVisibleCharCount returns the same value.
        return phonePrefix.length() + 1;
    }

    public int getAlwaysVisibleCharCount() {
        return phonePrefix.length() + 1;
    }
}
