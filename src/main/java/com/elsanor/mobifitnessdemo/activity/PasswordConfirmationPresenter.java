/*
 * Presenter for the registration confirmation step: it registers a card, login and password for a
 * customer, then fetches account settings before reporting success to the view. The blocking
 * executing-request flag is set when register starts and stays set through the follow-up settings
 * fetch, so the view stays blocked across both requests. Each failure path and the final success
 * path clear the flag. loadData separately reads account settings for display.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

public class PasswordConfirmationPresenter extends BlockingPresenter<PasswordConfirmationActivity> {

    public void register(String card, String login, String password, Customer customer){
        setExecutingRequest(true);
        LoginService.getInstance().
                register(card, login, password, customer).
                subscribe(new PresenterRxObserver<Boolean>(){
                    @Override
                    public void onNext(Boolean success) {
                        super.onNext(success);
                        // A true result chains into updateSettings, which clears the flag itself;
                        // a false result ends the flow here without notifying the view.
                        if (success) updateSettings();
                        else PasswordConfirmationPresenter.this.setExecutingRequest(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        PasswordConfirmationPresenter.this.setExecutingRequest(false);
                    }
                });
    }

    public void updateSettings(){
        AccountSettingsService.getInstance().getAccountSettings().subscribe(new PresenterRxObserver<AccountSettings>(){
            @Override
            public void onNext(AccountSettings accountSettings) {
                super.onNext(accountSettings);
                // The view hears of success only once settings have been fetched; an error here
                // clears the flag without that call.
                setExecutingRequest(false);
                runViewAction(() -> getView().onRegisterSuccess());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                setExecutingRequest(false);
            }
        });
    }


    public void loadData(){
        AccountSettingsService.getInstance().getSettingsDbFirst().subscribe(new PresenterRxObserver<AccountSettings>(){
            @Override
            public void onNext(AccountSettings accountSettings) {
                super.onNext(accountSettings);
                runViewAction(() -> getView().onAccountSettingsLoaded(accountSettings));
            }
        });
    }
}
