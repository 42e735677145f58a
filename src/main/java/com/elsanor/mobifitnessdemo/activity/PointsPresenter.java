package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.network.json.CardActionFormJson;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import rx.Observable;

public class PointsPresenter extends BlockingPresenter<PointsActivity> {

    public void loadSettings() {
        AccountSettingsService.getInstance().getAccountSettings().subscribe(new PresenterRxObserver<AccountSettings>() {
            @Override
            public void onNext(AccountSettings settings) {
                runViewAction(() -> getView().onAccountSettingsLoaded(settings));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                runViewAction(() -> getView().onError(e));
            }
        });
    }

    /**
     * Without prizes the points are exchanged at the club: a request with the user's card, phone
     * and name goes to the club, and the points available locally drop to zero once it is
     * accepted.
     */
    public void withdrawAllPoints() {
        AccountSettings settings = AccountSettingsService.getInstance().getSettingsFromCache();
        CardActionFormJson form = new CardActionFormJson();
        form.card = settings.getCard();
        form.phone = settings.getPhone();
        form.name = settings.getUserName();
        setExecutingRequest(true);
        FormService.getInstance().sendForm(FormService.FORM_CHANGE, form, true)
                .flatMap(sent -> sent ? AccountSettingsService.getInstance().setCurrentCredits(0)
                        : Observable.<AccountSettings>error(new ApiException(ApiErrorType.UNKNOWN_ERROR)))
                .subscribe(new PresenterRxObserver<AccountSettings>() {
                    @Override
                    public void onNext(AccountSettings accountSettings) {
                        setExecutingRequest(false);
                        runViewAction(() -> {
                            getView().onAccountSettingsLoaded(accountSettings);
                            getView().showSnackbar(R.string.withdraw_all_points_sent_message);
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setExecutingRequest(false);
                        runViewAction(() -> getView().onError(e));
                    }
                });
    }
}
