/*
 * Holds one schedule row loaded by ORMLite, with its club, trainer, workout, room and change rows
 * pulled in through foreign fields that refresh on load. Each stored time goes through the two
 * static helpers, which rebuild a UTC DateTime from the millis and then keep its clock fields
 * while swapping in either the device zone or the club's zone. The getters that account for a
 * change look at the attached ScheduleChange first and fall back to the item's own date or
 * workout. Equality and hash depend only on id.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.database.fieldtype.ScheduleChangeType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.List;

/**
 * One class of a club's week schedule. Times (date, pre-entry dates, a change's date) are kept as
 * the club's local wall-clock time written as UTC millis: "InCurrentTimeZone" getters show those
 * clock fields in the device's zone, "Real" getters give the instant in the club's zone.
 */
@DatabaseTable
public class ScheduleItem {

    /**
     * The subscription id of an item the user is not subscribed to.
     */
    public static final Long DEFAULT_SUB_ID = -1L;

    /**
     * The id is set through setId rather than generated; equals and hashCode rely on it alone.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private long date;

    @DatabaseField
    private String note;

    @DatabaseField
    private boolean reserved;

    @DatabaseField
    private int year;

    @DatabaseField
    private int week;

    /**
     * Both null and DEFAULT_SUB_ID mean the user is not subscribed; see isSubscribed.
     */
    @DatabaseField
    private Long subscriptionId;

    @DatabaseField
    private boolean userItem;

    @DatabaseField
    private boolean inMainList;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Club club;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Trainer trainer;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Workout workout;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Room room;

    /**
     * Null when nothing changed. A RESCHEDULED change with a date, or a REPLACED change with a
     * workout, overrides the item's own value in the AccountingForChange getters.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ScheduleChange change;

    @DatabaseField
    private boolean isNew;

    @DatabaseField
    private boolean commercial;

    @DatabaseField
    private boolean preEntry;

    @DatabaseField
    private boolean firstFree;

    @DatabaseField
    private boolean popular;

    /**
     * Minutes.
     */
    @DatabaseField
    private int duration;

    /**
     * Boxed, so the price can be stored and returned as null.
     */
    @DatabaseField
    private Float price;

    /**
     * Boxed, so the count can be null; callers must check before unboxing.
     */
    @DatabaseField
    private Integer availableSlots;

    @DatabaseField
    private String age;

    @DatabaseField
    private String level;

    /**
     * Uses the same club-time convention as date; a null value reaches the helpers and becomes the
     * epoch.
     */
    @DatabaseField
    private Long preEntryStartDate;

    @DatabaseField
    private Long preEntryEndDate;

    @DatabaseField
    private boolean notifyPreEntryStarted;

    /**
     * Filled from TrainerScheduleChain, not stored in this table.
     */
    private List<Trainer> trainers;

    /**
     * Example: millis for 1 June 10:00 UTC become 1 June 10:00 in the device's zone, whatever that
     * zone's offset is. A null time becomes 1 January 1970 00:00 local.
     */
    static DateTime inCurrentTimeZone(Long clubTime) {
        return new DateTime(clubTime == null ? 0 : clubTime, DateTimeZone.UTC).withZoneRetainFields(DateTimeZone.getDefault());
    }

