/*
 * Loads a club's shop catalogue (nomenclature types, nomenclatures and their SKUs) from the server
 * and caches it in the local ORMLite database, falling back to that cache when the request fails.
 * It also prepares purchases: it builds a request from the stored customer settings, turns the
 * server's reply into PurchaseDetails with the club's purchase API key, and hands those details to
 * the payment SDK builder. Every public Observable here runs its work on the io scheduler and
 * delivers results on the Android main thread. Catalogue results, fresh or cached, are always read
 * back through getNomenclaturesFromDbSync, so both arrive in the same sorted shape with SKU lists
 * attached.
 */
package com.elsanor.mobifitnessdemo.api.services;

import android.app.Activity;
import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.NomenclatureTypeJson;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.PurchaseRequest;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.ActiveService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Nomenclature;
import com.elsanor.mobifitnessdemo.database.NomenclatureClubChain;
import com.elsanor.mobifitnessdemo.database.NomenclatureSkuChain;
import com.elsanor.mobifitnessdemo.database.NomenclatureType;
import com.elsanor.mobifitnessdemo.database.PurchaseDetails;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ru.norroren.sdk.model.PurchaseInfo;
import ru.norroren.sdk.payment.NorrorenSdkManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PurchaseService {

    private static final String TAG = LogHelper.getTag(PurchaseService.class);

    private static PurchaseService sInstance;

    /**
     * Synchronized so that concurrent first calls create only one shared instance.
     */
    public static synchronized PurchaseService getInstance() {
        if (sInstance == null) {
            sInstance = new PurchaseService();
        }
        return sInstance;
    }

    public Observable<Sku> getSkuFromDb(final long skuId) {
        // defer delays the query until subscription, so it runs on the io thread and not on the
        // caller's thread; a missing id comes through as a null item.
        return Observable.defer(() -> Observable.just(DatabaseHelper.getInstance().getSkuDao().queryForId(skuId)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Nomenclature>> getNomenclatures(final long clubId) {
        return ServerApi.getInstance().getNomenclatureTypes(clubId).map(response -> {
            // When the server reports a modified resource, the new data is saved and then read
            // back; otherwise the server's answer is ignored and the cached rows are returned.
            return response.isResourceModified
                    ? saveNomenclatureToDb(response.result, clubId)
                    : getNomenclaturesFromDbSync(clubId);
        }).onErrorResumeNext(throwable -> {
            // Any error, whether from the network or from the map step, falls back to the cache;
            // the error reaches the subscriber only if the cache holds no nomenclatures for this
            // club.
            final List<Nomenclature> nomenclatures = getNomenclaturesFromDbSync(clubId);
            return !nomenclatures.isEmpty() ? Observable.just(nomenclatures) : Observable.error(throwable);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Selects the nomenclatures linked to the club through a subquery on the club link table, then
     * attaches each one's SKUs through the SKU link table; returns an empty list, never null, when
     * there are no rows or a SQLException occurs.
     */
    private List<Nomenclature> getNomenclaturesFromDbSync(final long clubId) {
        try {
            final QueryBuilder<NomenclatureClubChain, String> nomClubChainQB = DatabaseHelper.getInstance()
                    .getNomenclatureClubChainDao().queryBuilder();
            nomClubChainQB.selectColumns("nomenclatureId");
            nomClubChainQB.where().eq("clubId", clubId);
            final List<Nomenclature> nomenclatures = DatabaseHelper.getInstance().getNomenclatureDao().queryBuilder()
                    .where().in("id", nomClubChainQB).query();
            if (nomenclatures != null && !nomenclatures.isEmpty()) {
                // Sorts by Nomenclature's own natural ordering, the same one used for
                // activity-specific lists.
                Collections.sort(nomenclatures);
                final QueryBuilder<Sku, Long> skuQB = DatabaseHelper.getInstance().getSkuDao().queryBuilder();
                final QueryBuilder<NomenclatureSkuChain, String> chainQB = DatabaseHelper.getInstance()
                        .getNomenclatureSkuChainDao().queryBuilder();
                for (Nomenclature nomenclature : nomenclatures) {
                    // Both builders are reused across iterations, so they must be reset; otherwise
                    // the where clauses and orderBy terms from the previous nomenclature would
                    // pile up.
                    chainQB.reset();
                    skuQB.reset();
                    chainQB.selectColumns("skuId");
                    chainQB.where().eq("nomenclatureId", nomenclature.getId());
                    // Higher priority comes first, and ties are ordered by title from A to Z.
                    skuQB.orderBy("priority", false).orderBy("title", true);
                    skuQB.where().in("id", chainQB);
                    nomenclature.setSkuList(skuQB.query());
                }
            } else {
                return new ArrayList<>();
            }
            return nomenclatures;
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
        }
        // Reached only after a SQLException has been logged.
        return new ArrayList<>(0);
    }

    /**
     * All writes happen in one transaction, so a failure part way leaves the cache as it was. Rows
     * absent from serverResult are not deleted here; they stay linked to the club.
     */
    private List<Nomenclature> saveNomenclatureToDb(final List<NomenclatureTypeJson> serverResult, final long clubId) {
        DatabaseUtils.callInTransaction(() -> {
            final RuntimeExceptionDao<NomenclatureType, Long> typesDao = DatabaseHelper.getInstance()
                    .getNomenclatureTypeDao();
            final RuntimeExceptionDao<Nomenclature, Long> nomenclaturesDao = DatabaseHelper.getInstance()
                    .getNomenclatureDao();
            final RuntimeExceptionDao<Sku, Long> skuDao = DatabaseHelper.getInstance().getSkuDao();
            final RuntimeExceptionDao<NomenclatureSkuChain, String> chainDao = DatabaseHelper.getInstance()
                    .getNomenclatureSkuChainDao();
            final RuntimeExceptionDao<NomenclatureClubChain, String> clubChainDao = DatabaseHelper.getInstance()
                    .getNomenclatureClubChainDao();
            for (NomenclatureTypeJson typeObject : serverResult) {
                for (NomenclatureTypeJson.NomenclatureJson nomenclatureObject : typeObject.nomenclatures) {
                    final Nomenclature nomenclature = new Nomenclature(nomenclatureObject);
                    // The type row is upserted before the nomenclature that refers to it, and it
                    // is rewritten once per nomenclature of that type.
                    nomenclature.setType(new NomenclatureType(typeObject));
                    typesDao.createOrUpdate(nomenclature.getType());
                    nomenclaturesDao.createOrUpdate(nomenclature);
                    clubChainDao.createOrUpdate(new NomenclatureClubChain(clubId, nomenclature.getId()));
                    for (NomenclatureTypeJson.SkuJson skuObject : nomenclatureObject.skus) {
                        skuDao.createOrUpdate(new Sku(skuObject));
                        // Link rows are only inserted when missing, since their content never
                        // changes for a given nomenclature and SKU pair.
                        chainDao.createIfNotExists(new NomenclatureSkuChain(nomenclatureObject.id, skuObject.id));
                    }
                }
            }
            return null;
        });
        // Reading back after the transaction gives the caller the sorted list with SKUs attached,
        // identical to the cache-only path.
        return getNomenclaturesFromDbSync(clubId);
    }

    public Observable<Boolean> debit(final String externalId, final float amount) {
        return ServerApi.getInstance().debit(externalId, amount)
                // The new balance is stored before success is told, for the header the shop reloads.
                .flatMap(success -> AccountSettingsService.getInstance().getAccountSettings().map(settings -> success))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PurchaseDetails> purchase(final long clubId, final Sku sku) {
        // The SKU is stored first because getPurchaseRequest looks it up by id in the database; a
        // value of 0 is passed because the sum then comes from the SKU's price.
        DatabaseHelper.getInstance().getSkuDao().createOrUpdate(sku);
        return purchase(clubId, sku.getId(), 0);
    }

    public Observable<PurchaseDetails> purchase(final long clubId, final long skuId, final float value) {
        // The request is built eagerly on the calling thread when purchase is called, reading
        // settings and the SKU synchronously, before any subscription.
        final PurchaseRequest request = getPurchaseRequest(skuId, value);
        return ServerApi.getInstance().getPurchaseDetails(clubId, skuId, request).map(serverResult -> {
            // The API key lookup runs inside map on the io thread and may yield null or empty,
            // which PurchaseDetails receives unchanged.
            return new PurchaseDetails(serverResult.result, request, getClubApiKey(clubId));
        }).onErrorResumeNext(throwable -> {
            return Observable.error(throwable);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the club's purchase API key, or null when the club row is missing; an empty key only
     * triggers diagnostic logging when logs are enabled and never changes the return value.
     */
    private String getClubApiKey(long clubId) {
        final Club club = DatabaseHelper.getInstance().getClubDao().queryForId(clubId);
        final String purchaseApiKey = club != null ? club.getPurchaseApiKey() : null;
        if (TextUtils.isEmpty(purchaseApiKey) && Config.LOGS_ENABLED) {
            LogHelper.e("ApiKey", "error on retrieving apiKey for club id " + clubId);
            LogHelper.e("ApiKey", "current default club id " + Prefs.getLong(R.string.pref_default_club_id));
            LogHelper.e("ApiKey",
                    "In Db clubs: " + DatabaseHelper.getInstance().getClubDao().countOf());
            LogHelper.e("ApiKey", "In Db clubs exact: " + (DatabaseHelper.getInstance().getClubDao().countOf() > 0
                    ? DatabaseHelper.getInstance().getClubDao().queryForAll().toString() : null));
            LogHelper.e("ApiKey", "have target? "
                    + (DatabaseHelper.getInstance().getClubDao().idExists(clubId) ? "yes" : "no"));
            // The existence check guards the queryForId dereference on the next line.
            if (DatabaseHelper.getInstance().getClubDao().idExists(clubId)) {
                LogHelper.e("ApiKey", "target ApiKey "
                        + (TextUtils.isEmpty(DatabaseHelper.getInstance().getClubDao().queryForId(clubId)
                        .getPurchaseApiKey()) ? "empty" : "set"));
            }
        }
        return purchaseApiKey;
    }

    /**
     * For example, skuId 0 with value 500 gives skuName from the replenish string resource and
     * skuSum "500.0". A known SKU gives its title, price and externalId. An unknown non-zero skuId
     * gets only the customer fields, plus external_clientId when set.
     */
    private PurchaseRequest getPurchaseRequest(final long skuId, final float value) {
        final PurchaseRequest request = new PurchaseRequest();
        // Assumes the settings and their customer are present in the database; nothing here
        // handles them being absent.
        final AccountSettings settings = AccountSettingsService.getInstance().getSettingsFromDbSync();
        request.setFirstName(settings.getCustomer().getFirstName());
        request.setLastName(settings.getCustomer().getLastName());
        request.setMiddleName(settings.getCustomer().getMiddleName());
        request.setPhone(settings.getCustomer().getPhone());
        request.setEmail(settings.getCustomer().getEmail());
        final Sku sku = DatabaseHelper.getInstance().getSkuDao().queryForId(skuId);
        if (!TextUtils.isEmpty(settings.getCustomer().getExternalClientID())) {
            request.addPrepareData("external_clientId", settings.getCustomer().getExternalClientID());
        }
        // skuId 0 stands for a balance top-up with an arbitrary sum
        if (skuId == 0) {
            request.addPrepareData("skuName",
                    MobiFitnessApplication.getInstance().getString(R.string.replenish_prepare_name));
            request.addPrepareData("skuSum", value + "");
        } else if (sku != null) {
            request.addPrepareData("skuName", sku.getTitle());
            request.addPrepareData("skuSum", sku.getPrice() + "");
            request.addPrepareData("externalId", sku.getExternalId());
        }
        return request;
    }

    /**
     * The sum arrives in hundredths as a string, so "150000" becomes 1500.0; a non-numeric sum
     * makes Float.parseFloat throw. A phone without a leading plus gets one, so "79001234567"
     * becomes "+79001234567".
     */
    public void createNorrorenDialog(PurchaseDetails purchaseDetails, Activity activity,
            NorrorenSdkManager.ResultCallbackDelegate callback) throws Exception {
        // The log text mirrors every value passed to the SDK but shows the API key only as empty
        // or set.
        StringBuilder builder = new StringBuilder("payment details for norroren----");
        builder.append("\nApiKey: ").append(TextUtils.isEmpty(purchaseDetails.getPurchaseApiKey()) ? "empty" : "set");
        builder.append("\npurchaseName (title): ").append(purchaseDetails.getTitle());
        builder.append("\npurchaseDescription (description): ").append(purchaseDetails.getDescription());
        builder.append("\namount (sum): ").append(Float.parseFloat(purchaseDetails.getSum()) / 100);
        builder.append("\nemail: ").append(purchaseDetails.getEmail());
        builder.append("\nphone: ").append(purchaseDetails.getPhone().startsWith("+") ? "" : "+")
                .append(purchaseDetails.getPhone());
        builder.append("\ntransactionId: ").append(purchaseDetails.getTransactionId());
        builder.append("\nhash: ").append(purchaseDetails.getHash());
        final NorrorenSdkManager.Builder norrorenSdkManager = NorrorenSdkManager
                .newBuilder(purchaseDetails.getPurchaseApiKey(),
                        new PurchaseInfo(purchaseDetails.getTitle(),
                                purchaseDetails.getDescription(),
                                Float.parseFloat(purchaseDetails.getSum()) / 100))
                .setEmail(purchaseDetails.getEmail()).setPhone(
                        (purchaseDetails.getPhone().startsWith("+") ? "" : "+") + purchaseDetails.getPhone())
                .setTransactionId(purchaseDetails.getTransactionId()).setCustomHash(purchaseDetails.getHash())
                .setCallbackDelegate(callback);
        // client_id is skipped only when null, while the other fields are also skipped when empty.
        HashMap<String, String> customData = new HashMap<>();
        if (purchaseDetails.getClientId() != null) {
            customData.put("client_id", purchaseDetails.getClientId());
        }
        if (!TextUtils.isEmpty(purchaseDetails.getCommission())) {
            customData.put("commission", purchaseDetails.getCommission());
        }
        if (!TextUtils.isEmpty(purchaseDetails.getCommissionAbsolute())) {
            customData.put("commissionAmount", purchaseDetails.getCommissionAbsolute());
        }
        if (!TextUtils.isEmpty(purchaseDetails.getClearPrice())) {
            customData.put("sumNet", purchaseDetails.getClearPrice());
        }
        // setCustomData is called only when at least one field was added.
        if (!customData.isEmpty()) {
            norrorenSdkManager.setCustomData(customData);
            builder.append("\ncustomData: ").append(customData.toString());
        } else {
            builder.append("\ncustomData: ").append("empty");
        }
        LogHelper.d("norrorenData", builder.toString());
        // build comes last so that every setter above has been applied before the SDK receives the
        // activity.
        norrorenSdkManager.build(activity);
    }

    public Observable<List<ActiveService>> getActiveServicesForActivity(final long activityId) {
        // Each server item is wrapped in an ActiveService; nothing is cached, so errors pass
        // straight to the subscriber.
        return ServerApi.getInstance().getActiveServicesForActivity(activityId).map(serverResult ->
                Stream.of(serverResult.result).map(ActiveService::new).collect(Collectors.toList()))
                .onErrorResumeNext(throwable -> Observable.error(throwable)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike getNomenclatures, this list is built straight from the server reply and is never
     * written to or read from the database.
     */
    public Observable<List<Nomenclature>> getNomenclaturesForActivity(final long clubId, final long activityId) {
        return ServerApi.getInstance().getNomenclatureTypesForActivity(clubId, activityId).map(serverResult -> {
            List<Nomenclature> nomenclatureList = new ArrayList<>();
            for (NomenclatureTypeJson typeObject : serverResult.result) {
                // One NomenclatureType instance is created per type and shared by all of that
                // type's nomenclatures.
                final NomenclatureType type = new NomenclatureType(typeObject);
                Stream.of(typeObject.nomenclatures).map(nomenclatureObject -> {
                    final Nomenclature nomenclature = new Nomenclature(nomenclatureObject);
                    nomenclature.setSkuList(
                            Stream.of(nomenclatureObject.skus).map(Sku::new).collect(Collectors.toList()));
                    nomenclature.setType(type);
                    return nomenclature;
                }).forEach(nomenclatureList::add);
            }
            // Uses the same natural ordering as the cached club catalogue, so both lists display
            // in the same order.
            Collections.sort(nomenclatureList);
            return nomenclatureList;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
