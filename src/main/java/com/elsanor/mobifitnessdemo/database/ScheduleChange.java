/*
 * Stores one change of a schedule item, built from its JSON, with the trainer and workout rows
 * passed in by the caller. Those two foreign fields keep only their ids in this table, and ORMLite
 * reloads the referenced rows whenever a change is read. Dates are read back through
 * ScheduleItem's conversion, like those of the other schedule tables.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.network.json.ScheduleChangeJson;
import com.elsanor.mobifitnessdemo.database.fieldtype.ScheduleChangeType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

/**
 * A change announced for a schedule item: cancelled, moved to another date, new trainer or other
 * workout. date is the new club-local time (see ScheduleItem), set for RESCHEDULED.
 */
@DatabaseTable
public class ScheduleChange {

    @DatabaseField(id = true)
    private long id;

    /**
     * Kept by enum constant name, so renaming a constant leaves rows already stored unreadable as
     * that type.
     */
    @DatabaseField
    private ScheduleChangeType type;

    /**
     * Boxed so it can hold null when the change brings no new date. getDateInCurrentTimeZone hands
     * this value, null included, to ScheduleItem.inCurrentTimeZone.
     */
    @DatabaseField
    private Long date;

    @DatabaseField
    private String note;

    @DatabaseField
    private boolean silent;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Trainer trainer;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Workout workout;

    @SuppressWarnings("unused")
    public ScheduleChange() {
    }

    public ScheduleChange(ScheduleChangeJson json, Trainer trainer, Workout workout) {
        id = json.id;
        type = json.type;
        date = json.getDate();
        note = json.note;
        silent = json.silent;
        this.trainer = trainer;
        this.workout = workout;
    }

    public ScheduleChangeType getType() {
        return type;
    }

    Long getDate() {
        return date;
    }

    public String getNote() {
        return note;
    }

    public boolean isSilent() {
        return silent;
    }

    public DateTime getDateInCurrentTimeZone() {
        return ScheduleItem.inCurrentTimeZone(date);
    }

    public Trainer getTrainer() {
        return trainer;
    }

    public Workout getWorkout() {
        return workout;
    }
}
