/*
 * The public entry point: a Builder collects payment settings into static fields and then launches
 * NorrorenActivity with them. newBuilder clears the transaction id and sets the API key and
 * purchase. The string setters ignore null or empty input, so values from an earlier builder carry
 * over. build checks the settings, makes a UUID transaction id if none is set, and starts the
 * activity with every value as an extra. The 3-D Secure screen reports its outcome back through
 * notifySuccess and notifyFailure to the single registered delegate.
 */
package ru.norroren.sdk.payment;

import com.elsanor.mobifitnessdemo.application.Config;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;

import java.util.HashMap;
import java.util.UUID;

import ru.norroren.sdk.model.PurchaseInfo;
import ru.norroren.sdk.util.TransitionHelper;
import ru.norroren.sdk.util.Utils;

public class NorrorenSdkManager {

    /**
     * Holds one delegate at a time. Each setCallbackDelegate call replaces it, and passing null
     * turns reporting off.
     */
    private static ResultCallbackDelegate resultCallbackDelegate = null;
    private static String apiKey = null;
    private static String customHash = null;
    private static String transactionId = null;
    private static String phone = null;
    private static String email = null;
    private static PurchaseInfo purchaseInfo = null;
    private static boolean testGate = false;
    private static String secretKey = "";
    private static HashMap<String, String> customData;

    /**
     * Only transactionId is cleared here. Phone, email, the keys and the custom data keep any
     * values from an earlier builder.
     */
    public static Builder newBuilder(String apiKeyStr, PurchaseInfo norrorenPurchaseInfo) {
        transactionId = null;
        apiKey = apiKeyStr;
        purchaseInfo = norrorenPurchaseInfo;
        // Builder is an inner class, so an outer instance is created only to construct it.
        return new NorrorenSdkManager().new Builder();
    }

    public interface ResultCallbackDelegate {
        void onSuccess();

        void onFailure();
    }

    /**
     * Does nothing when no delegate is set; the same holds for notifyFailure.
     */
    static void notifySuccess() {
        if (resultCallbackDelegate != null) {
            resultCallbackDelegate.onSuccess();
        }
    }

    static void notifyFailure() {
        if (resultCallbackDelegate != null) {
            resultCallbackDelegate.onFailure();
        }
    }

    public final class Builder {

        private Builder() {
        }

        public final Builder setCallbackDelegate(ResultCallbackDelegate callbackDelegate) {
            resultCallbackDelegate = callbackDelegate;
            return this;
        }

        public final Builder setTransactionId(String tId) {
            // Null or empty input keeps the current id, which build replaces with a random UUID if
            // it is still empty.
            if (!Utils.isNullOrEmpty(tId)) {
                transactionId = tId;
            }
            return this;
        }

        public final Builder setPhone(String inPhone) {
            if (!Utils.isNullOrEmpty(inPhone)) {
                phone = inPhone;
            }
            return this;
        }

        public final Builder setEmail(String inEmail) {
            if (!Utils.isNullOrEmpty(inEmail)) {
                email = inEmail;
            }
            return this;
        }

        /**
         * A hash replaces a secret key left from an earlier builder, and setSecretKey the other
         * way round, as build takes only one of the two.
         */
        public final Builder setCustomHash(String cutomHash) {
            if (!Utils.isNullOrEmpty(cutomHash)) {
                customHash = cutomHash;
                secretKey = "";
            }
            return this;
        }

        public final Builder setSecretKey(String secretString) {
            if (!Utils.isNullOrEmpty(secretString)) {
                secretKey = secretString;
                customHash = null;
            }
            return this;
        }

        public final Builder useTestGate(boolean use) {
            testGate = use;
            return this;
        }

        /**
         * The map is stored as given, including null, and build passes it on as a Serializable
         * extra.
         */
        public final Builder setCustomData(HashMap<String, String> inCustomData) {
            customData = inCustomData;
            return this;
        }

        /**
         * Validates the static settings and starts NorrorenActivity with them as extras. Throws
         * RuntimeException("Bad params") when purchaseInfo is null, the amount is zero or less, or
         * apiKey is empty.
         */
        public void build(Activity activity) throws Exception {
            // Exactly one of secretKey and customHash must be given
            if ((purchaseInfo == null) || Utils.isNullOrEmpty(apiKey) || (purchaseInfo.getAmount() <= 0) ||
                    ((Utils.isNullOrEmpty(secretKey) && Utils.isNullOrEmpty(customHash))) ||
                    (!Utils.isNullOrEmpty(secretKey) && !Utils.isNullOrEmpty(customHash))) {
                // For example, an amount of 0, a missing API key, or both a secret key and a hash
                // being set all end here.
                throw new RuntimeException("Bad params");
            }
            if (Utils.isNullOrEmpty(transactionId)) {
                // The generated id stays in the static field, so a second build from the same
                // builder reuses it.
                transactionId = UUID.randomUUID().toString();
            }
            Intent intent = new Intent(activity.getBaseContext(), NorrorenActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("purchaseInfoName", purchaseInfo.getPurchaseName());
            bundle.putString("purchaseInfoDescription", purchaseInfo.getDescription());
            bundle.putFloat("purchaseInfoAmount", purchaseInfo.getAmount());
            bundle.putString("apiKey", apiKey);
            bundle.putString("secretKey", secretKey);
            // The hash is stored under the key cutomHash, which readers of this bundle must match
            // exactly.
            bundle.putString("cutomHash", customHash);
            bundle.putString("transactionId", transactionId);
            bundle.putString("phone", phone);
            bundle.putString("email", email);
            // The base URL passed on as api_url is the app's payment gateway setting.
            bundle.putString("api_url", Config.getPaymentGatewayUrl());
            bundle.putSerializable("custom_data", customData);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // These are the shared-element pairs for the scene transition. The options are used
            // only on Lollipop and later; older versions start the activity without them.
            Pair<View, String>[] pairs = TransitionHelper.createSafeTransitionParticipants(activity, true);
            ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.startActivity(intent, transitionActivityOptions.toBundle());
            } else {
                activity.startActivity(intent);
            }
        }
    }
}
