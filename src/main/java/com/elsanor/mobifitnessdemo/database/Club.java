/*
 * An ORMLite row for a club: contact details, location, list position, a UTC offset, purchase
 * settings and serialized colour settings. The server's id is the primary key. getDateTimeZone
 * turns the stored offset into a Joda zone. isValid tells a real club apart from the blank one
 * that newInstance makes. logging gives a short text that shows whether a purchase key is set
 * without printing the key.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTimeZone;

/**
 * A club of the franchise. A row may hold only its id when it was created from a link before the
 * club list was loaded. timeZone is the club's offset from UTC in millis.
 */
@DatabaseTable
public class Club {

    /**
     * id = true makes the server's id the primary key. ORMLite does not generate it, so it must be
     * set before the row is written.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String city;

    @DatabaseField
    private String address;

    @DatabaseField
    private String email;

    @DatabaseField
    private String phone;

    /**
     * LONG_STRING stores the description in a long text column instead of the default width for
     * strings.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String description;

    @DatabaseField
    private String workingHours;

    @DatabaseField
    private String virtualTourUrl;

    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    @DatabaseField
    private int position;

    @DatabaseField
    private boolean defaultUserClub;

    /**
     * An offset in millis. For example, UTC+3 is stored as 10800000.
     */
    @DatabaseField
    private long timeZone;

    @DatabaseField
    private String logo;

    @DatabaseField
    private String purchaseApiKey;

    @DatabaseField
    private String integration;

    /**
     * SERIALIZABLE stores the object as Java-serialized bytes, so ColorSettings must implement
     * Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ColorSettings colorSettings;

    /**
     * A blank club (id 0), standing for "no club".
     */
    public static Club newInstance() {
        // Every field keeps its Java default: id 0, null texts, zero offset and false flags.
        return new Club();
    }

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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public void setWorkingHours(String workingHours) {
        this.workingHours = workingHours;
    }

    public String getVirtualTourUrl() {
        return virtualTourUrl;
    }

    public void setVirtualTourUrl(String virtualTourUrl) {
        this.virtualTourUrl = virtualTourUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isDefaultUserClub() {
        return defaultUserClub;
    }

    public void setDefaultUserClub(boolean defaultUserClub) {
        this.defaultUserClub = defaultUserClub;
    }

    public long getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(long timeZone) {
        this.timeZone = timeZone;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPurchaseApiKey() {
        return purchaseApiKey;
    }

    public void setPurchaseApiKey(String purchaseApiKey) {
        this.purchaseApiKey = purchaseApiKey;
    }

    public String getIntegration() {
        return integration;
    }

    public void setIntegration(String integration) {
        this.integration = integration;
    }

    public ColorSettings getColorSettings() {
        return colorSettings;
    }

    public void setColorSettings(ColorSettings colorSettings) {
        this.colorSettings = colorSettings;
    }

    public DateTimeZone getDateTimeZone() {
        // Casts the offset to int and builds a fixed zone without daylight rules; for example,
        // 10800000 gives +03:00. forOffsetMillis throws IllegalArgumentException for offsets
        // beyond ±23:59:59.999.
        return DateTimeZone.forOffsetMillis((int) timeZone);
    }

    /**
     * False for the blank club.
     */
    public boolean isValid() {
        // Only the id decides validity, so a club created from a link that holds nothing but an id
        // counts as valid.
        return id != 0;
    }

    /**
     * For logs: never holds the purchase key itself, only whether one is set.
     */
    public String logging() {
        // For example, a club with id 5, title "Centre", offset 10800000 and a key prints
        // "Club{id=5, title=Centre, timeZone=10800000, purchaseApiKey set}".
        return "Club{id=" + id + ", title=" + title + ", timeZone=" + timeZone
                + ", purchaseApiKey " + (purchaseApiKey == null || purchaseApiKey.isEmpty() ? "empty" : "set") + "}";
    }

    @Override
    public String toString() {
        // Delegates to logging, so printing a club in string concatenation gives the same text,
        // without the key.
        return logging();
    }
}
