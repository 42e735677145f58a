/*
 * A card-action form screen that subclasses turn into a concrete request through the abstract
 * sendForm. On every resume it shows the loading state and asks the CardActionPresenter for
 * account settings. onSettingsLoaded then fills the contact fields and reveals the form. The user
 * picks one date and time, held together in mDate, plus a from–to range, through date and time
 * picker dialogs that report back via the listener interfaces. Each result updates a DateTime
 * field and redraws every button label through updateDateTime. onFormSent closes the screen with
 * RESULT_OK.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.dialogs.DatePickerDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.TimePickerDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.SpinnerStyleButton;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public abstract class BaseCardActionActivity extends BaseMvpActivity<CardActionPresenter>
        implements DatePickerDialogFragment.OnDatePickerResultListener, TimePickerDialogFragment.OnTimePickerResultListener {

    private ViewStateSwitcher mViewStateSwitcher;

    /**
     * Holds both the chosen day and the chosen time of day. The date picker and the time picker
     * each replace only their own part.
     */
    protected DateTime mDate;
    protected DateTime mFromDate;
    protected DateTime mToDate;
    /**
     * Both flags stay false until the user picks a value, and until then the buttons show
     * placeholder text instead of the default "now".
     */
    protected boolean mSuitableDateSet;
    protected boolean mSuitableTimeSet;


    /**
     * Package-private so the generated ViewInjector can assign these fields directly.
     */
    Button mFromDateButton;
    Button mToDateButton;
    MaterialEditText mPhone;
    MaterialEditText mCard;
    SpinnerStyleButton mDateButton;
    SpinnerStyleButton mTimeButton;
    MaterialEditText mUserName;
    MaterialEditText mConsultantName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound views are used further down in onCreate, so this call must come before any of
        // them.
        super.onCreate(savedInstanceState, R.layout.activity_card_action, NavigationFragment.NavigationItem.NONE, false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);

        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);

        // All three values start at the current moment, so each picker opens on today's date.
        mDate = TimeUtils.getDateWithoutSeconds(new DateTime());
        mFromDate = TimeUtils.getDateWithoutSeconds(new DateTime());
        mToDate = TimeUtils.getDateWithoutSeconds(new DateTime());

        // When the franchise scheme has cards disabled, the field and its label are both hidden.
        // Otherwise, with password protection, the field stays visible but cannot be focused or
        // touched.
        if (!mFranchiseSettings.getFranchise().getCustomerScheme().isCardEnabled()) {
            findViewById(R.id.card_label).setVisibility(View.GONE);
            mCard.setVisibility(View.GONE);
        }
        else if (Config.isCardNumberPasswordProtected()) {
            mCard.setFocusable(false);
            mCard.setFocusableInTouchMode(false);
            // Consume all touches so the protected card number cannot be edited
            mCard.setOnTouchListener((v, event) -> true);
        }

        // Runs after the views are configured, so presenter callbacks find a fully set-up screen.
        attachToPresenter();
    }

    @Override public void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so settings are reloaded each time the user
        // returns to the screen.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadSettings();
    }

    void onSettingsLoaded(AccountSettings accountSettings) {
        mViewStateSwitcher.switchToMain(true);
        mCard.setText(accountSettings.getCard());
        mUserName.setText(accountSettings.getUserName());
        mConsultantName.setText(accountSettings.getConsultantName());
        mPhone.setText(accountSettings.getPhone());

        // Refreshes every date and time label now that the main content is shown.
        updateDateTime();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_button_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.menu_send:
                onSendClick();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The phone is checked before the name, so when both are empty only the phone-required message
     * appears.
     */
    private void onSendClick() {
        final String userName = mUserName.getText().toString().trim();
        final String phone = mPhone.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_is_required, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, R.string.your_name_is_required, Toast.LENGTH_LONG).show();
        } else {
            sendForm();
        }
    }

    /**
     * Reached only after the phone and name checks pass.
     */
    protected abstract void sendForm();


    void onFormSent() {
        // Lets the caller that started this screen for a result see that the form was sent.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The range buttons always show their dates. The single date and time show their values only
     * once the user has picked them.
     */
    private void updateDateTime() {
        if (mSuitableDateSet) {
            mDateButton.setText(formatDate(mDate));
        } else {
            mDateButton.setText(R.string.date);
        }

        if (mSuitableTimeSet) {
            // Uses Joda's locale-dependent short time style, for example 14:30 or 2:30 PM.
            mTimeButton.setText(mDate.toString(DateTimeFormat.shortTime()));
        } else {
            mTimeButton.setText(R.string.time);
        }

        mFromDateButton.setText(getString(R.string.from_date, formatDate(mFromDate)));
        mToDateButton.setText(getString(R.string.to_date, formatDate(mToDate)));
    }

    private String formatDate(DateTime dateTime) {
        // The pattern gives an abbreviated weekday and month, for example "Mon, 3 Mar", in the
        // default locale.
        return dateTime.toString("EEE, d MMM");
    }

    public void onDateClicked(View view) {
        DateTime dateTime;

        // The button's id picks which value seeds the picker. The same id is passed as the dialog
        // id so onDatePickerResult can route the result back. An unknown id throws.
        switch (view.getId()) {
            case R.id.date:
                dateTime = mDate;
                break;
            case R.id.fromDate:
                dateTime = mFromDate;
                break;
            case R.id.toDate:
                dateTime = mToDate;
                break;
            default:
                throw new RuntimeException();
        }

        // Joda months run from 1 to 12, and the picker's result goes straight into
        // withMonthOfYear, so the dialog must use the same range.
        DatePickerDialogFragment.newInstance(view.getId(), dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth())
                .show(getSupportFragmentManager(), null);
    }

    public void onTimeClicked() {
        // The dialog id is 0 and is ignored on return, because there is only one time to set.
        TimePickerDialogFragment.newInstance(0, mDate.getHourOfDay(), mDate.getMinuteOfHour())
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onTimePickerResult(int dialogId, int hourOfDay, int minute) {
        // Only the hour and minute change, and the day already in mDate is kept.
        mDate = mDate.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
        mSuitableTimeSet = true;
        updateDateTime();
    }

    @Override
    public void onDatePickerResult(int dialogId, int year, int monthOfYear, int dayOfMonth) {
        // The from and to dates are built from the current moment; R.id.date keeps the time of
        // day already in mDate, which may have been picked first.
        DateTime dateTime = TimeUtils.getDateWithoutSeconds(new DateTime())
                .withYear(year).withMonthOfYear(monthOfYear).withDayOfMonth(dayOfMonth);

        switch (dialogId) {
            case R.id.date:
                // withTime zeroes the seconds and millis. Picking a day while mDate holds 14:30
                // gives that day at 14:30:00.000.
                mDate = dateTime.withTime(mDate.getHourOfDay(), mDate.getMinuteOfHour(), 0, 0);
                mSuitableDateSet = true;
                break;
            case R.id.fromDate:
                mFromDate = dateTime;
                break;
            case R.id.toDate:
                mToDate = dateTime;
                break;
            default:
                // The dialog id always comes from one of the three button ids, so any other value
                // stops the activity.
                throw new RuntimeException();
        }

        updateDateTime();
    }
}
