/*
 * Feedback form payload serialized by Gson; the constructor copies the contact fields and takes
 * the topic's title and id from a FeedbackTopic, while card and the inherited club stay null until
 * assigned.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;
import com.elsanor.mobifitnessdemo.api.models.FeedbackTopic;

import java.util.Locale;

public class FeedbackFormJson extends BaseFormJson {
    public String card;
    public String name;
    public String message;
    public String phone;
    public String email;

    @SerializedName("topicname") public String topicName;
    @SerializedName("topicid") public String topicId;

    public FeedbackFormJson(String name, String message, String phone, String email, FeedbackTopic topic) {
        this.name = name;
        this.message = message;
        this.phone = phone;
        this.email = email;
        // The title is chosen by the device's default language code, lowercased, such as "en".
        this.topicName = topic.getTitleForLocale(Locale.getDefault().getLanguage().toLowerCase());
        this.topicId = String.valueOf(topic.getId());
    }
}
