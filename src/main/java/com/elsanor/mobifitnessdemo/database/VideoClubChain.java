/*
 * Stores one video-club link as two plain id columns, not foreign objects, so reading a link loads
 * neither row.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a video to a club.
 */
@DatabaseTable
public class VideoClubChain {

    /**
     * Generated on insert, so the pair itself is not the key.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long videoId;

    @DatabaseField
    private long clubId;

    @SuppressWarnings("unused")
    public VideoClubChain() {
    }

    public VideoClubChain(long videoId, long clubId) {
        this.videoId = videoId;
        this.clubId = clubId;
    }
}