    /**
     * Reads the same clock fields in the club's zone; 09:00 in a UTC+3 club is the instant 06:00
     * UTC. Without a club it falls back to the device zone and matches inCurrentTimeZone.
     */
    static DateTime real(Long clubTime, Club club) {
        return new DateTime(clubTime == null ? 0 : clubTime, DateTimeZone.UTC)
                .withZoneRetainFields(club != null ? club.getDateTimeZone() : DateTimeZone.getDefault());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public DateTime getDateInCurrentTimeZone() {
        return inCurrentTimeZone(date);
    }

    public DateTime getRealDate() {
        return real(date, club);
    }

    /**
     * Adds duration in minutes, so a start of 18:30 with 90 gives 20:00. A reschedule is not taken
     * into account.
     */
    public DateTime getEndTimeInCurrentTimeZone() {
        return getDateInCurrentTimeZone().plusMinutes(duration);
    }

    /**
     * All three checks are needed: a RESCHEDULED change without a date would otherwise be turned
     * into the epoch by the helpers.
     */
    private boolean isRescheduled() {
        return change != null && change.getType() == ScheduleChangeType.RESCHEDULED && change.getDate() != null;
    }

    /**
     * Both date getters use the change's date only when isRescheduled holds; otherwise they return
     * the item's own date in the matching zone.
     */
    public DateTime getRealDateAccountingForChange() {
        return isRescheduled() ? real(change.getDate(), club) : getRealDate();
    }

    public DateTime getDateAccountingForChangeInCurrentTimeZone() {
        return isRescheduled() ? change.getDateInCurrentTimeZone() : getDateInCurrentTimeZone();
    }

    /**
     * Any other change type, or a REPLACED change without a workout, keeps the original title; an
     * item with no workout gives an empty string.
     */
    public String getWorkoutNameAccountingForChange() {
        if (change != null && change.getType() == ScheduleChangeType.REPLACED && change.getWorkout() != null) {
            return change.getWorkout().getTitle();
        }
        return workout != null ? workout.getTitle() : "";
    }

    public void setPreEntryStartDate(Long preEntryStartDate) {
        this.preEntryStartDate = preEntryStartDate;
    }

    public void setPreEntryEndDate(Long preEntryEndDate) {
        this.preEntryEndDate = preEntryEndDate;
    }

    /**
     * Without a start date pre-entry counts as open from the start.
     */
    public DateTime getPreEntryRealStartDate() {
        // A null start date becomes the epoch in the club's zone.
        return real(preEntryStartDate, club);
    }

    public DateTime getPreEntryStartDateInCurrentTimeZone() {
        return inCurrentTimeZone(preEntryStartDate);
    }

    /**
     * Check this before using getPreEntryRealEndDate, which turns a null end date into the epoch
     * instead of meaning there is no limit.
     */
    public boolean isPreEntryTimeLimited() {
        return preEntryEndDate != null;
    }

    public DateTime getPreEntryRealEndDate() {
        return real(preEntryEndDate, club);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isReserved() {
        return reserved;
    }

    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    /**
     * Null and -1 both count as not subscribed; any other id, including 0, counts as subscribed.
     */
    public boolean isSubscribed() {
        return subscriptionId != null && !DEFAULT_SUB_ID.equals(subscriptionId);
    }

    public boolean isUserItem() {
        return userItem;
    }

    public void setUserItem(boolean userItem) {
        this.userItem = userItem;
    }

    public boolean isInMainList() {
        return inMainList;
    }

    public void setInMainList(boolean inMainList) {
        this.inMainList = inMainList;
    }

    public Club getClub() {
        return club;
    }

    public void setClub(Club club) {
        this.club = club;
    }

    public Trainer getTrainer() {
        return trainer;
    }

    public void setTrainer(Trainer trainer) {
        this.trainer = trainer;
    }

    public List<Trainer> getTrainers() {
        return trainers;
    }

    public void setTrainers(List<Trainer> trainers) {
        this.trainers = trainers;
    }

    /**
     * Names of all trainers, comma separated; the single trainer's name when the list is empty.
     */
    public String getTrainersNames() {
        // With trainers null or empty, and no single trainer either, the result is an empty
        // string.
        if (trainers == null || trainers.isEmpty()) {
            return trainer != null ? trainer.getName() : "";
        }
        StringBuilder names = new StringBuilder();
        for (Trainer t : trainers) {
            // The separator goes in only after a name is written, so trainers A and B give "A, B"
            // with no leading comma.
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(t.getName());
        }
        return names.toString();
    }

    public Workout getWorkout() {
        return workout;
    }

    public void setWorkout(Workout workout) {
        this.workout = workout;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public ScheduleChange getChange() {
        return change;
    }

    public void setChange(ScheduleChange change) {
        this.change = change;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isCommercial() {
        return commercial;
    }

    public void setCommercial(boolean commercial) {
        this.commercial = commercial;
    }

    public boolean isPreEntry() {
        return preEntry;
    }

    public void setPreEntry(boolean preEntry) {
        this.preEntry = preEntry;
    }

    public boolean isFirstFree() {
        return firstFree;
    }

    public void setFirstFree(boolean firstFree) {
        this.firstFree = firstFree;
    }

    public boolean isPopular() {
        return popular;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Integer getAvailableSlots() {
        return availableSlots;
    }

    public void setAvailableSlots(Integer availableSlots) {
        this.availableSlots = availableSlots;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public boolean shouldNotifyPreEntryStarted() {
        return notifyPreEntryStarted;
    }

    public void setNotifyPreEntryStarted(boolean notifyPreEntryStarted) {
        this.notifyPreEntryStarted = notifyPreEntryStarted;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only, so two loads of the same row are equal even if other fields differ;
        // null or any other type is unequal.
        return o instanceof ScheduleItem && ((ScheduleItem) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, the same result Long.hashCode gives, so equal
        // ids always hash alike.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "ScheduleItem{id=" + id + ", date=" + date + ", userItem=" + userItem + ", subscriptionId=" + subscriptionId + "}";
    }
}
