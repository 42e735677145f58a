package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

public class AchievementCalculatorPresenter extends BaseAppPresenter<AchievementCalculatorFragment> {

    /**
     * The values of this tab are kept on the device, so the stored settings are enough.
     */
    public void loadSettings() {
        AccountSettingsService.getInstance().getSettingsDbFirst().subscribe(new PresenterRxObserver<AccountSettings>() {
            @Override
            public void onNext(AccountSettings settings) {
                runViewAction(() -> getView().onSettingsLoaded(settings));
            }
        });
    }
}
