/*
 * Holds the user's schedule filter: a mode, selected day periods, selected trainer and workout
 * ids, and total counts of trainers and workouts. itemSatisfiesFilter applies it: in NONE mode
 * every item passes, while TRAINER and WORKOUT modes check the id and then the day period. The
 * totals start at zero and must be set through setTrainerCount and setWorkoutCount before the "all
 * selected" and enabled checks give meaningful answers.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;

public class ScheduleFilter {

    public enum DayPeriod {
        MORNING,
        AFTERNOON,
        EVENING
    }

    public enum Type {
        TRAINER,
        WORKOUT,
        NONE
    }

    private Type mCurrentType = Type.NONE;
    private EnumSet<DayPeriod> mDayPeriods = EnumSet.noneOf(DayPeriod.class);
    private HashSet<Long> mTrainers = new HashSet<>();
    private HashSet<Long> mWorkouts = new HashSet<>();
    /**
     * Totals of available trainers and workouts, compared with the sizes of the selected sets.
     */
    private int mTrainerCount;
    private int mWorkoutCount;

    public boolean isPeriodSelected(DayPeriod dayPeriod) {
        return mDayPeriods.contains(dayPeriod);
    }

    public void setPeriodSelected(DayPeriod dayPeriod, boolean checked) {
        if (checked) {
            mDayPeriods.add(dayPeriod);
        } else {
            mDayPeriods.remove(dayPeriod);
        }
    }

    public void clearTrainers() {
        mTrainers.clear();
    }

    public boolean containsTrainer(long id) {
        return mTrainers.contains(id);
    }

    public void setTrainers(HashSet<Long> trainers) {
        // Copies the contents, so later changes to the argument do not reach the filter, whereas
        // setWorkouts keeps the passed set itself.
        mTrainers.clear();
        mTrainers.addAll(trainers);
    }

    public void toggleTrainer(long id) {
        if (mTrainers.contains(id)) {
            mTrainers.remove(id);
        } else {
            mTrainers.add(id);
        }
    }

    public boolean containsAllTrainers() {
        // A size comparison only: with the count left at 0 and no trainers selected, this is true.
        return mTrainers.size() == mTrainerCount;
    }

    public Type getCurrentType() {
        return mCurrentType;
    }

    public void setCurrentType(Type type) {
        mCurrentType = type;
    }

    public HashSet<Long> getWorkouts() {
        return mWorkouts;
    }

    public void setWorkouts(HashSet<Long> workouts) {
        mWorkouts = workouts;
    }

    public void clearWorkouts() {
        mWorkouts.clear();
    }

    public void toggleWorkout(long id) {
        if (mWorkouts.contains(id)) {
            mWorkouts.remove(id);
        } else {
            mWorkouts.add(id);
        }
    }

    public void removeAllWorkouts(Collection<Long> ids) {
        mWorkouts.removeAll(ids);
    }

    public void addAllWorkouts(Collection<Long> ids) {
        mWorkouts.addAll(ids);
    }

    public boolean itemSatisfiesFilter(ScheduleItem item, FranchiseSettings settings) {
        boolean result = true;

        switch (mCurrentType) {
            case TRAINER:
                result = itemSatisfiesTrainer(item) && timeIsInRange(item, settings);
                break;
            case WORKOUT:
                // An item without a workout always fails in WORKOUT mode.
                boolean workoutIsCorrect = item.getWorkout() != null && mWorkouts.contains(item.getWorkout().getId());
                result = workoutIsCorrect && timeIsInRange(item, settings);
                break;
            case NONE:
                break;
            default:
                throw new RuntimeException();
        }

        return result;
    }

    private boolean itemSatisfiesTrainer(ScheduleItem item) {
        // When every trainer is selected, items pass even if they have no trainer; && binds before
        // ||.
        return containsAllTrainers() || item.getTrainer() != null && mTrainers.contains(item.getTrainer().getId());
    }

    private boolean timeIsInRange(ScheduleItem item, FranchiseSettings settings) {
        boolean itemSatisfiesFilter = true;
        // Without settings the period check is skipped and the item passes. Otherwise it passes
        // only if its start falls in the franchise range of some selected period, so with no
        // period selected it fails.
        if (settings != null) {
            Franchise franchise = settings.getFranchise();
            long beginDate = item.getDateInCurrentTimeZone().getMillis();
            if (isPeriodSelected(DayPeriod.MORNING) && franchise.getMorning().contains(beginDate)) {
                itemSatisfiesFilter = true;
            } else if (isPeriodSelected(DayPeriod.AFTERNOON) && franchise.getAfternoon().contains(beginDate)) {
                itemSatisfiesFilter = true;
            } else if (isPeriodSelected(DayPeriod.EVENING) && franchise.getEvening().contains(beginDate)) {
                itemSatisfiesFilter = true;
            } else {
                itemSatisfiesFilter = false;
            }
        }
        return itemSatisfiesFilter;
    }

    public void setTrainerCount(int count) {
        mTrainerCount = count;
    }

    public boolean isWorkoutEnabled() {
        // True when any period is deselected or fewer than all workouts are chosen, e.g. all 3
        // periods and 5 of 5 workouts gives false.
        return mDayPeriods.size() < DayPeriod.values().length ||
                mWorkouts.size() < mWorkoutCount;
    }

    public boolean isTrainerEnabled() {
        // Uses != rather than <, so more trainers selected than the count also makes this true.
        return mDayPeriods.size() < DayPeriod.values().length ||
                mTrainers.size() != mTrainerCount;
    }

    public boolean containsAllWorkouts() {
        return mWorkouts.size() == mWorkoutCount;
    }

    public void setWorkoutCount(int size) {
        mWorkoutCount = size;
    }
}
