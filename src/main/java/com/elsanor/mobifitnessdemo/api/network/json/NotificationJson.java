package com.elsanor.mobifitnessdemo.api.network.json;

public class NotificationJson {
    public long id;
    public String message;
    public String date;
    /**
     * A GcmMessageType rest name: "message", "schedule", "news" or "loyalty".
     */
    public String type;
    public Long newsId;

    public long getDate() {
        return JsonDates.instant(date);
    }

    public String getType() {
        return type;
    }

    public Long getNewsId() {
        return newsId;
    }
}
