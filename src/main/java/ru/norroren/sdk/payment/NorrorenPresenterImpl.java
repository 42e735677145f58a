/*
 * Runs a card payment screen. init builds a NorrorenModel, loads module settings and saved cards
 * through the model's server API, and pushes the results to the attached NorrorenView. pay
 * validates phone and card input and then either creates a session or continues an existing one.
 * The payment step then moves through the model's PaymentState values (START, SMS_CODE, TDS,
 * FINISH, TEXT_ERROR). Each RxJava call delivers its result on the Android main thread, where it
 * updates the shared model and the screen. The model's current state decides what the next payment
 * request carries, so the order of calls matters.
 */
package ru.norroren.sdk.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.norroren.sdk.api.CreateSessionRequest;
import ru.norroren.sdk.api.GetBinInfoRequest;
import ru.norroren.sdk.api.GetCardsRequest;
import ru.norroren.sdk.api.GetCardsResponse;
import ru.norroren.sdk.api.GetCommissionRequest;
import ru.norroren.sdk.api.ModuleSettingsRequest;
import ru.norroren.sdk.api.PaymentRequest;
import ru.norroren.sdk.api.SendCheckRequest;
import ru.norroren.sdk.model.ExistingCardInfo;
import ru.norroren.sdk.model.PurchaseInfo;
import ru.norroren.sdk.util.Log;
import ru.norroren.sdk.util.Utils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter for NorrorenView that coordinates input checks, server calls and the payment state
 * kept in NorrorenModel.
 */
class NorrorenPresenterImpl extends MvpBasePresenter<NorrorenView> implements NorrorenPresenter {
    private static final String TAG = NorrorenPresenterImpl.class.getSimpleName();
    /**
     * Created in init. Every other public method dereferences it, so init must run before any of
     * them.
     */
    private NorrorenModel model;
    /**
     * Second reference to the attached view, set in attachView. Most callbacks use this field
     * without a null check, while init and a few callbacks go through the base class's getView().
     */
    private NorrorenView view;
    /**
     * Holds the in-flight payment request started by payment, so that cancelSms can unsubscribe
     * from it.
     */
    private Subscription paymentSubscription;

    public NorrorenPresenterImpl() {}

    @Override
    public void attachView(NorrorenView view) {
        // The base class keeps its own reference for getView(). The field below is what the
        // lambdas and validation code use.
        super.attachView(view);
        this.view = view;
    }

    @Override
    public void init(String apiUrl, String apiKey, String secretKey, String customHash,
                     String transactionId, String clientMobilePhone, String clientEmail,
                     PurchaseInfo purchaseInfo, Map<String, String> customData, Context context) {
        // A new model replaces any earlier one, so calling init again discards cached cards,
        // commissions and the payment state.
        model = new NorrorenModel(apiUrl, apiKey, secretKey, customHash, transactionId, clientMobilePhone, clientEmail, purchaseInfo, customData, context);

        // Errors the model reports are forwarded to the screen only while a view is stored.
        model.setErrorDelegate(userError -> {
            if (view != null) {
                view.showError(userError);
            }
        });

        // Static hook on Notifiers. An incoming SMS code is copied into the view only while the
        // model waits in SMS_CODE, so codes that arrive at other times are ignored.
        Notifiers.smsReceiveDelegate = smsCode -> {
            if (model.getCurrentState() == NorrorenModel.PaymentState.SMS_CODE) {
                Log.d(TAG, "got sms code");
                view.setSmsCode(smsCode);
            }
        };

        // Static hook on Notifiers for network changes. After reconnecting it reloads settings and
        // cards if settings never arrived. If settings exist but the card list is empty and a
        // phone is known, it reloads only the cards. In every case it updates the no-internet
        // banner.
        Notifiers.connectionStateChangeDelegate = isConnected -> {
            Log.d(TAG, "isConnected = " + isConnected);
            if (isConnected) {
                if (model.getModuleSettings() == null) {
                    getModuleSettings();
                    // getCards itself rejects a null, empty or too-short phone, so calling it here
                    // without a check is harmless.
                    getCards(model.getPhone());
                } else if (model.getExistingCardInfoList().size() == 0 && !Utils.isNullOrEmpty(model.getPhone())) {
                    getCards(model.getPhone());
                }
                view.showNoInternetError(false);
            } else {
                view.showNoInternetError(true);
            }
        };

        // The initial screen setup runs only when a view is already attached.
        if (getView() != null) {
            if (!Utils.isConnectedOrConnecting(context)) {
                // Settings are not requested while offline. The connection delegate above requests
                // them once the network returns.
                getView().showNoInternetError(true);
            } else {
                getModuleSettings();
            }

            getView().setPurchaseInfo(model.getPurchaseInfo());
            // Shows the bare amount with a zero minimum before settings, and so any commission,
            // are known. getModuleSettings repeats this call with the real minimum.
            getView().updateCommission(model.getPurchaseInfo().getAmount(), 0, true);
            if (!Utils.isNullOrEmpty(clientMobilePhone)) {
                getView().setPhone(clientMobilePhone);
            }
        }
    }

