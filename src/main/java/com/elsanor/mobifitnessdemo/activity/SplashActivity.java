package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;

/**
 * The launcher screen: loads the settings, then the clubs, then the server notifications, and
 * opens club choice when there are several clubs and no default one, else the home screen.
 */
public class SplashActivity extends BaseMvpActivity<SplashPresenter> {

    private boolean mShowSelectClubDialog;

    @Override
    protected SplashPresenter createPresenter() {
        return new SplashPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_splash, NavigationFragment.NavigationItem.NONE, false);
        getPresenter().loadSettings();
    }

    /**
     * The toolbar is hidden here, so there is no shadow to place under it.
     */
    @Override
    protected boolean hasShadowView() {
        return false;
    }

    /**
     * Loading the franchise settings changes the colours; the splash leaves soon and is not
     * restarted for that.
     */
    @Override
    protected boolean restartOnThemeChange() {
        return false;
    }

    public void onSettingsLoaded(Pair<AccountSettings, FranchiseSettings> settings) {
        mFranchiseSettings = settings.second;
        getPresenter().loadClubInfo();
    }

    public void onClubInfoLoaded(boolean showSelectClubDialog) {
        mShowSelectClubDialog = showSelectClubDialog;
        getPresenter().loadNotifications();
    }

    public void onNotificationsUpdated() {
        if (mShowSelectClubDialog) {
            startActivity(ClubsActivity.createIntent(this, true));
        } else {
            startActivity(new Intent(this, StartActivity.class));
        }
        finish();
    }
}
