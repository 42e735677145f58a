/*
 * Keeps the franchise settings as a single Gson-serialized SerializedModel row under
 * FranchiseSettings.ID, plus an in-memory copy guarded by cacheLock. getFranchiseSettings fetches
 * from ServerApi and, when the server reports a change, maps the JSON through saveToDb into
 * mutateSettings. mutateSettings reads the stored row or a default, applies the change, updates
 * the cache and writes the row back, all in one transaction. An unmodified response or any error
 * falls back to reading the stored row. The observables run their work on the io scheduler and
 * deliver on the Android main thread, and the singleton's constructor starts a background cache
 * load.
 */
package com.elsanor.mobifitnessdemo.settings;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Country;
import com.elsanor.mobifitnessdemo.api.models.FeedbackTopic;
import com.elsanor.mobifitnessdemo.api.models.Features;
import com.elsanor.mobifitnessdemo.api.models.Franchise;
import com.elsanor.mobifitnessdemo.api.models.Prize;
import com.elsanor.mobifitnessdemo.api.models.settings.FranchiseSettingsJson;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.ServerResponse;
import com.elsanor.mobifitnessdemo.database.CustomerScheme;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.SerializedModel;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FranchiseSettingsService {

    private static final String TAG = LogHelper.getTag(FranchiseSettingsService.class);
    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still produce
     * one instance.
     */
    private static FranchiseSettingsService sInstance;
    /**
     * Holds the last settings produced by mutateSettings or read from the database; read and
     * written only inside cacheLock.
     */
    private FranchiseSettings cache;
    private final Object cacheLock = new Object();
    /**
     * Set once a database read has been stored in the cache, so a null result is not re-queried on
     * every call.
     */
    private boolean cacheLoadedFromDb;

    public static synchronized FranchiseSettingsService getInstance() {
        if (sInstance == null) {
            sInstance = new FranchiseSettingsService();
        }
        return sInstance;
    }

    private FranchiseSettingsService() {
        // Starts an asynchronous database read so later getFranchiseSettingsFromCache calls can
        // usually answer from memory.
        loadCache();
    }

    public Observable<FranchiseSettings> getFranchiseSettings() {
        // Any failure, whether network, SQL or mapping, resumes with getFranchiseSettingsFromDb,
        // which itself errors when no row is stored yet.
        return ServerApi.getInstance().getFranchiseSettings()
                .flatMap(response -> {
                    try {
                        // When isResourceModified is false, the server has nothing newer, so the
                        // stored copy is emitted instead of response.result.
                        if (response.isResourceModified) {
                            FranchiseSettings settings = saveToDb(response.result);
                            return Observable.just(settings);
                        }
                        else {
                            return getFranchiseSettingsFromDb();
                        }
                    }
                    catch (SQLException e) {
                        // Turned into an error emission so the onErrorResumeNext below can switch
                        // to the database copy.
                        return Observable.error(e);
                    }
                })
                .onErrorResumeNext(throwable -> getFranchiseSettingsFromDb())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<FranchiseSettings> getFranchiseSettingsDbFirst() {
        // defer runs the query at subscription time on the io scheduler; a stored row is returned
        // without touching the network or the cache.
        return Observable.defer(() -> {
            SerializedModel model = DatabaseHelper.getInstance().getSerializedModelDao().queryForId(FranchiseSettings.ID);
            if (model == null) {
                // Only when nothing is stored yet does this path wait for the server.
                return getFranchiseSettings();
            }
            return Observable.just(new Gson().fromJson(model.getData(), FranchiseSettings.class));
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void updateSettings() {
        // Fire-and-forget refresh: the result reaches the database and the cache through saveToDb,
        // and the emitted value is discarded.
        getFranchiseSettings()
                .subscribe(new SimpleRxSubscriber<>());
    }

    /**
     * Replaces franchise, statuses, prizes and features on the stored settings; any other fields
     * of the stored object are kept as loaded.
     */
    private FranchiseSettings saveToDb(final FranchiseSettingsJson json) throws SQLException {
        return DatabaseUtils.callInTransaction(new Callable<FranchiseSettings>() {

            @Override
            public FranchiseSettings call() throws Exception {

                return mutateSettings(settings -> {
                    // A fresh Franchise is built each time, so a response without a franchise
                    // object stores an empty Franchise over the previous one.
                    Franchise franchise = new Franchise();
                    if (json.franchise != null) {
                        franchise.setCode(json.franchise.code);
                        franchise.setTitle(json.franchise.title);
                        franchise.setLoyaltyText(json.franchise.loyaltyText);
                        franchise.setLoyaltyMode(json.franchise.getLoyaltyMode());
                        franchise.setSiteUrl(json.franchise.siteUrl);
                        franchise.setVkUrl(json.franchise.vkUrl);
                        franchise.setFacebookUrl(json.franchise.facebookUrl);
                        franchise.setTwitterUrl(json.franchise.twitterUrl);
                        franchise.setInstagramUrl(json.franchise.instagramUrl);
                        franchise.setCustomPageUrl(json.franchise.customPageUrl);
                        franchise.setHashtag(json.franchise.hashtag);
                        franchise.setVkHashtag(json.franchise.vkHashtag);
                        franchise.setTwitterHashtag(json.franchise.twitterHashtag);
                        franchise.setInstagramHashtag(json.franchise.instagramHashtag);
                        franchise.setMorning(json.franchise.getMorning());
                        franchise.setAfternoon(json.franchise.getAfternoon());
                        franchise.setEvening(json.franchise.getEvening());
                        franchise.setType(json.franchise.type);
                        franchise.setLoyaltyRulesUrl(json.franchise.loyaltyRulesUrl);
                        franchise.setLoyaltyIntroText(json.franchise.loyaltyIntroText);
                        franchise.setAutoGeneratedCard(json.franchise.autoGeneratedCard);
                        franchise.setPreEntryEnabled(json.franchise.preEntryEnabled);
                        franchise.setColored(json.franchise.colored);
                        franchise.setReserveCancellation(json.franchise.reserveCancellation);
                        franchise.setCountry(new Country(json.franchise.countryCallingCode, json.franchise.countryCallingPattern));
                        franchise.setCustomerScheme(new CustomerScheme(json.franchise.customerScheme));
                        franchise.setStartButtonsInfo(new StartButtonsInfo(json.franchise.startScreenButtonInfo));

                        // Color settings are written to Prefs only while the default club id
                        // preference is -1L and the response carries color settings.
                        if (Prefs.getLong(R.string.pref_default_club_id) == -1L && json.franchise.colorSettings != null) {
                            Prefs.setColorSettings(json.franchise.colorSettings.asColorSettings());
                        }

                        // A null list and an empty list both become an empty list, so this path
                        // never stores null topics.
                        if (json.franchise.feedbackTopics == null || json.franchise.feedbackTopics.isEmpty()) {
                            franchise.setFeedbackTopics(new ArrayList<>(0));
                        }
                        else {
                            List<FeedbackTopic> topics = Stream.of(json.franchise.feedbackTopics)
                                    .map(FeedbackTopic::new)
                                    .collect(Collectors.toList());
                            franchise.setFeedbackTopics(topics);
                        }
                    }
                    settings.setFranchise(franchise);
                    settings.setStatuses(json.statuses);
                    // Null prizes become an empty list, whereas statuses are stored exactly as
                    // received, null included.
                    settings.setPrizes(json.prizes == null ? new ArrayList<>(0) : Stream.of(json.prizes).map(Prize::new).collect(Collectors.toList()));
                    // Without a features object the defaults of a new Features are stored.
                    Features features = new Features();
                    if (json.features != null) {
                        features.setVideoEnabled(json.features.video);
                    }
                    settings.setFeatures(features);
                });
            }
        });
    }

    /**
     * Read-modify-write of the single settings row; the mutator edits the deserialized object in
     * place and the result is both cached and returned.
     */
    private FranchiseSettings mutateSettings(final FranchiseSettingsMutator mutator) {
        return DatabaseUtils.callInTransaction(new Callable<FranchiseSettings>() {

            @Override
            public FranchiseSettings call() throws Exception {
                RuntimeExceptionDao<SerializedModel, Long> dao = DatabaseHelper.getInstance().getSerializedModelDao();

                SerializedModel model = dao.queryForId(FranchiseSettings.ID);

                // With no stored row, a serialized default instance is used, so the mutator always
                // receives a deserialized object.
                if (model == null) {
                    model = new SerializedModel();
                    model.setId(FranchiseSettings.ID);
                    model.setData(new Gson().toJson(FranchiseSettings.newInstance()));
                }

                // Each call deserializes a new object, so callers never share an instance with a
                // previous write.
                FranchiseSettings settings = new Gson().fromJson(model.getData(), FranchiseSettings.class);

                mutator.saveData(settings);

                // The lock is taken here inside the database transaction, which is why
                // getFranchiseSettingsFromCache avoids querying while holding it.
                synchronized (cacheLock) {
                    cache = settings;
                }

                model.setId(FranchiseSettings.ID);
                model.setData(new Gson().toJson(settings));
                // createOrUpdate inserts the row on the first save and updates it afterwards.
                dao.createOrUpdate(model);
                return settings;
            }
        });
    }

    /**
     * Runs the query on the calling thread; a missing row yields a new default instance rather
     * than an error.
     */
    public FranchiseSettings getFranchiseSettingsFromDbSync() {
        SerializedModel model = DatabaseHelper.getInstance().getSerializedModelDao().queryForId(FranchiseSettings.ID);
        if (model == null) {
            return FranchiseSettings.newInstance();
        }
        return new Gson().fromJson(model.getData(), FranchiseSettings.class);
    }

    /**
     * Lazily loads and never returns null.
     */
    public FranchiseSettings getFranchiseSettingsFromCache() {
        // The first check decides only whether a database read is needed, so the read itself can
        // happen without the lock.
        boolean loaded;
        synchronized (cacheLock) {
            loaded = cache != null || cacheLoadedFromDb;
        }
        // Read outside the lock: mutateSettings takes the lock inside its database transaction,
        // so waiting for the database while holding the lock could deadlock with it.
        FranchiseSettings fromDb = loaded ? null : getFranchiseSettingsFromDbSync();
        synchronized (cacheLock) {
            // Re-checked because another thread may have filled the cache meanwhile; a value
            // already set by mutateSettings wins over the older database read.
            if (cache == null && !cacheLoadedFromDb) {
                cache = fromDb;
                cacheLoadedFromDb = true;
            }
            // If the cache is still null, a new default is returned on every call without being
            // cached.
            return cache != null ? cache : FranchiseSettings.newInstance();
        }
    }

    private void loadCache() {
        // Warms the cache on the io scheduler; the emitted true only completes the subscription.
        Observable.defer(() -> {
            getFranchiseSettingsFromCache();
            return Observable.just(true);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber<>());
    }

    public Observable<FranchiseSettings> getFranchiseSettingsFromDb() {
        // Unlike getFranchiseSettingsFromDbSync, a missing row is an error here; because it is
        // thrown inside defer, it arrives as onError.
        return Observable.defer(() -> Observable.just(ApiUtils.executeWithRuntimeExceptionForResult(() -> {
            SerializedModel model = DatabaseHelper.getInstance().getSerializedModelDao().queryForId(FranchiseSettings.ID);
            if (model == null) {
                throw new RuntimeException("no FranchiseSettings in DB");
            }
            return new Gson().fromJson(model.getData(), FranchiseSettings.class);
        })))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Callback applied by mutateSettings to the loaded settings; it changes the object in place
     * and returns nothing.
     */
    private interface FranchiseSettingsMutator {
        void saveData(FranchiseSettings settings);
    }
}
