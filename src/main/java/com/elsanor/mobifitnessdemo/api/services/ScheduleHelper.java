/*
 * Static helpers that store network JSON for trainers, workouts, groups, rooms and schedule
 * changes in the ORMLite database through the DatabaseHelper singleton's DAOs, and that read,
 * sort, prune and flag schedule items. The save methods follow a get-or-create pattern: a stored
 * row with the same id is returned as it is, otherwise a new row is built from the JSON and
 * written; saveChange chains saveTrainer, saveGroup and saveWorkout. Trainers are tied to schedule
 * items through TrainerScheduleChain rows and to clubs through TrainerClubChain rows, and
 * fillScheduleWithTrainers reads the former back. Pruning runs on the Rx IO scheduler, the
 * observable wrappers subscribe on IO and deliver on the Android main thread, and an alarm to
 * ScheduleReceiver sets the time of the next user schedule update.
 */
package com.elsanor.mobifitnessdemo.api.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.api.network.json.GroupJson;
import com.elsanor.mobifitnessdemo.api.network.json.RoomJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleChangeJson;
import com.elsanor.mobifitnessdemo.api.network.json.TrainerJson;
import com.elsanor.mobifitnessdemo.api.network.json.WorkoutJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Group;
import com.elsanor.mobifitnessdemo.database.Room;
import com.elsanor.mobifitnessdemo.database.ScheduleChange;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.database.TrainerClubChain;
import com.elsanor.mobifitnessdemo.database.TrainerScheduleChain;
import com.elsanor.mobifitnessdemo.database.Workout;
import com.elsanor.mobifitnessdemo.event.OneUserScheduleItemChangedEvent;
import com.elsanor.mobifitnessdemo.fragment.WeekYear;
import com.elsanor.mobifitnessdemo.receiver.ScheduleReceiver;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScheduleHelper {
    private static final String TAG = "ScheduleHelper";

    /**
     * Returns the stored club with this id; if there is none, inserts a new Club whose id is the
     * only field set here and returns it.
     */
    public static Club getOrCreateClubFromDbById(long clubId) {
        RuntimeExceptionDao<Club, Long> clubDao = DatabaseHelper.getInstance()
                .getClubDao();
        Club club = clubDao.queryForId(clubId);
        if (club == null) {
            club = new Club();
            club.setId(clubId);
            clubDao.create(club);
        }
        return club;
    }

    /**
     * Each item goes through the single-item overload, which fills and returns the same object, so
     * the result holds the input instances in input order and null entries stay null.
     */
    public static List<ScheduleItem> fillScheduleWithTrainers(List<ScheduleItem> list) {
        return Stream.of(list)
                .map(ScheduleHelper::fillScheduleWithTrainers)
                .collect(Collectors.toList());
    }

    /**
     * Uses a subquery: the trainerId column of the TrainerScheduleChain rows for this item feeds
     * an IN clause on the trainer table. On SQLException the item gets an empty trainer list
     * instead of keeping its old one.
     */
    public static ScheduleItem fillScheduleWithTrainers(ScheduleItem scheduleItem) {
        if (scheduleItem == null)
            return null;

        try {
            final QueryBuilder<TrainerScheduleChain, String> dbBuilder = DatabaseHelper.getInstance()
                    .getTrainerScheduleChainDao().queryBuilder();
            dbBuilder.selectColumns("trainerId").where()
                    .eq("scheduleId", scheduleItem.getId());

            List<Trainer> trainers = DatabaseHelper.getInstance().getTrainerDao().queryBuilder()
                    .where().in("id", dbBuilder).query();
            scheduleItem.setTrainers(trainers);
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
            scheduleItem.setTrainers(new ArrayList<Trainer>());
        }

        return scheduleItem;
    }

    /**
     * When the id is already stored, the stored trainer comes back unchanged: the JSON fields are
     * ignored and no club link is written. Only a new trainer gets its fields copied, its club
     * link recorded and its row created.
     */
    public static Trainer saveTrainer(TrainerJson jsonTrainer, long clubId) {
        if (jsonTrainer == null) return null;

        Trainer trainer;
        if (DatabaseHelper.getInstance().getTrainerDao().idExists(jsonTrainer.id)) {
            trainer = DatabaseHelper.getInstance().getTrainerDao().queryForId(jsonTrainer.id);
        } else {
            trainer = new Trainer();
            ServicesHelper.copyTrainerFields(jsonTrainer, trainer);
            saveTrainerClubConnection(jsonTrainer, clubId);
            DatabaseHelper.getInstance().getTrainerDao().createOrUpdate(trainer);
        }
        return trainer;
    }

    /**
     * The group is set only on a newly created workout; an already stored workout keeps its stored
     * fields and group.
     */
    public static Workout saveWorkout(WorkoutJson jsonWorkout, Group group) {
        if (jsonWorkout == null) return null;
        Workout workout;
        if (DatabaseHelper.getInstance().getWorkoutDao().idExists(jsonWorkout.id)) {
            workout = DatabaseHelper.getInstance().getWorkoutDao().queryForId(jsonWorkout.id);
        } else {
            workout = new Workout();
            ServicesHelper.copyWorkoutFields(jsonWorkout, workout);
            workout.setGroup(group);
            DatabaseHelper.getInstance().getWorkoutDao().createOrUpdate(workout);
        }
        return workout;
    }

    /**
     * An existing group is returned as stored and is not refreshed from the JSON.
     */
    public static Group saveGroup(GroupJson jsonGroup) {
        if (jsonGroup == null) return null;
        Group group;
        if (DatabaseHelper.getInstance().getGroupDao().idExists(jsonGroup.id)) {
            group = DatabaseHelper.getInstance().getGroupDao().queryForId(jsonGroup.id);
        } else {
            group = new Group(jsonGroup);
            DatabaseHelper.getInstance().getGroupDao().createOrUpdate(group);
        }
        return group;
    }

    /**
     * Adds a link row only when none exists for this club and trainer pair, so repeated calls add
     * nothing. SQL errors are printed and swallowed, leaving the link unwritten.
     */
    public static void saveTrainerClubConnection(TrainerJson trainer, long clubId) {
        RuntimeExceptionDao<TrainerClubChain, Long> dao =
                DatabaseHelper.getInstance().getTrainerClubDao();
        try {
            TrainerClubChain trainerClub = dao.queryBuilder().where()
                    .eq("clubId", clubId)
                    .and().eq("trainerId", trainer.id)
                    .queryForFirst();
            if (trainerClub == null) {
                trainerClub = new TrainerClubChain(trainer.id, clubId);
                dao.create(trainerClub);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts by real date ascending and breaks ties by workout title, ignoring case; two items at
     * the same time titled "yoga" and "Boxing" come out as Boxing, then yoga. Each item needs a
     * date and, on ties, a workout with a title. The result is a new list.
     */
    public static List<ScheduleItem> sortScheduleItems(List<ScheduleItem> items) {
        return Stream.of(items)
                .sorted((o1, o2) -> {
                    int compareValue = o1.getRealDate().compareTo(o2.getRealDate());
                    if (compareValue == 0)
                        compareValue = o1.getWorkout().getTitle().compareToIgnoreCase(o2.getWorkout().getTitle());
                    return compareValue;
                })
                .collect(Collectors.toList());
    }

    /**
     * Within one transaction, replaces the item's trainer links with the incoming list; trainers
     * are inserted only when their id is not stored yet, and createIfNotExists keeps a repeated id
     * from adding a second row. The returned trainers are the objects built from the JSON, not the
     * stored rows, and the list is filled inside the transaction callback.
     */
    public static List<Trainer> saveTrainerScheduleChain(final long scheduleItemId, final List<TrainerJson> jsonTrainers) {
        final List<Trainer> trainers = new ArrayList<>();
        DatabaseUtils.callInTransaction(() -> {
            RuntimeExceptionDao<Trainer, Long> trainerDao = DatabaseHelper.getInstance().getTrainerDao();
            RuntimeExceptionDao<TrainerScheduleChain, String> trainerScheduleDao = DatabaseHelper
                    .getInstance().getTrainerScheduleChainDao();

            DeleteBuilder<TrainerScheduleChain, String> deleteBuilder = trainerScheduleDao.deleteBuilder();
            deleteBuilder.where().eq("scheduleId", scheduleItemId);
            // Deleting first makes the links match the incoming list exactly, so a trainer missing
            // from the JSON loses its link to this item.
            trainerScheduleDao.delete(deleteBuilder.prepare());

            for (TrainerJson jsonItem : jsonTrainers) {
                Trainer trainer = new Trainer();
                ServicesHelper.copyTrainerFields(jsonItem, trainer);
                trainers.add(trainer);
                trainerDao.createIfNotExists(trainer);
                trainerScheduleDao.createIfNotExists(new TrainerScheduleChain(jsonItem.id, scheduleItemId));
            }

            return null;
        });
        return trainers;
    }

    /**
     * Same get-or-create pattern as saveGroup; an existing room is not refreshed.
     */
    public static Room saveRoom(RoomJson jsonRoom) {
        if (jsonRoom == null) return null;
        Room room;
        if (DatabaseHelper.getInstance().getRoomDao().idExists(jsonRoom.id)) {
            room = DatabaseHelper.getInstance().getRoomDao().queryForId(jsonRoom.id);
        } else {
            room = new Room(jsonRoom);
            DatabaseHelper.getInstance().getRoomDao().createOrUpdate(room);
        }
        return room;
    }

    /**
     * Null or invalid JSON returns null without touching the database. Trainer, group and workout
     * are saved first, each possibly null when absent, so the change can reference them;
     * createOrUpdate updates a change whose id is already stored.
     */
    public static ScheduleChange saveChange(ScheduleChangeJson jsonChange, long clubId) {
        if (jsonChange == null || !jsonChange.isValid()) return null;
        ScheduleChange change = new ScheduleChange(jsonChange,
                saveTrainer(jsonChange.trainer, clubId),
                saveWorkout(jsonChange.workout, saveGroup(jsonChange.group)));
        DatabaseHelper.getInstance().getScheduleChangeDao().createOrUpdate(change);
        return change;
    }

    /**
     * Returns at once; the pruning runs when the observable is subscribed on the IO scheduler. The
     * observable never emits or completes and only serves to move the work off the caller's
     * thread.
     */
    public static void deleteOldScheduleItems() {
        Observable.create(new Observable.OnSubscribe<ScheduleItem>() {
            @Override
            public void call(Subscriber<? super ScheduleItem> subscriber) {
                // An empty table has nothing to prune or unlink, so the work stops here.
                if (DatabaseHelper.getInstance().getScheduleItemDao().countOf() == 0)
                    return;
                WeekYear currentYearWeek = WeekYear.getInstance(DateTime.now());
                LogHelper.i("Schedule", "now year week.week " + currentYearWeek.year + " " + currentYearWeek.week);

                LogHelper.i("Schedule", "deleting year " + (currentYearWeek.year - 1) + " weeks le " + (currentYearWeek.week - 2));

                try {
                    DeleteBuilder<ScheduleItem, Long> deleteBuilder = DatabaseHelper.getInstance()
                            .getScheduleItemDao().deleteBuilder();

                    // Removes current-year items two or more weeks back: in week 10, weeks up to 8
                    // go, and weeks 9, 10 and later stay.
                    deleteBuilder.where().eq("year", currentYearWeek.year)
                            .and().le("week", currentYearWeek.week - 2);

                    // This count runs only for the log, before the delete, with the same
                    // conditions.
                    LogHelper.i("Schedule", "deleting week - 2: " + DatabaseHelper.getInstance()
                            .getScheduleItemDao().queryBuilder().where()
                            .eq("year", currentYearWeek.year)
                            .and().le("week", currentYearWeek.week - 2).countOf());
                    deleteBuilder.delete();

                    // From week 2 on, every item of an earlier year is deleted too; in week 1 the
                    // previous year's items are kept, and the current-year delete above matches
                    // nothing because week minus 2 is below 1.
                    if (currentYearWeek.week >= 2) {
                        deleteBuilder = DatabaseHelper.getInstance().getScheduleItemDao().deleteBuilder();
                        deleteBuilder.where().le("year", currentYearWeek.year - 1);
                        LogHelper.i("Schedule", "deleting year - 1: " + DatabaseHelper.getInstance()
                                .getScheduleItemDao().queryBuilder().where()
                                .le("year", currentYearWeek.year - 1).countOf());
                        deleteBuilder.delete();
                    }

                    // The object cache is off while the ids are read and is turned back on in the
                    // finally block, even after an SQL error.
                    DatabaseHelper.getInstance().getScheduleItemDao().setObjectCache(false);
                    Iterable<Long> ids = Stream.of(DatabaseHelper.getInstance().getScheduleItemDao().queryBuilder()
                            .selectColumns("id").query())
                            .map(o -> o.getId())
                            .collect(Collectors.toList());

                    // drop trainer links of schedule items that no longer exist
                    DeleteBuilder<TrainerScheduleChain, String> scheduleChainBuilder = DatabaseHelper.getInstance()
                            .getTrainerScheduleChainDao().deleteBuilder();
                    // Every trainer link whose scheduleId is not among the remaining item ids is
                    // removed, including links left by the deletes above.
                    scheduleChainBuilder.where().notIn("scheduleId", ids);
                    DatabaseHelper.getInstance().getTrainerScheduleChainDao().delete(scheduleChainBuilder.prepare());
                } catch (SQLException e) {
                    LogHelper.printStackTrace(e);
                } finally {
                    DatabaseHelper.getInstance().getScheduleItemDao().setObjectCache(true);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }


    /**
     * One UPDATE clears the user flag on every flagged item; subscription ids are left as they
     * are, and SQL errors are printed and ignored.
     */
    public static void clearUserSchedule() {
        try {
            UpdateBuilder<ScheduleItem, Long> updateBuilder = DatabaseHelper.getInstance()
                    .getScheduleItemDao().updateBuilder();
            updateBuilder.updateColumnValue("userItem", false).where()
                    .eq("userItem", true);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the current moment, moves it into the given week-based year and week, keeping
     * the day of week and time of day, then adds one week; from the last week of a week-year the
     * result rolls into week 1 of the next.
     */
    public static DateTime getNextWeek(int year, int weekOfYear) {
        return new DateTime()
                .withWeekyear(year)
                .withWeekOfWeekyear(weekOfYear)
                .weekOfWeekyear()
                .addToCopy(1);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
     * AlarmManager replaces the earlier alarm instead of adding another.
     */
    public static void scheduleNextUserScheduleUpdate() {
        Context context = MobiFitnessApplication.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent it = new Intent(context, ScheduleReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
        DateTime date = TimeUtils.getDateWithoutSeconds(new DateTime());
        if (Config.updateUserScheduleFrequently()) {
            // next full hour plus a random offset of up to 50 minutes
            int minutesToAdd = 60 - date.getMinuteOfHour();
            date = date.minuteOfHour().addToCopy(minutesToAdd);
            int randomMillis = (new Random().nextInt(50 * 60 * 1000));
            date = date.plusMillis(randomMillis);
        } else {
            // next noon or midnight plus a random offset of up to 11 hours
            date = date.withMinuteOfHour(0);
            // At 09:20 the target becomes 12:00 the same day; at 15:20 it becomes 00:00 the next
            // day; the random part then adds just under 11 hours at most.
            int hours = date.getHourOfDay();
            if (hours < 12) {
                date = date.withHourOfDay(12);
            } else {
                date = date.withHourOfDay(0).dayOfMonth().addToCopy(1);
            }
            int randomMillis = (new Random().nextInt(11 * 60 * 60 * 1000));
            date = date.plusMillis(randomMillis);
        }
        LogHelper.i(TAG, "set user schedule update at " + date);
        // When Config.hasKitKat() is true, setExact asks for delivery at that exact time; plain
        // set may be batched on newer platform versions.
        if (Config.hasKitKat()) {
            am.setExact(AlarmManager.RTC_WAKEUP, date.getMillis(), pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, date.getMillis(), pi);
        }
    }

    /**
     * The OnSubscribe runs on the IO scheduler, and the list reaches subscribers on the Android
     * main thread.
     */
    public static Observable<List<ScheduleItem>> createObservableForScheduleItemList(Observable.OnSubscribe<List<ScheduleItem>> action) {
        return ScheduleHelper.manageThreadsForScheduleItemList(Observable.create(action));
    }

    public static Observable<List<ScheduleItem>> manageThreadsForScheduleItemList(Observable<List<ScheduleItem>> observable) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ScheduleItem> manageThreadsForScheduleItem(Observable<ScheduleItem> observable) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * In one transaction, loads the item, sets its user flag and subscription id, and saves it; a
     * missing id makes the callback throw. The event is posted after the transaction call returns,
     * whether the flag was set or cleared, and the updated item is returned.
     */
    public static ScheduleItem toggleUserSchedule(final long scheduleId, final long subscriptionId, final boolean value) {
        ScheduleItem result = DatabaseUtils.callInTransaction(() -> {
            RuntimeExceptionDao<ScheduleItem, Long> dao = DatabaseHelper.getInstance()
                    .getScheduleItemDao();
            ScheduleItem scheduleItem = dao.queryForId(scheduleId);
            if (scheduleItem != null) {
                scheduleItem.setUserItem(value);
                scheduleItem.setSubscriptionId(subscriptionId);
                dao.update(scheduleItem);
                return scheduleItem;
            } else {
                throw new Exception("ScheduleItem is not present in DB");
            }
        });
        EventBus.getDefault().post(new OneUserScheduleItemChangedEvent());
        return result;

    }

}
