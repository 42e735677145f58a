/*
 * Collects the login and password, and optionally a profile, to finish registering a customer,
 * then reports the outcome to the calling activity. On resume it asks the presenter for account
 * settings, and the presenter calls back onAccountSettingsLoaded. That callback caches the
 * settings and builds the form in configureViews from the franchise customer scheme. The confirm
 * button either validates the extra fields and builds a Customer from them, or reuses the card and
 * customer held in the account settings. Picked dates travel as millis in the tag of the date
 * frame view, and validation and submission read them from there.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.CustomerScheme;
import com.elsanor.mobifitnessdemo.dialogs.DatePickerDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.utils.ClearErrorListener;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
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

public class PasswordConfirmationActivity extends BaseMvpActivity<PasswordConfirmationPresenter> implements DatePickerDialogFragment.OnDatePickerResultListener {
    private static final String TAG = "PassConfirm";

    private static final String EXTRA_CARD = "EXTRA_CARD";
    private static final String EXTRA_STATUS = "EXTRA_STATUS";
    private static final String EXTRA_LOGIN = "EXTRA_LOGIN";
    private static final String EXTRA_SHOW_DETAILS = "EXTRA_SHOW_DETAILS";

    /**
     * The details flag is the inverse of the integration flag, so the profile fields appear only
     * when integration is disabled.
     */
    public static Intent createIntent(Context context, boolean isIntegrationEnabled, String card, String status, String phone) {
        return new Intent(context, PasswordConfirmationActivity.class)
                .putExtra(EXTRA_CARD, card)
                .putExtra(EXTRA_STATUS, status)
                .putExtra(EXTRA_SHOW_DETAILS, !isIntegrationEnabled)
                .putExtra(EXTRA_LOGIN, phone);
    }

    @InjectView(R.id.additionalInfoContainer) ViewGroup mContentContainer;

    /**
     * Maps each InfoId to the view added for it. The form and the validation look fields up by id
     * rather than through injected fields.
     */
    private InfoViewContainer mViewHolder = new InfoViewContainer();
    private AccountSettings mAccountSettings;
    private boolean mIsAdditionalInfoRequired; // when we have integration, we no need to show/validate fields
    /**
     * True when either the intent status or the loaded settings report NOT_FOUND;
     * onRegisterSuccess reads it to pick the result code.
     */
    private boolean mIsIntegrationNotFound;
    private ViewStateSwitcher mViewStateSwitcher;

    /**
     * One shared listener instance is attached to every editable field and to the date label.
     */
    private View.OnFocusChangeListener mFocusListener = new ClearErrorListener();

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This parent onCreate overload is called with the layout instead of the plain
        // super.onCreate, hence the lint suppression.
        super.onCreate(savedInstanceState, R.layout.activity_password_confirmation,
                NavigationFragment.NavigationItem.NONE, false);
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.scrollView, true);
        // Without an intent there are no login, card or status extras, so the screen closes at
        // once.
        if (getIntent() == null) { finish(); }
        else {
            // The error view's retry action reruns loadDataOnResume, which reloads while no
            // settings are cached.
            ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, this::loadDataOnResume);
            mIsAdditionalInfoRequired = getIntent() != null && getIntent().getBooleanExtra(EXTRA_SHOW_DETAILS, false);
        }
    }

    @Override
    protected void loadDataOnResume() {
        // Settings are fetched only once. Later resumes rebuild the form from the cached settings
        // and show no loading state.
        if (mAccountSettings == null) { mViewStateSwitcher.switchToLoading(false); getPresenter().loadData(); }
        else { configureViews(); }
    }

    public void onAccountSettingsLoaded(AccountSettings accountSettings) {
        // Only the first settings delivery is stored. A null delivery after settings are cached
        // switches to the error view and keeps the cached settings.
        if (mAccountSettings == null) {
            mAccountSettings = accountSettings;
            LogHelper.i(TAG, "Integration status: " + mAccountSettings.getExternalStatus());
            // && binds tighter than ||, so the intent check needs the extra present, non-null and
            // equal to NOT_FOUND once lower-cased. For example, status "NOT_FOUND" gives true
            // whatever the settings say, while a missing extra falls back to the settings status
            // alone.
            mIsIntegrationNotFound = getIntent().getExtras().containsKey(EXTRA_STATUS) && getIntent().getStringExtra(EXTRA_STATUS) != null &&
                    Customer.getStatusForString(getIntent().getStringExtra(EXTRA_STATUS).toLowerCase()).equals(Customer.ExternalStatus.NOT_FOUND) ||
                    mAccountSettings.getExternalStatus().equals(Customer.ExternalStatus.NOT_FOUND);
            configureViews(); mViewStateSwitcher.switchToMain(true);
        } else if (accountSettings == null) { mViewStateSwitcher.switchToError(true); }
    }

    private void configureViews() {
        // Clearing first keeps repeated calls on resume from adding duplicate views or leaving
        // stale ids in the holder.
        mContentContainer.removeAllViews(); mViewHolder.clear();
        //Login
        mViewHolder.addView(InfoId.LOGIN, ViewUtils.addLabeledEditText(mContentContainer, R.string.confirm_registration_login_label))
                .applyText(InfoId.LOGIN, getIntent().getStringExtra(EXTRA_LOGIN)).applyEnabled(true);
        //Password
        mViewHolder.addView(InfoId.PASSWORD, Config.isNewLoginMethod() ? ViewUtils.addLabeledNumberEditText(mContentContainer, R.string.enter_password) :
                ViewUtils.addLabeledEditText(mContentContainer, R.string.enter_password))
                .apply(InfoId.PASSWORD, (Consumer<View>) v -> v.setOnFocusChangeListener(mFocusListener));
        CustomerScheme scheme = mFranchiseSettings.getFranchise().getCustomerScheme();
        // The login and password are added before this return, so they appear in both modes. Every
        // scheme field below exists only when details are required.
        if (!mIsAdditionalInfoRequired) return;
        ViewUtils.addSection(mContentContainer, R.string.customer_info_personal_title);
        if (scheme.isLastNameEnabled())
            mViewHolder.addView(InfoId.LAST_NAME, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_last_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS, mFocusListener));
        if (scheme.isFirstNameEnabled())
            mViewHolder.addView(InfoId.FIRST_NAME, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_first_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS, mFocusListener));
        if (scheme.isMiddleNameEnabled())
            mViewHolder.addView(InfoId.MIDDLE_NAME, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_middle_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS, mFocusListener));
        if (scheme.isBirthdayEnabled())
            mViewHolder.addView(InfoId.BIRTHDAY_FRAME, ViewUtils.addIconedSelectableText(mContentContainer, R.drawable.ic_calendar_check_grey600_24dp, R.string.your_birthday,
                    v -> onPickDateClick(DIALOG_BIRTHDAY)))
                    .addView(InfoId.BIRTHDAY_LABEL, mViewHolder.findById(InfoId.BIRTHDAY_FRAME).findViewById(R.id.text))
                    .apply(InfoId.BIRTHDAY_LABEL, (Consumer<View>) v -> v.setOnFocusChangeListener(mFocusListener));
        if (scheme.isGenderEnabled()) {
            ViewGroup genderView = ViewUtils.addLabeledSpinner(mContentContainer, R.string.choose_gender);
            mViewHolder.addView(InfoId.GENDER_LABEL, genderView.findViewById(R.id.text));
            // The double cast lets a Consumer of AppSpinner go where a Consumer of View is
            // expected.
            mViewHolder.addView(InfoId.GENDER_SPINNER, genderView.findViewById(R.id.spinner)).apply(InfoId.GENDER_SPINNER, (Consumer) (Consumer<AppSpinner>) v -> {
                v.setAdapter(ViewUtils.getSpinnerAdapter(this, getResources().getStringArray(R.array.genders)));
                // Spinner position 0 is the first string in the genders array. onConfirmClick maps
                // it to Customer.Gender.values()[1].
                v.setCurrentPosition(0);
            });
        }
        if (scheme.isEmailEnabled())
            mViewHolder.addView(InfoId.EMAIL, ViewUtils.addLabeledEditText(mContentContainer, R.string.email_hint, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, mFocusListener));
        if (scheme.isCardEnabled()) { // fill card from intent, editable only if it is empty
            String card = getIntent().getStringExtra(EXTRA_CARD);
            mViewHolder.addView(InfoId.CARD, ViewUtils.addLabeledEditText(mContentContainer, R.string.card_number))
                    .to(InfoId.CARD).applyText(card).applyEnabled(TextUtils.isEmpty(card)).apply((Consumer<View>) v -> v.setOnFocusChangeListener(mFocusListener));
        }
        if (scheme.isAdditionalPhoneEnabled()) {
            // Takes the phone pattern, the fixed prefix size and the always-visible count from the
            // franchise country.
            mViewHolder.addView(InfoId.PHONE_ADD,ViewUtils.addLabeledPatternedEditText(mContentContainer, R.string.your_additional_phone))
                    .to(InfoId.PHONE_ADD).apply((Consumer<View>) v -> {
                        ((EditText) v).setInputType(InputType.TYPE_CLASS_PHONE);
                        ((PatternedEditText) v).setPattern(mFranchiseSettings.getFranchise().getCountry().getPhonePattern(),
                                mFranchiseSettings.getFranchise().getCountry().getFixedPrefixSize());
                        ((PatternedEditText) v).setAlwaysVisibleCharCount(mFranchiseSettings.getFranchise().getCountry().getAlwaysVisibleCharCount());
                    })
                    .applyBackground(ViewUtils.getEditTextDrawable(this, true));
        }
        if (scheme.isCarNumberEnabled())
            mViewHolder.addView(InfoId.CAR_NUMBER, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_car_number));
        if (scheme.isPassportNumberEnabled()) {
            ViewUtils.addSection(mContentContainer, R.string.passport_info_header);
            // The series and number fields share one row and are stored under two separate ids.
            Pair<EditText, EditText> pair = ViewUtils.addIconedEditTextPair(mContentContainer, R.drawable.ic_description_white_24dp,
                    R.string.your_password_series, R.string.your_password_number);
            mViewHolder.addView(InfoId.PASS_SERIES, pair.first).addView(InfoId.PASS_NUMBER, pair.second)
                    .applyBackground(InfoId.PASS_SERIES, ViewUtils.getEditTextDrawable(this, true))
                    .applyBackground(InfoId.PASS_NUMBER, ViewUtils.getEditTextDrawable(this, true));

            if (scheme.isPassportDateEnabled())
                mViewHolder.addView(InfoId.PASS_DATE_FRAME, ViewUtils.addIconedSelectableText(mContentContainer, R.drawable.ic_calendar_check_grey600_24dp,
                R.string.your_password_create_date, v -> onPickDateClick(DIALOG_PASS_DATE)))
                        .addView(InfoId.PASS_DATE_LABEL, mViewHolder.findById(InfoId.PASS_DATE_FRAME).findViewById(R.id.text));
            if (scheme.isPassportPlaceEnabled())
                mViewHolder.addView(InfoId.PASS_CREATE_PLACE, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_password_place));
            if (scheme.isResidencePlaceEnabled())
                mViewHolder.addView(InfoId.PASS_RES_PLACE, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_residence_place));
        }
    }

    @OnClick(R.id.confirmButton)
    public void onConfirmClick() {
        // With details required, the fields must pass checkFields before anything is sent; a
        // failure just leaves the shown errors in place.
        if (mIsAdditionalInfoRequired) {
            if (checkFields()) {
                String login = mViewHolder.getText(InfoId.LOGIN);
                String password = mViewHolder.getText(InfoId.PASSWORD);
                String card = mViewHolder.getText(InfoId.CARD);
                Customer customer = new Customer();
                customer.setEmail(mViewHolder.getText(InfoId.EMAIL));
                customer.setFirstName(mViewHolder.getText(InfoId.FIRST_NAME));
                customer.setMiddleName(mViewHolder.getText(InfoId.MIDDLE_NAME));
                customer.setLastName(mViewHolder.getText(InfoId.LAST_NAME));
                // The frame's tag holds the picked date in millis, set by onDatePickerResult. It
                // stays null until a date is picked, and then null is sent.
                customer.setBirthday(mViewHolder.hasId(InfoId.BIRTHDAY_FRAME) && mViewHolder.findById(InfoId.BIRTHDAY_FRAME).getTag() != null ?
                        TimeUtils.formatTimeMillisToServerSimpleDate((Long) mViewHolder.findById(InfoId.BIRTHDAY_FRAME).getTag()) : null);
                // The spinner position is offset by one, so values()[0] is never picked from the
                // spinner. It is reached only through NONE when no spinner was added.
                customer.setGender(!mViewHolder.hasId(InfoId.GENDER_SPINNER) ? Customer.Gender.NONE : (Customer.Gender.values()
                        [(((Spinner) mViewHolder.findById(InfoId.GENDER_SPINNER)).getSelectedItemPosition() + 1)]));
                customer.setPassportSeries(mViewHolder.getText(InfoId.PASS_SERIES));
                customer.setPassportNumber(mViewHolder.getText(InfoId.PASS_NUMBER));
                customer.setPassportPlace(mViewHolder.getText(InfoId.PASS_CREATE_PLACE));
                customer.setResidencePlace(mViewHolder.getText(InfoId.PASS_RES_PLACE));
                customer.setAdditionalPhone(mViewHolder.getText(InfoId.PHONE_ADD));
                customer.setCarNumber(mViewHolder.getText(InfoId.CAR_NUMBER));
                customer.setPassportDate(mViewHolder.hasId(InfoId.PASS_DATE_FRAME) && mViewHolder.findById(InfoId.PASS_DATE_FRAME).getTag() != null ?
                        TimeUtils.formatTimeMillisToServerSimpleDate((Long) mViewHolder.findById(InfoId.PASS_DATE_FRAME).getTag()) : null);
                getPresenter().register(card, login, password, customer);
            }
        } else {
            String login = mViewHolder.getText(InfoId.LOGIN); String password = mViewHolder.getText(InfoId.PASSWORD);
            // In integration mode only the login and password come from the form. The card and the
            // customer come from the cached account settings.
            getPresenter().register(mAccountSettings.getCard(), login, password, mAccountSettings.getCustomer());
        }
    }

    private boolean checkFields() {
        clearErrors();
        // Checks only last name, first name, birthday and email, in that order. The first failing
        // field in that order receives focus.
        boolean result = true; CustomerScheme scheme = mFranchiseSettings.getFranchise().getCustomerScheme();
        Map<InfoId, String> errorMap = new HashMap<>();
        View toFocus = null;
        // to() selects the current field, and the argument-less isTextEmpty, getText and
        // getCurrent calls that follow act on it.
        mViewHolder.to(InfoId.LAST_NAME);
        if (scheme.isLastNameRequired() && mViewHolder.isTextEmpty()) {
            errorMap.put(InfoId.LAST_NAME, getString(R.string.error_empty_field));
            result = false; toFocus = mViewHolder.getCurrent(); }
        mViewHolder.to(InfoId.FIRST_NAME);
        if (scheme.isFirstNameRequired() && mViewHolder.isTextEmpty()) {
            errorMap.put(InfoId.FIRST_NAME, getString(R.string.error_empty_field));
            result = false; if (toFocus == null) { toFocus = mViewHolder.getCurrent(); } }
        // The birthday frame may be absent, so hasCurrent guards the tag read. A missing frame
        // counts as no date.
        mViewHolder.to(InfoId.BIRTHDAY_FRAME); Long time =
                mViewHolder.hasCurrent() && mViewHolder.getCurrent().getTag() != null ? (Long) mViewHolder.getCurrent().getTag() : null;
        if (scheme.isBirthdayRequired() && time == null) {
            // The error goes on the label because the frame holds the date but shows no error
            // text.
            errorMap.put(InfoId.BIRTHDAY_LABEL, getString(R.string.error_empty_date));
            result = false; if (toFocus == null) { toFocus = mViewHolder.getCurrent(); } }
        mViewHolder.to(InfoId.EMAIL);
        // A null text is matched as "", so it fails the pattern and is then reported as an empty
        // field rather than a format error.
        if (mViewHolder.hasId(InfoId.EMAIL) && scheme.isEmailRequired() && !Patterns.EMAIL_ADDRESS.matcher(mViewHolder.getText() == null ? "" : mViewHolder.getText()).matches()) {
            errorMap.put(InfoId.EMAIL, getString(mViewHolder.isTextEmpty() ? R.string.error_empty_field : R.string.error_email_format));
            result = false; if (toFocus == null) { toFocus = mViewHolder.getCurrent(); } }
        // Errors are applied only after every check has run, so all failing fields are marked in
        // one pass.
        if (!result && toFocus != null) {
            toFocus.requestFocus();
            for (Map.Entry<InfoId, String> item : errorMap.entrySet()) { mViewHolder.applyError(item.getKey(), item.getValue()); } }
        return result;
    }

    /**
     * EditText extends TextView, so the filter keeps text inputs and labels and skips frames and
     * spinners, which have no error to clear.
     */
    private void clearErrors() { Stream.of(mViewHolder.getAllAsList()).filter(value -> value instanceof TextView).forEach(v -> ((TextView) v).setError(null)); }

    public void onRegisterSuccess() {
        // The logged-in flag is set before finish, so the caller can read it once the result
        // arrives.
        Prefs.setLoggedIn(true);
        // RESULT_NEED_HELLO tells the caller that integration found no customer. Otherwise the
        // result is RESULT_OK.
        setResult(mIsIntegrationNotFound ? RegistrationActivity.RESULT_NEED_HELLO : Activity.RESULT_OK);
        finish();
    }

    public void onPickDateClick(int dialogId) {
        // Opens the picker on the stored date, or on today when nothing has been picked yet.
        Long time = (Long) mViewHolder.findById(dialogId == DIALOG_BIRTHDAY ? InfoId.BIRTHDAY_FRAME : InfoId.PASS_DATE_FRAME).getTag();
        DateTime date = TimeUtils.getDateWithoutSeconds(time == null ? DateTime.now() : new DateTime(time));
        ((TextView) mViewHolder.findById(dialogId == DIALOG_BIRTHDAY ? InfoId.BIRTHDAY_LABEL : InfoId.PASS_DATE_LABEL)).setError(null);
        DatePickerDialogFragment.newInstance(dialogId, getString(dialogId == DIALOG_BIRTHDAY ? R.string.your_birthday : R.string.your_password_create_date),
                date.getYear(), date.getMonthOfYear(), date.getDayOfMonth()).show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDatePickerResult(int dialogId, int year, int month, int dayOfMonth) {
        // Starts from the current moment and replaces the year, month and day, so the time of day
        // is kept. The day is set last, so clamping in earlier steps is overwritten. For example,
        // on Jan 31 picking March 15 gives Mar 31 after the month step, then Mar 15.
        DateTime time = new DateTime().withYear(year)
                .withMonthOfYear(month).withDayOfMonth(dayOfMonth);
        mViewHolder.applyText(dialogId == DIALOG_BIRTHDAY ? InfoId.BIRTHDAY_LABEL : InfoId.PASS_DATE_LABEL, TimeUtils.profileDateToLabel(time))
                .apply(dialogId == DIALOG_BIRTHDAY ? InfoId.BIRTHDAY_FRAME : InfoId.PASS_DATE_FRAME, (Consumer<View>) v -> v.setTag(time.getMillis()));
    }

    @Override
    protected PasswordConfirmationPresenter createPresenter() { return new PasswordConfirmationPresenter(); }
}
