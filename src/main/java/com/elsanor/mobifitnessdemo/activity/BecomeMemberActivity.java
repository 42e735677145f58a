/*
 * A membership request form that collects a name, a phone number, a club and an optional suitable
 * call time, and sends them through BecomeMemberPresenter. onCreate shows the loading state and
 * asks the presenter for clubs. onClubsLoaded reveals the form and preselects the user's default
 * club. The club button opens a single-choice dialog. The date and time pickers each edit their
 * half of one mDate. Sending validates the fields, builds a BecomeMemberFormJson, and hands it to
 * the presenter with the club id. onFormSent closes the screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.json.BecomeMemberFormJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.dialogs.DatePickerDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.SingleChoiceDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.TimePickerDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.logic.AccountLogic;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.SpinnerStyleButton;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class BecomeMemberActivity extends BaseMvpActivity<BecomeMemberPresenter>
        implements DatePickerDialogFragment.OnDatePickerResultListener, SingleChoiceDialogFragment.OnSingleChoiceDialogResultListener,
        TimePickerDialogFragment.OnTimePickerResultListener {

    private ViewStateSwitcher mViewStateSwitcher;


    MaterialEditText mName;
    MaterialEditText mPhone;
    Button mClubView;
    SpinnerStyleButton mDateButton;
    SpinnerStyleButton mTimeButton;

    /**
     * Null until onClubsLoaded. mCurrentClub is an index into this list.
     */
    private List<Club> mClubs;
    private int mCurrentClub;
    private DateTime mDate;
    /**
     * The call time is sent only when both flags are true, so picking just a date or just a time
     * sends no time.
     */
    private boolean mSuitableDateSet;
    private boolean mSuitableTimeSet;
    private AccountSettings mAccountSettings;

    @Override
    protected BecomeMemberPresenter createPresenter() {
        return new BecomeMemberPresenter();
    }

    /**
     * Sending makes the chosen club the default, whose colours may differ; a restart then would
     * lose the pending send.
     */
    @Override
    protected boolean restartOnThemeChange() {
        return false;
    }

    /**
     * The lint warning is suppressed because onCreate calls the four-argument super.onCreate
     * overload rather than super.onCreate(Bundle).
     */
    @SuppressLint("MissingSuperCall")
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_become_member, NavigationFragment.NavigationItem.NONE, false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);

        setTitle(Config.getClubStringResId(R.string.activity_title_become_member));
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);
        mDate = TimeUtils.getDateWithoutSeconds(new DateTime());
        // Called before any pick, so it shows the placeholder texts.
        updateDateTime();

        // The current club index is passed as the checked item, and the list order matches mClubs
        // so the returned position indexes it directly.
        mClubView.setOnClickListener(view ->
                SingleChoiceDialogFragment.newInstance(0, getClubNames(), mCurrentClub).show(getSupportFragmentManager(), null));

        mViewStateSwitcher.switchToLoading(false);

        mAccountSettings = AccountSettingsService.getInstance().getSettingsFromCache();

        attachToPresenter();
        // The presenter is attached before it is asked for clubs.
        getPresenter().loadClubs();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_button_activity_menu, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.menu_send:
                sendForm();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void sendForm() {
        final String name = mName.getText().toString().trim();
        final String phone = mPhone.getText().toString().trim();

        // Both fields are required, and one shared message is shown when either is missing.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.become_member_form_all_fields_required_message, Toast.LENGTH_LONG).show();
        }
        else {
            BecomeMemberFormJson body = new BecomeMemberFormJson();
            Club club = mClubs.get(mCurrentClub);
            // The body carries the club's title, while its id goes to the presenter separately.
            body.club = club.getTitle();
            body.name = name;
            body.phone = phone;
            if (mSuitableTimeSet && mSuitableDateSet) {
                // Uses Joda's locale-dependent short date-time style for the combined date and
                // time.
                body.suitableCallTime = mDate.toString(DateTimeFormat.shortDateTime());
            }

            getPresenter().sendForm(club.getId(), body);
        }
    }

    void onClubsLoaded(List<Club> clubs) {
        mViewStateSwitcher.switchToMain(true);
        mClubs = clubs;
        mCurrentClub = getDefaultClubPosition(clubs);
        updateClubView();
    }

    /**
     * Returns the first club flagged as the user's default. For flags [false, true, true] it
     * returns 1, and when no club is flagged it falls back to 0.
     */
    private int getDefaultClubPosition(List<Club> clubs) {
        for (int i = 0; i < clubs.size(); i++) {
            if (clubs.get(i).isDefaultUserClub()) {
                return i;
            }
        }
        return 0;
    }

    private void updateClubView() {
        // Enabled only when AccountLogic allows changing clubs. A disabled button still shows the
        // preselected club.
        mClubView.setEnabled(AccountLogic.isClubChangeAllowed());
        mClubView.setText(mClubs.get(mCurrentClub).getTitle());
    }

    private List<String> getClubNames() {
        List<String> result = new ArrayList<>();

        for (Club club : mClubs) {
            result.add(club.getTitle());
        }

        return result;
    }

    void onFormSent() {
        finish();
    }

    private void updateDateTime() {
        if (mSuitableDateSet) {
            // Shows the full month name ("EEE, d MMMM"), unlike the abbreviated form used on the
            // card-action screen.
            mDateButton.setText(mDate.toString("EEE, d MMMM"));
        } else {
            mDateButton.setText(R.string.date);
        }

        if (mSuitableTimeSet) {
            mTimeButton.setText(mDate.toString(DateTimeFormat.shortTime()));
        } else {
            mTimeButton.setText(R.string.time);
        }
    }

    public void onDateClicked(View view) {
        // The button id becomes the dialog id, but onDatePickerResult ignores it because there is
        // only one date.
        DatePickerDialogFragment.newInstance(view.getId(), mDate.getYear(), mDate.getMonthOfYear(), mDate.getDayOfMonth())
                .show(getSupportFragmentManager(), null);
    }

    public void onTimeClicked() {
        TimePickerDialogFragment.newInstance(0, mDate.getHourOfDay(), mDate.getMinuteOfHour())
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onTimePickerResult(int dialogId, int hourOfDay, int minute) {
        mSuitableTimeSet = true;
        // Keeps the day already in mDate and replaces only the hour and minute.
        mDate = mDate.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
        updateDateTime();
    }

    @Override
    public void onDatePickerResult(int dialogId, int year, int monthOfYear, int dayOfMonth) {
        mSuitableDateSet = true;
        // Keeps the time of day already in mDate, so the date and time can be picked in either
        // order.
        mDate = mDate.withYear(year).withMonthOfYear(monthOfYear).withDayOfMonth(dayOfMonth);
        updateDateTime();
    }

    @Override public void onSingleChoiceDialogResult(int dialogId, int position) {
        // Ignores a result that arrives before clubs have loaded, and any position past the end of
        // the list.
        if (mClubs != null && position < mClubs.size()) {
            mCurrentClub = position;
            updateClubView();
        }
    }
}
