/*
 * Holds the card data for one payment, either a newly typed card (number, expiry month and year,
 * CVC) or a saved card chosen by its id. The fields the chosen constructor leaves out stay null,
 * or 0 for the id.
 */
package ru.norroren.sdk.model;

public final class CurrentCardInfo {

    private String cardNumber;
    private String month;
    private String year;
    private String cvc;
    /**
     * Stays 0 when the four-string constructor is used.
     */
    private int cardId;

    public CurrentCardInfo(String cardNumber, String month, String year, String cvc) {
        this.cardNumber = cardNumber;
        this.month = month;
        this.year = year;
        this.cvc = cvc;
    }

    /**
     * In the saved-card form, month, year and cvc stay null.
     */
    public CurrentCardInfo(String cardNumber, int cardId) {
        this.cardNumber = cardNumber;
        this.cardId = cardId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public String getCvc() {
        return cvc;
    }

    public int getCardId() {
        return cardId;
    }

    @Override
    public String toString() {
        // Null fields print as null, and cardId prints as 0 when it was never set.
        return "CurrentCardInfo{" +
                "cardNumber='" + cardNumber + '\'' +
                ", month='" + month + '\'' +
                ", year='" + year + '\'' +
                ", cvc='" + cvc + '\'' +
                ", cardId=" + cardId +
                '}';
    }
}
