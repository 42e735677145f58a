package com.elsanor.mobifitnessdemo.api.network.json;

import org.joda.time.DateTimeZone;

import java.util.List;

public class ClubJson {
    public long id;
    public String title;
    public String city;
    public String address;
    public String email;
    public String phone;
    public String description;
    public String workingHours;
    public String virtualTourUrl;
    public String logo;
    public String norrorenApiKey;
    public String integration;
    /**
     * [latitude, longitude].
     */
    public List<Double> coordinatesLatLong;
    public int position;
    public boolean isDefaultUserClub;
    /**
     * Zone id or offset, e.g. "Europe/Moscow" or "+03:00".
     */
    public String timeZone;
    public ColorSettingsJson colorSettings;
    public List<ClubPhotoJson> photos;

    /**
     * @return the club's current UTC offset in millis; the device's when the club has no zone
     */
    public int getTimeZone() {
        DateTimeZone zone = timeZone == null ? DateTimeZone.getDefault() : DateTimeZone.forID(timeZone);
        return zone.getOffset(System.currentTimeMillis());
    }

    public static class ClubPhotoJson {
        public String normal;
        public String high;
        public boolean isDefault;
    }
}
