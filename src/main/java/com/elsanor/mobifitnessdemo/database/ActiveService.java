package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.network.json.ActiveServiceJson;

/**
 * A service the user already owns that can pay for a pre-entry (for example a pass with visits
 * left). Not stored.
 */
public class ActiveService implements ShoppingItem {

    private final long id;
    private final String title;
    private final String externalId;
    private final Integer amount;
    private final float price;

    public ActiveService(ActiveServiceJson json) {
        id = json.id;
        title = json.title;
        externalId = json.externalId;
        amount = json.amount;
        price = json.price;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getExternalId() {
        return externalId;
    }

    @Override
    public Integer getAmount() {
        return amount;
    }

    @Override
    public float getPrice() {
        return price;
    }
}
