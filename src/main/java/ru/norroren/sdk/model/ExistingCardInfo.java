package ru.norroren.sdk.model;

public final class ExistingCardInfo {

    public int cardId;
    public String panEnd;
    public String panBegin;
    public String cardType;
    public boolean cardSubType;
    public String bankName;
    public boolean active;

    /**
     * The argument order is panBegin, then panEnd, which is the reverse of the field declarations.
     */
    public ExistingCardInfo(int cardId, String panBegin, String panEnd, String cardType, boolean cardSubType, String bankName, boolean active) {
        this.cardId = cardId;
        this.panEnd = panEnd;
        this.panBegin = panBegin;
        this.cardType = cardType;
        this.cardSubType = cardSubType;
        this.bankName = bankName;
        this.active = active;
    }
}
