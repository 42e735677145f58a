package ru.norroren.sdk.payment;

import android.content.Context;

import java.util.Map;

import ru.norroren.sdk.model.PurchaseInfo;

/**
 * Contract for the payment screen's logic. init takes the same parameters as the NorrorenModel
 * constructor, in the same order.
 */
interface NorrorenPresenter {

    int getMinValue();

    float getCommission();

    float getAmount();

    boolean haveCommission();

    void init(String apiUrl, String apiKey, String secretKey, String customHash, String transactionId, String phone,
              String email, PurchaseInfo purchaseInfo, Map<String, String> customData, Context context);

    void getCards(String phone);

    void checkRequest(String email);

    void pay(String cardNumber, String month, String year, String cvc, int cardId, String phone, boolean rememberCard,
             boolean ofertaChecked);

    void requestCommission(String cardNumber);

    void sendSmsCode(String smsCode);

    void cancelSms();

    void getBinInfo(String bin);
}
