package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

/**
 * A workout with a personal trainer that the user added; date is the wall-clock time written as
 * UTC millis, like ScheduleItem's.
 */
@DatabaseTable
public class PersonalScheduleItem {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long date;

    @DatabaseField
    private String trainer;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Club club;

    /**
     * No-argument constructor for ORMLite, which builds rows by reflection.
     */
    @SuppressWarnings("unused")
    public PersonalScheduleItem() {
    }

    public PersonalScheduleItem(long date, String trainer, Club club) {
        this.date = date;
        this.trainer = trainer;
        this.club = club;
    }

    public long getId() {
        return id;
    }

    public DateTime getDateInCurrentTimeZone() {
        return ScheduleItem.inCurrentTimeZone(date);
    }

    /**
     * The user entered the time on this device, so it is read in the device's zone.
     */
    public DateTime getRealDate() {
        return getDateInCurrentTimeZone();
    }

    public String getTrainer() {
        return trainer;
    }
}
