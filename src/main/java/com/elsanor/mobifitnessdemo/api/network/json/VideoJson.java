/*
 * A video entry. getPublishDate gives its ISO-8601 publish time in epoch millis, or 0 if absent.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class VideoJson {
    public long id;
    public String title;
    public String url;
    public String previewUrl;
    public String publishDate;

    public long getPublishDate() {
        return JsonDates.instant(publishDate);
    }
}
