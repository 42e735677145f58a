/*
 * Talks to a venue check-in API over OkHttp: searching fitness venues near a point and posting a
 * check-in message. Both public operations build RequestParams with the stored OAuth token and API
 * version from getBasicParams, turn them into a URL with makeUrl and run them through makeRequest.
 * makeRequest performs the blocking call on subscription, logs it and maps the JSON "response"
 * object into a typed class. The token lives in preferences via setToken, and one lazily built
 * HTTP client is shared by every request.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.network.RequestParams;
import com.elsanor.mobifitnessdemo.api.network.json.FoursquareCheckInResponse;
import com.elsanor.mobifitnessdemo.api.network.json.FoursquareSearchResponse;
import com.elsanor.mobifitnessdemo.api.network.json.FoursquareVenue;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FoursquareService {

    private static final String TAG = LogHelper.getTag(FoursquareService.class);

    /**
     * Paths appended to Config.getCheckInApiUrl() by makeUrl.
     */
    private static final String REQUEST_VENUES_SEARCH = "/venues/search";
    private static final String REQUEST_CHECK_IN = "/checkins/add";

    /**
     * Also used by logRequest to find and mask the token value in logged URLs.
     */
    private static final String PARAM_TOKEN = "oauth_token";
    private static final String PARAM_VERSION = "v";

    /**
     * Sent as the "v" parameter on every request through getBasicParams.
     */
    private static final String API_VERSION = "20140806";
    /**
     * Category filter sent with every venue search; passed through unchanged.
     */
    private static final String CATEGORY_FITNESS = "4bf58dd8d48988d176941735";

    private static final int SEARCH_RADIUS = 2000;

    // connection and reading timeouts
    private static final long CONNECTION_TIMEOUT = 30; // seconds
    private static final long READ_TIMEOUT = 30; // seconds

    private static FoursquareService sInstance;

    private Gson mGson = new Gson();

    /**
     * Created on first use in getHttpClient and reused by all requests afterwards.
     */
    private OkHttpClient mClient;

    public static synchronized FoursquareService getInstance() {
        if (sInstance == null) {
            sInstance = new FoursquareService();
        }
        return sInstance;
    }

    /**
     * Persists the token; requests built after this call pick it up through getBasicParams.
     */
    public void setToken(String token) {
        Prefs.putString(R.string.pref_foursquare_token, token);
    }

    private String getToken() {
        return Prefs.getString(R.string.pref_foursquare_token);
    }

    /**
     * Only checks that a token is stored, not that the server still accepts it.
     */
    public boolean isLoggedIn() {
        return getToken() != null;
    }

    /**
     * Synchronized because requests run on io threads, and two first calls could otherwise build
     * two clients; both timeouts are 30 seconds.
     */
    private synchronized OkHttpClient getHttpClient() {
        if (mClient == null) {
            mClient = new OkHttpClient();
            mClient.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
            mClient.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        }
        return mClient;
    }

    private String makeUrl(String path, RequestParams params) {
        // Plain concatenation of the configured base URL, the path and the query string produced
        // by RequestParams.
        return Config.getCheckInApiUrl() + path + params.asUrlParams();
    }

    private <T> Observable<T> makeRequest(final Request.Builder builder, final Class<T> responseClass) {
        // Nothing runs until subscription; each subscription rebuilds the request from the same
        // builder and makes a fresh call on the subscribing thread.
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                ApiUtils.executeWithRuntimeException(new ApiUtils.ApiTask() {
                    @Override
                    public void execute() throws Exception {
                        final Request request = builder.build();
                        final Response response = getHttpClient().newCall(request).execute();
                        // The body is read once into a string so the same text can be both logged
                        // and parsed, since an OkHttp response body can only be consumed once.
                        String body = response.body().string();
                        logRequest(request, response, body);
                        // Any status of 400 or above becomes an exception without parsing the
                        // body; for example a 401 caused by a bad token never reaches onNext.
                        if (response.code() >= 400) {
                            throw new RuntimeException("failed");
                        } else {
                            JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                            // Only the nested "response" object is mapped into responseClass; a
                            // body that is not a JSON object makes getAsJsonObject throw instead.
                            T result = mGson.fromJson(json.getAsJsonObject("response"), responseClass);
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes nothing unless Config.LOGS_ENABLED is set.
     */
    protected void logRequest(Request request, Response response, String body) throws IOException {
        if (Config.LOGS_ENABLED) {
            // the access token is masked so it never reaches the log
            String logString = request.method() + " "
                    + request.urlString().replaceAll(PARAM_TOKEN + "=[^&]*", PARAM_TOKEN + "=***");
            // GET requests carry no body, so the request body is only copied into a Buffer and
            // logged for other methods; a check-in logs an empty body.
            if (!request.method().toLowerCase().equals("get")) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                logString += " " + buffer.readUtf8();
            }
            // Uses the same 400 threshold as makeRequest, so the success or failure label matches
            // the outcome the subscriber sees.
            if (response.code() >= 400) {
                LogHelper.d(TAG, "request failed " + logString);
            } else {
                LogHelper.d(TAG, "request success " + logString);
            }
            // The full response body is logged in both cases.
            LogHelper.i(TAG, "response = " + response.code() + "  " + body);
        }
    }

    public Observable<List<FoursquareVenue>> searchVenues(final LatLng location) {
        // Loads franchise settings first and uses the franchise title as the search query. Each
        // settings item emitted triggers its own search. Because of observeOn(io), the inner
        // request is subscribed and executed on an io thread before results move to the main
        // thread.
        return FranchiseSettingsService.getInstance().getFranchiseSettingsDbFirst()
                .observeOn(Schedulers.io())
                .flatMap(new Func1<FranchiseSettings, Observable<List<FoursquareVenue>>>() {
                    @Override
                    public Observable<List<FoursquareVenue>> call(FranchiseSettings accountSettings) {
                        return searchVenues(location, accountSettings.getFranchise().getTitle());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds a fresh RequestParams on each call, so requests never share parameter state.
     */
    private RequestParams getBasicParams() {
        return new RequestParams()
                .add(PARAM_TOKEN, getToken())
                .add(PARAM_VERSION, API_VERSION);
    }

    private Observable<List<FoursquareVenue>> searchVenues(final LatLng location, String query) {
        // "ll" is "latitude,longitude"; for example a LatLng of 55.75, 37.61 gives "55.75,37.61".
        RequestParams params = getBasicParams()
                .add("ll", location.latitude + "," + location.longitude)
                .add("radius", SEARCH_RADIUS)
                .add("categoryId", CATEGORY_FITNESS)
                .add("query", query);
        Request.Builder builder = new Request.Builder().url(makeUrl(REQUEST_VENUES_SEARCH, params));

        return makeRequest(builder, FoursquareSearchResponse.class)
                .map(new Func1<FoursquareSearchResponse, List<FoursquareVenue>>() {
                    @Override
                    public List<FoursquareVenue> call(FoursquareSearchResponse response) {
                        // A response without venues yields an empty list, so subscribers never
                        // receive null.
                        return response.venues != null ? response.venues : new ArrayList<FoursquareVenue>();
                    }
                });
    }

    public Observable<Void> checkIn(String venueId, String message) {
        RequestParams params = getBasicParams()
                .add("venueId", venueId)
                .add("shout", message);

        // OkHttp's post requires a body, so an empty one with no media type is sent; all data
        // travels in the query string.
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(REQUEST_CHECK_IN, params))
                .post(RequestBody.create(null, new byte[0]));

        // The response is parsed but its content is dropped, so a successful call emits a single
        // null and completes. Unlike searchVenues, this method sets its own io and main-thread
        // schedulers.
        return makeRequest(builder, FoursquareCheckInResponse.class)
                .map(new Func1<FoursquareCheckInResponse, Void>() {
                    @Override
                    public Void call(FoursquareCheckInResponse foursquareCheckInResponse) {
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
