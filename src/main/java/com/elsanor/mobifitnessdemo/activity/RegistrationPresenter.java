/*
 * Presenter behind RegistrationActivity. loadSettings subscribes to the club list from ClubService
 * and hands each emitted list to the view through runViewAction. register raises the
 * executing-request flag and calls recoverAccount with the full phone number. On success it clears
 * the flag and forwards the recovered card and status to the view; on error it clears the flag and
 * shows a retry snackbar if a view is attached.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.RecoveryInfo;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

import java.util.List;

public class RegistrationPresenter extends BlockingPresenter<RegistrationActivity> {

    public void loadSettings() {
        ClubService.getInstance()
                .getClubsDbFirst()
                .subscribe(new BaseAppPresenter.PresenterRxObserver<List<Club>>() {
                    @Override
                    public void onNext(List<Club> data) {
                        // Each emission reruns onSettingsLoaded, so a later list overwrites what
                        // the view showed from an earlier one.
                        runViewAction(() -> getView().onSettingsLoaded(data));
                    }
                });
    }

    public void register(final String formattedPhone) {
        // The flag is raised before the request so that it covers the whole call; every path below
        // clears it again.
        setExecutingRequest(true);
        LoginService.getInstance()
                .recoverAccount(formattedPhone)
                .subscribe(new BaseAppPresenter.PresenterRxObserver<RecoveryInfo>() {
                    @Override
                    public void onNext(RecoveryInfo recoveryInfo) {
                        // Integration counts as enabled only when the config allows it and the
                        // recovered account's status is active.
                        onRegistrationSuccess(Config.isAuthIntegrationEnabled() && recoveryInfo.isStatusActive(),
                                recoveryInfo.getCard(), recoveryInfo.getStatus());
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Base error handling runs first, then the flag is cleared before the view
                        // is notified.
                        super.onError(error);

                        setExecutingRequest(false);
                        onRegistrationError();
                    }
                });
    }

    /**
     * The flag is cleared even with no view attached, while the view call goes through
     * runViewAction.
     */
    private void onRegistrationSuccess(boolean isIntegrationEnabled, String card, String status) {
        setExecutingRequest(false);

        runViewAction(() -> getView().onRegistrationSuccess(isIntegrationEnabled, card, status));
    }

    private void onRegistrationError() {
        // Without an attached view the error is not shown.
        if (isViewAttached()) {
            setExecutingRequest(false);
            getView().showSnackbar(R.string.message_default_error_retry);
        }
    }
}
