/*
 * Keeps clubs and the user's default club in sync across the server, the local ORMLite database
 * and an in-memory cache. getClubs fetches from ServerApi, replaces every stored club and club
 * photo in one transaction when the server reports a change, and falls back to stored rows on
 * error. The default club id lives in Prefs, and a club counts as default only when that id exists
 * in the database and its row is flagged. The cached default club is guarded by cacheLock, filled
 * lazily, and refreshed by saveToDb and updateDefaultClub. Every public method that returns an
 * Observable subscribes on the io scheduler and delivers on the Android main thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.FullClub;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.ServerResponse;
import com.elsanor.mobifitnessdemo.api.network.json.ClubJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Photo;
import com.elsanor.mobifitnessdemo.event.DefaultClubChangedEvent;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lazily created singleton whose constructor starts a background fill of the default-club cache.
 */
public class ClubService {
    /**
     * Guards cache and cacheLoadedFromDb as a pair; every read or write of them takes this lock.
     */
    private final Object cacheLock = new Object();
    private static ClubService sInstance;

    /**
     * Null until the first load; afterwards it holds either a stored club or a blank Club when no
     * default is set.
     */
    private Club cache;
    /**
     * True only when the cached club has a non-zero id, meaning it came from a stored row rather
     * than a blank Club.
     */
    private boolean cacheLoadedFromDb;

    private ClubService() {
        // Load the default club from db in the background.
        loadCache();
    }

