/*
 * Holds the list of venues from a venue search answer.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.List;

public class FoursquareSearchResponse {
    public List<FoursquareVenue> venues;
}
