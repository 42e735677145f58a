/*
 * Become-member form payload; Gson writes suitableCallTime under the JSON key "time".
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;

public class BecomeMemberFormJson extends BaseFormJson {
    public String name;
    public String phone;
    @SerializedName("time") public String suitableCallTime;
}
