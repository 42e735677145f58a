/*
 * Copies a room's JSON into a stored row. Only the title is read back, for display.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.network.json.RoomJson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A room of a club where schedule items take place.
 */
@DatabaseTable
public class Room {

    /**
     * The server's id is the primary key, so each room has at most one row.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    @SuppressWarnings("unused")
    public Room() {
    }

    public Room(RoomJson json) {
        id = json.id;
        title = json.title;
    }

    public String getTitle() {
        return title;
    }
}