    /**
     * Calls getDefaultClubFromCache on the io scheduler only for its side effect of filling the
     * cache; the emitted true just completes the stream.
     */
    private void loadCache() {
        Observable.defer(() -> {
            getDefaultClubFromCache();
            return Observable.just(true);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber<>());
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public synchronized static ClubService getInstance() {
        if (sInstance == null) {
            sInstance = new ClubService();
        }
        return sInstance;
    }

    /**
     * The club must be non-null, since getId is called on it; for example, a blank Club with id 0
     * is cached but leaves cacheLoadedFromDb false.
     */
    private void updateCache(Club club) {
        synchronized (cacheLock) {
            cache = club;
            cacheLoadedFromDb = cache.getId() != 0;
        }
    }

    private void updateCache() {
        // Read outside the lock, as in getDefaultClubFromCache.
        updateCache(getDefaultClubSync());
    }

    /**
     * Returns the cached default club, reading it from the database on the first call; callers
     * never get null.
     */
    public Club getDefaultClubFromCache() {
        boolean loaded;
        synchronized (cacheLock) {
            loaded = cache != null || cacheLoadedFromDb;
        }
        // Read outside the lock: updateDefaultClub sets the cache inside its database
        // transaction, so waiting for the database while holding the lock could deadlock with it.
        Club fromDb = loaded ? null : getDefaultClubSync();
        synchronized (cacheLock) {
            // Re-check under the lock: if another thread filled the cache while this one read the
            // database, its value is kept and fromDb is dropped.
            if (cache == null && !cacheLoadedFromDb) {
                cache = fromDb;
                cacheLoadedFromDb = cache.getId() != 0;
            }
            return cache != null ? cache : Club.newInstance();
        }
    }

    /**
     * Emits the stored club for the id, or fails with UNKNOWN_ERROR when no row has that id.
     */
    public Observable<Club> getClubFromDb(long clubId) {
        return Observable.<Club>create(subscriber -> {
            final RuntimeExceptionDao<Club, Long> clubDao = DatabaseHelper.getInstance().getClubDao();
            Club club = clubDao.queryForId(clubId);
            if (club != null) {
                subscriber.onNext(club);
                subscriber.onCompleted();
            } else {
                subscriber.onError(new ApiException(ApiErrorType.UNKNOWN_ERROR));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Combines the stored club with its photos; a missing club and a failed photo query both end
     * in the same UNKNOWN_ERROR.
     */
    public Observable<FullClub> getFullClubFromDb(long clubId) {
        return Observable.<FullClub>create(subscriber -> {
            final RuntimeExceptionDao<Club, Long> clubDao = DatabaseHelper.getInstance().getClubDao();
            Club club = clubDao.queryForId(clubId);
            try {
                if (club != null) {
                    FullClub fullClub = new FullClub(club, getClubPhotos(club));
                    subscriber.onNext(fullClub);
                    subscriber.onCompleted();
                } else {
                    // Thrown so a missing club takes the same catch path as a photo query failure.
                    throw new SQLException();
                }
            } catch (SQLException e) {
                LogHelper.printStackTrace(e);
                subscriber.onError(new ApiException(ApiErrorType.UNKNOWN_ERROR));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Selects photos whose ownerType is CLUB and whose ownerId equals the club's id.
     */
    private List<Photo> getClubPhotos(Club club) throws SQLException {
        final RuntimeExceptionDao<Photo, Long> photoDao = DatabaseHelper.getInstance().getPhotoDao();
        return photoDao.queryBuilder()
                .where()
                .eq("ownerType", Photo.OwnerType.CLUB)
                .and()
                .eq("ownerId", club.getId())
                .query();
    }

    public Observable<List<Club>> getClubs() {
        return ServerApi.getInstance().getClubs()
                .map(response -> response.isResourceModified ? saveToDb(response.result) : getClubsFromDbSync())
                .onErrorResumeNext(throwable -> {
                    // Catches network failures and saveToDb failures alike; stored clubs are
                    // served, and the error passes through only when the table holds none.
                    final List<Club> clubsFromDbSync = getClubsFromDbSync();
                    return clubsFromDbSync.isEmpty() ? Observable.error(throwable) : Observable.just(clubsFromDbSync);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Clubs with a non-null title, ordered by position descending (the false argument means
     * descending); SQLException is wrapped so it can propagate out of Rx lambdas.
     */
    private List<Club> getClubsFromDbSync() {
        try {
            return DatabaseHelper.getInstance().getClubDao().queryBuilder()
                    .orderBy("position", false)
                    .where()
                    .isNotNull("title")
                    .query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Observable<List<Club>> getClubsFromDb() {
        return Observable.create((Observable.OnSubscribe<List<Club>>) subscriber -> {
            subscriber.onNext(getClubsFromDbSync());
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Serves stored clubs without a network call; only an empty result triggers getClubs, for
     * example 0 stored rows leads to a fetch while 3 rows are emitted as they are.
     */
    public Observable<List<Club>> getClubsDbFirst() {
        return Observable.create((Observable.OnSubscribe<List<Club>>) subscriber -> {
            subscriber.onNext(getClubsFromDbSync());
            subscriber.onCompleted();
        }).flatMap(clubs -> !clubs.isEmpty()
                ? Observable.just(clubs)
                : getClubs())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Replaces all stored clubs and club photos with the server's list inside one transaction,
     * then refreshes the cache and default-club state.
     */
    private List<Club> saveToDb(final List<ClubJson> clubsJson) {
        final List<Club> clubs = DatabaseUtils.callInTransaction(() -> {
            // Clearing first removes clubs the server no longer returns and keeps create from
            // meeting an existing id.
            clearClubData();

            RuntimeExceptionDao<Club, Long> clubDao = DatabaseHelper.getInstance().getClubDao();

            List<Club> savedClubs = new ArrayList<>(clubsJson.size());

            for (ClubJson clubJson : clubsJson) {
                Club club = new Club();
                club.setId(clubJson.id);
                club.setTitle(clubJson.title);
                club.setCity(clubJson.city);
                club.setAddress(clubJson.address);
                club.setEmail(clubJson.email);
                club.setPhone(clubJson.phone);
                club.setDescription(clubJson.description);
                club.setWorkingHours(clubJson.workingHours);
                club.setVirtualTourUrl(clubJson.virtualTourUrl);
                // Coordinates are set only for a two-element [latitude, longitude] list; any other
                // shape leaves them unset.
                if (clubJson.coordinatesLatLong != null && clubJson.coordinatesLatLong.size() == 2) {
                    club.setLatitude(clubJson.coordinatesLatLong.get(0));
                    club.setLongitude(clubJson.coordinatesLatLong.get(1));
                }
                club.setPosition(clubJson.position);
                club.setDefaultUserClub(clubsJson.size() == 1 || clubJson.isDefaultUserClub); // a single club returned by the server is the default one
                club.setTimeZone(clubJson.getTimeZone());
                club.setLogo(clubJson.logo);
                club.setPurchaseApiKey(clubJson.norrorenApiKey);
                club.setIntegration(clubJson.integration);

                // The missing-key log entry is written only when logging is enabled in Config.
                if (Config.LOGS_ENABLED && TextUtils.isEmpty(clubJson.norrorenApiKey)) {
                    LogHelper.e("ClubApiKeyFailure", "for club " + clubJson.id + " key: " + clubJson.norrorenApiKey);
                }

                if (clubJson.colorSettings != null) club.setColorSettings(clubJson.colorSettings.asColorSettings());
                clubDao.create(club);

                savePhotos(club, clubJson.photos);

                savedClubs.add(club);
            }
            // Orders by position descending, as getClubsFromDbSync does; positions 1, 3, 2 become
            // 3, 2, 1.
            Collections.sort(savedClubs, (lhs, rhs) -> rhs.getPosition() - lhs.getPosition());
            return savedClubs;
        });

        // Runs after the transaction callback has returned. The cached default club is read again,
        // so it holds the saved data.
        updateCache();
        // Must follow updateCache, because setColorSettingsFromDefaultClub reads the default club
        // from the cache.
        syncDefaultClubState(clubs);

        return clubs;
    }

    /**
     * With exactly one club, that club is made the default on the server if none is set; color
     * settings are copied from the default club until the pref flag records they were set.
     */
    private void syncDefaultClubState(List<Club> clubs) {
        if (clubs.size() == 1) setDefaultClubIfNotSet(clubs.get(0).getId());
        if (!Prefs.getBoolean(R.string.pref_color_settings_set_for_club)) setColorSettingsFromDefaultClub();
    }

    /**
     * Deletes every Club row but only photos whose ownerType is CLUB, so photos with other owners
     * stay.
     */
    private void clearClubData() throws SQLException {
        DatabaseHelper.getInstance().clear(Club.class);

        DeleteBuilder<Photo, Long> deleteBuilder = DatabaseHelper.getInstance().getPhotoDao().deleteBuilder();
        Where<Photo, Long> deleteWhere = deleteBuilder.where();
        deleteWhere.eq("ownerType", Photo.OwnerType.CLUB);

        deleteBuilder.delete();
    }

    /**
     * Links each photo to the club through ownerType CLUB and the club's id, the same pair
     * getClubPhotos queries.
     */
    private void savePhotos(Club club, List<ClubJson.ClubPhotoJson> photosJson) {
        final RuntimeExceptionDao<Photo, Long> photoDao = DatabaseHelper.getInstance().getPhotoDao();
        for (ClubJson.ClubPhotoJson photoJson : photosJson) {
            Photo photo = new Photo();
            photo.setOwnerType(Photo.OwnerType.CLUB);
            photo.setOwnerId(club.getId());
            photo.setNormal(photoJson.normal);
            photo.setHigh(photoJson.high);
            photo.setIsDefault(photoJson.isDefault);

            photoDao.create(photo);
        }
    }

    /**
     * A stored id of 0 means none was chosen; an id whose row was deleted by a later save, or
     * whose row lost its flag, also counts as not set.
     */
    public boolean isDefaultClubSet() {
        long defaultClubId = Prefs.getLong(R.string.pref_default_club_id);
        return defaultClubId != 0
                && DatabaseHelper.getInstance().getClubDao().idExists(defaultClubId)
                && DatabaseHelper.getInstance().getClubDao().queryForId(defaultClubId).isDefaultUserClub();
    }

    /**
     * Runs database queries on the calling thread and returns a blank, unsaved Club when no
     * default is set.
     */
    public Club getDefaultClubSync() {
        return isDefaultClubSet()
                ? DatabaseHelper.getInstance().getClubDao().queryForId(Prefs.getLong(R.string.pref_default_club_id))
                : new Club();
    }

    /**
     * Color settings are copied only when the default club has them; the flag keeps later saves
     * from copying again.
     */
    private void setColorSettingsFromDefaultClub() {
        final Club cachedClub = getDefaultClubFromCache();
        if (cachedClub.getColorSettings() != null) {
            Prefs.setColorSettings(cachedClub.getColorSettings());
            Prefs.putBoolean(R.string.pref_color_settings_set_for_club, true);
        }
    }

    /**
     * Fire-and-forget: the check runs on the io scheduler, and an already set default emits true
     * without a server call.
     */
    public void setDefaultClubIfNotSet(long clubId) {
        Observable.just(null)
                .flatMap(aVoid -> isDefaultClubSet()
                        ? Observable.just(true)
                        : setDefaultClub(clubId)
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber<>());
    }

    /**
     * Emits the server's result; local state and server notifications are updated only when it is
     * true, and a false result changes nothing locally.
     */
    public Observable<Boolean> setDefaultClub(final long clubId) {
        return ServerApi.getInstance().setDefaultClub(clubId)
                .doOnNext(success -> {
                    if (success) {
                        updateDefaultClub(clubId);
                        NotificationService.getInstance().updateServerNotifications(true);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * In one transaction stores the id in Prefs, caches the club, copies its color settings and
     * flags only that club, clearing the flag on every other club.
     */
    private void updateDefaultClub(final long newDefaultClubId) {
        DatabaseUtils.callInTransaction(() -> {
            RuntimeExceptionDao<Club, Long> clubDao = DatabaseHelper.getInstance().getClubDao();
            List<Club> clubs = clubDao.queryForAll();
            for (Club club : clubs) {
                if (club.getId() == newDefaultClubId) {
                    // Written synchronously so isDefaultClubSet sees the new id as soon as it
                    // returns.
                    Prefs.putLongSync(R.string.pref_default_club_id, newDefaultClubId);
                    updateCache(club);
                    if (club.getColorSettings() != null) {
                        Prefs.setColorSettings(club.getColorSettings());
                        Prefs.putBoolean(R.string.pref_color_settings_set_for_club, true);
                    }
                    club.setDefaultUserClub(true);
                    clubDao.update(club);
                } else {
                    if (club.isDefaultUserClub()) {
                        club.setDefaultUserClub(false);
                        clubDao.update(club);
                    }
                }
            }
            // Posted even when no stored club has the given id, in which case no club ends up
            // flagged.
            EventBus.getDefault().post(new DefaultClubChangedEvent(newDefaultClubId));
            return null;
        });
    }

    /**
     * Counts every stored club row, including ones with a null title that getClubsFromDbSync
     * leaves out.
     */
    public long getClubsCountSync() {
        return DatabaseHelper.getInstance().getClubDao().countOf();
    }
}
