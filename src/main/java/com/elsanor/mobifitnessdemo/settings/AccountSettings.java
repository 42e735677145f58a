/*
 * Holds the account data of the user: a Customer profile, the credit Balance, a consultant name
 * and a card type. Most profile accessors delegate to the Customer returned by getCustomer. When
 * no customer is set, getCustomer first builds one from the deprecated flat fields. The credit
 * balance is checked against the franchise's status thresholds to find the status the user holds
 * and the next one to reach. Both lookups rely on FranchiseSettings keeping its statuses sorted by
 * ascending credits.
 */
package com.elsanor.mobifitnessdemo.settings;

import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.api.models.Balance;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.models.NotificationType;
import com.elsanor.mobifitnessdemo.api.models.settings.Status;

import java.util.Iterator;

import junit.framework.Assert;

public class AccountSettings {
    public static final long ID = 1;

    @Deprecated
    private String card;
    @Deprecated
    private String userName;
    @Deprecated
    private String phone;
    @Deprecated
    private NotificationType notificationType;
    @Deprecated
    private int age;
    @Deprecated
    private float weight;
    @Deprecated
    private int height;
    @Deprecated
    private float desiredWeight;
    @Deprecated
    private boolean loggedIn;

    /**
     * customer replaces the deprecated fields above, which are read only by migrateCustomerData.
     */
    private Customer customer;
    private Balance balance;
    private String consultantName;
    private String card2;

    public static AccountSettings newInstance() {
        AccountSettings accountSettings = new AccountSettings();
        // The customer is set before the notification type because setNotificationType writes into
        // getCustomer(). The balance must be non-null for the status lookups.
        accountSettings.setCustomer(new Customer());
        accountSettings.setBalance(new Balance());
        accountSettings.setNotificationType(NotificationType.USER_SCHEDULE);
        return accountSettings;
    }

    /**
     * Copies the data of the deprecated fields into a new customer object
     */
    public void migrateCustomerData() {
        // Replaces any existing customer. userName goes into the first name, and fields that were
        // never set are copied as null or 0.
        customer = new Customer();
        customer.setCard(card);
        customer.setPhone(phone);
        customer.setAge(age);
        customer.setWeight(weight);
        customer.setHeight(height);
        customer.setDesiredWeight(desiredWeight);
        customer.setNotificationType(notificationType);
        customer.setFirstName(userName);
    }

    public String getCard() {
        return getCustomer().getCard();
    }

    public void setCard(String card) {
        getCustomer().setCard(card);
    }

    public Balance getBalance() {
        return balance;
    }

    public void setBalance(Balance balance) {
        // Assert throws an AssertionFailedError on null, which keeps balance non-null for
        // getCurrentStatus and getNextStatus.
        Assert.assertNotNull(balance);
        this.balance = balance;
    }

    public String getUserName() {
        // Without a last name the result is empty even if other name parts exist. Otherwise the
        // parts are joined with single spaces and empty parts are skipped; for example last "A",
        // first "B" and no middle gives "A B".
        if (getCustomer().getLastName() == null) {
            return "";
        }
        return getCustomer().getLastName() + (TextUtils.isEmpty(getCustomer().getFirstName()) ? "" : " " + getCustomer().getFirstName())
                + (TextUtils.isEmpty(getCustomer().getMiddleName()) ? "" : " " + getCustomer().getMiddleName());
    }

    public String getConsultantName() {
        return consultantName;
    }

    public void setConsultantName(String consultantName) {
        this.consultantName = consultantName;
    }

    public String getPhone() {
        return getCustomer().getPhone();
    }

    public void setPhone(String phone) {
        getCustomer().setPhone(phone);
    }

    /**
     * @return status text if exists
     */
    public String getCurrentStatusText(FranchiseSettings franchiseSettings) {
        Status status = getCurrentStatus(franchiseSettings);
        return status == null ? "" : status.getTitle();
    }

    /**
     * @return status object, that user has now
     */
    public Status getCurrentStatus(FranchiseSettings franchiseSettings) {
        // Statuses are scanned in list order, and the last one whose threshold is at most the
        // credit count wins; on a list sorted ascending, that is the highest status reached.
        // Example: thresholds 0, 100 and 500 with 250 credits give the 100 status. If no threshold
        // is at or below the credits, the result is null.
        int currentCredits = balance.getTotalCredits();
        Status currentStatus = null;
        for (Status current : franchiseSettings.getStatuses()) {
            if (currentCredits >= current.getTotalCredits()) {
                currentStatus = current;
            }
        }
        return currentStatus;
    }

    /**
     * @return next status, that user can achieve
     */
    public Status getNextStatus(FranchiseSettings franchiseSettings) {
        Status result;
        if (franchiseSettings.getStatuses().isEmpty()) {
            result = null;
        } else {
            // The first threshold strictly above the credits is the next status. With thresholds
            // 0, 100 and 500 and 250 credits it is the 500 status; at 500 credits or more it is
            // null.
            int currentCredits = balance.getTotalCredits();
            Status nextStatus = null;
            for (Status current : franchiseSettings.getStatuses()) {
                if (currentCredits < current.getTotalCredits()) {
                    nextStatus = current;
                    break;
                }
            }

            result = nextStatus;
        }
        return result;
    }

    public NotificationType getNotificationType() {
        return getCustomer().getNotificationType();
    }

    public void setNotificationType(NotificationType notificationType) {
        // Null is rejected by Assert before it reaches the customer.
        Assert.assertNotNull(notificationType);
        getCustomer().setNotificationType(notificationType);
    }

    public int getAge() {
        return getCustomer().getAge();
    }

    public void setAge(int age) {
        getCustomer().setAge(age);
    }

    public float getWeight() {
        return getCustomer().getWeight();
    }

    public void setWeight(float weight) {
        getCustomer().setWeight(weight);
    }

    public int getHeight() {
        return getCustomer().getHeight();
    }

    public void setHeight(int height) {
        getCustomer().setHeight(height);
    }

    public float getDesiredWeight() {
        return getCustomer().getDesiredWeight();
    }

    public void setDesiredWeight(float desiredWeight) {
        getCustomer().setDesiredWeight(desiredWeight);
    }

    public boolean isLoggedIn() {
        return getCustomer().isLoggedIn();
    }

    /**
     * @return card type name, "PF" if none is set
     */
    public String getCard2() {
        // A null or empty card2 falls back to "PF".
        return !TextUtils.isEmpty(card2) ? card2 : "PF";
    }

    public void setCard2(String card2) {
        this.card2 = card2;
    }

    public Customer getCustomer() {
        // Lazy migration: when customer is null, the next access builds it from the deprecated
        // fields, so every delegating getter and setter works on a customer object.
        if (customer == null) {
            migrateCustomerData();
        }
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Customer.ExternalStatus getExternalStatus() {
        return getCustomer().getExternalStatus();
    }
}
