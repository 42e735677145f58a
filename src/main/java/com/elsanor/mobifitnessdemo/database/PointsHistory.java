/*
 * Keeps one entry of the user's points history as an ORMLite row that is filled by setters and
 * read back by getters.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One entry of the user's points history; date is in millis.
 */
@DatabaseTable
public class PointsHistory {

    /**
     * The id is supplied through setId rather than generated, so one id maps to one row.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private long date;

    /**
     * The direction is kept as the raw string passed to setDirection; this class gives it no fixed
     * set of values.
     */
    @DatabaseField
    private String direction;

    @DatabaseField
    private int credits;

    @DatabaseField
    private String comment;

    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
