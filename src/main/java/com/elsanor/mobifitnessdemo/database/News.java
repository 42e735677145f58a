/*
 * Holds one stored news item as an ORMLite row that callers fill through setters after the
 * implicit no-argument constructor. The fields are read back just as they were set.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A news item; publishDate is in millis.
 */
@DatabaseTable
public class News {

    /**
     * The id is not generated, so it must be set with setId before the row is saved.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    @DatabaseField
    private long publishDate;

    /**
     * LONG_STRING maps the body to a text column instead of ORMLite's default width-limited string
     * column, so long article bodies fit.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String body;

    @DatabaseField
    private String photo;

    @DatabaseField
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
