package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's weight on one day; the id is the day's start in millis.
 */
@DatabaseTable
public class Weight {

    @DatabaseField(id = true)
    private long date;

    @DatabaseField
    private float weight;

    /**
     * No-argument constructor for ORMLite, which builds rows by reflection.
     */
    @SuppressWarnings("unused")
    public Weight() {
    }

    public Weight(long date, float weight) {
        this.date = date;
        this.weight = weight;
    }

    public long getDate() {
        return date;
    }

    public float getWeight() {
        return weight;
    }
}
