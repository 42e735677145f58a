/*
 * One row per news-club link. The id is generated by the database and the fields carry no unique
 * constraint, so the same pair can be stored twice.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a news item to a club.
 */
@DatabaseTable
public class NewsClubChain {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long newsId;

    @DatabaseField
    private long clubId;

    @SuppressWarnings("unused")
    public NewsClubChain() {
    }

    public NewsClubChain(long newsId, long clubId) {
        this.newsId = newsId;
        this.clubId = clubId;
    }
}
