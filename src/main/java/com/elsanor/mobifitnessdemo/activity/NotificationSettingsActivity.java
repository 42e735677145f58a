/*
 * Lets the user pick the server push type and the local reminder options. It shows the stored
 * values when opened and hands the chosen ones to the presenter on save. Spinner positions map
 * straight onto stored values: the push type by enum ordinal, the before-workout reminder by
 * index, and the day-summary day by turning a stored 1 into position 0 and any other value into
 * position 1. The screen closes when the presenter calls onSaved.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.NotificationType;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppSpinner;

/**
 * Which pushes the server sends (R.array.notification_types follows NotificationType.values()) and
 * the local workout reminders: before each workout (pref index 0..6) and a day summary on the day
 * itself (pref value 1) or the day before.
 */
public class NotificationSettingsActivity extends BaseMvpActivity<NotificationSettingsPresenter> {

    @InjectView(R.id.notificationType)
    AppSpinner mNotificationTypeSpinner;

    @InjectView(R.id.beforeWorkout)
    AppSpinner mBeforeWorkoutSpinner;

    @InjectView(R.id.daySummary)
    CheckBox mDaySummaryCheckBox;

    @InjectView(R.id.daySummaryDay)
    AppSpinner mDaySummaryDaySpinner;

    @Override
    protected NotificationSettingsPresenter createPresenter() {
        return new NotificationSettingsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_notification_settings, NavigationFragment.NavigationItem.NONE, false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
        setTitle(R.string.menu_notification_settings_title);

        mNotificationTypeSpinner.setAdapter(ViewUtils.getSpinnerAdapter(this, getResources().getStringArray(R.array.notification_types)));
        mBeforeWorkoutSpinner.setAdapter(ViewUtils.getSpinnerAdapter(this, getResources().getStringArray(R.array.notification_before_workout)));
        mDaySummaryDaySpinner.setAdapter(ViewUtils.getSpinnerAdapter(this, getResources().getStringArray(R.array.notification_day_summary_days)));

        NotificationType type = AccountSettingsService.getInstance().getSettingsFromDbSync().getNotificationType();
        // With no stored type the spinner falls back to position 0, the first enum constant.
        // Otherwise the ordinal serves as the position, because the string array lists the types
        // in enum order.
        mNotificationTypeSpinner.setCurrentPosition(type == null ? 0 : type.ordinal());
        mBeforeWorkoutSpinner.setCurrentPosition(Prefs.getInt(R.string.pref_notification_before_workout));
        mDaySummaryCheckBox.setChecked(Prefs.getBoolean(R.string.pref_notification_on_same_day));
        // A stored 1 means the same day and shows position 0. Any other stored value shows
        // position 1, the day before; for example, a stored 2 gives position 1.
        mDaySummaryDaySpinner.setCurrentPosition(Prefs.getInt(R.string.pref_notification_same_day_or_yesterday) == 1 ? 0 : 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save button comes from the schedule filter menu resource, which is reused here for
        // its R.id.menu_save item.
        getMenuInflater().inflate(R.menu.schedule_filter_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // Positions become values in the reverse of onCreate. The type position indexes
            // NotificationType.values(), and day-spinner position 0 becomes true for the same day,
            // which the presenter stores as 1 (position 1 becomes false, stored as 2).
            getPresenter().save(NotificationType.values()[mNotificationTypeSpinner.getSelectedItemPosition()],
                    mBeforeWorkoutSpinner.getSelectedItemPosition(),
                    mDaySummaryCheckBox.isChecked(),
                    mDaySummaryDaySpinner.getSelectedItemPosition() == 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void onSaved() {
        finish();
    }
}
