/*
 * Sends a password reset request for a phone number through the login service and reports the
 * outcome to the restore-password screen. The blocking flag is raised before the request and
 * lowered on both success and error, so the busy state ends either way; only success calls back
 * the view.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

public class RestorePasswordPresenter extends BlockingPresenter<RestorePasswordActivity> {
    public void restorePassword(String phone) {
        setExecutingRequest(true);
        LoginService.getInstance()
                .resetPassword(phone)
                .subscribe(new PresenterRxObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean item) {
                        setExecutingRequest(false);
                        runViewAction(() -> getView().onRestoreSuccess());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base observer's error handling runs first, and then the busy flag is
                        // cleared.
                        super.onError(e);
                        setExecutingRequest(false);
                    }
                });
    }
}
