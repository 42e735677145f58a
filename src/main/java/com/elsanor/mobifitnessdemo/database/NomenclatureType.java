/*
 * A shop section keyed by the server's own id rather than a generated one.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.NomenclatureTypeJson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A section of the shop (for example memberships); holds nomenclatures.
 */
@DatabaseTable
public class NomenclatureType {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    @SuppressWarnings("unused")
    public NomenclatureType() {
    }

    /**
     * Copies only the id and title; the JSON's nomenclatures are not kept here, and each
     * Nomenclature row points back to its type instead.
     */
    public NomenclatureType(NomenclatureTypeJson json) {
        id = json.id;
        title = json.title;
    }

    public long getId() {
        return id;
    }

    /**
     * Nomenclature.compareTo sorts by this title, ignoring case, and by id on ties.
     */
    public String getTitle() {
        return title;
    }
}
