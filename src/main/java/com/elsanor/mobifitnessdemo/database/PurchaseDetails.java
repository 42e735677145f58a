/*
 * Collects the data for one payment into a mostly immutable value. The payment fields come from
 * the parsed server response, and the contact data and an optional client id come from the request
 * that started the purchase. The API key is passed in separately. The constructor derives the
 * absolute commission from the response's sum and amount strings. Only the sum can change
 * afterwards, through setSum.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.PurchaseDetailsJson;
import com.elsanor.mobifitnessdemo.api.network.json.PurchaseRequest;

public class PurchaseDetails {

    public static final String PURCHASE_CLIENT_ID = "client_id";
    public static final String PURCHASE_AMOUNT_NET = "sumNet";
    public static final String PURCHASE_COMMISSION = "commission";
    public static final String PURCHASE_COMMISSION_ABSOLUTE = "commissionAmount";
    private final String transactionId;
    private final String hash;
    private final String title;
    private final String description;
    private String sum;
    private final String purchaseApiKey;
    private final String email;
    private final String phone;
    private final String clientId;
    private final String clearPrice;
    private final String commission;
    private final String commissionAbsolute;

    public PurchaseDetails(
            PurchaseDetailsJson purchaseDetails,
            PurchaseRequest purchaseRequest,
            String purchaseApiKey
    ) {
        transactionId = purchaseDetails.transactionId;
        hash = purchaseDetails.hash;
        title = purchaseDetails.title;
        description = purchaseDetails.description;
        sum = purchaseDetails.sum;
        clearPrice = purchaseDetails.amount;

        // When both strings are present, the commission is sum divided by 100 minus amount, so sum
        // "10500" and amount "100" give 105.0 - 100.0 = "5.0". If sum is present but amount is
        // missing or empty, sum is copied unchanged. Otherwise amount is copied as it is, which
        // may be null.
        if (purchaseDetails.sum == null
                || purchaseDetails.sum.length() <= 0
                || purchaseDetails.amount == null
                || purchaseDetails.amount.length() <= 0) {
            if (purchaseDetails.sum != null && purchaseDetails.sum.length() > 0) {
                commissionAbsolute = sum;
            } else {
                commissionAbsolute = purchaseDetails.amount;
            }
        } else {
            // Float.parseFloat throws NumberFormatException on text that is not a number, so both
            // strings must be numeric once this branch is reached.
            commissionAbsolute = String.valueOf(Float.parseFloat(purchaseDetails.sum) / 100 - Float.parseFloat(purchaseDetails.amount));
        }

        commission = purchaseDetails.commission;

        email = purchaseRequest.getEmail();
        phone = purchaseRequest.getPhone();

        // The client id is taken only when the request's prepare data exists and holds the key
        // external_clientId; otherwise it stays null.
        if (purchaseRequest.getPrepareData() != null && purchaseRequest.getPrepareData().containsKey("external_clientId")) {
            clientId = (String) purchaseRequest.getPrepareData().get("external_clientId");
        } else {
            clientId = null;
        }
        this.purchaseApiKey = purchaseApiKey;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getHash() {
        return hash;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSum() {
        return sum;
    }

    /**
     * Stores the number as text, e.g. 12.5f becomes "12.5", and replaces the sum copied from the
     * response; the commission computed in the constructor is left as it was.
     */
    public void setSum(Float sum) {
        this.sum = sum.toString();
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPurchaseApiKey() {
        return purchaseApiKey;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClearPrice() {
        return clearPrice;
    }

    public String getCommission() {
        return commission;
    }

    public String getCommissionAbsolute() {
        return commissionAbsolute;
    }
}
