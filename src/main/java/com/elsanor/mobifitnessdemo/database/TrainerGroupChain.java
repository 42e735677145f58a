/*
 * Stores one link between a trainer and a group as an ORMLite table row.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TrainerGroupChain {

    public static final String COLUMN_TRAINER_ID = "trainerId";
    public static final String COLUMN_GROUP_ID = "groupId";

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private long trainerId;

    @DatabaseField
    private long groupId;

    @SuppressWarnings("unused")
    public TrainerGroupChain() {
    }

    /**
     * The key joins both ids, e.g. trainer 5 and group 12 give "5-12", so each pair maps to the
     * same row.
     */
    public TrainerGroupChain(long trainerId, long groupId) {
        this.id = trainerId + "-" + groupId;
        this.trainerId = trainerId;
        this.groupId = groupId;
    }
}
