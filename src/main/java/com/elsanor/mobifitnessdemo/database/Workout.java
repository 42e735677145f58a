/*
 * A workout row kept by ORMLite and filled through its setters. Its id is given by the caller
 * rather than generated, so one id maps to one row. Only the duration column has no getter here.
 * The description is a LONG_STRING column, so long texts are not cut to a normal string width.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A kind of class in the schedule; duration is in minutes, color an ARGB int.
 */
@DatabaseTable
public class Workout {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String type;

    @DatabaseField
    private int color;

    @DatabaseField(dataType = DataType.LONG_STRING)
    private String description;

    @DatabaseField
    private int duration;

    /**
     * Only the group's id is stored in this table. foreignAutoRefresh makes ORMLite query the
     * Group table whenever a Workout is read, so getGroup returns a filled object rather than one
     * holding just an id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Group group;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
