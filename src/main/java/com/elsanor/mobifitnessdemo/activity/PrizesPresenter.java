/*
 * Fetches settings for PrizesActivity and sends prize requests. loadSettings waits for both
 * franchise and account settings and delivers them together, dropping the result if no view is
 * attached. sendForm marks a request as running until it ends; on success it reloads settings and
 * then tells the view the form was sent.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.util.Pair;

import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.network.json.PrizeFormJson;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;

import rx.functions.Action1;

public class PrizesPresenter extends BlockingPresenter<PrizesActivity> {

    public void loadSettings() {
        ApiUtils.zipInPair(FranchiseSettingsService.getInstance().getFranchiseSettings(),
                AccountSettingsService.getInstance().getAccountSettings())
                .subscribe(new Action1<Pair<FranchiseSettings, AccountSettings>>() {
                    @Override
                    public void call(Pair<FranchiseSettings, AccountSettings> pair) {
                        if (isViewAttached()) {
                            getView().onSettingsLoaded(pair.first, pair.second);
                        }
                    }
                });
    }

    public void sendForm(PrizeFormJson form) {
        // The flag is cleared in both onError and onCompleted, so a failed send does not leave it
        // set.
        setExecutingRequest(true);
        FormService.getInstance()
                .sendForm("prize", form, true)
                .subscribe(new SimpleRxSubscriber<Boolean>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        setExecutingRequest(false);
                    }

                    @Override
                    public void onCompleted() {
                        setExecutingRequest(false);
                        // Reloading refetches the account settings, including the balance that
                        // getView uses to decide which prizes are still affordable.
                        loadSettings();
                        // This view callback goes through runViewAction rather than the
                        // isViewAttached check that loadSettings uses.
                        runViewAction(new Runnable() {
                            @Override public void run() {
                                getView().onFormSent();
                            }
                        });
                    }
                });
    }
}
