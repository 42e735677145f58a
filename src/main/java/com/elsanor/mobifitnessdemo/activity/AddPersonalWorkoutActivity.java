/*
 * Lets the user choose a trainer, a date and time, and how many workouts to add, then passes them
 * to AddPersonalWorkoutPresenter to save. onCreate sets up the views, attaches the presenter and
 * asks it to load trainer names, which return through onTrainersLoaded to fill the trainer
 * autocomplete. The date and time buttons open picker dialogs whose results change the shared
 * mDate field and refresh the button labels. The add menu item sends the trimmed trainer text,
 * mDate and the repeat count to saveItem, and onItemSaved then returns RESULT_OK and closes the
 * screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.adapters.AutoCompleteWordPrefixAdapter;
import com.elsanor.mobifitnessdemo.dialogs.DatePickerDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.TimePickerDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppSpinner;
import com.elsanor.mobifitnessdemo.views.SpinnerStyleButton;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class AddPersonalWorkoutActivity extends BaseMvpActivity<AddPersonalWorkoutPresenter> implements DatePickerDialogFragment.OnDatePickerResultListener, TimePickerDialogFragment.OnTimePickerResultListener {
    private static final String PARAM_CLUB_ID = "club_id";

    /**
     * The club id put here is read back by getIntentExtraClubId when the presenter is created.
     */
    public static Intent createIntent(Context context, long clubId) {
        return new Intent(context, AddPersonalWorkoutActivity.class)
                .putExtra(PARAM_CLUB_ID, clubId);
    }

    @InjectView(R.id.workoutCount)
    AppSpinner mWorkoutCountSpinner;

    @InjectView(R.id.trainer)
    MaterialAutoCompleteTextView mTrainerView;

    @InjectView(R.id.date)
    SpinnerStyleButton mDateButton;

    @InjectView(R.id.time)
    SpinnerStyleButton mTimeButton;
    /**
     * Holds both the chosen day and the chosen time; each picker result replaces only its own
     * part, and updateDateTime renders it into both buttons.
     */
    private DateTime mDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_add_personal_workout, NavigationFragment.NavigationItem.NONE, true);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
        // mDate must be set before initViews, because initViews calls updateDateTime, which reads
        // it.
        mDate = TimeUtils.getDateWithoutSeconds(new DateTime());
        initViews();
        attachToPresenter();
        getPresenter().loadTrainers();
    }

    private void initViews() {
        mWorkoutCountSpinner.setAdapter(ViewUtils.getSpinnerAdapter(this, getResources().getStringArray(R.array.personal_workout_count)));
        updateDateTime();
        // The listener below hides the soft keyboard on any editor action from the trainer field
        // and returns true to consume the action.
        mTrainerView.setImeActionLabel(null, EditorInfo.IME_ACTION_DONE);
        mTrainerView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mTrainerView.getWindowToken(), 0);
                return true;
            }
        });
    }

    private void updateDateTime() {
        // The pattern gives an abbreviated weekday, the day without padding and the full month
        // name, in the device locale; the time uses the locale's short time format.
        mDateButton.setText(mDate.toString("EEE, d MMMM"));
        mTimeButton.setText(mDate.toString(DateTimeFormat.shortTime()));
    }

    @Override
    protected AddPersonalWorkoutPresenter createPresenter() {
        return new AddPersonalWorkoutPresenter(getIntentExtraClubId());
    }

    private long getIntentExtraClubId() {
        // Falls back to the default club id from Prefs both when there is no intent and when the
        // intent lacks the extra.
        return getIntent() == null ? Prefs.getLong(R.string.pref_default_club_id) : getIntent().getLongExtra(PARAM_CLUB_ID, Prefs.getLong(R.string.pref_default_club_id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_personal_workout_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Only the add item is handled here; any other item, such as toolbar navigation, goes
            // to the superclass.
            case R.id.menu_add:
                save();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void save() {
        // The name is trimmed but not checked, so an empty string is passed on as is.
        String trainer = mTrainerView.getText().toString().trim();
        getPresenter().saveItem(trainer, mDate, getRepeatCount());

    }

    // Maps the selected spinner position to the number of workouts to add
    private int getRepeatCount() {
        int result;
        // Positions follow the entries of R.array.personal_workout_count loaded in initViews, so
        // that array and these cases must change together; for example, position 3 gives 5. Any
        // other position, including -1 when nothing is selected, throws.
        switch (mWorkoutCountSpinner.getSelectedItemPosition()) {
            case 0:
                result = 1;
                break;
            case 1:
                result = 2;
                break;
            case 2:
                result = 3;
                break;
            case 3:
                result = 5;
                break;
            case 4:
                result = 10;
                break;
            case 5:
                result = 20;
                break;
            default:
                throw new RuntimeException();
        }
        return result;
    }

    void onItemSaved() {
        // Called by the presenter once the save completes; RESULT_OK tells the starting screen a
        // workout was added.
        setResult(RESULT_OK);
        finish();
    }

    void onTrainersLoaded(List<String> trainers) {
        // Replaces the trainer field's suggestion list each time the presenter delivers names.
        mTrainerView.setAdapter(new AutoCompleteWordPrefixAdapter(this, android.R.layout.simple_dropdown_item_1line, trainers));
    }

    @OnClick(R.id.date)
    public void onDateClicked() {
        // Starts the picker on the current mDate; getMonthOfYear is 1 to 12, and
        // onDatePickerResult feeds the returned month into withMonthOfYear, which also takes 1 to
        // 12.
        DatePickerDialogFragment.newInstance(0, mDate.getYear(), mDate.getMonthOfYear(), mDate.getDayOfMonth())
                .show(getSupportFragmentManager(), null);
    }

    @OnClick(R.id.time)
    public void onTimeClicked() {
        TimePickerDialogFragment.newInstance(0, mDate.getHourOfDay(), mDate.getMinuteOfHour())
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onTimePickerResult(int id, int hour, int minute) {
        // Only hour and minute change; the chosen day stays as it was.
        mDate = mDate.withHourOfDay(hour).withMinuteOfHour(minute);
        updateDateTime();
    }

    @Override
    public void onDatePickerResult(int id, int year, int month, int day) {
        // The day is set after the month, so it is checked against the newly chosen month rather
        // than the old one.
        mDate = mDate.withYear(year).withMonthOfYear(month).withDayOfMonth(day);
        updateDateTime();
    }
}
