package com.elsanor.mobifitnessdemo.database;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A video of the franchise; publishDate is in millis.
 */
@DatabaseTable
public class Video {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    @DatabaseField
    private long publishDate;

    @DatabaseField
    private String url;

    @DatabaseField
    private String previewUrl;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    /**
     * The player's id of the video, taken from the url: its "v" parameter if it has one, else its
     * last path segment. Null when there is no url.
     */
    public String getVideoId() {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String v = uri.getQueryParameter("v");
        return v != null ? v : uri.getLastPathSegment();
    }
}
