/*
 * A news entry from the server. getPublishDate turns its ISO-8601 text into epoch millis, or 0
 * when absent.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class NewsJson {
    public long id;
    public String title;
    public String body;
    public String photo;
    public String url;
    public String publishDate;

    public long getPublishDate() {
        return JsonDates.instant(publishDate);
    }
}
