/*
 * Wraps each HTTP call to the app's server as an RxJava Observable on a lazily created singleton.
 * The constructor wires three parts: an OkHttp client whose interceptor sends and records ETags
 * for GET requests, a Retrofit adapter that reads the base URL at call time, stamps the access
 * token on each request and turns failures into ApiExceptions, and the Api interface of paths.
 * Each public method builds a body where needed and calls Api. It then passes the result through
 * resource, which marks fresh data and turns a 304 into an empty response, or through success,
 * which reduces a Boolean envelope to true or false.
 */
package com.elsanor.mobifitnessdemo.api.network;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.models.NomenclatureTypeJson;
import com.elsanor.mobifitnessdemo.api.models.PurchaseDetailsJson;
import com.elsanor.mobifitnessdemo.api.models.settings.AccountSettingsJson;
import com.elsanor.mobifitnessdemo.api.models.settings.FranchiseSettingsJson;
import com.elsanor.mobifitnessdemo.api.network.json.AccountRecoveryJson;
import com.elsanor.mobifitnessdemo.api.network.json.AccountRecoveryResponse;
import com.elsanor.mobifitnessdemo.api.network.json.AccountUpdateJson;
import com.elsanor.mobifitnessdemo.api.network.json.ActiveServiceJson;
import com.elsanor.mobifitnessdemo.api.network.json.AddPointsJson;
import com.elsanor.mobifitnessdemo.api.network.json.AddToUserScheduleResponseJson;
import com.elsanor.mobifitnessdemo.api.network.json.ClubJson;
import com.elsanor.mobifitnessdemo.api.network.json.NewsJson;
import com.elsanor.mobifitnessdemo.api.network.json.NotificationJson;
import com.elsanor.mobifitnessdemo.api.network.json.PointsHistoryJson;
import com.elsanor.mobifitnessdemo.api.network.json.PointsInfoJson;
import com.elsanor.mobifitnessdemo.api.network.json.PurchaseRequest;
import com.elsanor.mobifitnessdemo.api.network.json.ResetPasswordResponseJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleItemJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleJson;
import com.elsanor.mobifitnessdemo.api.network.json.TrainerJson;
import com.elsanor.mobifitnessdemo.api.network.json.VideoJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Etag;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

import rx.Observable;

/**
 * Client of the app's own server (paths in {@link Api}). Every answer is the envelope
 * {"result": ...}. Requests run on Retrofit's own threads. Each request carries the device's
 * access token; GET requests send the stored ETag of their URL, and a 304 answer is emitted as a
 * ServerResponse with isResourceModified false.
 */
public class ServerApi {

    private static final String TAG = LogHelper.getTag(ServerApi.class);

    /**
     * Sent on every request with the per-installation token from getAccessToken.
     */
    private static final String HEADER_ACCESS_TOKEN = "X-Access-Token";
    /**
     * Read from responses; its value is sent back in If-None-Match on the next GET of the same
     * URL.
     */
    private static final String HEADER_ETAG = "ETag";
    private static final String HEADER_IF_NONE_MATCH = "If-None-Match";
    /**
     * Retrofit reports any status outside 200–299 as an HTTP error, so a 304 reaches the error
     * handler and is picked out by isNotModified.
     */
    private static final int HTTP_NOT_MODIFIED = 304;
    /**
     * Used for both connecting and reading; a call stalled this long fails with an IOException,
     * which Retrofit reports as a network error.
     */
    private static final long TIMEOUT = 30; // seconds

    /**
     * Built on the first getInstance call; the synchronized accessor keeps concurrent first calls
     * from building two instances.
     */
    private static ServerApi sInstance;

    /**
     * Retrofit's generated implementation of Api; every public method below goes through it.
     */
    private final Api mApi;

    public static synchronized ServerApi getInstance() {
        if (sInstance == null) {
            sInstance = new ServerApi();
        }
        return sInstance;
    }

