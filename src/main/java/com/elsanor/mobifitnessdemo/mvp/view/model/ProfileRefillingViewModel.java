/*
 * Holds what a profile-completion prompt needs: the fields to ask for, message, title, action
 * label, the customer scheme and the current customer. All fields are final and are set once in
 * the constructor. The list is kept by reference, not copied, so changes the caller makes to it
 * later show through getRequiredFieldList.
 */
package com.elsanor.mobifitnessdemo.mvp.view.model;

import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.database.CustomerScheme;
import com.elsanor.mobifitnessdemo.utils.info.InfoId;

import java.util.List;

public class ProfileRefillingViewModel {

    private final List<InfoId> mRequiredFieldList;
    private final String mMessage;
    private final String mTitle;
    private final String mActionTitle;
    private final CustomerScheme mScheme;
    private final Customer mCustomer;

    /**
     * No argument is checked, so any of them may be null here.
     */
    public ProfileRefillingViewModel(List<InfoId> requiredFieldList,
                                     String message,
                                     String title,
                                     String actionTitle,
                                     CustomerScheme scheme,
                                     Customer customer) {
        mRequiredFieldList = requiredFieldList;
        mMessage = message;
        mTitle = title;
        mActionTitle = actionTitle;
        mScheme = scheme;
        mCustomer = customer;
    }

    public List<InfoId> getRequiredFieldList() {
        return mRequiredFieldList;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getActionTitle() {
        return mActionTitle;
    }

    public CustomerScheme getScheme() {
        return mScheme;
    }

    public Customer getCustomer() {
        return mCustomer;
    }
}