    @Override
    public boolean haveCommission() {
        // Reports false until module settings have loaded.
        return model.getModuleSettings() != null && model.getModuleSettings().have_commission;
    }

    @Override
    public float getCommission() {
        // Falls back to 0 when settings or their base commission are missing.
        return model.getModuleSettings() != null && model.getModuleSettings().base_commission != null
                ? model.getModuleSettings().base_commission.commission
                : 0f;
    }

    @Override
    public float getAmount() {
        return model.getPurchaseInfo().getAmount();
    }

    @Override
    public int getMinValue() {
        // Unlike the two methods above, this does not check whether settings are null, so it must
        // only be called after settings have loaded. getModuleSettings calls it right after
        // storing them.
        return model.getModuleSettings().base_commission != null ? model.getModuleSettings().base_commission.min_value : 0;
    }

    @Override
    public void pay(String cardNumber, String cardDateMonth, String cardDateYear, String cardCVC, int cardId,
                    String phone, boolean isSaveCard, boolean isOfertaChecked) {
        // Without module settings nothing can be checked or paid, so the user gets a generic
        // payment error.
        if (model.getModuleSettings() != null) {
            Log.d(TAG, "Try to perform payment, cardNumber = " + Utils.maskCard(cardNumber) + ", month = " + cardDateMonth + ", year = " + cardDateYear + ", cvc = ***"
                    + ", cardId = " + cardId + ", phone = " + phone + ", bindPhone = " + isSaveCard + ", offerAccepted = " + isOfertaChecked);

            // The phone is checked first and stored in the model before any card check. A failed
            // check has already shown its error, so the method just returns.
            if (validatePhone(phone)) {
                model.setPhone(phone);
            } else {
                return;
            }

            // A non-zero cardId means a saved card was chosen. Only the offer checkbox and the
            // card's active flag are checked, and the card details passed on are null.
            if (cardId != 0) {
                if (isOfertaChecked) {
                    // Only the first card with a matching id is used. If no card matches, nothing
                    // happens and no error is shown.
                    for (ExistingCardInfo card : model.getExistingCardInfoList()) {
                        if (card.cardId == cardId) {
                            if (card.active) {
                                processPayment(null, null, null, null, isSaveCard);
                            } else {
                                view.showError(NorrorenView.ErrorType.UNSUPPORTED_CARD);
                            }
                            break;
                        }
                    }
                } else {
                    view.showError(NorrorenView.ErrorType.OFERTA);
                }
            } else {
                // New-card path: empty number, length, Luhn checksum, year, month, CVC and offer
                // checkbox are checked in that order, and only the first failure is shown.
                if (cardNumber.length() == 0) {
                    view.showError(NorrorenView.ErrorType.EMPTY_CARD_NUMBER);
                } else {
                    // Dashes from the input mask are removed before the length and checksum
                    // checks.
                    cardNumber = cardNumber.replaceAll("-", "");

                    // Only a length below 16 is rejected. Longer numbers reach the Luhn check.
                    if (cardNumber.length() < 16) {
                        view.showError(NorrorenView.ErrorType.TOO_SHORT_CARD_NUMBER);
                    } else {
                        if (!Utils.checkLuhn(cardNumber)) {
                            view.showError(NorrorenView.ErrorType.WRONG_CARD_NUMBER);
                        } else {
                            Calendar c = Calendar.getInstance();
                            // Calendar.MONTH is zero-based, so the entered month is lowered by one
                            // before comparing. For example, with the current index 4 and an
                            // entered "04", 4 > 3 gives WRONG_MONTH.
                            int month = c.get(Calendar.MONTH);
                            int year = c.get(Calendar.YEAR);

                            if (Utils.isNullOrEmpty(cardDateYear)) {
                                view.showError(NorrorenView.ErrorType.WRONG_YEAR);
                            } else if (Utils.isNullOrEmpty(cardDateMonth)) {
                                view.showError(NorrorenView.ErrorType.WRONG_MONTH);
                            } else if (Integer.valueOf(cardDateYear) == year && month > Integer.valueOf(cardDateMonth) - 1) {
                                view.showError(NorrorenView.ErrorType.WRONG_MONTH);
                            } else {
                                if (cardCVC.length() == 0) {
                                    view.showError(NorrorenView.ErrorType.EMPTY_CVC);
                                } else if (cardCVC.length() < 3) {
                                    view.showError(NorrorenView.ErrorType.TOO_SHORT_CVC);
                                } else {
                                    if (!isOfertaChecked) {
                                        view.showError(NorrorenView.ErrorType.OFERTA);
                                    } else {
                                        // The year is cut to its last two characters by
                                        // substring(2), so a four-character year like "2031"
                                        // becomes "31" and is later joined to the month as the
                                        // expiry.
                                        processPayment(cardNumber.replaceAll("-", ""), cardDateMonth, cardDateYear.substring(2), cardCVC, isSaveCard);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            view.showError(NorrorenView.ErrorType.PAYMENT_ERROR);
        }
    }

    @Override
    public void requestCommission(String cardNumber) {
        if (model.getModuleSettings() != null) {
            // A per-card commission is fetched only when commission applies and there is no flat
            // base commission. Results are cached by card number in the model, so each number is
            // requested at most once per model.
            if (model.getModuleSettings().have_commission && model.getModuleSettings().base_commission == null
                    && !model.getPurchaseCommissionInfo().containsKey(cardNumber)) {
                model.getServerApi().getCommission(new GetCommissionRequest(model.getApiKey(), model.getTransactionId(), model.getPurchaseInfo().getAmount(), cardNumber))
                        .observeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(commission -> {
                                    Log.d(TAG, "requestCommission, response = " + commission);
                                    model.getPurchaseCommissionInfo().put(cardNumber, commission);
                                    view.setPurchaseCommission(commission);
                                },
                                error -> Log.e(TAG, "requestCommission, error = " + error));
            } else if (model.getModuleSettings().have_commission && model.getPurchaseCommissionInfo().containsKey(cardNumber) && model.getModuleSettings().base_commission == null) {
                view.setPurchaseCommission(model.getPurchaseCommissionInfo().get(cardNumber));
            }
        }
    }

    @Override
    public void getBinInfo(String cardNumber) {
        if (model.getModuleSettings() != null) {
            // BIN details are fetched only after settings have loaded, and are shown only when the
            // server reports success and a view is attached.
            model.getServerApi().getBinInfo(new GetBinInfoRequest(cardNumber))
                    .observeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        Log.d(TAG, "getBinInfo, response = " + response);
                        if (response.result && getView() != null) {
                            getView().setCardBinType(response.bin_info);
                        }
                    }, error -> Log.e(TAG, "getBinInfo, error = " + error));
        }
    }

    @Override
    public void getCards(String phone) {
        // Cards are requested only for a phone of at least 11 characters while the device is
        // connected. Otherwise the cached list is cleared and the view gets an empty list.
        if (!Utils.isNullOrEmpty(phone) && phone.length() >= 11 && Utils.isConnectedOrConnecting(model.getContext())) {
            model.getServerApi().getCards(new GetCardsRequest(model.getApiKey(), phone))
                    .timeout(30, TimeUnit.SECONDS)
                    .observeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        Log.d(TAG, "getCards, response = " + response);
                        if (getView() != null && response.list != null) {
                            // Puts default cards first. A default o1 sorts before o2, a default o2
                            // sorts before o1, and the rest keep their order because
                            // Collections.sort is stable.
                            Collections.sort(response.list, (o1, o2) -> o1.is_default ? -1 : (o2.is_default ? 1 : 0));
                            // The cached list is rebuilt from the response. View page index n≥1
                            // maps to element n-1 of this list, so its order must match the pages
                            // shown.
                            model.getExistingCardInfoList().clear();
                            for (GetCardsResponse.Card card : response.list) {
                                // The first two elements of pan become the card's display fields.
                                // A response with fewer than two elements would throw inside this
                                // callback.
                                ExistingCardInfo info = new ExistingCardInfo(
                                        card.id,
                                        card.pan[0],
                                        card.pan[1],
                                        card.card_type,
                                        card.card_sub_type,
                                        card.bank_name,
                                        card.active);
                                model.getExistingCardInfoList().add(info);
                            }
                            getView().setCards(model.getExistingCardInfoList());
                        }
                    }, error -> Log.e(TAG, "getCards, error = " + error));
        } else {
            // Clearing the cached list keeps later page-index lookups in line with the empty list
            // the view receives.
            model.getExistingCardInfoList().clear();
            if (getView() != null) {
                getView().setCards(new ArrayList<>());
            }
        }
    }

    @Override
    public void checkRequest(String email) {
        // Only addresses that pass Android's email pattern are sent. A network error is reported
        // to the view as a failed send.
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            model.getServerApi().checkRequest(new SendCheckRequest(model.getApiKey(), email, model.getTransactionId()))
                    .timeout(30, TimeUnit.SECONDS)
                    .observeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                                view.emailResult(response.result);
                                Log.d(TAG, "checkRequest, response = " + response);
                            },
                            error -> {
                                view.emailResult(false);
                                Log.e(TAG, "checkRequest, error = " + error);
                            });
        } else {
            Log.d(TAG, "");
        }
    }

