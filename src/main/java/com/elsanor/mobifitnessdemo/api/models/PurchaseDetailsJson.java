/*
 * Gson-mapped purchase details kept as strings. The JSON key "sumNet" fills amount, and the other
 * fields are read under their own names.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.google.gson.annotations.SerializedName;

public class PurchaseDetailsJson {
    public String title;
    public String description;
    public String sum;
    @SerializedName("sumNet")
    public String amount;
    @SerializedName("commission")
    public String commission;
    public String transactionId;
    public String hash;
}
