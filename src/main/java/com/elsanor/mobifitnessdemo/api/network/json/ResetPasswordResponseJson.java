/*
 * Answer to a password reset; it carries only the generated card text.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class ResetPasswordResponseJson {
    public String generatedCard;
}
