/*
 * Fetches the points history and the points rules from the server and keeps a copy of each in the
 * local database. When a request fails, it shows the stored copy instead. It also sends
 * point-award requests and writes the returned balance into the account settings. getHistory and
 * getInfo work the same way: changed data from the server replaces the table, "not modified" reads
 * the table back, and an error falls back to the table unless the table is empty. Each public
 * Observable does its work on the io scheduler and delivers results on the Android main thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.AddPointsResponse;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.ServerResponse;
import com.elsanor.mobifitnessdemo.api.network.json.AddPointsJson;
import com.elsanor.mobifitnessdemo.api.network.json.PointsHistoryJson;
import com.elsanor.mobifitnessdemo.api.network.json.PointsInfoJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.PointsHistory;
import com.elsanor.mobifitnessdemo.database.PointsInfo;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PointsService {

    private static PointsService sInstance;

    /**
     * Creates the single instance the first time it is asked for. Because the method is
     * synchronized, two threads calling it at once still get the same object.
     */
    public synchronized static PointsService getInstance() {
        if (sInstance == null) {
            sInstance = new PointsService();
        }
        return sInstance;
    }

    public Observable<List<PointsHistory>> getHistory() {
        return ServerApi.getInstance().getPointsHistory()
                .map(new Func1<ServerResponse<List<PointsHistoryJson>>, List<PointsHistory>>() {
                    @Override
                    public List<PointsHistory> call(ServerResponse<List<PointsHistoryJson>> response) {
                        // When the server says the resource is unchanged, response.result is
                        // ignored and the stored rows are returned. This branch therefore relies
                        // on an earlier download having filled the table.
                        return response.isResourceModified ?
                                saveHistoryToDb(response.result) :
                                getHistoryFromDb();
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<PointsHistory>>>() {
                    @Override
                    public Observable<? extends List<PointsHistory>> call(Throwable throwable) {
                        List<PointsHistory> result = getHistoryFromDb();
                        // The error is hidden only when there is stored history to show. With an
                        // empty table the original throwable reaches the subscriber. A database
                        // read failure also gives an empty list here, so in that case the network
                        // error is passed on too.
                        return result.isEmpty() ? Observable.<List<PointsHistory>>error(throwable) :
                                Observable.just(result);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private List<PointsHistory> saveHistoryToDb(final List<PointsHistoryJson> jsonItems) {
        // The table clear and every insert run inside the Callable that is handed to
        // DatabaseUtils.callInTransaction.
        return DatabaseUtils.callInTransaction(new Callable<List<PointsHistory>>() {
            @Override
            public List<PointsHistory> call() throws Exception {
                // The table is replaced in full, so any row missing from the new response is
                // dropped. Row ids are taken from the server's ids.
                DatabaseHelper.getInstance().clear(PointsHistory.class);
                RuntimeExceptionDao<PointsHistory, Long> dao = DatabaseHelper.getInstance()
                        .getPointsHistoryDao();
                List<PointsHistory> result = new ArrayList<>(jsonItems.size());
                for (PointsHistoryJson json : jsonItems) {
                    PointsHistory item = new PointsHistory();
                    item.setId(json.id);
                    item.setDate(json.getDate());
                    item.setDirection(json.getDirection());
                    item.setCredits(json.credits);
                    item.setComment(json.comment);
                    dao.create(item);
                    result.add(item);
                }
                // Sorting newest first matches the order getHistoryFromDb gets from its descending
                // "date" query. This way both branches of getHistory emit the same order.
                return sortHistory(result);
            }
        });
    }

    private List<PointsHistory> getHistoryFromDb() {
        try {
            return DatabaseHelper.getInstance().getPointsHistoryDao().queryBuilder()
                    .orderBy("date", false)
                    .query();
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
            // An empty list is returned instead of an exception. getHistory's error handler treats
            // an empty list as "nothing stored".
            return new ArrayList<>();
        }
    }

    private List<PointsHistory> sortHistory(List<PointsHistory> items) {
        Collections.sort(items, new Comparator<PointsHistory>() {
            @Override
            public int compare(PointsHistory lhs, PointsHistory rhs) {
                // Negating the result of Utils.compareLong reverses its order, giving the same
                // newest-first order as the database query.
                return -Utils.compareLong(lhs.getDate(), rhs.getDate());
            }
        });
        return items;
    }

    public Observable<List<PointsInfo>> getInfo() {
        return ServerApi.getInstance().getPointsInfo()
                .map(new Func1<ServerResponse<List<PointsInfoJson>>, List<PointsInfo>>() {
                    @Override
                    public List<PointsInfo> call(ServerResponse<List<PointsInfoJson>> response) {
                        // This has the same unchanged-or-replace choice as getHistory. The "not
                        // modified" branch depends on rules that saveInfoToDb stored on an earlier
                        // run.
                        return response.isResourceModified ?
                                saveInfoToDb(response.result) :
                                getInfoFromDb();
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<PointsInfo>>>() {
                    @Override
                    public Observable<? extends List<PointsInfo>> call(Throwable throwable) {
                        List<PointsInfo> result = getInfoFromDb();
                        // Stored rules hide the error. An empty table, or one that fails to read,
                        // lets the original throwable through.
                        return result.isEmpty() ? Observable.<List<PointsInfo>>error(throwable) :
                                Observable.just(result);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private List<PointsInfo> saveInfoToDb(final List<PointsInfoJson> jsonItems) {
        return DatabaseUtils.callInTransaction(new Callable<List<PointsInfo>>() {
            @Override
            public List<PointsInfo> call() throws Exception {
                // All existing rules are removed before the new ones are inserted, so the table
                // holds exactly the latest server list.
                DatabaseHelper.getInstance().clear(PointsInfo.class);
                RuntimeExceptionDao<PointsInfo, Long> dao = DatabaseHelper.getInstance()
                        .getPointsInfoDao();
                List<PointsInfo> result = new ArrayList<>(jsonItems.size());
                for (PointsInfoJson json : jsonItems) {
                    PointsInfo item = new PointsInfo();
                    item.setType(json.getType());
                    item.setCode(json.code);
                    item.setCredits(json.credits);
                    item.setComment(json.comment);
                    item.setHelp(json.help);
                    dao.create(item);
                    result.add(item);
                }
                // Sorting by credits, smallest first, gives the same order as getInfoFromDb's
                // ascending "credits" query.
                return sortInfo(result);
            }
        });
    }

    private List<PointsInfo> sortInfo(List<PointsInfo> items) {
        Collections.sort(items, new Comparator<PointsInfo>() {
            @Override
            public int compare(PointsInfo lhs, PointsInfo rhs) {
                // Subtracting gives a negative, zero or positive result. For example, 10 and 30
                // give -20, so the rule worth 10 comes first.
                return lhs.getCredits() - rhs.getCredits();
            }
        });
        return items;
    }

    private List<PointsInfo> getInfoFromDb() {
        try {
            return DatabaseHelper.getInstance().getPointsInfoDao().queryBuilder()
                    .orderBy("credits", true)
                    .query();
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
            // As with history, a read failure becomes an empty list. getInfo's error handler then
            // treats the table as empty.
            return new ArrayList<>();
        }
    }

    //region Add points api

    public static final String CODE_REGULAR_APP_USAGE = "loyalty";
    public static final String CODE_FOURSQUARE_CHECK_IN = "checkin";
    public static final String CODE_SHARE_TO_VK = "vk_post";
    public static final String CODE_SHARE_TO_FACEBOOK = "facebook_post";
    public static final String CODE_SHARE_TO_TWITTER = "twitter_post";
    public static final String CODE_SHARE_TO_INSTAGRAM = "instagram";
    public static final String CODE_SHARE_TO_VK_VIDEO = "vk_video";
    public static final String CODE_SHARE_TO_FACEBOOK_VIDEO = "facebook_video";
    public static final String CODE_SHARE_TO_TWITTER_VIDEO = "twitter_video";
    public static final String CODE_SHARE_TO_VK_NEWS = "vk_promo";
    public static final String CODE_SHARE_TO_FACEBOOK_NEWS = "facebook_promo";
    public static final String CODE_SHARE_TO_TWITTER_NEWS = "twitter_promo";
    public static final String CODE_SHARE_TO_INSTAGRAM_NEWS = "instagram_promo";
    public static final String CODE_SHARE_TO_VK_WORKOUT = "vk_activity";
    public static final String CODE_SHARE_TO_FACEBOOK_WORKOUT = "facebook_activity";
    public static final String CODE_SHARE_TO_TWITTER_WORKOUT = "twitter_activity";
    public static final String CODE_SHARE_TO_INSTAGRAM_WORKOUT = "twitter_activity";
    public static final String CODE_ADD_WORKOUT_TO_CALENDAR = "reminder";

    private Observable<AddPointsResponse> addPointsImpl(Observable<ServerResponse<AddPointsJson>> observable) {
        // When points are disabled, the Observable completes without emitting anything. The server
        // Observable passed in is never subscribed to here.
        if (!Config.isPointsEnabled()) {
            return Observable.empty();
        }

        return observable
                .map(new Func1<ServerResponse<AddPointsJson>, AddPointsResponse>() {
                    @Override
                    public AddPointsResponse call(ServerResponse<AddPointsJson> response) {
                        AddPointsJson result = response.result;
                        // The balance and the bonus are both required. If either is missing, an
                        // ApiException is thrown inside map, and the subscriber receives it as
                        // onError.
                        if (result.balance == null || result.bonus == null) {
                            throw new ApiException(ApiErrorType.UNKNOWN_ERROR);
                        }
                        FranchiseSettings franchiseSettings = FranchiseSettingsService.getInstance()
                                .getFranchiseSettingsFromCache();
                        // The settings are read before setBalanceSync stores the new balance. This
                        // keeps the old status available for comparison with the status the new
                        // balance produces.
                        AccountSettings originalAccountSettings = AccountSettingsService.getInstance().
                                getSettingsFromDbSync();
                        AccountSettings accountSettings = AccountSettingsService.getInstance()
                                .setBalanceSync(result.balance);
                        // The flag is true only when both the old and the new status exist and
                        // their ids differ. For example, ids "a" then "b" give true, while a
                        // change from no status to some status gives false.
                        boolean statusChanged = accountSettings.getCurrentStatus(franchiseSettings) != null &&
                                originalAccountSettings.getCurrentStatus(franchiseSettings) != null &&
                                !TextUtils.equals(accountSettings.getCurrentStatus(franchiseSettings).getId(),
                                        originalAccountSettings.getCurrentStatus(franchiseSettings).getId());
                        if (statusChanged) {
                            // The status update starts as its own subscription, and nothing waits
                            // for it. The response below is built straight away, whatever that
                            // update returns.
                            AccountSettingsService.getInstance()
                                    .setStatus(accountSettings.getCurrentStatus(franchiseSettings).getId())
                                    .subscribe(new SimpleRxSubscriber());
                        }
                        // The response carries the credits from the bonus, the settings with the
                        // new balance, the franchise settings, the status flag and the bonus help
                        // text.
                        return new AddPointsResponse(result.bonus.credits, accountSettings,
                                franchiseSettings, statusChanged, result.bonus.help);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AddPointsResponse> addPoints(String code, Long activityId) {
        // The code (one of the CODE_ constants above) and activityId are handed to the server call
        // unchanged. Enable checks, validation and scheduling all happen in addPointsImpl.
        return addPointsImpl(ServerApi.getInstance().addPoints(code, activityId));
    }

    //endregion

    //region weight achievement

    public Observable<AddPointsResponse> sendWeightAchievement() {
        // This uses the same pipeline as addPoints, so the Config check, the balance update and
        // the status-change detection all apply to the weight achievement too.
        return addPointsImpl(ServerApi.getInstance().sendWeightAchievement());
    }

    //endregion
}
