/*
 * Backs card-action screens whose views extend BaseCardActionActivity: loadSettings reads account
 * settings and passes each emitted value to onSettingsLoaded, and sendForm posts a form under a
 * caller-chosen action name while the blocking request flag is raised. The flag is lowered in both
 * onError and onCompleted, so either outcome releases it. The view hears only of success, through
 * onFormSent.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.network.json.CardActionFormJson;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import rx.Observable;

public class CardActionPresenter<V extends BaseCardActionActivity> extends BlockingPresenter<V> {

    public void loadSettings(){
        Observable<AccountSettings> settingsObservable = AccountSettingsService.getInstance().getAccountSettings().cache();
        settingsObservable.subscribe(new SimpleRxSubscriber<AccountSettings>() {
            @Override
            public void onNext(final AccountSettings accountSettings) {
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onSettingsLoaded(accountSettings);
                    }
                });
            }
        });
    }

    public void sendForm(String action, CardActionFormJson body){
        setExecutingRequest(true);
        // Unlike the membership form, this call passes true as the third argument to
        // FormService.sendForm.
        Observable<Boolean> formObservable = FormService.getInstance().sendForm(action, body, true);
        formObservable.subscribe(new SimpleRxSubscriber<Boolean>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                setExecutingRequest(false);
            }

            @Override
            public void onCompleted() {
                setExecutingRequest(false);
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onFormSent();
                    }
                });
            }
        });
    }
}
