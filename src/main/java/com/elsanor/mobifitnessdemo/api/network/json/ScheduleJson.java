package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.List;

/**
 * A club's week has "schedule"; the user's schedule has "schedules", one entry per club.
 */
public class ScheduleJson {
    public List<ScheduleItemJson> schedule;
    public List<ClubScheduleJson> schedules;

    public static class ClubScheduleJson {
        public ClubJson club;
        public List<ScheduleItemJson> schedule;
    }
}