    @Override
    public void sendSmsCode(String code) {
        // The code is stored first, because payment in the SMS_CODE state reads it from the model.
        // Card fields are null since the server already has them.
        model.setSmsCode(code);
        payment(null, null, null, null, false);
    }

    @Override
    public void cancelSms() {
        // Drops the pending payment response and returns the model to START, so the next pay
        // begins with a new session.
        paymentSubscription.unsubscribe();
        view.showContent(true);
        model.setCurrentState(NorrorenModel.PaymentState.START);
    }

    private boolean validatePhone(String phone) {
        boolean canContinue = false;

        if (phone.length() == 0) {
            view.showError(NorrorenView.ErrorType.EMPTY_PHONE);
        } else {
            // The first character is dropped unchecked, on the expectation that it is a leading
            // plus, and then dashes and spaces are removed. For example "+7 999 000-00-00" leaves
            // 79900000000, which is 11 digits and passes.
            String numberWithoutPlus = phone.substring(1).replaceAll("-", "").replaceAll(" ", "");

            if (numberWithoutPlus.length() < 11) {
                view.showError(NorrorenView.ErrorType.TOO_SHORT_PHONE);
            } else {
                canContinue = true;
            }
        }

        return canContinue;
    }

    private void getModuleSettings() {
        // Stores the response in the model before updating the view. getMinValue and the later
        // payment steps read the stored settings.
        model.getServerApi().moduleSettingsRequest(new ModuleSettingsRequest(model.getApiKey()))
                .timeout(30, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Log.d(TAG, "getModuleSettings, response = " + response);
                    model.setModuleSettings(response);
                    if (model.getModuleSettings().phone_disable) {
                        view.disablePhone(true);
                    } else {
                        view.disablePhone(false);
                    }
                    view.setIsTest(model.getModuleSettings().is_test);
                    view.setOfertaUrl(model.getModuleSettings().oferta_url);
                    view.setCurrency(model.getModuleSettings().currency);
                    view.setMerchantName(model.getModuleSettings().merchant_name);
                    view.setCommission(model.getModuleSettings().have_commission);
                    // Recomputes the displayed total now that the minimum commission value is
                    // known.
                    view.updateCommission(model.getPurchaseInfo().getAmount(), getMinValue(), true);
                    view.allowBindCard(model.getModuleSettings().allow_bind_card);
                }, error -> Log.e(TAG, "getModuleSettings, error = " + error));
    }

    private void processPayment(String cardNumber, String cardDateMonth, String cardDateYear, String cardCVC, boolean shouldRemember) {
        // pan is empty for a saved card, because pay passes null, so emptiness tells the two paths
        // apart below.
        String pan = Utils.nullToEmpty(cardNumber).replace("-", "");
        // previousCard remembers the card used in the last attempt, either a PAN or a saved card
        // id as text. If it differs from the current one, the model is reset so an SMS or TDS step
        // from another card is not continued.
        if (Utils.isNullOrEmpty(model.getPreviousCard())) {
            if (!Utils.isNullOrEmpty(pan)) {
                model.setPreviousCard(pan);
            } else {
                // Page 0 is the new-card form, so the saved card shown on page n is list element
                // n-1.
                model.setPreviousCard(String.valueOf(model.getExistingCardInfoList().get(view.getCurrentPageIndex() - 1).cardId));
            }
        } else {
            if (!Utils.isNullOrEmpty(pan)) {
                if (!Utils.isNullOrEmpty(model.getPreviousCard())) {
                    if (!model.getPreviousCard().equals(pan)) { // чел ввел номно и потом поменял
                        model.reset();
                    }
                }
                model.setPreviousCard(pan);
            } else {
                String cardId = String.valueOf(model.getExistingCardInfoList().get(view.getCurrentPageIndex() - 1).cardId);
                if (!Utils.isNullOrEmpty(cardId)) {
                    if (!model.getPreviousCard().equals(cardId)) {
                        model.reset();
                    }
                }
                model.setPreviousCard(cardId);
            }
        }

        // Only a fresh flow (START) opens a session. In any later state the request goes straight
        // to payment to continue the same session.
        if (model.getCurrentState() == NorrorenModel.PaymentState.START) {
            createSession(pan, cardDateMonth, cardDateYear, cardCVC, shouldRemember);
        } else {
            payment(pan, cardDateMonth, cardDateYear, cardCVC, shouldRemember);
        }
    }

    private void createSession(String cardNumber, String cardDateMonth, String cardDateYear, String cardCVC, boolean shouldRemember) {
        if (model.getModuleSettings() != null) {
            // The session carries the hash from generateHashSum, the transaction id, the
            // description, the email, the amount, the merchant name and custom data. The progress
            // dialog appears as soon as the call is subscribed.
            model.getServerApi().createSession(new CreateSessionRequest(
                    generateHashSum(),
                    model.getTransactionId(),
                    model.getPurchaseInfo().getDescription(),
                    model.getApiKey(),
                    model.getEmail(),
                    getAmount(),
                    model.getModuleSettings().merchant_name,
                    model.getCustomData()))
                    .timeout(120, TimeUnit.SECONDS)
                    .doOnSubscribe(() -> view.showProgressDialog(true))
                    .observeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                                Log.d(TAG, "CreateSessionResponse, response = " + response);
                                if (response.result) {
                                    // A successful session leads to the first payment request. The
                                    // progress dialog stays up until payment's callback hides it.
                                    payment(cardNumber, cardDateMonth, cardDateYear, cardCVC, shouldRemember);
                                } else {
                                    // A rejected session resets the model so the next attempt
                                    // starts over.
                                    model.reset();
                                    view.showProgressDialog(false);
                                    view.showError(NorrorenView.ErrorType.UNKNOWN_ERROR);
                                }
                            },
                            error -> {
                                Log.e(TAG, "CreateSessionResponse, error = " + error);
                                // A network or timeout error only hides the dialog. The model
                                // state is left unchanged.
                                view.showProgressDialog(false);
                            });
        } else {
            Log.e(TAG, "createSession, no module loaded error");
        }
    }

    private void payment(String cardNumber, String cardDateMonth, String cardDateYear, String cardCVC, boolean shouldRemember) {
        // Every request carries the transaction id and API key. The other fields depend on the
        // current state.
        PaymentRequest paymentRequest = new PaymentRequest(model.getTransactionId(), model.getApiKey());
        if (model.getCurrentState() == NorrorenModel.PaymentState.START) {
            // In START, page 0 sends the typed card details, and any other page sends only the
            // saved card's id. The remember flag is set only when settings allow card binding.
            if (view.getCurrentPageIndex() == 0) {
                paymentRequest.setMobile_phone(model.getPhone());
                paymentRequest.setPan(cardNumber);
                paymentRequest.setExpire(cardDateMonth + cardDateYear);
                paymentRequest.setCvc(cardCVC);
                paymentRequest.setOferta(true);
                if (model.getModuleSettings().allow_bind_card) {
                    paymentRequest.setRemember(shouldRemember);
                }
            } else {
                paymentRequest.setMobile_phone(model.getPhone());
                paymentRequest.setCard_id(model.getExistingCardInfoList().get(view.getCurrentPageIndex() - 1).cardId);
                paymentRequest.setOferta(true);
            }
        } else if (model.getCurrentState() == NorrorenModel.PaymentState.SMS_CODE) {
            // If the SMS code was rejected, the SMS dialog is shown again and no request is sent.
            // The flag is cleared at the end of this method.
            if (model.isSmsRejected()) {
                view.showSmsDialog(true);
            } else {
                paymentRequest.setSms_code(model.getSmsCode());
                paymentRequest.setOferta(true);
            }
        } else if (model.getCurrentState() == NorrorenModel.PaymentState.TDS) {
            ((Activity) model.getContext()).startActivityForResult(model.getSharedIntent(), NorrorenActivity.WEBVIEW_REQUEST_CODE);
        }

        // No request is sent in TDS, where the stored intent is relaunched above, or after a
        // rejected SMS. Any other state sends the request built above.
        if (model.getCurrentState() != NorrorenModel.PaymentState.TDS && !model.isSmsRejected()) {
            paymentSubscription = model.getServerApi().paymentRequest(paymentRequest)
                    .timeout(120, TimeUnit.SECONDS)
                    .observeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                                Log.d(TAG, "CreateSessionResponse, response = " + response);
                                if (response.result) {
                                    // The server's numeric state is mapped to PaymentState with
                                    // getStateId. An unmatched state changes nothing except hiding
                                    // the progress dialog below.
                                    if (response.state == NorrorenModel.PaymentState.SMS_CODE.getStateId()) {
                                        model.setCurrentState(NorrorenModel.PaymentState.SMS_CODE);
                                        view.showSmsDialog(true);
                                    } else if (response.state == NorrorenModel.PaymentState.FINISH.getStateId()) {
                                        model.setCurrentState(NorrorenModel.PaymentState.FINISH);
                                        view.showLoading(false, response.result);
                                    } else if (response.state == NorrorenModel.PaymentState.TDS.getStateId()) {
                                        model.setCurrentState(NorrorenModel.PaymentState.TDS);
                                        // The TDS screen receives either a single redirect extra
                                        // or all four of acsUrl, md, termUrl and paReq. The intent
                                        // is stored so that a later payment call in TDS can reopen
                                        // it.
                                        Intent intent = new Intent(model.getContext(), Norroren3dsActivity.class);
                                        if (!Utils.isNullOrEmpty(response.redirect)) {
                                            intent.putExtra("redirect", response.redirect);
                                            model.setSharedIntent(intent);
                                            ((Activity) model.getContext()).startActivityForResult(intent, NorrorenActivity.WEBVIEW_REQUEST_CODE);
                                        } else {
                                            if (!Utils.isNullOrEmpty(response.acsUrl) && !Utils.isNullOrEmpty(response.MD)
                                                    && !Utils.isNullOrEmpty(response.termUrl) && !Utils.isNullOrEmpty(response.paReq)) {
                                                intent.putExtra("acsUrl", response.acsUrl);
                                                intent.putExtra("md", response.MD);
                                                intent.putExtra("termUrl", response.termUrl);
                                                intent.putExtra("paReq", response.paReq);

                                                model.setSharedIntent(intent);
                                                ((Activity) model.getContext()).startActivityForResult(intent, NorrorenActivity.WEBVIEW_REQUEST_CODE);
                                            } else {
                                                // If the response has no redirect and any of the
                                                // four fields is missing, only the progress dialog
                                                // is closed, and the model stays in TDS.
                                                Log.e(TAG, "TDS error, bad response");
                                                view.showProgressDialog(false);
                                            }
                                        }
                                    } else if (response.state == NorrorenModel.PaymentState.TEXT_ERROR.getStateId()) {
                                        // A TEXT_ERROR response resets the flow and shows the
                                        // server's text to the user.
                                        model.reset();
                                        view.showProgressDialog(false);
                                        view.showError(response.error_text);
                                    }
                                } else {
                                    // A response with result false resets the model and reports
                                    // the failure through showLoading.
                                    model.reset();
                                    view.showLoading(false, response.result);
                                }
                                view.showProgressDialog(false);
                            },
                            error -> {
                                Log.e(TAG, "CreateSessionResponse, error = " + error);
                                view.showProgressDialog(false);
                            });
        }

        // Clears the rejected flag after the dialog is shown again, so the next sendSmsCode sends
        // a request.
        if (model.isSmsRejected()) {
            model.setSmsRejected(false);
        }
    }

    private String generateHashSum() {
        // With a secret key, the hash is the MD5 of the amount in hundredths followed by the key.
        // Settings with is_old put "&" between them, so 12.5 becomes md5("1250&" + key) and
        // otherwise md5("1250" + key). Without a key, the caller-supplied custom hash is used as
        // given.
        if (!Utils.isNullOrEmpty(model.getSecretKey())) {
            return model.getModuleSettings().is_old
                    ? Utils.md5(Integer.toString(Math.round(getAmount() * 100)) +
                    "&" +
                    model.getSecretKey())
                    : Utils.md5(Integer.toString(Math.round(getAmount() * 100)) +
                    model.getSecretKey());
        } else {
            return model.getCustomHash();
        }
    }
}
