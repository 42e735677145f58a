/*
 * Validates, applies and audits customer profile fields keyed by InfoId, and formats the account
 * balance for the customer held in AccountSettings. All methods are static and keep no state.
 * checkField judges one entered value, applyUpdatesToCustomer writes a map of values onto a
 * Customer through its setters, and isCustomerDataUpdateRequired and getFieldsForRefilling compare
 * a Customer against the required flags of a CustomerScheme. InfoId is the shared key, so these
 * methods must agree on which id maps to which Customer property.
 */
package com.elsanor.mobifitnessdemo.logic;

import android.text.TextUtils;
import android.util.Patterns;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.database.CustomerScheme;
import com.elsanor.mobifitnessdemo.database.FieldCheckResult;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.info.InfoId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileLogic extends BaseLogic {

    private static final String TAG = "ProfileLogic";

    /**
     * A null account balance selects account_balance_unknown_title and any other value selects
     * account_balance_title; the customer from accountSettings must be non-null.
     */
    public static int getBalanceLabel(AccountSettings accountSettings) {
        return accountSettings.getCustomer().getAccountBalance() != null ?
                R.string.account_balance_title : R.string.account_balance_unknown_title;
    }

    /**
     * A null balance gives the localized unknown text; otherwise the balance goes through
     * Utils.getHumanReadableCurrency and is inserted into the amount_template resource.
     */
    public static String getBalanceValue(AccountSettings accountSettings) {
        return accountSettings.getCustomer().getAccountBalance() == null ? getAppContext().getString(R.string.account_balance_unknown) :
                getAppContext().getString(R.string.amount_template, Utils.getHumanReadableCurrency(accountSettings.getCustomer().getAccountBalance()));
    }

    /**
     * Returns a FieldCheckResult whose failure carries a localized message. Types not listed in
     * the switch reach the default branch and pass, so a newly required field needs its own case
     * here.
     */
    public static FieldCheckResult checkField(InfoId type, String value) {
        FieldCheckResult checkResult;
        switch (type) {
            case LAST_NAME:
            case FIRST_NAME:
            case MIDDLE_NAME:
            case CONSULTANT:
            case PASS_CREATE_PLACE:
            case PASS_RES_PLACE:
            case PASS_SERIES:
            case PASS_NUMBER:
            case CAR_NUMBER:
            case LOGIN:
            case PASSWORD:
                // Plain text fields only need a non-null, non-empty value; no format is checked.
                checkResult = value != null && !value.isEmpty() ?
                        FieldCheckResult.onSuccess() :
                        FieldCheckResult.onFailure(getAppContext().getString(R.string.error_empty_field));
                break;
            case PHONE_ADD:
            case PHONE:
                // A null value fails; otherwise the whole string must match Android's
                // Patterns.PHONE, so an empty string fails too.
                checkResult = value != null && Patterns.PHONE.matcher(value).matches() ?
                        FieldCheckResult.onSuccess() :
                        FieldCheckResult.onFailure(getAppContext().getString(R.string.error_empty_field));
                break;
            case EMAIL:
                // Two steps: null or empty gives the empty-field error, while a non-empty value
                // that does not wholly match Patterns.EMAIL_ADDRESS gives the format error, so
                // "abc", with no @, gets error_email_format.
                checkResult = value != null && !value.isEmpty() ?
                        !Patterns.EMAIL_ADDRESS.matcher(value).matches() ?
                                FieldCheckResult.onFailure(getAppContext().getString(R.string.error_email_format)) :
                                FieldCheckResult.onSuccess() :
                        FieldCheckResult.onFailure(getAppContext().getString(R.string.error_empty_field));
                break;
            case BIRTHDAY_FRAME:
                checkResult = value != null && !value.isEmpty() ?
                        FieldCheckResult.onSuccess() :
                        FieldCheckResult.onFailure(getAppContext().getString(R.string.error_empty_date));
                break;
            case PASS_DATE_FRAME:
                checkResult = value != null && !value.isEmpty() ?
                        FieldCheckResult.onSuccess() :
                        FieldCheckResult.onFailure(getAppContext().getString(R.string.error_empty_password_create_date));
                break;
            case GENDER_SPINNER:
                // The value must be the exact name of a Customer.Gender constant, and NONE counts
                // as not chosen; for any other non-empty string Gender.valueOf throws
                // IllegalArgumentException instead of returning a failure.
                checkResult = value != null && (!value.isEmpty() &&
                        !Customer.Gender.NONE.equals(Customer.Gender.valueOf(value))) ?
                        FieldCheckResult.onSuccess() :
                        FieldCheckResult.onFailure(getAppContext().getString(R.string.choose_gender));
                break;
            default:
                checkResult = FieldCheckResult.onSuccess();
                break;
        }
        return checkResult;
    }

    /**
     * Entries are applied in the map's iteration order, each on its own; a null customer makes
     * every step a no-op.
     */
    public static void applyUpdatesToCustomer(Customer customer, Map<InfoId, String> updates) {
        for (Map.Entry<InfoId, String> infoEntry : updates.entrySet()) {
            applyUpdateToCustomer(customer, infoEntry.getKey(), infoEntry.getValue());
        }
    }

    /**
     * Stores the value as given, with no validation, which is left to checkField. Ids with no
     * Customer property, such as CONSULTANT and PASSWORD, reach the default branch and are only
     * logged.
     */
    private static void applyUpdateToCustomer(Customer customer, InfoId fieldId, String newValue) {
        if (customer == null || fieldId == null) return;
        switch (fieldId) {
            case LAST_NAME:
                customer.setLastName(newValue);
                break;
            case FIRST_NAME:
                customer.setFirstName(newValue);
                break;
            case MIDDLE_NAME:
                customer.setMiddleName(newValue);
                break;
            case PASS_CREATE_PLACE:
                customer.setPassportPlace(newValue);
                break;
            case PASS_RES_PLACE:
                customer.setResidencePlace(newValue);
                break;
            case PASS_SERIES:
                customer.setPassportSeries(newValue);
                break;
            case PASS_NUMBER:
                customer.setPassportNumber(newValue);
                break;
            case CAR_NUMBER:
                customer.setCarNumber(newValue);
                break;
            case LOGIN:
                customer.setLogin(newValue);
                break;
            case PHONE_ADD:
                customer.setAdditionalPhone(newValue);
                break;
            case PHONE:
                customer.setPhone(newValue);
                break;
            case EMAIL:
                customer.setEmail(newValue);
                break;
            case BIRTHDAY_FRAME:
                customer.setBirthday(newValue);
                break;
            case PASS_DATE_FRAME:
                customer.setPassportDate(newValue);
                break;
            case GENDER_SPINNER:
                // A null value throws NullPointerException here, and an unknown name throws
                // IllegalArgumentException.
                customer.setGender(Customer.Gender.valueOf(newValue));
                break;
            default:
                LogHelper.d(TAG, "No place in Customer for field " + fieldId.name());
                break;
        }
    }

    /**
     * True when the scheme requires at least one field whose customer value is null; gender also
     * counts as missing when it is NONE. Only null is tested, so an empty string counts as filled
     * here, unlike getFieldsForRefilling. A null customer or scheme yields false.
     */
    public static boolean isCustomerDataUpdateRequired(Customer customer, CustomerScheme customerScheme) {
        return customerScheme != null && customer != null &&
                ((customerScheme.isFirstNameRequired() && customer.getFirstName() == null) ||
                        (customerScheme.isLastNameRequired() && customer.getLastName() == null) ||
                        (customerScheme.isMiddleNameRequired() && customer.getMiddleName() == null) ||
                        (customerScheme.isGenderRequired() && (customer.getGender() == null || customer.getGender().equals(Customer.Gender.NONE))) ||
                        (customerScheme.isBirthdayRequired() && customer.getBirthday() == null) ||
                        (customerScheme.isCardRequired() && customer.getCard() == null) ||
                        (customerScheme.isEmailRequired() && customer.getEmail() == null) ||
                        (customerScheme.isPassportNumberRequired() && customer.getPassportNumber() == null) ||
                        (customerScheme.isPassportDateRequired() && customer.getPassportDate() == null) ||
                        (customerScheme.isPassportPlaceRequired() && customer.getPassportPlace() == null) ||
                        (customerScheme.isResidencePlaceRequired() && customer.getResidencePlace() == null) ||
                        (customerScheme.isAdditionalPhoneRequired() && customer.getAdditionalPhone() == null) ||
                        (customerScheme.isCarNumberRequired() && customer.getCarNumber() == null));
    }

    /**
     * Maps an input-frame id to the id of its label, for example BIRTHDAY_FRAME to BIRTHDAY_LABEL;
     * any other id is returned unchanged, and a null id throws NullPointerException at the switch.
     */
    public static InfoId getLabelForId(InfoId inputFrameId) {
        switch (inputFrameId) {
            case BIRTHDAY_FRAME:
                inputFrameId = InfoId.BIRTHDAY_LABEL;
                break;
            case PASS_DATE_FRAME:
                inputFrameId = InfoId.PASS_DATE_LABEL;
                break;
            case GENDER_SPINNER:
                inputFrameId = InfoId.GENDER_LABEL;
                break;
            case CLUB_FRAME:
                inputFrameId = InfoId.CLUB_NAME;
                break;
            case CARD_FRAME:
                inputFrameId = InfoId.CARD;
        }
        return inputFrameId;
    }

    /**
     * Collects, in a fixed order, the ids the scheme requires and the customer has left null or
     * empty. Both arguments are dereferenced without checks, so they must be non-null.
     */
    public static List<InfoId> getFieldsForRefilling(Customer customer, CustomerScheme customerScheme) {
        List<InfoId> requiredFieldList = new ArrayList<>();
        if (customerScheme.isLastNameRequired() && TextUtils.isEmpty(customer.getLastName()))
            requiredFieldList.add(InfoId.LAST_NAME);
        if (customerScheme.isFirstNameRequired() && TextUtils.isEmpty(customer.getFirstName()))
            requiredFieldList.add(InfoId.FIRST_NAME);
        if (customerScheme.isMiddleNameRequired() && TextUtils.isEmpty(customer.getMiddleName()))
            requiredFieldList.add(InfoId.MIDDLE_NAME);
        if (customerScheme.isBirthdayRequired() && TextUtils.isEmpty(customer.getBirthday()))
            requiredFieldList.add(InfoId.BIRTHDAY_FRAME);
        // Gender has no text value, so missing means null or the NONE constant.
        if (customerScheme.isGenderRequired() && (Customer.Gender.NONE.equals(customer.getGender())
                || customer.getGender() == null))
            requiredFieldList.add(InfoId.GENDER_SPINNER);
        if (customerScheme.isEmailRequired() && TextUtils.isEmpty(customer.getEmail()))
            requiredFieldList.add(InfoId.EMAIL);
        if (customerScheme.isCardRequired() && TextUtils.isEmpty(customer.getCard()))
            requiredFieldList.add(InfoId.CARD);
        if (customerScheme.isAdditionalPhoneRequired() && TextUtils.isEmpty(customer.getAdditionalPhone()))
            requiredFieldList.add(InfoId.PHONE_ADD);
        if (customerScheme.isCarNumberRequired() && TextUtils.isEmpty(customer.getCarNumber()))
            requiredFieldList.add(InfoId.CAR_NUMBER);
        // One requirement adds two inputs: an empty passport number adds both PASS_NUMBER and
        // PASS_SERIES, and the series value itself is not inspected.
        if (customerScheme.isPassportNumberRequired() && TextUtils.isEmpty(customer.getPassportNumber())) {
            requiredFieldList.add(InfoId.PASS_NUMBER);
            requiredFieldList.add(InfoId.PASS_SERIES);
        }
        if (customerScheme.isPassportDateRequired() && TextUtils.isEmpty(customer.getPassportDate()))
            requiredFieldList.add(InfoId.PASS_DATE_FRAME);
        if (customerScheme.isPassportPlaceRequired() && TextUtils.isEmpty(customer.getPassportPlace()))
            requiredFieldList.add(InfoId.PASS_CREATE_PLACE);
        if (customerScheme.isResidencePlaceRequired() && TextUtils.isEmpty(customer.getResidencePlace()))
            requiredFieldList.add(InfoId.PASS_RES_PLACE);
        return requiredFieldList;
    }
}
