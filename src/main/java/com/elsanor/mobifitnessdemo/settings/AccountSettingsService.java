/*
 * Keeps one serialized account-settings row in the local database in step with the server, and
 * exposes it through RxJava observables and an in-memory cache. Server results go to saveToDb,
 * which merges them into the stored row, updates login preferences, may push a status back to the
 * server and posts an event when total credits rise. Every change to the row goes through
 * mutateSettings, which reads the row, applies a SettingsMutator, replaces the shared cache under
 * cacheLock and writes the row back in a transaction. Weight history is stored separately, one
 * entry per day, and can raise a desired-weight event. Each public observable does its work on the
 * io scheduler and delivers on the Android main thread.
 */
package com.elsanor.mobifitnessdemo.settings;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.AccountUpdateResponse;
import com.elsanor.mobifitnessdemo.api.models.Balance;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.models.NotificationType;
import com.elsanor.mobifitnessdemo.api.models.settings.AccountSettingsJson;
import com.elsanor.mobifitnessdemo.api.models.settings.BalanceJson;
import com.elsanor.mobifitnessdemo.api.models.settings.Status;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.ServerResponse;
import com.elsanor.mobifitnessdemo.api.network.json.AccountUpdateJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.SerializedModel;
import com.elsanor.mobifitnessdemo.database.Weight;
import com.elsanor.mobifitnessdemo.event.DesiredWeightReachedEvent;
import com.elsanor.mobifitnessdemo.event.PointsAddedRemotelyEvent;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import junit.framework.Assert;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton; all state lives in the database, preferences and the cache fields below.
 */
public class AccountSettingsService {

    private static final String TAG = LogHelper.getTag(AccountSettingsService.class);
    /**
     * Created lazily by getInstance, whose class-level lock keeps two threads from building two
     * instances.
     */
    private static AccountSettingsService sInstance;

    /**
     * Guards cache and cacheLoadedFromDb, which are read and written together.
     */
    private final Object cacheLock = new Object();
    /**
     * Latest settings either read from the database or produced by mutateSettings; null until the
     * first of those happens.
     */
    private AccountSettings cache;
    /**
     * Set once the first database read has been stored in cache, so later getSettingsFromCache
     * calls skip the query.
     */
    private boolean cacheLoadedFromDb;

    /**
     * Starts filling the cache on a background thread; getInstance can return before that read
     * finishes.
     */
    private AccountSettingsService() {
        loadCache();
    }

    public synchronized static AccountSettingsService getInstance() {
        if (sInstance == null) {
            sInstance = new AccountSettingsService();
        }
        return sInstance;
    }

