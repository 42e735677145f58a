/*
 * Sends a password change through LoginService while the request flag is raised, and tells the
 * view to finish only when the service emits true and a view is attached.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

import rx.Observable;

public class ChangePasswordPresenter extends BlockingPresenter<ChangePasswordActivity> {

    public void changePassword(String oldPass, String newPass, String confirmPass){
        setExecutingRequest(true);
        Observable<Boolean> observable = LoginService.getInstance().changePassword(oldPass, newPass, confirmPass);
        observable.subscribe(new BaseAppPresenter.PresenterRxObserver<Boolean>() {
            @Override
            public void onNext(Boolean success) {
                // The flag is lowered on every emitted result, so a false result ends the request
                // without any view callback.
                setExecutingRequest(false);
                if(success && isViewAttached()){
                    getView().onPasswordChangeSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                setExecutingRequest(false);
            }
        });
    }
}
