/*
 * Body for ServerApi.paymentRequest. The constructor fixes transaction and api_key, and the
 * setters fill the card data, phone, SMS code, offer consent and saved card id as they become
 * known. Boxed types let card_id, oferta and remember stay null until their setters run, so one
 * class covers both a new card and a saved card_id.
 */
package ru.norroren.sdk.api;

public class PaymentRequest {
    public String pan; // Номер карты
    public String expire; // Период действия карты
    public String cvc; // CVC код карты
    public String mobile_phone; // Телефон клиента
    public String api_key; // Ключ для доступа к API
    public String transaction; // Уникальный номер транзакции
    public Boolean oferta; // Согласие с условиями оферты
    public String sms_code; // SMS-код
    /**
     * Boxed Integer that stays null until setCard_id is called. It accepts the int id of a
     * GetCardsResponse.Card.
     */
    public Integer card_id;
    public Boolean remember;

    /**
     * Takes only transaction and api_key. Every other field keeps its default until the matching
     * setter assigns it.
     */
    public PaymentRequest(String transaction, String api_key) {
        this.transaction = transaction;
        this.api_key = api_key;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public void setCard_id(Integer card_id) {
        this.card_id = card_id;
    }

    public void setOferta(Boolean oferta) {
        this.oferta = oferta;
    }

    public void setRemember(Boolean remember) {
        this.remember = remember;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }
}
