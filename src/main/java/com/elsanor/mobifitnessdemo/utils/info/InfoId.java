/*
 * Constants that tell apart the inputs, labels and frames of the forms, in order: names, login,
 * contacts, birthday, gender, club, card, car number and passport details.
 */
package com.elsanor.mobifitnessdemo.utils.info;

/**
 * Fields of the profile and registration forms.
 */
public enum InfoId {
    LAST_NAME,
    FIRST_NAME,
    MIDDLE_NAME,
    CONSULTANT,
    LOGIN,
    PASSWORD,
    PHONE,
    PHONE_ADD,
    EMAIL,
    BIRTHDAY_FRAME,
    BIRTHDAY_LABEL,
    GENDER_SPINNER,
    GENDER_LABEL,
    CLUB_FRAME,
    CLUB_NAME,
    CARD_FRAME,
    CARD,
    CAR_NUMBER,
    PASS_SERIES,
    PASS_NUMBER,
    PASS_DATE_FRAME,
    PASS_DATE_LABEL,
    PASS_CREATE_PLACE,
    PASS_RES_PLACE
}
