/*
 * One class in a schedule answer: its ids, its trainer or trainers, workout, group and room, any
 * change to it, booking flags, price and slots.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.List;

/**
 * Dates are club-local times without an offset, e.g. "2016-03-14T10:00:00"; their getters give
 * the millis of those clock fields in UTC.
 */
public class ScheduleItemJson {
    public long id;
    public long clubId;
    public String date;
    public String note;
    public Boolean reserved;
    public Long subscriptionId;
    public TrainerJson trainer;
    public List<TrainerJson> trainers;
    public WorkoutJson workout;
    public GroupJson group;
    public RoomJson room;
    public ScheduleChangeJson change;
    public boolean isNew;
    public boolean commercial;
    public boolean preEntry;
    public boolean firstFree;
    public boolean popular;
    /**
     * Minutes.
     */
    public int duration;
    /**
     * cost and availableSlots are boxed, so a value the server didn't send reads as null, not 0.
     */
    public Float cost;
    public Integer availableSlots;
    public String age;
    public String level;
    public String preEntryStartDate;
    public String preEntryEndDate;

    public long getDate() {
        return JsonDates.clubLocal(date);
    }

    /**
     * Null when no pre-entry start is sent; otherwise it is converted the same way as date.
     */
    public Long getPreEntryStartDate() {
        return JsonDates.clubLocal(preEntryStartDate);
    }

    public Long getPreEntryEndDate() {
        return JsonDates.clubLocal(preEntryEndDate);
    }
}
