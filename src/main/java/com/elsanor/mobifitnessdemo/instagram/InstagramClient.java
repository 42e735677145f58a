/*
 * Handles Instagram OAuth login and one API read through a process-wide singleton. Callers call
 * init with the client id, secret and callback URL, register an AuthorizationListener, then call
 * authorize; it opens InstagramAuthActivity only when no token is stored. That activity uses
 * getAuthUrl, getCallbackUrl and the onAuth hooks. onAuthSuccess exchanges the code for an access
 * token on an IO thread, stores it in Prefs and notifies the listener on the main thread.
 * getRecentPostCaptions reads that stored token, and both requests share one lazily built
 * OkHttpClient and one Gson.
 */
package com.elsanor.mobifitnessdemo.instagram;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import okio.Buffer;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InstagramClient {
    private static final String TAG = LogHelper.getTag(InstagramClient.class);
    private static InstagramClient sInstance;

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private static final long READ_TIMEOUT = 30;
    private static final long CONNECTION_TIMEOUT = 30;

    private static final String TOKEN_URL = "oauth/access_token";
    private static final String API_URL = "v1";
    private static final String AUTH_URL = "oauth/authorize/";

    private String mClientId;
    private String mClientSecret;
    private String mCallbackUrl;
    private OkHttpClient mClient;
    private Gson mGson = new Gson();
    private AuthorizationListener mAuthorizationListener;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized InstagramClient getInstance() {
        if (sInstance == null) {
            sInstance = new InstagramClient();
        }
        return sInstance;
    }

    public void init(String clientId, String clientSecret, String callbackUrl) {
        this.mClientId = clientId;
        this.mClientSecret = clientSecret;
        this.mCallbackUrl = callbackUrl;
    }

    public void setAuthorizationListener(AuthorizationListener mAuthorizationListener) {
        this.mAuthorizationListener = mAuthorizationListener;
    }

    public void authorize(Context context) {
        // Fails with an AssertionFailedError when no listener is set, because every auth outcome
        // path calls the listener without a null check.
        Assert.assertNotNull(mAuthorizationListener);
        if (!isAuthorized()) {
            context.startActivity(new Intent(context, InstagramAuthActivity.class));
        }
    }

    String getAuthUrl() {
        // response_type=code asks for the authorization code flow, so the code comes back on the
        // callback URL and reaches onAuthSuccess; the plus signs separate the three requested
        // scopes.
        return Config.getInstagramUrl() + AUTH_URL + "?client_id=" + mClientId + "&redirect_uri=" + mCallbackUrl + "&response_type=code&display=touch&scope=likes+comments+relationships";
    }

    String getCallbackUrl() {
        return mCallbackUrl;
    }

    void onAuthSuccess(final String code) {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // The code from the callback is posted with the same client id, secret and
                // redirect URI to the base URL plus oauth/access_token.
                String body = "client_id=" + mClientId + "&client_secret=" + mClientSecret + "&grant_type=authorization_code" + "&redirect_uri=" + mCallbackUrl + "&code=" + code;
                Request.Builder requestBuilder = new Request.Builder().url(Config.getInstagramUrl() + TOKEN_URL).post(RequestBody.create(MEDIA_TYPE_JSON, body));
                try {
                    Response response = getHttpClient().newCall(requestBuilder.build()).execute();
                    TokenResponseJson jsonResponse = mGson.fromJson(response.body().string(), TokenResponseJson.class);
                    // isEmpty treats a null or empty token alike, so a response without
                    // access_token fails here instead of storing anything.
                    if (!TextUtils.isEmpty(jsonResponse.accessToken)) {
                        Prefs.putString(R.string.pref_instagram_access_token, jsonResponse.accessToken);
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Exception("empty access token"));
                    }
                } catch (IOException | JsonSyntaxException e) {
                    LogHelper.printStackTrace(e);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                mAuthorizationListener.onSuccess();
            }

            @Override
            public void onError(Throwable e) {
                mAuthorizationListener.onError();
            }

            @Override
            public void onNext(Void aVoid) {

            }
        });
    }

    /**
     * Synchronized so that concurrent IO-thread calls share one client; it is created once with
     * 30-second connect and read timeouts.
     */
    private synchronized OkHttpClient getHttpClient() {
        if (mClient == null) {
            mClient = new OkHttpClient();
            mClient.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
            mClient.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        }

        return mClient;
    }


    void onAuthError() {
        mAuthorizationListener.onError();
    }

    void onAuthCancel() {
        mAuthorizationListener.onCancel();
    }

    private String getAccessToken() {
        return Prefs.getString(R.string.pref_instagram_access_token);
    }

    public boolean isAuthorized() {
        // Any non-null stored value counts as authorized; the token is not checked with the server
        // here.
        return getAccessToken() != null;
    }

    public Observable<List<String>> getRecentPostCaptions(final long minTimestampInSeconds) {
        // Nothing is requested until subscription, and each subscriber triggers its own request on
        // an IO thread, with results delivered on the main thread.
        return Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                // The stored token is read at subscription time, so a token saved after this
                // Observable was built is still used.
                String url = Config.getInstagramUrl() + API_URL + "/users/self/media/recent/?access_token=" + getAccessToken() + "&MIN_TIMESTAMP=" + minTimestampInSeconds;
                Request.Builder requestBuilder = new Request.Builder().url(url);
                Request request = requestBuilder.build();
                try {
                    Response response = getHttpClient().newCall(request).execute();
                    String bodyString = response.body().string();
                    logRequest(request, response, bodyString);

                    RecentResponse jsonResponse = mGson.fromJson(bodyString, RecentResponse.class);

                    ArrayList<String> out = new ArrayList<>();
                    if (jsonResponse.data != null) {
                        for (RecentItem item : jsonResponse.data) {
                            // Keeps an item only if it has a non-empty caption and created_time at
                            // or above the minimum. For example, with a minimum of 1000, captions
                            // of items created at 999 and 1000 yield just the second.
                            if (item.caption != null && !TextUtils.isEmpty(item.caption.text) && item.created_time >= minTimestampInSeconds) {
                                out.add(item.caption.text);
                            }
                        }
                    }
                    // Emits exactly one list, empty when data is missing or nothing passes the
                    // filter.
                    subscriber.onNext(out);
                    subscriber.onCompleted();
                } catch (IOException | JsonSyntaxException e) {
                    LogHelper.printStackTrace(e);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    protected void logRequest(Request request, Response response, String bodyString) throws IOException {
        if (Config.LOGS_ENABLED) {
            // Masks the token value: "...?access_token=abc&MIN_TIMESTAMP=5" is logged as
            // "...?access_token=***&MIN_TIMESTAMP=5".
            String reqString = request.method() + " " + request.urlString().replaceAll("access_token=[^&]*", "access_token=***");
            // Only non-GET requests have a body to copy into the Buffer and append to the log
            // line.
            if (!request.method().toLowerCase().equals("get")) {
                Buffer readableBody = new Buffer();
                request.body().writeTo(readableBody);
                reqString += " " + readableBody.readUtf8();
            }
            // Statuses of 400 and above are logged as failed; the response body is logged in
            // either case.
            if (response.code() >= 400) {
                LogHelper.d(TAG, "request failed " + reqString);
            } else {
                LogHelper.d(TAG, "request success " + reqString);
            }
            LogHelper.i(TAG, "response = " + response.code() + "  " + bodyString);
        }
    }

    /**
     * Gson models: accessToken maps from access_token through the annotation, while caption, text,
     * created_time and data match the JSON keys by field name.
     */
    static class TokenResponseJson {
        @SerializedName("access_token")
        String accessToken;
    }

    static class Caption {
        String text;
    }

    static class RecentItem {
        Caption caption;
        long created_time;
    }

    static class RecentResponse {
        ArrayList<RecentItem> data;
    }

    /**
     * onSuccess fires after the token is stored. onError fires when the callback has no code, when
     * a page fails to load or when the exchange fails. onCancel fires on back press in the auth
     * activity.
     */
    public interface AuthorizationListener {
        void onSuccess();
        void onError();
        void onCancel();
    }
}
