/*
 * Builds a profile-completion form at runtime from the list of required fields the presenter
 * returns, then sends the entered values back to that presenter. onPostCreate attaches to the
 * presenter and asks it to load data. onDataLoaded either shows an error state or builds one input
 * row per InfoId through addViewByInfoId. Each created view is registered in mViewHolder under its
 * InfoId. getDataFromViews, the error methods and the date-picker callbacks all find views through
 * that shared map. Date fields keep the chosen date as epoch millis in the frame view's tag.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.dialogs.DatePickerDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.mvp.view.impl.ProfileRefillingView;
import com.elsanor.mobifitnessdemo.mvp.view.model.ProfileRefillingViewModel;
import com.elsanor.mobifitnessdemo.utils.ClearErrorListener;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.utils.info.InfoId;
import com.elsanor.mobifitnessdemo.utils.info.InfoViewContainer;
import com.elsanor.mobifitnessdemo.views.AppSpinner;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class ProfileRefillingActivity extends BaseMvpActivity<ProfileRefillingPresenter> implements ProfileRefillingView, DatePickerDialogFragment.OnDatePickerResultListener {

    private static final String TAG = "ProfileRefilling";
    /**
     * Filled by the injector from infoContainer; every dynamic input row is added to and removed
     * from this container.
     */
    ViewGroup mContentContainer;
    TextView mMessageTextView;
    TextView mContinueButton;

    /**
     * Null until onDataLoaded runs; configureViews reads titles and the field list from it.
     */
    private ProfileRefillingViewModel mData;
    /**
     * Maps each InfoId to its view; rebuilt by configureViews and read by every method that needs
     * a field.
     */
    private InfoViewContainer mViewHolder = new InfoViewContainer();
    private ViewStateSwitcher mViewStateSwitcher;
    /**
     * One shared instance is attached to the text fields and labels built below.
     */
    private View.OnFocusChangeListener mFocusListener = new ClearErrorListener();

    public static Intent createBaseIntent(Context context) {
        return new Intent(context, ProfileRefillingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_profile_refilling, NavigationFragment.NavigationItem.NONE, false);

        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.scrollView, true);
        // The standard error view gets loadDataOnResume as its action.
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, this::loadDataOnResume);
    }

    @Override
    protected ProfileRefillingPresenter createPresenter() {
        return new ProfileRefillingPresenter();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The activity attaches to the presenter before data is requested.
        attachToPresenter();

        // Loading stays visible until onDataLoaded switches to the main or the error state.
        mViewStateSwitcher.switchToLoading(true);
        getPresenter().loadData();
    }

    @Override
    public void onDataLoaded(ProfileRefillingViewModel data) {
        mData = data;

        // The title is set before the emptiness check, so it also shows on the error screen.
        getToolbar().setTitle(mData.getTitle());
        // A null or empty field list means there is nothing to fill in, so the form is never
        // built.
        if (mData.getRequiredFieldList() == null || mData.getRequiredFieldList().isEmpty()) {
            mViewStateSwitcher.switchToError(true);
            return;
        }

        configureViews();
        mViewStateSwitcher.switchToMain(true);
    }

    private void configureViews() {
        mContinueButton.setText(mData.getActionTitle());
        mMessageTextView.setText(mData.getMessage());

        // Clearing the container and the holder together means a repeated load neither duplicates
        // rows nor leaves views in the holder that are no longer on screen.
        mContentContainer.removeAllViews();
        mViewHolder.clear();
        if (mData != null && mData.getRequiredFieldList() != null) {
            for (InfoId id : mData.getRequiredFieldList()) {
                addViewByInfoId(id);
            }
        }
    }

    private void addViewByInfoId(InfoId infoId) {
        // Some ids register more than one key. BIRTHDAY_FRAME also adds BIRTHDAY_LABEL,
        // GENDER_SPINNER adds GENDER_LABEL, and PASS_NUMBER adds PASS_SERIES.
        switch (infoId) {
            case LAST_NAME:
                mViewHolder.addView(InfoId.LAST_NAME, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_last_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS, mFocusListener));
                break;
            case FIRST_NAME:
                mViewHolder.addView(InfoId.FIRST_NAME, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_first_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS, mFocusListener));
                break;
            case MIDDLE_NAME:
                mViewHolder.addView(InfoId.MIDDLE_NAME, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_middle_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS, mFocusListener));
                break;
            case BIRTHDAY_FRAME:
                // The frame holds the chosen date in its tag, and its text child, registered as
                // the label, shows the date and receives errors.
                mViewHolder.addView(InfoId.BIRTHDAY_FRAME, ViewUtils.addIconedSelectableText(mContentContainer, R.drawable.ic_calendar_check_grey600_24dp, R.string.your_birthday, (v) -> onPickDateClick(DIALOG_BIRTHDAY)))
                        .addView(InfoId.BIRTHDAY_LABEL, mViewHolder.findById(InfoId.BIRTHDAY_FRAME).findViewById(R.id.text))
                        .apply(InfoId.BIRTHDAY_LABEL, v -> v.setOnFocusChangeListener(mFocusListener));
                break;
            case GENDER_SPINNER:
                // The label and spinner are children of one row and are registered separately, so
                // errors can target the label.
                ViewGroup genderView = ViewUtils.addLabeledSpinner(mContentContainer, R.string.choose_gender);
                mViewHolder.addView(InfoId.GENDER_LABEL, genderView.findViewById(R.id.text));
                mViewHolder.addView(InfoId.GENDER_SPINNER, genderView.findViewById(R.id.spinner))
                        .apply(InfoId.GENDER_SPINNER, v -> {
                            ((AppSpinner)v).setAdapter(ViewUtils.getSpinnerAdapter(this, getResources().getStringArray(R.array.genders)));
                            ((AppSpinner)v).setCurrentPosition(0);
                        });
                break;
            case EMAIL:
                mViewHolder.addView(InfoId.EMAIL, ViewUtils.addLabeledEditText(mContentContainer, R.string.email_hint, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, mFocusListener));
                break;
            case CARD:
                mViewHolder.addView(InfoId.CARD, ViewUtils.addLabeledEditText(mContentContainer, R.string.card_number))
                        .to(InfoId.CARD)
                        .applyEnabled(true)
                        .apply(v -> v.setOnFocusChangeListener(mFocusListener));
                break;
            case PHONE_ADD:
                // The phone mask and its fixed prefix size come from the current franchise's
                // country settings.
                mViewHolder.addView(InfoId.PHONE_ADD, ViewUtils.addLabeledPatternedEditText(mContentContainer, R.string.your_additional_phone))
                        .to(InfoId.PHONE_ADD)
                        .apply(v -> {
                            ((EditText)v).setInputType(InputType.TYPE_CLASS_PHONE);
                            ((PatternedEditText)v).setPattern(mFranchiseSettings.getFranchise().getCountry().getPhonePattern(),
                                    mFranchiseSettings.getFranchise().getCountry().getFixedPrefixSize());
                            ((PatternedEditText)v).setAlwaysVisibleCharCount(mFranchiseSettings.getFranchise().getCountry().getAlwaysVisibleCharCount());
                        })
                        .applyBackground(ViewUtils.getEditTextDrawable(this,true));
                break;
            case CAR_NUMBER:
                mViewHolder.addView(InfoId.CAR_NUMBER, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_car_number));
                break;
            case PASS_NUMBER:
                // This one id adds a section header and a row of two fields, series and number.
                ViewUtils.addSection(mContentContainer, R.string.passport_info_header);
                Pair<EditText, EditText> pair = ViewUtils.addIconedEditTextPair(mContentContainer, R.drawable.ic_description_white_24dp, R.string.your_password_series, R.string.your_password_number);
                mViewHolder.addView(InfoId.PASS_SERIES, pair.first)
                        .addView(InfoId.PASS_NUMBER, pair.second)
                        .applyBackground(InfoId.PASS_SERIES, ViewUtils.getEditTextDrawable(this,true))
                        .applyBackground(InfoId.PASS_NUMBER, ViewUtils.getEditTextDrawable(this,true));
                break;
            case PASS_DATE_FRAME:
                mViewHolder.addView(InfoId.PASS_DATE_FRAME, ViewUtils.addIconedSelectableText(mContentContainer, R.drawable.ic_calendar_check_grey600_24dp, R.string.your_password_create_date, (v) -> onPickDateClick(DIALOG_PASS_DATE)))
                        .addView(InfoId.PASS_DATE_LABEL, mViewHolder.findById(InfoId.PASS_DATE_FRAME).findViewById(R.id.text));
                break;
            case PASS_CREATE_PLACE:
                mViewHolder.addView(InfoId.PASS_CREATE_PLACE, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_password_place));
                break;
            case PASS_RES_PLACE:
                mViewHolder.addView(InfoId.PASS_RES_PLACE, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_residence_place));
                break;
            default:
                // Unlisted ids get no view, so getDataFromViews leaves them out of the result.
                LogHelper.d(TAG, "No such field supported: " + infoId.name());
        }
    }

    @Override
    public void clearErrors() {
        // Only TextView instances, which include EditText, have errors cleared; the spinner is
        // skipped.
        Stream.of(mViewHolder.getAllAsList()).filter(v -> v instanceof TextView).forEach(v -> ((TextView)v).setError(null));
    }

    @Override
    public void setErrorMessage(InfoId id, String message, boolean needFocus) {
        // The view registered under id must be a TextView, since it is cast without a check.
        mViewHolder.apply(id, v -> {
            if (needFocus){
                v.requestFocus();
            }
            ((TextView)v).setError(message);
        });
    }

    @Override
    public void onCommit() {
        // Views are read at click time, so the presenter gets whatever is currently entered.
        getPresenter().refillProfile(getDataFromViews());
    }

    @Override
    public void finishWithSuccess() {
        // Reports success to the activity that started this one, then closes.
        setResult(RESULT_OK);
        finish();
    }

    private Map<InfoId, String> getDataFromViews() {
        // Only ids whose views exist get a key, so a missing key means the field was not shown. A
        // present key with a null value means a date that was never picked.
        Map<InfoId, String> result = new HashMap<>(InfoId.values().length);

        if (mViewHolder.hasId(InfoId.CARD))
            result.put(InfoId.CARD, mViewHolder.getText(InfoId.CARD));
        if (mViewHolder.hasId(InfoId.EMAIL))
            result.put(InfoId.EMAIL, mViewHolder.getText(InfoId.EMAIL));
        if (mViewHolder.hasId(InfoId.LAST_NAME))
            result.put(InfoId.LAST_NAME, mViewHolder.getText(InfoId.LAST_NAME));
        if (mViewHolder.hasId(InfoId.FIRST_NAME))
            result.put(InfoId.FIRST_NAME, mViewHolder.getText(InfoId.FIRST_NAME));
        if (mViewHolder.hasId(InfoId.MIDDLE_NAME))
            result.put(InfoId.MIDDLE_NAME, mViewHolder.getText(InfoId.MIDDLE_NAME));
        if (mViewHolder.hasId(InfoId.PHONE))
            result.put(InfoId.PHONE, mViewHolder.getText(InfoId.PHONE));
        if (mViewHolder.hasId(InfoId.BIRTHDAY_FRAME)) {
            // The tag is null until a date has been picked in onDatePickerResult.
            Long time = (Long) mViewHolder.findById(InfoId.BIRTHDAY_FRAME).getTag();
            result.put(InfoId.BIRTHDAY_FRAME, time != null ? TimeUtils.formatTimeMillisToServerSimpleDate(time) : null);
        }
        if (mViewHolder.hasId(InfoId.GENDER_SPINNER)) {
            // The spinner position is offset by one into Customer.Gender, so the first constant is
            // never produced; position 0 maps to values()[1], position 1 to values()[2].
            result.put(InfoId.GENDER_SPINNER, Customer.Gender.values()[1 + ((Spinner) mViewHolder.findById(InfoId.GENDER_SPINNER)).getSelectedItemPosition()].name());
        }
        if (mViewHolder.hasId(InfoId.PASS_SERIES))
            result.put(InfoId.PASS_SERIES, mViewHolder.getText(InfoId.PASS_SERIES));
        if (mViewHolder.hasId(InfoId.PASS_NUMBER))
            result.put(InfoId.PASS_NUMBER, mViewHolder.getText(InfoId.PASS_NUMBER));
        if (mViewHolder.hasId(InfoId.PASS_CREATE_PLACE))
            result.put(InfoId.PASS_CREATE_PLACE, mViewHolder.getText(InfoId.PASS_CREATE_PLACE));
        if (mViewHolder.hasId(InfoId.PASS_RES_PLACE))
            result.put(InfoId.PASS_RES_PLACE, mViewHolder.getText(InfoId.PASS_RES_PLACE));
        if (mViewHolder.hasId(InfoId.PHONE_ADD))
            result.put(InfoId.PHONE_ADD, mViewHolder.getText(InfoId.PHONE_ADD));
        if (mViewHolder.hasId(InfoId.CAR_NUMBER))
            result.put(InfoId.CAR_NUMBER, mViewHolder.getText(InfoId.CAR_NUMBER));
        if (mViewHolder.hasId(InfoId.PASS_DATE_FRAME)) {
            Long time = (Long) mViewHolder.findById(InfoId.PASS_DATE_FRAME).getTag();
            result.put(InfoId.PASS_DATE_FRAME, time != null ? TimeUtils.formatTimeMillisToServerSimpleDate(time) : null);
        }

        return result;
    }

    @Override
    public void onPickDateClick(int dialogId) {
        // DIALOG_BIRTHDAY selects the birthday fields and any other id the passport date fields.
        // With no date picked yet the tag is null and the picker opens on today.
        Long time = (Long)mViewHolder.findById(dialogId == DIALOG_BIRTHDAY ? InfoId.BIRTHDAY_FRAME : InfoId.PASS_DATE_FRAME).getTag();
        DateTime date = TimeUtils.getDateWithoutSeconds(time == null ? DateTime.now() : new DateTime(time));
        ((TextView)mViewHolder.findById(dialogId == DIALOG_BIRTHDAY ? InfoId.BIRTHDAY_LABEL : InfoId.PASS_DATE_LABEL)).setError(null);

        // The month is Joda's monthOfYear, 1 to 12, and onDatePickerResult feeds it back into
        // withMonthOfYear, so the picker must use the same numbering.
        DatePickerDialogFragment.newInstance(dialogId, getString(dialogId == DIALOG_BIRTHDAY ? R.string.your_birthday : R.string.your_password_create_date), date.getYear(), date.getMonthOfYear(), date.getDayOfMonth())
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDatePickerResult(int dialogId, int year, int month, int dayOfMonth) {
        // Starts from the current instant, so the time of day is now. Setting the day last keeps
        // clamping harmless. For example, on Jan 31, picking 2000-02-15 first clamps to Feb 29
        // 2000 at withMonthOfYear(2), then withDayOfMonth(15) gives Feb 15.
        DateTime time = new DateTime().withYear(year).withMonthOfYear(month).withDayOfMonth(dayOfMonth);
        // The label shows the formatted date, while the frame's tag keeps the millis that
        // getDataFromViews and onPickDateClick read back.
        mViewHolder
                .applyText(dialogId == DIALOG_BIRTHDAY ? InfoId.BIRTHDAY_LABEL : InfoId.PASS_DATE_LABEL, TimeUtils.profileDateToLabel(time))
                .apply(dialogId == DIALOG_BIRTHDAY ? InfoId.BIRTHDAY_FRAME : InfoId.PASS_DATE_FRAME, v -> v.setTag(time.getMillis()));
    }
}