    private ServerApi() {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        httpClient.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
        // Runs for each call before Retrofit sees the response, so the ETag table is read and
        // written on the thread that performs the request.
        httpClient.interceptors().add(chain -> {
            Request request = chain.request();
            boolean isGet = "GET".equals(request.method());
            if (isGet) {
                // ETags are keyed by the full URL including the query, so /clubs/1/news and
                // /clubs/2/news, or two schedule weeks, are tracked apart.
                Etag etag = DatabaseHelper.getInstance().getEtagDao().queryForId(request.urlString());
                if (etag != null) {
                    // With If-None-Match set, an unchanged resource comes back as a 304 with no
                    // body, which resource() turns into a not-modified response.
                    request = request.newBuilder().header(HEADER_IF_NONE_MATCH, etag.getEtag()).build();
                }
            }
            Response response = chain.proceed(request);
            String etagValue = response.header(HEADER_ETAG);
            // Only 2xx GET answers that carry an ETag update the stored tag; a 304, an error or a
            // non-GET call leaves the stored tag as it was.
            if (isGet && response.isSuccessful() && etagValue != null) {
                DatabaseHelper.getInstance().getEtagDao().createOrUpdate(new Etag(request.urlString(), etagValue));
            }
            return response;
        });

        // The server address is read for every request, so a changed setting takes effect at once.
        Endpoint endpoint = new Endpoint() {
            @Override
            public String getUrl() {
                return Config.getServerUrl();
            }

            @Override
            public String getName() {
                return "server";
            }
        };
        // The request interceptor adds the token header to every call, the error handler maps
        // failures through toApiException, and full request and body logging is on only when
        // Config.LOGS_ENABLED is set.
        mApi = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(new OkClient(httpClient))
                .setRequestInterceptor(request -> request.addHeader(HEADER_ACCESS_TOKEN, getAccessToken()))
                .setErrorHandler(this::toApiException)
                .setLogLevel(Config.LOGS_ENABLED ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setLog(message -> LogHelper.d(TAG, message))
                .build()
                .create(Api.class);
    }

    /**
     * A random id made once per installation; the server keeps the device's session under it.
     */
    private static synchronized String getAccessToken() {
        // The method is synchronized so that two first requests on parallel threads cannot each
        // create and store a different token.
        String token = Prefs.getString(R.string.pref_access_token);
        if (token == null) {
            // A random UUID is made once and saved, so later requests and later app runs send the
            // same value.
            token = UUID.randomUUID().toString();
            Prefs.putString(R.string.pref_access_token, token);
        }
        return token;
    }

    /**
     * A 304 stays a RetrofitError for {@link #resource}; other failures become ApiExceptions.
     */
    private Throwable toApiException(RetrofitError cause) {
        // Returning the RetrofitError unchanged lets resource() recognise the 304 and emit an
        // empty response instead of failing.
        if (isNotModified(cause)) {
            return cause;
        }
        // No answer reached the app, for example on a connection failure or a timeout.
        if (cause.getKind() == RetrofitError.Kind.NETWORK) {
            return new ApiException(ApiErrorType.NETWORK_ERROR, null, cause);
        }
        // The server answered outside 2xx; its body is read as {"error": "..."} so the exception
        // can carry that message.
        if (cause.getKind() == RetrofitError.Kind.HTTP) {
            String message = null;
            try {
                ErrorJson error = (ErrorJson) cause.getBodyAs(ErrorJson.class);
                message = error != null ? error.error : null;
            } catch (RuntimeException e) {
                LogHelper.printStackTrace(e);
            }
            return new ApiException(ApiErrorType.SERVER_ERROR, message, cause);
        }
        // The remaining kinds, a body that could not be converted or an unexpected exception, map
        // to UNKNOWN_ERROR.
        return new ApiException(ApiErrorType.UNKNOWN_ERROR, null, cause);
    }

    private static boolean isNotModified(Throwable throwable) {
        // True only for a RetrofitError that carries a response with status 304; network errors
        // have no response and give false.
        return throwable instanceof RetrofitError && ((RetrofitError) throwable).getResponse() != null
                && ((RetrofitError) throwable).getResponse().getStatus() == HTTP_NOT_MODIFIED;
    }

    /**
     * Successful emissions are marked modified. A 304 error becomes a new ServerResponse with
     * isResourceModified false and a null result, and any other error passes through. POST calls
     * wrapped here send no If-None-Match, so they normally come back marked modified.
     */
    private static <T> Observable<ServerResponse<T>> resource(Observable<ServerResponse<T>> request) {
        return request
                .map(response -> {
                    response.isResourceModified = true;
                    return response;
                })
                .onErrorResumeNext(throwable -> isNotModified(throwable)
                        ? Observable.just(new ServerResponse<T>())
                        : Observable.error(throwable));
    }

    private static Observable<Boolean> success(Observable<ServerResponse<Boolean>> request) {
        // A null or false result both give false, so callers see only true or false; errors still
        // go to onError.
        return request.map(response -> Boolean.TRUE.equals(response.result));
    }

    /**
     * A JSON object of the given names and values; null values are left out.
     */
    private static Map<String, Object> body(Object... namesAndValues) {
        // Arguments alternate name and value: body("code", "X", "activityId", 7L) gives {code=X,
        // activityId=7} and body() gives an empty object. An odd count reads past the array and
        // throws.
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return body;
    }

    public Observable<ServerResponse<List<ClubJson>>> getClubs() {
        // A GET, so a repeat call for an unchanged club list yields isResourceModified false and
        // no result.
        return resource(mApi.getClubs());
    }

    public Observable<Boolean> setDefaultClub(long clubId) {
        // Sends {"clubId": id}; the Boolean in the answer becomes the emitted value.
        return success(mApi.setDefaultClub(body("clubId", clubId)));
    }

    public Observable<Boolean> sendForm(String code, String json) {
        try {
            // The form JSON is already serialized, so it goes out as raw UTF-8 bytes with a JSON
            // content type instead of through the converter. Java always supports UTF-8, so the
            // catch is not reached in practice.
            return success(mApi.sendForm(code, new TypedByteArray("application/json; charset=UTF-8", json.getBytes("UTF-8"))));
        } catch (UnsupportedEncodingException e) {
            return Observable.error(e);
        }
    }

    public Observable<Boolean> sendGcmToken(String token) {
        // Registers the device's push token under the current access token.
        return success(mApi.sendGcmToken(body("token", token)));
    }

    public Observable<Boolean> login(String login, String password) {
        // Login reports only true or false; the server keeps the session under the access-token
        // header, not under anything returned here.
        return success(mApi.login(body("login", login, "password", password)));
    }

    public Observable<Boolean> oldLogin(String card, String password) {
        return success(mApi.oldLogin(body("card", card, "password", password)));
    }

    public Observable<Boolean> logout() {
        // Sends an empty JSON object as the body.
        return success(mApi.logout(body()));
    }

    public Observable<ServerResponse<ResetPasswordResponseJson>> resetPassword(String phone) {
        // Uses resource() only to unwrap the envelope; as a POST it carries no ETag.
        return resource(mApi.resetPassword(body("phone", phone)));
    }

    public Observable<ServerResponse<AccountRecoveryResponse>> recoverAccount(AccountRecoveryJson json) {
        return resource(mApi.recoverAccount(json));
    }

    public Observable<Boolean> registerAccount(AccountUpdateJson json) {
        return success(mApi.registerAccount(json));
    }

    public Observable<Boolean> changePassword(String oldPassword, String newPassword, String confirmPassword) {
        // The three values are sent as given; this method does not check whether the new password
        // and its confirmation match.
        return success(mApi.changePassword(body("oldPassword", oldPassword, "newPassword", newPassword,
                "confirmPassword", confirmPassword)));
    }

    /**
     * The clubId is part of the path, so each club's news has its own stored ETag.
     */
    public Observable<ServerResponse<List<NewsJson>>> getNews(long clubId) {
        return resource(mApi.getNews(clubId));
    }

    public Observable<ServerResponse<List<VideoJson>>> getVideos(long clubId) {
        return resource(mApi.getVideos(clubId));
    }

    public Observable<ServerResponse<List<PointsHistoryJson>>> getPointsHistory() {
        return resource(mApi.getPointsHistory());
    }

    public Observable<ServerResponse<List<PointsInfoJson>>> getPointsInfo() {
        return resource(mApi.getPointsInfo());
    }

    public Observable<ServerResponse<AddPointsJson>> addPoints(String code, Long activityId) {
        // The activityId may be null; it is then put into the body map with a null value.
        return resource(mApi.addPoints(body("code", code, "activityId", activityId)));
    }

    public Observable<ServerResponse<AddPointsJson>> sendWeightAchievement() {
        return resource(mApi.sendWeightAchievement(body()));
    }

    public Observable<ServerResponse<List<NomenclatureTypeJson>>> getNomenclatureTypes(long clubId) {
        return resource(mApi.getNomenclatureTypes(clubId));
    }

    public Observable<Boolean> debit(String externalId, float amount) {
        return success(mApi.debit(body("externalId", externalId, "amount", amount)));
    }

    public Observable<ServerResponse<PurchaseDetailsJson>> getPurchaseDetails(long clubId, long skuId, PurchaseRequest request) {
        return resource(mApi.getPurchaseDetails(clubId, skuId, request));
    }

    public Observable<ServerResponse<List<ActiveServiceJson>>> getActiveServicesForActivity(long activityId) {
        return resource(mApi.getActiveServicesForActivity(activityId));
    }

    public Observable<ServerResponse<List<NomenclatureTypeJson>>> getNomenclatureTypesForActivity(long clubId, long activityId) {
        return resource(mApi.getNomenclatureTypesForActivity(clubId, activityId));
    }

    public Observable<ServerResponse<ScheduleJson>> getSchedule(long clubId, int year, int week) {
        // The year and week become query parameters, so each year-and-week pair has a distinct URL
        // and its own ETag.
        return resource(mApi.getSchedule(clubId, year, week));
    }

    public Observable<ServerResponse<ScheduleJson>> getUserSchedule(int year, int week) {
        return resource(mApi.getUserSchedule(year, week));
    }

    public Observable<ServerResponse<AddToUserScheduleResponseJson>> addToUserSchedule(long scheduleId) {
        // The response carries a subscriptionId; removeFromUserSchedule deletes by a subscription
        // id given in the path.
        return resource(mApi.addToUserSchedule(body("scheduleId", scheduleId)));
    }

    public Observable<Boolean> removeFromUserSchedule(Long subscriptionId) {
        return success(mApi.removeFromUserSchedule(subscriptionId));
    }

    /**
     * The item may be null when it is not stored; the call then fails.
     */
    public Observable<Boolean> reserve(ScheduleItem item, String serviceId) {
        if (item == null) {
            return Observable.error(new ApiException(ApiErrorType.UNKNOWN_ERROR));
        }
        // The item's club must be set: its id goes into the body with the service id, and the item
        // id goes into the path.
        return success(mApi.reserve(item.getId(), body("serviceId", serviceId, "clubId", item.getClub().getId())));
    }

    public Observable<Boolean> cancelReserve(ScheduleItem item) {
        // The item is used without a null check here, so it must be non-null.
        return success(mApi.cancelReserve(item.getId()));
    }

    public Observable<ServerResponse<ScheduleItemJson>> getScheduleItem(long itemId) {
        return resource(mApi.getScheduleItem(itemId));
    }

    public Observable<ServerResponse<List<TrainerJson>>> getTrainersForClub(long clubId) {
        return resource(mApi.getTrainersForClub(clubId));
    }

    public Observable<ServerResponse<List<TrainerJson>>> getAllTrainers() {
        return resource(mApi.getAllTrainers());
    }

    public Observable<Boolean> setNotificationType(String restValue) {
        // Expects a NotificationType rest value such as "all", "user_schedule" or "none".
        return success(mApi.setNotificationType(body("type", restValue)));
    }

    public Observable<ServerResponse<List<NotificationJson>>> getUserNotifications() {
        return resource(mApi.getUserNotifications());
    }

    public Observable<ServerResponse<FranchiseSettingsJson>> getFranchiseSettings() {
        // Like other GETs, the franchise and account settings are cached by ETag and may come back
        // unmodified with no result.
        return resource(mApi.getFranchiseSettings());
    }

    public Observable<ServerResponse<AccountSettingsJson>> getAccountSettings() {
        return resource(mApi.getAccountSettings());
    }

    public Observable<Boolean> updateAccount(AccountUpdateJson json) {
        return success(mApi.updateAccount(json));
    }

    public Observable<Boolean> setStatus(String statusId) {
        return success(mApi.setStatus(body("statusId", statusId)));
    }

    /**
     * Shape of the server's error body, read in toApiException.
     */
    private static class ErrorJson {
        String error;
    }

    /**
     * The server's paths, appended to the endpoint.
     */
    private interface Api {

        /**
         * Paths start with '/' and are joined to whatever Config.getServerUrl() returns at call
         * time; GET paths get ETag handling from the interceptor.
         */
        @GET("/clubs")
        Observable<ServerResponse<List<ClubJson>>> getClubs();

        @PUT("/account/club")
        Observable<ServerResponse<Boolean>> setDefaultClub(@Body Map<String, Object> body);

        /**
         * {code} selects which form is posted; the body is the raw TypedOutput built in sendForm.
         */
        @POST("/forms/{code}")
        Observable<ServerResponse<Boolean>> sendForm(@Path("code") String code, @Body TypedOutput form);

        @PUT("/account/push-token")
        Observable<ServerResponse<Boolean>> sendGcmToken(@Body Map<String, Object> body);

        @POST("/auth/login")
        Observable<ServerResponse<Boolean>> login(@Body Map<String, Object> body);

        @POST("/auth/card-login")
        Observable<ServerResponse<Boolean>> oldLogin(@Body Map<String, Object> body);

        @POST("/auth/logout")
        Observable<ServerResponse<Boolean>> logout(@Body Map<String, Object> body);

        @POST("/auth/password/reset")
        Observable<ServerResponse<ResetPasswordResponseJson>> resetPassword(@Body Map<String, Object> body);

        @POST("/account/recovery")
        Observable<ServerResponse<AccountRecoveryResponse>> recoverAccount(@Body AccountRecoveryJson body);

        @POST("/account/register")
        Observable<ServerResponse<Boolean>> registerAccount(@Body AccountUpdateJson body);

        @PUT("/account/password")
        Observable<ServerResponse<Boolean>> changePassword(@Body Map<String, Object> body);

        @GET("/clubs/{clubId}/news")
        Observable<ServerResponse<List<NewsJson>>> getNews(@Path("clubId") long clubId);

        @GET("/clubs/{clubId}/videos")
        Observable<ServerResponse<List<VideoJson>>> getVideos(@Path("clubId") long clubId);

        @GET("/account/points/history")
        Observable<ServerResponse<List<PointsHistoryJson>>> getPointsHistory();

        @GET("/points/rules")
        Observable<ServerResponse<List<PointsInfoJson>>> getPointsInfo();

        @POST("/account/points")
        Observable<ServerResponse<AddPointsJson>> addPoints(@Body Map<String, Object> body);

        @POST("/account/points/weight")
        Observable<ServerResponse<AddPointsJson>> sendWeightAchievement(@Body Map<String, Object> body);

        @GET("/clubs/{clubId}/shop")
        Observable<ServerResponse<List<NomenclatureTypeJson>>> getNomenclatureTypes(@Path("clubId") long clubId);

        @POST("/account/balance/debit")
        Observable<ServerResponse<Boolean>> debit(@Body Map<String, Object> body);

        /**
         * Despite the get name on the Java side, this is a POST with a PurchaseRequest body.
         */
        @POST("/clubs/{clubId}/shop/skus/{skuId}/purchase")
        Observable<ServerResponse<PurchaseDetailsJson>> getPurchaseDetails(@Path("clubId") long clubId,
                @Path("skuId") long skuId, @Body PurchaseRequest body);

        @GET("/schedule/{activityId}/services")
        Observable<ServerResponse<List<ActiveServiceJson>>> getActiveServicesForActivity(@Path("activityId") long activityId);

        @GET("/clubs/{clubId}/schedule/{activityId}/shop")
        Observable<ServerResponse<List<NomenclatureTypeJson>>> getNomenclatureTypesForActivity(
                @Path("clubId") long clubId, @Path("activityId") long activityId);

        /**
         * The query parameters are appended as ?year=…&week=…, and that full URL is the ETag key.
         */
        @GET("/clubs/{clubId}/schedule")
        Observable<ServerResponse<ScheduleJson>> getSchedule(@Path("clubId") long clubId, @Query("year") int year,
                @Query("week") int week);

        @GET("/account/schedule")
        Observable<ServerResponse<ScheduleJson>> getUserSchedule(@Query("year") int year, @Query("week") int week);

        @POST("/account/schedule")
        Observable<ServerResponse<AddToUserScheduleResponseJson>> addToUserSchedule(@Body Map<String, Object> body);

        /**
         * DELETE calls here send no body; the id travels in the path only.
         */
        @DELETE("/account/schedule/{subscriptionId}")
        Observable<ServerResponse<Boolean>> removeFromUserSchedule(@Path("subscriptionId") Long subscriptionId);

        /**
         * Reserving and cancelling share one path; the method, POST or DELETE, picks the action.
         */
        @POST("/schedule/{itemId}/reserve")
        Observable<ServerResponse<Boolean>> reserve(@Path("itemId") long itemId, @Body Map<String, Object> body);

        @DELETE("/schedule/{itemId}/reserve")
        Observable<ServerResponse<Boolean>> cancelReserve(@Path("itemId") long itemId);

        @GET("/schedule/{itemId}")
        Observable<ServerResponse<ScheduleItemJson>> getScheduleItem(@Path("itemId") long itemId);

        @GET("/clubs/{clubId}/trainers")
        Observable<ServerResponse<List<TrainerJson>>> getTrainersForClub(@Path("clubId") long clubId);

        @GET("/trainers")
        Observable<ServerResponse<List<TrainerJson>>> getAllTrainers();

        @PUT("/account/notification-type")
        Observable<ServerResponse<Boolean>> setNotificationType(@Body Map<String, Object> body);

        @GET("/account/notifications")
        Observable<ServerResponse<List<NotificationJson>>> getUserNotifications();

        @GET("/franchise/settings")
        Observable<ServerResponse<FranchiseSettingsJson>> getFranchiseSettings();

        @GET("/account/settings")
        Observable<ServerResponse<AccountSettingsJson>> getAccountSettings();

        @PUT("/account")
        Observable<ServerResponse<Boolean>> updateAccount(@Body AccountUpdateJson body);

        @PUT("/account/status")
        Observable<ServerResponse<Boolean>> setStatus(@Body Map<String, Object> body);
    }
}
