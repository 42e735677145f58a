/*
 * Carries only the id of a venue from a search answer.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class FoursquareVenue {
    public String id;
}
