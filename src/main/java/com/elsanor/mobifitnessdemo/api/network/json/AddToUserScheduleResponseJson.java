/*
 * Answer to adding a class to the user's schedule: the new subscription id.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class AddToUserScheduleResponseJson {
    public long subscriptionId;
}
