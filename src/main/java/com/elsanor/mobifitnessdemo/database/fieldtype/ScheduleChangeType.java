package com.elsanor.mobifitnessdemo.database.fieldtype;

/**
 * Kind of change announced for a schedule item; stored by name and parsed from JSON by name.
 */
public enum ScheduleChangeType {
    CANCELED,
    RESCHEDULED,
    TRAINER_CHANGED,
    REPLACED
}
