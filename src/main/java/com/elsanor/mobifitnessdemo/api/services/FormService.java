/*
 * Sends a filled-in form to the server under a form code, optionally stamping it with the cached
 * default club. The body is wrapped in an Observable. When addClub is set, it is given the club
 * title. It is then serialized with Gson and handed to ServerApi.sendForm. The whole chain is
 * subscribed on the io scheduler and delivers its Boolean on the main thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.BaseFormJson;
import com.elsanor.mobifitnessdemo.database.Club;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FormService {

    /**
     * Form codes a caller passes as the code argument of sendForm.
     */
    public static final String FORM_FEEDBACK = "feedback";
    public static final String FORM_BECOME_MEMBER = "getmembership";
    public static final String FORM_CHANGE = "change";
    public static final String FORM_RENEW_CARD = "prolongate";
    public static final String FORM_PRIZE = "prize";
    public static final String FORM_SUSPEND_CARD = "freeze";

    private static FormService sInstance;

    /**
     * Lazy singleton; synchronized so concurrent first calls still create just one instance.
     */
    public static synchronized FormService getInstance() {
        if (sInstance == null) {
            sInstance = new FormService();
        }
        return sInstance;
    }

    public Observable<Boolean> sendForm(final String code, BaseFormJson body, boolean addClub) {
        Observable<BaseFormJson> bodies = Observable.just(body);
        if (addClub) {
            // The club lookup runs inside the chain, so it happens on the io thread at
            // subscription time rather than when sendForm is called.
            bodies = bodies.map(new Func1<BaseFormJson, BaseFormJson>() {
                @Override
                public BaseFormJson call(BaseFormJson body) {
                    Club club = ClubService.getInstance().getDefaultClubFromCache();
                    if (club.isValid()) {
                        // The caller's body object is changed in place and returned, so after
                        // subscription the caller's BaseFormJson also carries the club title; an
                        // invalid club leaves the field untouched.
                        body.club = club.getTitle();
                    }
                    return body;
                }
            });
        }
        return bodies.flatMap(new Func1<BaseFormJson, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(BaseFormJson formBody) {
                // Serialization happens after the optional map step, so the club title, if set, is
                // part of the JSON sent.
                return ServerApi.getInstance().sendForm(code, new Gson().toJson(formBody));
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }
}
