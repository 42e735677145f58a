package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * Nothing of the check-in answer is read.
 */
public class FoursquareCheckInResponse {
}
