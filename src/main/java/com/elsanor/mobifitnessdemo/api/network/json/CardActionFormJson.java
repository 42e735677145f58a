/*
 * Form body for a card action; Gson writes suitableCallTime to JSON under the name "time".
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;

public class CardActionFormJson extends BaseFormJson {
    public String card;
    public String phone;
    public String consultant;
    public String name;
    @SerializedName("time") public String suitableCallTime;
}
