/*
 * Stores one rule for earning points as an ORMLite row, written through setters; only credits and
 * comment have getters.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A rule for earning points: action code, credits given and texts.
 */
@DatabaseTable
public class PointsInfo {

    /**
     * The database generates this on insert, so creating the same rule twice yields two rows,
     * because the class has no natural key.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String type;

    @DatabaseField
    private String code;

    @DatabaseField
    private int credits;

    @DatabaseField
    private String comment;

    @DatabaseField
    private String help;

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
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

    public void setHelp(String help) {
        this.help = help;
    }
}
