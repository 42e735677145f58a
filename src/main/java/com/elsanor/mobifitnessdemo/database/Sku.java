/*
 * Turns one SKU from a nomenclature's JSON into a stored row that the shop list shows through
 * ShoppingItem. Title and price come straight from the row, and there is never an amount.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.NomenclatureTypeJson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A purchasable variant of a nomenclature; price in currency units, externalId the id the
 * club's system knows it by.
 */
@DatabaseTable
public class Sku implements ShoppingItem {

    /**
     * The server's id is the primary key and is not generated.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    @DatabaseField
    private float price;

    @DatabaseField
    private int priority;

    @DatabaseField
    private String externalId;

    @SuppressWarnings("unused")
    public Sku() {
    }

    public Sku(NomenclatureTypeJson.SkuJson json) {
        id = json.id;
        title = json.title;
        price = json.price;
        priority = json.priority;
        externalId = json.externalId;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Integer getAmount() {
        // Always null: a SKU is something to buy, not an active service with visits left.
        return null;
    }

    @Override
    public float getPrice() {
        return price;
    }

    public String getExternalId() {
        return externalId;
    }
}
