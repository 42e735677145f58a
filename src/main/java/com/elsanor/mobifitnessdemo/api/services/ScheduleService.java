/*
 * Serves club schedules and the user's own schedule by asking the server first, merging changed
 * responses into the local ORMLite database inside a transaction, and answering unchanged or
 * failed requests from stored rows. ItemsProcessor does the merge: it holds the rows already
 * stored for one club and week, updates or creates a row for each server item, and deletes
 * whatever the server no longer lists. Personal schedule entries and single-item reads work on the
 * same database. After changes the code reschedules notifications through NotificationService and
 * posts EventBus events.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.ServerResponse;
import com.elsanor.mobifitnessdemo.api.network.json.AddToUserScheduleResponseJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleItemJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleJson;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.event.PersonalScheduleChangedEvent;
import com.elsanor.mobifitnessdemo.event.UserScheduleChangedEvent;
import com.elsanor.mobifitnessdemo.fragment.WeekYear;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ScheduleService {
    private static final String TAG = LogHelper.getTag(ScheduleService.class);

    private static ScheduleService sInstance;

    /**
     * Synchronized, so two threads asking at once still share one instance.
     */
    public static synchronized ScheduleService getInstance() {
        if (sInstance == null) {
            sInstance = new ScheduleService();
        }
        return sInstance;
    }

    /**
     * A modified response is merged and returned; an unmodified one is read back from the
     * database. On any error the stored week is used, but only if it has rows; an empty week
     * re-emits the original error, so the caller sees a failure rather than a blank list.
     */
    public Observable<List<ScheduleItem>> getMainSchedule(long clubId, int year, int week) {
        return ScheduleHelper.manageThreadsForScheduleItemList(
                ServerApi.getInstance().getSchedule(clubId, year, week)
                        .map(resp -> resp.isResourceModified
                                ? saveScheduleToDb(resp.result, clubId, year, week, false, true)
                                : getScheduleFromDbSync(clubId, year, week, false))
                        .onErrorResumeNext(throwable -> {
                            List<ScheduleItem> scheduleFromDbSync = getScheduleFromDbSync(clubId, year, week, false);
                            return scheduleFromDbSync.isEmpty() ? Observable.error(throwable) : Observable.just(scheduleFromDbSync);
                        }));
    }

    /**
     * The server is asked for one week only, but the answer is always read from the database
     * across `weeks` consecutive weeks from (year, week). The merged list from saveScheduleToDb is
     * discarded for that reason. The error fallback follows the same rule as getMainSchedule: an
     * empty result re-emits the error.
     */
    public Observable<List<ScheduleItem>> getUserSchedule(int year, int week, int weeks) {
        return ScheduleHelper.manageThreadsForScheduleItemList(
                ServerApi.getInstance().getUserSchedule(year, week)
                        .map(resp -> {
                            if (resp.isResourceModified) {
                                saveScheduleToDb(resp.result, 0, year, week, true, true);
                            }
                            return getUserScheduleFromDbForWeeks(year, week, weeks);
                        })
                        .onErrorResumeNext(throwable -> {
                            List<ScheduleItem> scheduleFromDB = getUserScheduleFromDbForWeeks(year, week, weeks);
                            return scheduleFromDB.isEmpty() ? Observable.error(throwable) : Observable.just(scheduleFromDB);
                        })
        );
    }

    /**
     * Runs its whole body in one transaction through DatabaseUtils.callInTransaction. For the user
     * schedule, isUserSchedule selects the per-club `schedules` lists; otherwise the single
     * `schedule` list is merged for clubId.
     */
    private List<ScheduleItem> saveScheduleToDb(final ScheduleJson schedule, final long clubId, final int year, final int week, final boolean isUserSchedule, final boolean updateNotifications) {
        try {
            return DatabaseUtils.callInTransaction(new Callable<List<ScheduleItem>>() {
                @Override
                public List<ScheduleItem> call() throws Exception {
                    LogHelper.i("Schedule", "saving " + (schedule.schedule == null ? "schedules" : schedule.schedule.size()) + " isUserSchedule " + isUserSchedule + " for year week " + year + " " + week);
                    if (isUserSchedule) {
                        // This clear runs before the null check below, so a user response with
                        // neither list still leaves the user schedule cleared.
                        ScheduleHelper.clearUserSchedule();
                    }
                    if (schedule.schedule == null && schedule.schedules == null) {
                        return new ArrayList<>();
                    }
                    List<ScheduleItem> items;
                    if (isUserSchedule) {
                        items = new ArrayList<>();
                        // One processor per club. Its local info holds that club's user or
                        // reserved rows for the week, so only those rows can be deleted as stale.
                        for (ScheduleJson.ClubScheduleJson scheduleJson : schedule.schedules) {
                            // Entries without a club or an item list are skipped and leave that
                            // club's rows untouched.
                            if (scheduleJson.club == null || scheduleJson.schedule == null) {
                                continue;
                            }
                            ItemsProcessor itemsProcessor = new ItemsProcessor(year, week);
                            Club club = ScheduleHelper.getOrCreateClubFromDbById(scheduleJson.club.id);
                            LogHelper.i("Schedule", club.logging());
                            // setClub clears the map, so it must come before setLocalScheduleInfo.
                            // In the reverse order the local info would be lost and no stale row
                            // would be deleted.
                            itemsProcessor.setClub(club);
                            List<ScheduleItem> databaseSchedule = getScheduleFromDbSync(scheduleJson.club.id, year, week, true);
                            LogHelper.i("Schedule", databaseSchedule.toString());
                            itemsProcessor.setLocalScheduleInfo(databaseSchedule);
                            // Items take their year and week from their own date, and each one is
                            // flagged as a user item.
                            items.addAll(itemsProcessor.process(scheduleJson.schedule, true, true));
                            // Deletes the rows the server no longer lists for this club, except
                            // rows that are still in the main list.
                            itemsProcessor.deleteLeftScheduleItems(true);
                        }
                    } else {
                        ItemsProcessor itemsProcessor = new ItemsProcessor(year, week);
                        itemsProcessor.setClub(ScheduleHelper.getOrCreateClubFromDbById(clubId));
                        itemsProcessor.setLocalScheduleInfo(getScheduleFromDbSync(clubId, year, week, false));
                        // Main-list items get the requested year and week rather than values
                        // derived from their dates.
                        items = itemsProcessor.process(schedule.schedule, false, false);
                        itemsProcessor.deleteLeftScheduleItems(false);
                    }
                    // updateUserSchedule passes false here because it schedules notifications
                    // itself after saving.
                    if (updateNotifications) {
                        onScheduleChanged();
                    }
                    if (isUserSchedule) {
                        // Posted from inside the transaction callback, before callInTransaction
                        // returns.
                        EventBus.getDefault().post(new UserScheduleChangedEvent());
                    }
                    return ScheduleHelper.sortScheduleItems(items);
                }
            });
        } finally {
            // The finally block logs even when the transaction throws.
            LogHelper.i("Schedule", "finished isUserSchedule " + isUserSchedule);
        }
    }

    /**
     * Merges server items for one club into stored rows. The map holds the rows known locally.
     * process removes each row it matches, so afterwards the map holds only the stale rows that
     * deleteLeftScheduleItems removes. Call setClub first, then setLocalScheduleInfo, then
     * process, then deleteLeftScheduleItems.
     */
    class ItemsProcessor {
        /**
         * Keyed by schedule item id.
         */
        Map<Long, ScheduleItem> schedule = new HashMap<>();
        int year;
        int weekOfYear;
        Club club;

        /**
         * Leaves year and weekOfYear at 0. This constructor is only usable with useDateFromItems
         * true, as saveItemToDb does.
         */
        public ItemsProcessor() {
        }

        public ItemsProcessor(int year, int weekOfYear) {
            this.year = year;
            this.weekOfYear = weekOfYear;
        }

        /**
         * Needs a club set beforehand, because club.getId() is read both in the log and for the
         * related entities. Each item is written with createOrUpdate. The results keep the
         * server's order.
         */
        public List<ScheduleItem> process(List<ScheduleItemJson> list, boolean useDateFromItems, boolean isUserSchedule) throws Exception {
            LogHelper.i("Schedule", "onProcess contains " + schedule.size() + " for " + club.getId() + " list of " + list.size() + ", isUserSchedule " + isUserSchedule + " for year week " + year + " " + weekOfYear);
            List<ScheduleItem> result = new ArrayList<>(list.size());
            RuntimeExceptionDao<ScheduleItem, Long> dao = DatabaseHelper.getInstance().getScheduleItemDao();
            ScheduleItem scheduleItem;
            for (ScheduleItemJson item : list) {
                // Reuse the locally known item, otherwise the stored one, otherwise a new one
                if (schedule.containsKey(item.id)) {
                    // The row is removed rather than read, so it is not deleted later as stale.
                    scheduleItem = schedule.remove(item.id);
                } else if (dao.idExists(item.id)) {
                    // An item stored under another week, club or list is reloaded, so flags it
                    // already has, such as inMainList or userItem, are kept.
                    scheduleItem = dao.queryForId(item.id);
                } else {
                    scheduleItem = new ScheduleItem();
                }
                scheduleItem.setId(item.id);
                scheduleItem.setDate(item.getDate());
                scheduleItem.setNote(item.note);
                // A null reserved keeps the stored value. A new item keeps the ScheduleItem
                // default.
                scheduleItem.setReserved(item.reserved == null ? scheduleItem.isReserved() : item.reserved);
                if (useDateFromItems) {
                    // The week comes from the item's date in the device time zone via WeekYear,
                    // not from the requested week.
                    WeekYear weekYear = WeekYear.getInstance(scheduleItem.getDateInCurrentTimeZone());
                    scheduleItem.setYear(weekYear.year);
                    scheduleItem.setWeek(weekYear.week);
                } else {
                    scheduleItem.setYear(year);
                    scheduleItem.setWeek(weekOfYear);
                }
                if (isUserSchedule) {
                    // DEFAULT_SUB_ID from the server means no subscription, so the stored
                    // subscription id is kept.
                    scheduleItem.setSubscriptionId(!ScheduleItem.DEFAULT_SUB_ID.equals(item.subscriptionId) ? item.subscriptionId : scheduleItem.getSubscriptionId());
                    // Flags are only ever set to true here. An item can end up both in the main
                    // list and in the user list.
                    scheduleItem.setUserItem(true);
                } else {
                    scheduleItem.setInMainList(true);
                }
                scheduleItem.setClub(club);
                // Trainer, trainer chain, workout with group, room and change are each saved
                // through ScheduleHelper, and the results are linked to this row.
                scheduleItem.setTrainer(ScheduleHelper.saveTrainer(item.trainer, club.getId()));
                scheduleItem.setTrainers(ScheduleHelper.saveTrainerScheduleChain(item.id, item.trainers));
                scheduleItem.setWorkout(ScheduleHelper.saveWorkout(item.workout, ScheduleHelper.saveGroup(item.group)));
                scheduleItem.setRoom(ScheduleHelper.saveRoom(item.room));
                scheduleItem.setChange(ScheduleHelper.saveChange(item.change, club.getId()));
                scheduleItem.setNew(item.isNew);
                scheduleItem.setCommercial(item.commercial);
                scheduleItem.setPreEntry(item.preEntry);
                scheduleItem.setFirstFree(item.firstFree);
                scheduleItem.setPopular(item.popular);
                scheduleItem.setDuration(item.duration);
                scheduleItem.setPrice(item.cost);
                // A null slot count keeps the stored value instead of overwriting it.
                if (item.availableSlots != null) {
                    scheduleItem.setAvailableSlots(item.availableSlots);
                }
                scheduleItem.setAge(item.age);
                scheduleItem.setLevel(item.level);
                scheduleItem.setPreEntryStartDate(item.getPreEntryStartDate());
                scheduleItem.setPreEntryEndDate(item.getPreEntryEndDate());
                // Inserts or updates by id, so an item repeated in the list is written twice and
                // added to the result twice.
                dao.createOrUpdate(scheduleItem);
                result.add(scheduleItem);
            }
            return result;
        }

        /**
         * Replaces the map contents. If two rows share an id, the later one wins.
         */
        private void setLocalScheduleInfo(List<ScheduleItem> items) {
            schedule.clear();
            Stream.of(items).forEach(scheduleItem -> schedule.put(scheduleItem.getId(), scheduleItem));
        }

        // Deletes local items not returned by the server, unless they still belong to the other list
        private void deleteLeftScheduleItems(boolean isUserSchedule) {
            // Only rows that the other list does not use are deleted. For example, a stale row
            // with inMainList true survives a user-schedule merge and keeps its userItem flag.
            DatabaseHelper.getInstance().getScheduleItemDao().delete(Stream.of(schedule.values()).filter(scheduleItem -> isUserSchedule ? !scheduleItem.isInMainList() : !scheduleItem.isUserItem()).collect(Collectors.toList()));
        }

        private void setClub(Club club) {
            this.club = club;
            // Clearing here stops rows of the previous club from being deleted under the new one.
            schedule.clear();
        }
    }

    /**
     * Reads the user rows of every club for `weeks` consecutive weeks. With weeks 3 it reads
     * (year, week), then the week ScheduleHelper.getNextWeek gives, then the one after that. With
     * weeks 0 or less it returns an empty list.
     */
    private List<ScheduleItem> getUserScheduleFromDbForWeeks(int year, int week, int weeks) {
        List<ScheduleItem> result = new ArrayList<>();
        WeekYear weekYear = null;
        for (int i = 0; i < weeks; i++) {
            result.addAll(getScheduleFromDbSync(0, weekYear == null ? year : weekYear.year, weekYear == null ? week : weekYear.week, true));
            // Advances after each read, so the week computed in the last pass is never read.
            weekYear = WeekYear.getInstance(ScheduleHelper.getNextWeek(weekYear == null ? year : weekYear.year, weekYear == null ? week : weekYear.week));
        }
        return result;
    }

    /**
     * Database-only version of the main schedule for one club. It never calls the server.
     */
    public Observable<List<ScheduleItem>> getScheduleFromDb(final long clubId, final int year, final int week) {
        return ScheduleHelper.createObservableForScheduleItemList(new Observable.OnSubscribe<List<ScheduleItem>>() {
            @Override
            public void call(Subscriber<? super List<ScheduleItem>> subscriber) {
                subscriber.onNext(getScheduleFromDbSync(clubId, year, week, false));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The user query ignores the club when clubId is 0. On an SQLException it logs and returns an
     * empty list, which callers cannot tell apart from an empty week.
     */
    private List<ScheduleItem> getScheduleFromDbSync(final long clubId, final int year, final int week, boolean isUserSchedule) {
        try {
            QueryBuilder<ScheduleItem, Long> scheduleItemQb = DatabaseHelper.getInstance().getScheduleItemDao().queryBuilder();
            // Sorted by date in SQL, then sorted again by ScheduleHelper.sortScheduleItems after
            // the trainers are filled in.
            Where<ScheduleItem, Long> where = scheduleItemQb.orderBy("date", true).where();
            where.eq("year", year).eq("week", week);
            // The main list needs inMainList and the club, joined by and(2). The user list takes
            // rows flagged userItem or reserved, joined by or(2), and of one club when clubId is
            // not 0. The and(3) below then joins year, week and that group, so the clause counts
            // must match the eq calls above.
            if (!isUserSchedule) {
                where.eq("inMainList", true).eq("club_id", clubId);
                where.and(2);
            } else {
                where.eq("userItem", true);
                where.eq("reserved", true);
                where.or(2);
                // clubId 0 means rows from every club.
                if (clubId != 0) {
                    where.eq("club_id", clubId);
                    where.and(2);
                }
            }
            where.and(3);
            List<ScheduleItem> list = scheduleItemQb.query();
            return ScheduleHelper.sortScheduleItems(ScheduleHelper.fillScheduleWithTrainers(list));
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
        }
        return new ArrayList<>();
    }

    /**
     * The server returns the subscription id, and toggleUserSchedule stores it on the local item
     * marked as a user item.
     */
    public Observable<ScheduleItem> addToUserSchedule(final long scheduleId) {
        return
                ScheduleHelper.manageThreadsForScheduleItem(
                        ServerApi.getInstance().addToUserSchedule(scheduleId)
                                .map(new Func1<ServerResponse<AddToUserScheduleResponseJson>, ScheduleItem>() {
                                    @Override
                                    public ScheduleItem call(ServerResponse<AddToUserScheduleResponseJson> resp) {
                                        // resp.result is dereferenced directly, so a response
                                        // without a body fails the stream.
                                        return ScheduleHelper.toggleUserSchedule(scheduleId, resp.result.subscriptionId, true);
                                    }
                                })
                );
    }

    /**
     * The server call uses subscriptionId, and the local update uses scheduleId.
     */
    public Observable<ScheduleItem> removeFromUserSchedule(final long scheduleId, Long subscriptionId) {
        return
                ScheduleHelper.manageThreadsForScheduleItem(
                        ServerApi.getInstance().removeFromUserSchedule(subscriptionId)
                                .map(new Func1<Boolean, ScheduleItem>() {
                                    @Override
                                    public ScheduleItem call(Boolean aBoolean) {
                                        // The Boolean is not inspected; any emitted value toggles
                                        // the item off and resets its subscription id to
                                        // DEFAULT_SUB_ID.
                                        return ScheduleHelper.toggleUserSchedule(scheduleId, ScheduleItem.DEFAULT_SUB_ID, false);
                                    }
                                })
                );
    }


    /**
     * Fire and forget: the result of scheduling is passed to a SimpleRxSubscriber and never
     * returned.
     */
    private void onScheduleChanged() {
        NotificationService.getInstance().scheduleNotification().subscribe(new SimpleRxSubscriber<>());
    }

    /**
     * Updates the row on the io scheduler. The caller gets no result and no error.
     */
    public void saveItem(ScheduleItem scheduleItem) {
        Observable.defer(() -> {
            DatabaseHelper.getInstance().getScheduleItemDao().update(scheduleItem);
            return Observable.just(true);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber<>());
    }

    public Observable<Boolean> createReserve(final long scheduleItemId, final String serviceId) {
        // queryForId runs right away on the caller's thread, before subscribeOn takes effect for
        // the network call.
        return ServerApi.getInstance().reserve(DatabaseHelper.getInstance().getScheduleItemDao().queryForId(scheduleItemId), serviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> createReserve(final ScheduleItem item, final String serviceId) {
        // Same as above, but the caller supplies the item, so there is no database read.
        return ServerApi.getInstance().reserve(item, serviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> cancelReserve(ScheduleItem scheduleItem) {
        // Only the server call is made here. The local row is not changed.
        return ServerApi.getInstance().cancelReserve(scheduleItem)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Void> updateUserSchedule() {
        // The next update is scheduled before the request, so it happens even when this request
        // fails.
        ScheduleHelper.scheduleNextUserScheduleUpdate();
        // Uses the current week from new DateTime().
        final WeekYear weekYear = WeekYear.getInstance(new DateTime());
        return ServerApi.getInstance().getUserSchedule(weekYear.year, weekYear.week)
                .flatMap(new Func1<ServerResponse<ScheduleJson>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(ServerResponse<ScheduleJson> resp) {
                        if (resp.isResourceModified) {
                            // Saves with updateNotifications false and then returns the
                            // scheduleNotification observable, so notifications are rescheduled
                            // once, in this chain.
                            saveScheduleToDb(resp.result, 0, weekYear.year, weekYear.week, true, false);
                            return NotificationService.getInstance().scheduleNotification();
                        } else {
                            // When nothing changed, the stream emits a single null and completes.
                            return Observable.just(null);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the personal entries dated at or after startDate, oldest first. An SQLException is
     * passed to onError.
     */
    public Observable<List<PersonalScheduleItem>> getPersonalSchedule(long startDate) {
        return Observable.create(new Observable.OnSubscribe<List<PersonalScheduleItem>>() {
            @Override
            public void call(Subscriber<? super List<PersonalScheduleItem>> subscriber) {
                QueryBuilder<PersonalScheduleItem, Long> qb = DatabaseHelper.getInstance().getPersonalScheduleDao().queryBuilder();
                // Keeps the wall-clock fields and moves them to UTC: 10:00 local becomes 10:00
                // UTC. This matches how addToPersonalSchedule stores dates.
                DateTime dateTime = new DateTime(startDate).withZoneRetainFields(DateTimeZone.UTC);
                try {
                    List<PersonalScheduleItem> result = qb.orderBy("date", true).where().ge("date", dateTime.getMillis()).query();
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates repeatCount weekly entries in one transaction. An unknown club makes the transaction
     * return false, which becomes onError. With repeatCount 0 nothing is created, yet the call
     * still completes and posts the event.
     */
    public Observable<Void> addToPersonalSchedule(final long clubId, final String trainer, final DateTime date, final int repeatCount) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                boolean success = DatabaseUtils.callInTransaction(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        Club club = DatabaseHelper.getInstance().getClubDao().queryForId(clubId);
                        if (club == null) {
                            return false;
                        }
                        RuntimeExceptionDao<PersonalScheduleItem, Long> itemDao = DatabaseHelper.getInstance().getPersonalScheduleDao();
                        // Dates are stored with their local wall-clock fields moved to UTC, the
                        // same conversion getPersonalSchedule applies.
                        DateTime dateTime = date.withZoneRetainFields(DateTimeZone.UTC);
                        // One entry per week, repeatCount times
                        for (int i = 0; i < repeatCount; i++) {
                            PersonalScheduleItem item = new PersonalScheduleItem(dateTime.getMillis(), trainer, club);
                            itemDao.create(item);
                            // Moves one week ahead with the same UTC fields: 10:00 UTC on one day
                            // becomes 10:00 UTC seven days later.
                            dateTime = dateTime.weekOfWeekyear().addToCopy(1);
                        }
                        return true;
                    }
                });

                if (success) {
                    subscriber.onCompleted();
                    EventBus.getDefault().post(new PersonalScheduleChangedEvent());
                } else {
                    subscriber.onError(new Exception("Error while saving data"));
                }
                // Notifications are rescheduled on both success and failure.
                onScheduleChanged();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Void> removeFromPersonalSchedule(final long itemId) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                RuntimeExceptionDao<PersonalScheduleItem, Long> itemDao = DatabaseHelper.getInstance().getPersonalScheduleDao();
                // The number of deleted rows is ignored, so an unknown id still completes and
                // posts the event.
                itemDao.deleteById(itemId);
                subscriber.onCompleted();
                EventBus.getDefault().post(new PersonalScheduleChangedEvent());
                onScheduleChanged();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks the server first. A modified item is merged, and an unmodified one is read from the
     * database. Any error also falls back to the database, which errors in turn if the item is not
     * stored.
     */
    public Observable<ScheduleItem> getItem(final long itemId) {
        return ServerApi.getInstance().getScheduleItem(itemId)
                .flatMap(resp -> resp.isResourceModified
                        ? Observable.just(saveItemToDb(resp.result))
                        : getItemFromDb(itemId))
                .onErrorResumeNext(throwable -> getItemFromDb(itemId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Merges one item under its own club. Passing the stored row as local info makes process reuse
     * and remove it. No stale deletion is needed, because the map ends empty.
     */
    private ScheduleItem saveItemToDb(final ScheduleItemJson item) {
        return DatabaseUtils.callInTransaction(() -> {
            ScheduleService.ItemsProcessor processor = new ScheduleService.ItemsProcessor();
            processor.setClub(ScheduleHelper.getOrCreateClubFromDbById(item.clubId));
            final ScheduleItem itemFromDb = DatabaseHelper.getInstance().getScheduleItemDao().queryForId(item.id);
            if (itemFromDb != null) {
                processor.setLocalScheduleInfo(Collections.singletonList(itemFromDb));
            }
            // The user flag follows the stored row, so a stored user item keeps its subscription
            // handling. A new item becomes a main-list item dated from its own date.
            return processor.process(Collections.singletonList(item), true, itemFromDb != null && itemFromDb.isUserItem()).get(0);
        });
    }

    public Observable<ScheduleItem> getItemFromDb(final long itemId) {
        return Observable.create(new Observable.OnSubscribe<ScheduleItem>() {
            @Override
            public void call(Subscriber<? super ScheduleItem> subscriber) {
                ScheduleItem item = ScheduleHelper.fillScheduleWithTrainers(DatabaseHelper.getInstance().getScheduleItemDao().queryForId(itemId));
                // A missing row becomes an error instead of a null emission.
                if (item != null) {
                    subscriber.onNext(item);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Exception("item is not in the database"));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The reverse order of getItem: database first, server on error. getItem itself falls back to
     * the database again.
     */
    public Observable<ScheduleItem> getItemDbFirst(final long itemId) {
        return getItemFromDb(itemId)
                .onErrorResumeNext(throwable -> getItem(itemId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public ScheduleItem getItemFromDbSync(long id) {
        // Runs on the caller's thread, with no scheduler.
        return ScheduleHelper.fillScheduleWithTrainers(DatabaseHelper.getInstance().getScheduleItemDao().queryForId(id));
    }
}
