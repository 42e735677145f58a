/*
 * Shows the user's loyalty points: total and current balance, status, progress toward the next
 * status, and stars. onCreate inflates the layout, builds the loading/main state switcher and
 * attaches the presenter. On each resume the loading state is shown and the presenter is asked for
 * account settings, and it returns them through onAccountSettingsLoaded, which fills every view.
 * Both the progress and status texts compare the account balance with status thresholds from the
 * inherited mFranchiseSettings. Button clicks open help, history or prizes, or ask the presenter
 * to withdraw all points.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.LoyaltyMode;
import com.elsanor.mobifitnessdemo.api.models.settings.Status;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.PointsRingView;
import com.elsanor.mobifitnessdemo.views.StarsView;

public class PointsActivity extends BaseMvpActivity<PointsPresenter> {

    /**
     * The star total passed to the stars view. The number of filled stars comes from the current
     * status's position.
     */
    private static final int STAR_COUNT = 5;

    @InjectView(R.id.pointsRing)
    PointsRingView mPointsRing;
    @InjectView(R.id.totalPoints)
    TextView mTotalPoints;
    @InjectView(R.id.totalPointsText)
    TextView mTotalPointsText;
    @InjectView(R.id.userName)
    TextView mUserName;
    @InjectView(R.id.status)
    TextView mStatus;
    @InjectView(R.id.pointsToNextStatus)
    TextView mPointsToNextStatus;
    @InjectView(R.id.starsView)
    StarsView mStarsView;
    @InjectView(R.id.pointsIcon)
    ImageView mPointsIcon;
    @InjectView(R.id.currentPoints)
    TextView mCurrentPoints;
    @InjectView(R.id.currentPointsText)
    TextView mCurrentPointsText;
    @InjectView(R.id.withdrawAllPointsText)
    TextView mWithdrawAllPointsText;
    @InjectView(R.id.exchangePointsButton)
    Button mExchangePointsButton;
    @InjectView(R.id.loyaltySavingMode)
    TextView mLoyaltySavingModeText;

    /**
     * Stays null until the first onAccountSettingsLoaded call, and the exchange click handler
     * reads the user name from it.
     */
    private AccountSettings mAccountSettings;
    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected PointsPresenter createPresenter() {
        return new PointsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // View fields are used below, so this call must inflate the layout and bind the views
        // first.
        super.onCreate(savedInstanceState, R.layout.activity_points, NavigationFragment.NavigationItem.POINTS, true);

        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.scrollView, true);

        // With prizes turned off, the exchange button becomes a withdraw-all button, matching the
        // branch taken in onExchangePointsClicked.
        if (!Config.isPrizesEnabled()) {
            mExchangePointsButton.setText(R.string.withdraw_all_points_button);
        }
        attachToPresenter();
    }

    @Override
    protected void loadDataOnResume() {
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadSettings();
    }

    /**
     * Called by the presenter with fresh settings. It switches to the main view and then fills
     * every widget from the account and franchise settings.
     */
    void onAccountSettingsLoaded(AccountSettings accountSettings) {
        mAccountSettings = accountSettings;
        mViewStateSwitcher.switchToMain(true);

        Status nextStatus = mAccountSettings.getNextStatus(mFranchiseSettings);
        Status currentStatus = mAccountSettings.getCurrentStatus(mFranchiseSettings);

        // The value stays 100 when there is no current or next status, or when both have the same
        // threshold, which also avoids dividing by zero.
        float percent = 100.0F;
        if (nextStatus != null && currentStatus != null) {
            int processPoints = accountSettings.getBalance().getTotalCredits() - currentStatus.getTotalCredits();
            int maxNextPoints = nextStatus.getTotalCredits() - currentStatus.getTotalCredits();
            if (maxNextPoints != 0) {
                // Casting to float avoids integer division. With a current threshold of 100, a
                // next threshold of 300 and a total of 200, this gives 100 / 200 = 0.5.
                percent = ((float) processPoints) / maxNextPoints;
            }
        }
        mPointsRing.setPercent(percent);
        updateStarsView();
        // The total credits here and the credits shown below are separate balance values, each
        // with its own plural label chosen by its count.
        mTotalPoints.setText(accountSettings.getBalance().getTotalCredits() + "");
        mTotalPointsText.setText(getResources().getQuantityString(R.plurals.points_only_text, accountSettings.getBalance().getTotalCredits()));
        mUserName.setText(accountSettings.getUserName());
        mStatus.setText(accountSettings.getCurrentStatusText(mFranchiseSettings));
        mPointsToNextStatus.setText(getTextForNextStatus());
        mCurrentPoints.setText(accountSettings.getBalance().getCredits() + "");
        mCurrentPointsText.setText(getResources().getQuantityString(R.plurals.points_only_text, accountSettings.getBalance().getCredits()));
        // The button is enabled when there are spendable credits, or when the configuration allows
        // the prizes screen with none.
        mExchangePointsButton.setEnabled(accountSettings.getBalance().getCredits() > 0 || Config.isPrizesScreenAvailableWithNoPoints());
        mLoyaltySavingModeText.setText(mFranchiseSettings.getFranchise().getLoyaltyText());
        // In saving mode the loyalty text replaces the exchange button. The withdraw description
        // appears only when not in saving mode and prizes are off.
        boolean isSavingMode = mFranchiseSettings.getFranchise().getLoyaltyMode() == LoyaltyMode.SAVING;
        mLoyaltySavingModeText.setVisibility(isSavingMode ? View.VISIBLE : View.GONE);
        mExchangePointsButton.setVisibility(isSavingMode ? View.GONE : View.VISIBLE);
        mWithdrawAllPointsText.setVisibility(isSavingMode || Config.isPrizesEnabled() ? View.GONE : View.VISIBLE);
        mWithdrawAllPointsText.setText(Config.getClubStringResId(R.string.withdraw_all_points_description));
    }

    /**
     * Builds text such as the points remaining plus the next status title, with the title in bold.
     * It returns null when there is no next status or it is already reached, and a TextView shows
     * null as empty text.
     */
    private SpannableStringBuilder getTextForNextStatus() {
        Status nextStatus = mAccountSettings.getNextStatus(mFranchiseSettings);
        if (nextStatus != null) {
            int pointsToNextStatus = nextStatus.getTotalCredits() - mAccountSettings.getBalance().getTotalCredits();
            if (pointsToNextStatus > 0) {
                String pointsInfo = getResources().getQuantityString(R.plurals.points, pointsToNextStatus, pointsToNextStatus);
                String fullInfo = getString(R.string.points_to_next_status, pointsInfo, nextStatus.getTitle());
                SpannableStringBuilder builder = new SpannableStringBuilder(fullInfo);
                // The bold span starts at the first place the title occurs in the formatted
                // string.
                int startIndex = fullInfo.indexOf(nextStatus.getTitle());
                int endIndex = startIndex + nextStatus.getTitle().length();
                builder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                return builder;
            }
        }
        return null;
    }

    /**
     * indexOf gives -1 when the current status is null or not in the franchise list, and Math.max
     * turns that into 0.
     */
    private void updateStarsView() {
        int currentStatusIndex = mFranchiseSettings.getStatuses().indexOf(mAccountSettings.getCurrentStatus(mFranchiseSettings));
        mStarsView.setCount(STAR_COUNT, Math.max(0, currentStatusIndex));
    }

    @OnClick(R.id.pointsInfoButton)
    public void onPointsInfoClicked() {
        startActivity(new Intent(this, PointsHelpActivity.class));
    }

    /**
     * If prizes are on, opens the prizes screen. Otherwise a non-empty user name is needed before
     * withdrawal; TextUtils.isEmpty also treats null as empty.
     */
    @OnClick(R.id.exchangePointsButton)
    public void onExchangePointsClicked() {
        if (Config.isPrizesEnabled()) {
            startActivity(new Intent(this, PrizesActivity.class));
        } else if (TextUtils.isEmpty(mAccountSettings.getUserName())) {
            Toast.makeText(this, R.string.enter_your_name_in_profile, Toast.LENGTH_LONG).show();
        } else {
            getPresenter().withdrawAllPoints();
        }
    }

    @OnClick(R.id.historyButton)
    public void onHistoryClicked() {
        startActivity(new Intent(this, PointsHistoryActivity.class));
    }
}
