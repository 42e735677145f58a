/*
 * Presenter for the login screen: loadData reads the club list from the database and passes it to
 * the view. login sends the credentials, waits three seconds after the login call completes, then
 * fetches account settings and reports success only once they arrive. The executing-request flag
 * stays raised across this whole sequence and is cleared on a login error, on a settings error, or
 * when the settings arrive.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Handler;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import java.util.List;

public class LoginPresenter extends BlockingPresenter<LoginActivity> {

    public void loadData() {
        ClubService.getInstance().getClubsFromDb()
                .subscribe(new PresenterRxObserver() {
                    @Override
                    public void onNext(Object o) {
                        final List<Club> data = (List<Club>) o;
                        runViewAction(() -> getView().onDataLoaded(data));
                    }
                });
    }

    public void login(String login, String password) {
        setExecutingRequest(true);
        LoginService.getInstance().login(login, password)
                .subscribe(new PresenterRxObserver() {
                    @Override
                    public void onCompleted() {
                        // A Handler built without arguments uses the Looper of the current thread,
                        // so the thread that delivers onCompleted must have one or construction
                        // throws; postDelayed takes milliseconds, so 3000 is a three-second pause.
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            updateSettings();
                        }, 3000);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        setExecutingRequest(false);
                    }
                });
    }

    final void updateSettings() {
        AccountSettingsService.getInstance().getAccountSettings()
                .subscribe(new SimpleRxSubscriber<AccountSettings>() {
                    @Override
                    public void onNext(AccountSettings item) {
                        // Success is signalled for each emitted settings item, after the flag is
                        // cleared.
                        setExecutingRequest(false);
                        runViewAction(() -> getView().onLoginSuccess());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setExecutingRequest(false);
                    }
                });
    }
}
