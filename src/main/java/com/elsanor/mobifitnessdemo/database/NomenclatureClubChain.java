package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a nomenclature to a club it is sold in; the id joins both ids (club first, as the
 * constructor takes them), so each pair is one row.
 */
@DatabaseTable
public class NomenclatureClubChain {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private long clubId;

    @DatabaseField
    private long nomenclatureId;

    /**
     * No-argument constructor for ORMLite, which builds rows by reflection.
     */
    @SuppressWarnings("unused")
    public NomenclatureClubChain() {
    }

    public NomenclatureClubChain(long clubId, long nomenclatureId) {
        this.id = clubId + "-" + nomenclatureId;
        this.clubId = clubId;
        this.nomenclatureId = nomenclatureId;
    }
}
