package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a SKU to its nomenclature; the id joins both ids, so each pair is one row.
 */
@DatabaseTable
public class NomenclatureSkuChain {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private long nomenclatureId;

    @DatabaseField
    private long skuId;

    /**
     * No-argument constructor for ORMLite, which builds rows by reflection.
     */
    @SuppressWarnings("unused")
    public NomenclatureSkuChain() {
    }

    public NomenclatureSkuChain(long nomenclatureId, long skuId) {
        this.id = nomenclatureId + "-" + skuId;
        this.nomenclatureId = nomenclatureId;
        this.skuId = skuId;
    }
}
