package com.elsanor.mobifitnessdemo.api.models.settings;

import com.elsanor.mobifitnessdemo.api.models.NotificationType;

public class AccountSettingsJson {
    public BalanceJson balance;
    public Status status;
    public CustomerJson customer;
    /**
     * A NotificationType rest value.
     */
    public String notificationType;

    /**
     * @return the type, USER_SCHEDULE when missing or unknown
     */
    public NotificationType getNotificationType() {
        NotificationType type = NotificationType.fromRestValue(notificationType);
        return type != null ? type : NotificationType.USER_SCHEDULE;
    }

    /**
     * The customer as the server knows it; an empty login means not logged in.
     */
    public static class CustomerJson {
        public String login;
        public String card;
        public String phone;
        public String email;
        public String firstName;
        public String lastName;
        public String middleName;
        public String birthday;
        public String gender;
        public String passportSeries;
        public String passportNumber;
        public String passportPlace;
        public String passportDate;
        public String residencePlace;
        public String additionalPhone;
        public String carNumber;
        public Float accountBalance;
        public String externalClientID;
        /**
         * "active", "not found" or "not active".
         */
        public String externalStatus;
    }
}
