/*
 * Presenter for the feedback screen: one call loads account settings and hands them to the view,
 * the other fills a feedback form with the stored card and user name and sends it as the
 * "feedback" form type. The executing-request flag is raised before sending and lowered on both
 * error and completion, and the view hears of success only on completion.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.network.json.FeedbackFormJson;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

public class FeedbackPresenter extends BlockingPresenter<FeedbackActivity> {

    public void loadSettings() {
        AccountSettingsService.getInstance().getSettingsDbFirst()
                .subscribe(new PresenterRxObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The observer is untyped, so each emitted item is cast here; any item
                        // that is not an AccountSettings throws ClassCastException.
                        final AccountSettings accountSettings = (AccountSettings) o;
                        runViewAction(() -> getView().onAccountSettingsLoaded(accountSettings));
                    }
                });
    }

    public void sendForm(FeedbackFormJson formJson) {
        setExecutingRequest(true);

        AccountSettingsService.getInstance().getAccountSettings()
                .flatMap(accountSettings -> {
                    // The caller's form object is changed in place: card and name are overwritten
                    // from settings before flatMap chains the send.
                    formJson.card = accountSettings.getCard();
                    formJson.name = accountSettings.getUserName();
                    return FormService.getInstance().sendForm("feedback", formJson, true);
                })
                .subscribe(new PresenterRxObserver() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setExecutingRequest(false);
                    }

                    @Override
                    public void onCompleted() {
                        setExecutingRequest(false);
                        runViewAction(() -> getView().onFormSent());
                    }
                });
    }
}
