package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a trainer to a schedule item; the id joins both ids, so each pair is one row.
 */
@DatabaseTable
public class TrainerScheduleChain {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private long trainerId;

    @DatabaseField
    private long scheduleId;

    /**
     * No-argument constructor for ORMLite, which builds rows by reflection.
     */
    @SuppressWarnings("unused")
    public TrainerScheduleChain() {
    }

    public TrainerScheduleChain(long trainerId, long scheduleId) {
        this.id = trainerId + "-" + scheduleId;
        this.trainerId = trainerId;
        this.scheduleId = scheduleId;
    }
}