    /**
     * Fetches settings from the server. A modified response is merged and saved by saveToDb. An
     * unmodified one falls back to the stored row. Any error, including a server failure or an
     * SQLException, is replaced by getSettingsFromDb, which itself errors when no row is stored
     * yet.
     */
    public Observable<AccountSettings> getAccountSettings() {
        return ServerApi.getInstance().getAccountSettings()
                .flatMap(response -> {
                    Observable<AccountSettings> observable;
                    try {
                        // saveToDb runs synchronously inside flatMap, so the database write
                        // happens on the io thread before the value is emitted.
                        observable = response.isResourceModified
                                ? Observable.just(saveToDb(response.result))
                                : getSettingsFromDb();
                    } catch (SQLException e) {
                        // Turned into an error item rather than thrown, so onErrorResumeNext below
                        // can still fall back to the stored copy.
                        observable = Observable.error(e);
                    }
                    return observable;
                })
                .onErrorResumeNext(throwable -> getSettingsFromDb())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the stored copy with no network call when a row exists, and otherwise takes the
     * server path. defer postpones the query until subscription, so it runs on the io thread.
     */
    public Observable<AccountSettings> getSettingsDbFirst() {
        return Observable
                .defer(() -> {
                    Observable<AccountSettings> accountSettings;
                    SerializedModel serializedModel = DatabaseHelper.getInstance().getSerializedModelDao().queryForId(AccountSettings.ID);
                    if (serializedModel == null) {
                        accountSettings = getAccountSettings();
                    } else {
                        AccountSettings data = new Gson().fromJson(serializedModel.getData(), AccountSettings.class);
                        accountSettings = Observable.just(data);
                    }
                    return accountSettings;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Refresh whose value is discarded; what it leaves behind is the saved row, the updated cache
     * and the preferences and events from saveToDb.
     */
    public void updateSettings() {
        getAccountSettings().subscribe(new SimpleRxSubscriber<>());
    }

    private AccountSettings saveToDb(final AccountSettingsJson json) throws SQLException {
        return DatabaseUtils.callInTransaction(new Callable<AccountSettings>() {
            @Override
            public AccountSettings call() throws Exception {

                // Snapshot taken before the merge so checkRemoteAdditionOfPoints can compare old
                // and new total credits. When no row exists, it is a fresh default instance.
                AccountSettings originalAccountSettings = getSettingsFromDbSync();

                AccountSettings local = mutateSettings(new SettingsMutator() {
                    @Override
                    public void saveData(AccountSettings local) {

                        // The balance is replaced whole. When the response has no balance, the
                        // stored one becomes a new Balance with whatever values its constructor
                        // gives.
                        Balance balance = new Balance();
                        if (json.balance != null) {
                            balance.setCredits(json.balance.credits);
                            balance.setTotalCredits(json.balance.totalCredits);
                        }
                        local.setBalance(balance);
                        local.setNotificationType(json.getNotificationType());
                        Customer customer = local.getCustomer();
                        customer.updateByCustomerInfo(json.customer);

                        // Mirrors the external client id into preferences and removes the key when
                        // it is empty, so an id from an earlier account does not linger.
                        if (!TextUtils.isEmpty(local.getCustomer().getExternalClientID())) {
                            Prefs.putString(R.string.pref_external_id, local.getCustomer().getExternalClientID());
                        } else{
                            Prefs.remove(R.string.pref_external_id);
                        }
                    }
                });
                // Runs after the merge, so the Prefs.isLoggedIn check in setStatusIfNeeded sees
                // the state from this response.
                updateLoggedInState(json);
                setStatusIfNeeded(local, json);
                checkRemoteAdditionOfPoints(originalAccountSettings, local);
                return local;
            }
        });
    }

    /**
     * Under either login-method setting, a non-empty json.customer.login marks the user logged in,
     * and an empty or null one marks them logged out. json.customer must be non-null here.
     */
    private void updateLoggedInState(AccountSettingsJson json) {
        boolean isOldLoginActive = !Config.isNewLoginMethod();
        boolean isLoggedInViaCard = isOldLoginActive && !TextUtils.isEmpty(json.customer.login);
        boolean isLoggedInViaF1AuthFBook = (!isOldLoginActive) && !TextUtils.isEmpty(json.customer.login);
        boolean isLoggedIn = isLoggedInViaCard || isLoggedInViaF1AuthFBook;
        Prefs.setLoggedIn(isLoggedIn);
    }

    /**
     * Compares the status computed locally from franchise settings with the status the server
     * reported. When a local status exists, differs from the server's (or the server sent none)
     * and the user is logged in, it sends the local id to the server without waiting for the
     * result.
     */
    private void setStatusIfNeeded(AccountSettings settings, AccountSettingsJson json) {
        FranchiseSettings franchiseSettings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
        Status settingsStatus = settings.getCurrentStatus(franchiseSettings);
        boolean needToSetStatus =
                settingsStatus != null &&
                        (json.status == null || !TextUtils.equals(settingsStatus.getId(), json.status.getId())) &&
                        Prefs.isLoggedIn();
        if (needToSetStatus) {
            LogHelper.i(TAG, "setting new status " + settingsStatus.getTitle());
            setStatus(settingsStatus.getId()).subscribe(new SimpleRxSubscriber<>());
        }
    }

    /**
     * Only increases count. For example, an old total of 120 and a new total of 150 give
     * pointsDiff 30, and the event is posted if the old settings were logged in; a drop or no
     * change posts nothing. statusChanged is true only when both statuses exist and their ids
     * differ.
     */
    private void checkRemoteAdditionOfPoints(AccountSettings oldSettings, AccountSettings newSettings) {
        int pointsDiff = newSettings.getBalance().getTotalCredits() - oldSettings.getBalance().getTotalCredits();
        if (pointsDiff > 0 && oldSettings.isLoggedIn()) {
            LogHelper.i(TAG, "points added remotely " + pointsDiff);
            FranchiseSettings franchiseSettings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
            boolean statusChanged = newSettings.getCurrentStatus(franchiseSettings) != null
                    && oldSettings.getCurrentStatus(franchiseSettings) != null &&
                    !TextUtils.equals(newSettings.getCurrentStatus(franchiseSettings).getId(),
                            oldSettings.getCurrentStatus(franchiseSettings).getId());
            EventBus.getDefault().post(new PointsAddedRemotelyEvent(pointsDiff, newSettings, franchiseSettings, statusChanged));
        }
    }

    /**
     * Blocking read that never returns null: with no stored row, it returns a fresh default
     * instance, unsaved.
     */
    public AccountSettings getSettingsFromDbSync() {
        SerializedModel serializedModel = DatabaseHelper.getInstance().getSerializedModelDao().queryForId(AccountSettings.ID);
        AccountSettings dbAccountSettings;
        if (serializedModel != null) {
            dbAccountSettings = new Gson().fromJson(serializedModel.getData(), AccountSettings.class);
        } else {
            dbAccountSettings = AccountSettings.newInstance();
        }
        return dbAccountSettings;
    }

    /**
     * Double-checked load. The first check decides whether a database read is needed, and the
     * second keeps any value another thread stored in the meantime. Never returns null.
     */
    public AccountSettings getSettingsFromCache() {
        AccountSettings settings;
        boolean loaded;
        synchronized (cacheLock) {
            loaded = cache != null || cacheLoadedFromDb;
        }
        // Read outside the lock: mutateSettings takes the lock inside its database transaction,
        // so waiting for the database while holding the lock could deadlock with it.
        AccountSettings fromDb = loaded ? null : getSettingsFromDbSync();
        synchronized (cacheLock) {
            // If mutateSettings or another loader set cache while this thread was reading, that
            // value wins and fromDb is dropped.
            if (cache == null && !cacheLoadedFromDb) {
                cache = fromDb;
                cacheLoadedFromDb = true;
            }
            settings = cache != null ? cache : AccountSettings.newInstance();
        }
        return settings;
    }

    /**
     * Fills the cache off the main thread; the emitted value only signals completion.
     */
    private void loadCache() {
        Observable
                .defer(() -> {
                    getSettingsFromCache();
                    return Observable.just(true);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber<>());
    }

    /**
     * Unlike getSettingsFromDbSync, this does not fall back to defaults: a missing row raises a
     * RuntimeException instead of yielding a value. getAccountSettings uses it as its fallback.
     */
    public Observable<AccountSettings> getSettingsFromDb() {
        return Observable
                .defer(() -> {
                    AccountSettings accountSettings = ApiUtils.executeWithRuntimeExceptionForResult(() -> {
                        AccountSettings data;
                        SerializedModel serializedModel = DatabaseHelper.getInstance().getSerializedModelDao().queryForId(AccountSettings.ID);
                        if (serializedModel == null) {
                            throw new RuntimeException("no accountSettings in DB");
                        } else {
                            data = new Gson().fromJson(serializedModel.getData(), AccountSettings.class);
                        }
                        return data;
                    });
                    return Observable.just(accountSettings);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the mutated settings once and then completes; the mutation runs on the io thread at
     * subscription time.
     */
    private Observable<AccountSettings> mutateSettingsAsyncObservable(final SettingsMutator settingsMutator) {
        return Observable
                .create(new Observable.OnSubscribe<AccountSettings>() {
                    @Override
                    public void call(Subscriber<? super AccountSettings> subscriber) {
                        AccountSettings accountSettings = mutateSettings(settingsMutator);
                        subscriber.onNext(accountSettings);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fire-and-forget variant used by the simple setters; the result is not returned to the
     * caller.
     */
    private void mutateSettingsAsync(SettingsMutator settingsMutator) {
        mutateSettingsAsyncObservable(settingsMutator).subscribe(new SimpleRxSubscriber<>());
    }

    public void setAge(int age) {
        mutateSettingsAsync(settings -> settings.setAge(age));
    }

    /**
     * Local fields change only when the server call emits true. false yields an empty
     * AccountUpdateResponse and leaves the stored row untouched.
     */
    public Observable<AccountUpdateResponse> setProfileData(String card2, Customer customer, String consultantName) {
        return ServerApi.getInstance().updateAccount(new AccountUpdateJson((customer)))
                .map(aBoolean ->
                        aBoolean
                                ? new AccountUpdateResponse(mutateSettings(settings ->
                        {
                            settings.setCard(customer.getCard());
                            settings.setCard2(card2);
                            settings.setCustomer(customer);
                            settings.setPhone(customer.getPhone());
                            settings.setConsultantName(consultantName);
                        }))
                                : new AccountUpdateResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same server-then-local pattern as setProfileData, replacing only the customer.
     */
    public Observable<AccountUpdateResponse> updateCustomer(Customer customer) {
        return ServerApi.getInstance().updateAccount(new AccountUpdateJson((customer)))
                .map(aBoolean ->
                        aBoolean
                                ? new AccountUpdateResponse(mutateSettings(settings -> settings.setCustomer(customer)))
                                : new AccountUpdateResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A history entry is added only when the weight differs from the stored one. addWeight runs
     * before the desired-weight update, so it sees the previous goal and slim-down flag. A new
     * goal clears the reached flag and records today; for example, goal 70 with weight 80 sets
     * trying-to-slim-down to true.
     */
    public void setWeight(final float weight, final float desiredWeight) {
        mutateSettingsAsync(new SettingsMutator() {
            @Override
            public void saveData(AccountSettings accountSettings) {
                // Exact float comparison: any change at all, even a tiny one, counts as a new
                // weight.
                boolean newWeight = weight != accountSettings.getWeight();
                accountSettings.setWeight(weight);
                if (newWeight) {
                    addWeight(weight, accountSettings.getDesiredWeight());
                }
                if (desiredWeight != accountSettings.getDesiredWeight()) {
                    accountSettings.setDesiredWeight(desiredWeight);
                    Prefs.putLong(R.string.pref_desired_weight_set_date, TimeUtils.getTodayStart());
                    Prefs.putBoolean(R.string.pref_desired_weight_reached, false);
                    Prefs.putBoolean(R.string.pref_trying_to_slim_down, desiredWeight < weight);
                    LogHelper.d(TAG, "set new desired weight");
                }
            }
        });
    }

    /**
     * Stores one entry per day, keyed by the start of the day. The achievement fires only on the
     * first entry of a day, after a goal was set no later than the previous entry, when not yet
     * reached, when the weight differs from the previous entry and when it crosses the goal in the
     * chosen direction. For example, slimming toward 70 with a previous 71 and a new 69.5 posts
     * the event.
     */
    private void addWeight(final float weight, final float desiredWeight) {
        DatabaseUtils.callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                long todayStart = TimeUtils.getTodayStart();
                RuntimeExceptionDao<Weight, Long> weightDao = DatabaseHelper.getInstance().getWeightDao();
                // Read before today's write; because todayWeight must be null for the achievement,
                // this is the entry from an earlier day.
                Weight lastWeight = getLastWeight();
                Weight todayWeight = weightDao.queryForId(todayStart);
                long desiredWeightSetDate = Prefs.getLong(R.string.pref_desired_weight_set_date);
                boolean tryingToSlimDown = Prefs.getBoolean(R.string.pref_trying_to_slim_down);
                boolean needToSetAchievement =
                        todayWeight == null &&
                                lastWeight != null &&
                                !Prefs.getBoolean(R.string.pref_desired_weight_reached) &&
                                desiredWeightSetDate > 0 &&
                                desiredWeightSetDate <= lastWeight.getDate() &&
                                lastWeight.getWeight() != weight &&
                                ((tryingToSlimDown && weight <= desiredWeight) || (!tryingToSlimDown && weight >= desiredWeight));
                if (needToSetAchievement) {
                    LogHelper.d(TAG, "desired weight reached");
                    Prefs.putBoolean(R.string.pref_need_to_send_weight_achievement, true);
                    Prefs.putBoolean(R.string.pref_desired_weight_reached, true);
                    EventBus.getDefault().post(new DesiredWeightReachedEvent());
                }
                LogHelper.d(TAG, "set weight = " + weight + "  for " + DateFormat.getDateTimeInstance().format(new Date(todayStart)));
                Weight newWeight = new Weight(todayStart, weight);
                // A second weight on the same day overwrites the first, since both share
                // todayStart as id.
                weightDao.createOrUpdate(newWeight);
                return null;
            }
        });
    }

    /**
     * Newest entry by date, or null when no weights are stored.
     */
    private Weight getLastWeight() throws SQLException {
        return DatabaseHelper.getInstance().getWeightDao().queryBuilder().orderBy("date", false).queryForFirst();
    }

    public void setHeight(final int height) {
        mutateSettingsAsync(settings -> settings.setHeight(height));
    }

    /**
     * Edits the deserialized copy in place inside mutateSettings' transaction; the caller persists
     * whatever state it leaves.
     */
    interface SettingsMutator {
        void saveData(AccountSettings local);
    }

    /**
     * Read-modify-write of the single settings row. When no row exists, it starts from serialized
     * defaults. It returns the object it saved, which is also the instance now held in cache.
     */
    final AccountSettings mutateSettings(SettingsMutator mutator) {
        return DatabaseUtils.callInTransaction(new Callable<AccountSettings>() {
            @Override
            public AccountSettings call() throws Exception {
                // Account settings are kept as a single serialized row with id 1.
                RuntimeExceptionDao<SerializedModel, Long> dao = DatabaseHelper.getInstance().getSerializedModelDao();
                SerializedModel serializedModel = dao.queryForId(AccountSettings.ID);
                if (serializedModel == null) {
                    serializedModel = new SerializedModel();
                    serializedModel.setId(AccountSettings.ID);
                    serializedModel.setData(new Gson().toJson(AccountSettings.newInstance()));
                }
                Gson gson = new Gson();
                AccountSettings local = gson.fromJson(serializedModel.getData(), AccountSettings.class);

                mutator.saveData(local);

                // Swapped under the lock so getSettingsFromCache's check-and-set never interleaves
                // with this write.
                synchronized (cacheLock) {
                    cache = local;
                }
                serializedModel.setId(AccountSettings.ID);
                serializedModel.setData(gson.toJson(local));
                dao.createOrUpdate(serializedModel);
                return local;
            }
        });
    }

    /**
     * A null balance changes nothing, but the row is still rewritten and the cache refreshed.
     */
    public AccountSettings setBalanceSync(final BalanceJson newBalance) {
        return mutateSettings(settings -> {
            if (newBalance != null) {
                settings.getBalance().setTotalCredits(newBalance.totalCredits);
                settings.getBalance().setCredits(newBalance.credits);
            }
        });
    }

    public AccountSettings setCardSync(final String cardNo) {
        return mutateSettings(settings -> settings.setCard(cardNo));
    }

    /**
     * Changes only current credits; total credits stay as stored.
     */
    public Observable<AccountSettings> setCurrentCredits(final int newCredits) {
        return Observable.create(new Observable.OnSubscribe<AccountSettings>() {
            @Override
            public void call(Subscriber<? super AccountSettings> subscriber) {
                AccountSettings accountSettings = mutateSettings(settings -> settings.getBalance().setCredits(newCredits));
                subscriber.onNext(accountSettings);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Server-side only; local settings pick up the new status on the next fetch through saveToDb.
     */
    public Observable<Boolean> setStatus(String statusId) {
        return ServerApi.getInstance().setStatus(statusId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public AccountSettings setNotificationTypeSync(final NotificationType notificationType) {
        // Fails with an assertion error before any database work when notificationType is null.
        Assert.assertNotNull(notificationType);
        return mutateSettings(settings -> settings.setNotificationType(notificationType));
    }

    /**
     * Emits every stored weight once, oldest first, then completes.
     */
    public Observable<List<Weight>> getWeights() {
        return Observable
                .create(new Observable.OnSubscribe<List<Weight>>() {
                    @Override
                    public void call(final Subscriber<? super List<Weight>> subscriber) {
                        ApiUtils.executeWithRuntimeException(new ApiUtils.ApiTask() {

                            @Override
                            public void execute() throws Exception {
                                List<Weight> weights = DatabaseHelper.getInstance().getWeightDao().queryBuilder().orderBy("date", true).query();
                                subscriber.onNext(weights);
                                subscriber.onCompleted();
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
