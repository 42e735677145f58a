/*
 * Obtains a GCM registration token from InstanceID for the configured sender id and reports it to
 * the server. It only sends the token when it differs from the last token stored as sent in
 * preferences. An unchanged token yields true with no network call. Token retrieval and the server
 * request run on the io scheduler, and the result is delivered on the main thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GcmService {

    private static final String TAG = LogHelper.getTag(GcmService.class);

    private static GcmService sInstance;

    /**
     * Lazy singleton; synchronized so concurrent first calls create one instance.
     */
    public static synchronized GcmService getInstance() {
        if (sInstance == null) {
            sInstance = new GcmService();
        }
        return sInstance;
    }

    public Observable<Boolean> sendGcmToken() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                InstanceID instanceID = InstanceID.getInstance(MobiFitnessApplication.getInstance());
                try {
                    // getToken blocks while it contacts the service, which is why the chain is
                    // subscribed on the io scheduler.
                    String token = instanceID.getToken(getSenderId(), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    subscriber.onNext(token);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    // On failure the server step never runs and the stored last-sent token stays
                    // unchanged.
                    subscriber.onError(e);
                }
            }
        }).flatMap(new Func1<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(final String token) {
                LogHelper.d(TAG, "gcm token = " + token);
                Observable<Boolean> request;
                // With no stored token the comparison is false, so a first run always sends; a
                // token equal to the stored one skips the request.
                if (!token.equals(Prefs.getString(R.string.pref_last_sent_gcm_token))) {
                    LogHelper.d(TAG, "sending token to server");
                    request = ServerApi.getInstance().sendGcmToken(token)
                            .doOnNext(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean result) {
                                    // Saved only when the server call emits; if it errors instead,
                                    // nothing is saved and the next call sends the token again.
                                    Prefs.putString(R.string.pref_last_sent_gcm_token, token);
                                }
                            });
                } else {
                    // An already-sent token reports success without a network call.
                    request = Observable.just(true);
                }
                return request;
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    private String getSenderId() {
        // The sender id comes from a string resource and decides which token InstanceID returns.
        return MobiFitnessApplication.getInstance().getString(R.string.gcm_sender_id);
    }
}
