/*
 * Declares the Mosby MVP view contract for the payment screen, which the screen implements and its
 * presenter calls. The presenter pushes merchant, purchase, commission, card, phone and SMS data
 * in through the setters, and it drives the progress dialog, loading overlay, content, SMS dialog
 * and error display. getCurrentPageIndex is the one query that answers back. Errors arrive either
 * as free text or as an ErrorType.
 */
package ru.norroren.sdk.payment;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import ru.norroren.sdk.api.GetBinInfoResponse;
import ru.norroren.sdk.api.GetCommissionResponse;
import ru.norroren.sdk.model.ExistingCardInfo;
import ru.norroren.sdk.model.PurchaseInfo;

interface NorrorenView extends MvpView {

    /**
     * Error kinds for showError(ErrorType). The commented groups are per-field input checks, and
     * the last line covers SMS code input and failures of the payment itself.
     */
    enum ErrorType {
        // Phone
        EMPTY_PHONE, TOO_SHORT_PHONE,
        // Card number
        EMPTY_CARD_NUMBER, TOO_SHORT_CARD_NUMBER, WRONG_CARD_NUMBER,
        // Month
        WRONG_MONTH,
        // Year
        WRONG_YEAR,
        // CVC
        EMPTY_CVC, TOO_SHORT_CVC,
        // Offer
        OFERTA,
        PAYMENT_ERROR, EMPTY_SMS_CODE, TOO_SHORT_SMS_CODE, UNSUPPORTED_CARD, UNKNOWN_ERROR
    }

    void setMerchantName(String name);

    void setCurrency(int iso);

    void setPurchaseInfo(PurchaseInfo purchaseInfo);

    void setCommission(boolean commission);

    void setOfertaUrl(String ofertaUrl);

    void setPurchaseCommission(GetCommissionResponse commission);

    void setPhone(String phone);

    void setSmsCode(String code);

    void setCardBinType(GetBinInfoResponse.BinInfo binType);

    void setCards(List<ExistingCardInfo> cards);

    void setIsTest(boolean isTest);

    void disablePhone(boolean disablePhone);

    void allowBindCard(boolean allowBindCard);

    void updateCommission(float amount, int minValue, boolean showAnimation);

    int getCurrentPageIndex();

    void showProgressDialog(boolean show);

    void showLoading(boolean show, boolean success);

    void showContent(boolean show);

    void emailResult(boolean success);

    void showNoInternetError(boolean show);

    void showError(String error);

    void showSmsDialog(boolean show);

    void showError(ErrorType errorType);
}
