/*
 * Holds the user's profile in one mutable object. updateByCustomerInfo copies every server field
 * from a CustomerJson and maps the gender and status texts to enums. Age, weight, height,
 * desiredWeight and notificationType change only through their setters. isLoggedIn reads only the
 * login.
 */
package com.elsanor.mobifitnessdemo.api.models;

import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.api.models.settings.AccountSettingsJson;

/**
 * The user's profile: what the server knows of the customer plus the body data kept on the device.
 */
public class Customer {

    /**
     * NONE first; the others in the order of R.array.genders.
     */
    public enum Gender {
        /**
         * updateByCustomerInfo parses the server's gender text with valueOf, so renaming a
         * constant stops that text from matching.
         */
        NONE, MALE, FEMALE
    }

    public enum ExternalStatus {
        /**
         * Each constant carries its exact server text; getStatusForString matches it case by case,
         * so "Active" finds nothing.
         */
        ACTIVE("active"),
        NOT_ACTIVE("not active"),
        NOT_FOUND("not found");

        private final String mRestValue;

        ExternalStatus(String restValue) {
            mRestValue = restValue;
        }
    }

    private String login;
    private String card;
    private String phone;
    private String email;
    private String firstName;
    private String lastName;
    private String middleName;
    private String birthday;
    /**
     * Null until updateByCustomerInfo or setGender runs; NONE comes only from an empty server
     * gender.
     */
    private Gender gender;
    private String passportSeries;
    private String passportNumber;
    private String passportPlace;
    private String passportDate;
    private String residencePlace;
    private String additionalPhone;
    private String carNumber;
    /**
     * Boxed so that null can mean the server gave no value.
     */
    private Float accountBalance;
    private String externalClientID;
    private ExternalStatus externalStatus;
    /**
     * Body data; updateByCustomerInfo never writes these, so they keep their values, 0 or null by
     * default, across server updates.
     */
    private int age;
    private float weight;
    private int height;
    private float desiredWeight;
    private NotificationType notificationType;

    /**
     * @return the status with this server value, or null
     */
    public static ExternalStatus getStatusForString(String value) {
        for (ExternalStatus status : ExternalStatus.values()) {
            // mRestValue is never null, so a null value matches nothing and the method returns
            // null.
            if (status.mRestValue.equals(value)) {
                return status;
            }
        }
        return null;
    }

    /**
     * Takes the server's view of the customer; the body data kept on the device stays.
     */
    public void updateByCustomerInfo(AccountSettingsJson.CustomerJson info) {
        // info must be non-null, since its first field is read here.
        login = info.login;
        card = info.card;
        phone = info.phone;
        email = info.email;
        firstName = info.firstName;
        lastName = info.lastName;
        middleName = info.middleName;
        birthday = info.birthday;
        // A null or empty gender becomes NONE. Any other text must be exactly a constant name such
        // as "MALE"; otherwise valueOf throws IllegalArgumentException after login through
        // birthday are already copied and before the later fields are touched.
        gender = TextUtils.isEmpty(info.gender) ? Gender.NONE : Gender.valueOf(info.gender);
        passportSeries = info.passportSeries;
        passportNumber = info.passportNumber;
        passportPlace = info.passportPlace;
        passportDate = info.passportDate;
        residencePlace = info.residencePlace;
        additionalPhone = info.additionalPhone;
        carNumber = info.carNumber;
        // The server's null stays null instead of becoming 0.
        accountBalance = info.accountBalance;
        externalClientID = info.externalClientID;
        // An unknown or missing status becomes null.
        externalStatus = getStatusForString(info.externalStatus);
    }

    public boolean isLoggedIn() {
        // Both a null and an empty login count as logged out, so setLogin("") logs the profile
        // out.
        return !TextUtils.isEmpty(login);
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setPassportSeries(String passportSeries) {
        this.passportSeries = passportSeries;
    }

    public String getPassportNumber() {
        return passportNumber;
    }

    public void setPassportNumber(String passportNumber) {
        this.passportNumber = passportNumber;
    }

    public String getPassportPlace() {
        return passportPlace;
    }

    public void setPassportPlace(String passportPlace) {
        this.passportPlace = passportPlace;
    }

    public String getPassportDate() {
        return passportDate;
    }

    public void setPassportDate(String passportDate) {
        this.passportDate = passportDate;
    }

    public String getResidencePlace() {
        return residencePlace;
    }

    public void setResidencePlace(String residencePlace) {
        this.residencePlace = residencePlace;
    }

    public String getAdditionalPhone() {
        return additionalPhone;
    }

    public void setAdditionalPhone(String additionalPhone) {
        this.additionalPhone = additionalPhone;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    /**
     * @return money on the customer's account, null when unknown
     */
    public Float getAccountBalance() {
        return accountBalance;
    }

    public String getExternalClientID() {
        return externalClientID;
    }

    public ExternalStatus getExternalStatus() {
        return externalStatus;
    }

    /**
     * 0 until setAge is called; no server update sets it.
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getDesiredWeight() {
        return desiredWeight;
    }

    public void setDesiredWeight(float desiredWeight) {
        this.desiredWeight = desiredWeight;
    }

    /**
     * Null until setNotificationType is called; no server update sets it.
     */
    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }
}
