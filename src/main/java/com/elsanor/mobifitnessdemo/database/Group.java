package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.network.json.GroupJson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A group of workouts (for example a kind of class). "group" is an SQL keyword, hence the table
 * name.
 */
@DatabaseTable(tableName = "groups")
public class Group {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    /**
     * No-argument constructor for ORMLite, which builds rows by reflection.
     */
    @SuppressWarnings("unused")
    public Group() {
    }

    public Group(GroupJson json) {
        id = json.id;
        title = json.title;
    }

    public String getTitle() {
        return title;
    }
}
