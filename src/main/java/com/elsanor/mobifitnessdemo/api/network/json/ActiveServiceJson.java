package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * A paid service of the customer that can pay a class's pre-entry.
 */
public class ActiveServiceJson {
    public long id;
    public String title;
    public String externalId;
    /**
     * Visits left; null when unlimited.
     */
    public Integer amount;
    public float price;
}
