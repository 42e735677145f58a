/*
 * Turns the change attached to a scheduled class into user-facing text. The announcement depends
 * only on the change type; the description also reads the item's trainers and the change's new
 * date, workout or trainer. Both methods switch over the same four types and throw
 * RuntimeException for any other.
 */
package com.elsanor.mobifitnessdemo.logic;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.ScheduleChange;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;

import org.joda.time.format.DateTimeFormat;

public class ScheduleChangeLogic extends BaseLogic {

    public static String getChangeAnnouncement(ScheduleChange change) {
        switch (change.getType()) {
            case CANCELED:
                return getAppContext().getString(R.string.schedule_change_canceled);
            case RESCHEDULED:
                return getAppContext().getString(R.string.schedule_change_rescheduled);
            case TRAINER_CHANGED:
                // The resource id goes through Config.getTutorStringResId before lookup.
                return getAppContext().getString(Config.getTutorStringResId(R.string.schedule_change_trainer_changed));
            case REPLACED:
                return getAppContext().getString(R.string.schedule_change_replaced);
        }
        throw new RuntimeException();
    }

    /**
     * The item must carry a non-null change; a cancellation has no description and returns an
     * empty string.
     */
    public static String getChangeDescriptionText(ScheduleItem item) {
        ScheduleChange change = item.getChange();
        switch (change.getType()) {
            case CANCELED:
                return "";
            case RESCHEDULED:
                // The new date is shown in the current time zone, in Joda's locale-dependent short
                // date-time style.
                String formattedDate = change.getDateInCurrentTimeZone().toString(DateTimeFormat.shortDateTime());
                return getAppContext().getString(R.string.schedule_change_rescheduled_description, formattedDate);
            case TRAINER_CHANGED:
                // The plural template is chosen when more than one trainer is listed; getTrainers
                // must be non-null.
                return getAppContext().getString(Config.getTutorStringResId(item.getTrainers().size() > 1 ?
                        R.string.schedule_change_trainers_changed_description :
                        R.string.schedule_change_trainer_changed_description), item.getTrainersNames());
            case REPLACED:
                // Without a replacement workout the result is empty; without a new trainer the
                // shorter template is used.
                if (change.getWorkout() == null) {
                    return "";
                }
                if (change.getTrainer() == null) {
                    return getAppContext().getString(R.string.schedule_change_replaced_description, change.getWorkout().getTitle());
                } else {
                    return getAppContext().getString(R.string.schedule_change_replaced_description_with_new_trainer,
                            change.getWorkout().getTitle(), change.getTrainer().getName());
                }
        }
        throw new RuntimeException();
    }
}
