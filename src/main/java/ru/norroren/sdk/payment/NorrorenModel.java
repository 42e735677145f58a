/*
 * Holds the state of one payment session and builds the Retrofit REST client for the payment API.
 * The constructor stores the merchant keys, buyer contacts, purchase and custom data, then creates
 * ServerApi over OkHttp with two-minute timeouts and full logging. Its error handler turns each
 * failed call into a user message through the ErrorDelegate. A rejected SMS code only sets
 * smsRejected, so the same transaction can take a new code. Most other errors call reset, which
 * starts a new transaction id and returns the state to START. The remaining members are plain
 * state that callers read and write between requests.
 */
package ru.norroren.sdk.payment;

import android.content.Context;
import android.content.Intent;

import com.squareup.okhttp.OkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

import ru.norroren.sdk.R;
import ru.norroren.sdk.api.Errors;
import ru.norroren.sdk.api.GetCommissionResponse;
import ru.norroren.sdk.api.ModuleSettingsResponse;
import ru.norroren.sdk.api.PaymentErrorResponse;
import ru.norroren.sdk.api.ServerApi;
import ru.norroren.sdk.model.ExistingCardInfo;
import ru.norroren.sdk.model.PurchaseInfo;
import ru.norroren.sdk.util.Log;

class NorrorenModel {

    /**
     * This field is static, so every new NorrorenModel overwrites it. getApiUrl returns the URL of
     * the most recently created instance, or null before any exists.
     */
    private static String API_URL = null;

    private static final String TAG = NorrorenModel.class.getSimpleName();

    private String phone = null;
    private String email = null;
    private String apiKey = null;
    private String secretKey = null;
    private String customHash = null;
    private String transactionId = null;
    private PurchaseInfo purchaseInfo = null;
    private Map<String, String> customData = null;
    private Context context = null;
    private Intent sharedIntent = null;

    /**
     * These are payment steps with numeric ids. The ids skip 4 and 5, so getStateId values are not
     * consecutive.
     */
    enum PaymentState {
        START(1), SMS_CODE(2), TDS(3), FINISH(6), TEXT_ERROR(7);

        private int stateId;

        PaymentState(int state) {
            stateId = state;
        }

        int getStateId() {
            return stateId;
        }
    }

    private ServerApi serverApi = null;
    private ModuleSettingsResponse moduleSettings = null;
    /**
     * Starts empty and is keyed by String. The getter returns this same map, so callers fill it in
     * place.
     */
    private Map<String, GetCommissionResponse> purchaseCommissionInfo = new HashMap<>();
    private List<ExistingCardInfo> existingCardInfoList = new ArrayList<>();

    private ErrorDelegate errorDelegate = null;

    /**
     * Starts at START and is set back to START by reset.
     */
    private PaymentState currentState = PaymentState.START;

    private boolean smsRejected = false;
    private String previousCard = null;
    private String smsCode = null;

    public NorrorenModel(String apiUrl, String apiKey, String secretKey, String customHash, String transactionId,
                      String phone, String email, PurchaseInfo purchaseInfo, Map<String, String> customData, Context context) {
        // Overwrites the static URL for every instance. Norroren3dsActivity checks page URLs
        // against the value set here.
        API_URL = apiUrl;
        this.context = context;
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.customHash = customHash;
        this.transactionId = transactionId;
        this.phone = phone;
        this.email = email;
        this.purchaseInfo = purchaseInfo;
        this.customData = customData;

        // Connect, read and write each get two minutes, so a stalled request can take minutes
        // before the error handler runs.
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setReadTimeout(2, TimeUnit.MINUTES);
        httpClient.setConnectTimeout(2, TimeUnit.MINUTES);
        httpClient.setWriteTimeout(2, TimeUnit.MINUTES);

        serverApi = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String message) {
                        Log.v("Norroren API", message);
                    }
                })
                .setClient(new OkClient(httpClient))
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        // The no-internet message is used only for network failures when a
                        // delegate is set. Any other case, including a network failure with no
                        // delegate, goes to the body parsing below.
                        if (cause.getKind().equals(RetrofitError.Kind.NETWORK) && errorDelegate != null) {
                            errorDelegate.onEvent(getContext().getString(R.string.no_internet_error));
                            reset();
                        } else {
                            try {
                                // If converting the error body throws, the catch below reports the
                                // unknown-error message and resets.
                                PaymentErrorResponse paymentErrorResponse = (PaymentErrorResponse) cause.getBodyAs(PaymentErrorResponse.class);
                                if (paymentErrorResponse != null && paymentErrorResponse.errors != null && !paymentErrorResponse.errors.isEmpty()) {
                                    Log.e(TAG, String.format("Payment errors = %s", paymentErrorResponse.errors));
                                    // The entered SMS code was rejected, the user may retry
                                    if (paymentErrorResponse.isCodeFailed()) {
                                        errorDelegate.onEvent(getContext().getString(R.string.wrong_sms_code));
                                        // The state and transaction id are left as they are, so
                                        // the same transaction can be retried with a new code.
                                        smsRejected = true;
                                    } else {
                                        // reset runs before the message is sent, so the delegate
                                        // already sees START and a fresh transaction id.
                                        reset();
                                        errorDelegate.onEvent(Errors.getUserErrors(paymentErrorResponse.errors));
                                    }
                                } else {
                                    Log.e(TAG, "Unknown error");
                                    errorDelegate.onEvent(getContext().getString(R.string.unknown_error));
                                    reset();
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "Unable to parse error, ex = " + ex);
                                errorDelegate.onEvent(getContext().getString(R.string.unknown_error));
                                reset();
                            }
                        }
                        // The cause is returned unchanged, so the failed call still fails with the
                        // original RetrofitError.
                        return cause;
                    }
                })
                .build()
                .create(ServerApi.class);
    }

    public void reset() {
        // Each reset draws a new random UUID, so a retry after an error does not reuse the old id.
        transactionId = UUID.randomUUID().toString();
        currentState = PaymentState.START;
        smsRejected = false;
        // After a reset the code is an empty string, not null.
        smsCode = "";
    }

    /**
     * Returns null until the first NorrorenModel is created.
     */
    public static String getApiUrl() {
        return API_URL;
    }

    public void setErrorDelegate(ErrorDelegate errorDelegate) {
        this.errorDelegate = errorDelegate;
    }

    public void setModuleSettings(ModuleSettingsResponse moduleSettings) {
        this.moduleSettings = moduleSettings;
    }

    public void setSmsRejected(boolean smsRejected) {
        this.smsRejected = smsRejected;
    }

    public interface ErrorDelegate {
        void onEvent(String userError);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getPreviousCard() {
        return previousCard;
    }

    public void setPreviousCard(String card) {
        previousCard = card;
    }

    public Intent getSharedIntent() {
        return sharedIntent;
    }

    public void setSharedIntent(Intent intent) {
        sharedIntent = intent;
    }

    public PaymentState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(PaymentState currentState) {
        this.currentState = currentState;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public Context getContext() {
        return context;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getCustomHash() {
        return customHash;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public ServerApi getServerApi() {
        return serverApi;
    }

    public ModuleSettingsResponse getModuleSettings() {
        return moduleSettings;
    }

    public Map<String, GetCommissionResponse> getPurchaseCommissionInfo() {
        return purchaseCommissionInfo;
    }

    public List<ExistingCardInfo> getExistingCardInfoList() {
        return existingCardInfoList;
    }

    public boolean isSmsRejected() {
        return smsRejected;
    }
}
