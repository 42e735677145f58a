/*
 * Stores one trainer-club link as two plain id columns, not foreign objects, so reading a link
 * loads neither row.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a trainer to a club.
 */
@DatabaseTable
public class TrainerClubChain {

    /**
     * Generated on insert, so the pair itself is not the key.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long trainerId;

    @DatabaseField
    private long clubId;

    @SuppressWarnings("unused")
    public TrainerClubChain() {
    }

    public TrainerClubChain(long trainerId, long clubId) {
        this.trainerId = trainerId;
        this.clubId = clubId;
    }
}
