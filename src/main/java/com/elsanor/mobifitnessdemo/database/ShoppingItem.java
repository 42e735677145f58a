package com.elsanor.mobifitnessdemo.database;

/**
 * A row of the shop list: a SKU bought by card or balance, or an active service used for a
 * pre-entry.
 */
public interface ShoppingItem {

    long getId();

    String getTitle();

    /**
     * Visits left on an active service; null when not known or not a service.
     */
    Integer getAmount();

    float getPrice();
}
