package com.elsanor.mobifitnessdemo.api.models;

import org.joda.time.LocalTime;

/**
 * A part of the day, from start (inclusive) to end (exclusive), as "HH:mm" texts.
 */
public class DayInterval {
    private String start;
    private String end;

    /**
     * Compares the time of day of the given millis in the device's zone.
     */
    public boolean contains(long millis) {
        LocalTime time = new LocalTime(millis);
        return !time.isBefore(LocalTime.parse(start)) && time.isBefore(LocalTime.parse(end));
    }
}
