package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.database.fieldtype.ScheduleChangeType;

public class ScheduleChangeJson {
    public long id;
    /**
     * CANCELED, RESCHEDULED, TRAINER_CHANGED or REPLACED; an unknown name is read as null.
     */
    public ScheduleChangeType type;
    /**
     * Club-local time the class is moved to (RESCHEDULED), e.g. "2016-03-14T10:00:00".
     */
    public String date;
    public String note;
    public boolean silent;
    /**
     * The new trainer (TRAINER_CHANGED) or workout (REPLACED).
     */
    public TrainerJson trainer;
    public WorkoutJson workout;
    public GroupJson group;

    public boolean isValid() {
        return type != null;
    }

    public Long getDate() {
        return JsonDates.clubLocal(date);
    }
}
