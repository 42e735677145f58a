package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppSpinner;

import java.util.List;

/**
 * Login by card and password with the club to use, for franchises without the phone login
 * (Config.getLoginIntent). Returns RESULT_OK once logged in.
 */
public class OldLoginActivity extends BaseMvpActivity<OldLoginPresenter> {

    EditText mCardView;
    EditText mPasswordView;
    AppSpinner mClubSpinner;

    private List<Club> mClubs;

    @Override
    protected OldLoginPresenter createPresenter() {
        return new OldLoginPresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_old_login, NavigationFragment.NavigationItem.NONE, false);
        getPresenter().loadSettings();
    }

    /**
     * Logging in sets the chosen club, whose colours may change the theme; a restarted screen
     * would lose the login in progress, and this one closes once it is done.
     */
    @Override
    protected boolean restartOnThemeChange() {
        return false;
    }

    @Override
    protected void loadDataOnResume() {
        // The presenter hands the clubs over only while this view is attached.
        getPresenter().loadClubs();
    }

    void onSettingsLoaded(AccountSettings settings) {
        if (!TextUtils.isEmpty(settings.getCard())) {
            mCardView.setText(settings.getCard());
        }
    }

    void onClubsLoaded(List<Club> clubs) {
        mClubs = clubs;
        ViewUtils.setClubs(this, mClubSpinner, clubs);
    }

    public void onLoginClick() {
        if (mClubs == null || mClubs.isEmpty()) {
            return;
        }
        getPresenter().login(mCardView.getText().toString().trim(), mPasswordView.getText().toString(),
                mClubs.get(mClubSpinner.getSelectedItemPosition()).getId());
    }

    void onLoginSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
