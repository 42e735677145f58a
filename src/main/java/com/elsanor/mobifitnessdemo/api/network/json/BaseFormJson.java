/*
 * Holds the club field shared by the form payloads that extend it.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class BaseFormJson {
    public String club;
}
