/*
 * Stores one photo row with two image sizes, each a string, filled through setters. The photo is
 * tied to its owner by an enum type plus an id rather than by a foreign field.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A photo in two sizes, owned by a row of another table (owner type and id).
 */
@DatabaseTable
public class Photo {

    /**
     * ORMLite stores an enum field by its constant name by default, so renaming CLUB would break
     * reading rows already saved.
     */
    public enum OwnerType {
        CLUB
    }

    /**
     * The database assigns this on insert, and no setter exists for it.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private OwnerType ownerType;

    @DatabaseField
    private long ownerId;

    @DatabaseField
    private String normal;

    @DatabaseField
    private String high;

    @DatabaseField
    private boolean isDefault;

    public void setOwnerType(OwnerType ownerType) {
        this.ownerType = ownerType;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
