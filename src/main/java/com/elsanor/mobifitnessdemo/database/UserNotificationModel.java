package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A notification the server sent to the user; date is in millis, newsId set when it tells of a
 * news item.
 */
@DatabaseTable
public class UserNotificationModel {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String message;

    @DatabaseField
    private long date;

    @DatabaseField
    private String type;

    @DatabaseField
    private Long newsId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNewsId(Long newsId) {
        this.newsId = newsId;
    }
}
