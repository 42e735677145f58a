package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.NomenclatureTypeJson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A product of the shop, sold as one or more SKUs. Sorting keeps the nomenclatures of one type
 * together (types by title), then orders them by position, lower first, and title.
 */
@DatabaseTable
public class Nomenclature implements Comparable<Nomenclature> {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    @DatabaseField
    private int position;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private NomenclatureType type;

    /**
     * Filled from NomenclatureSkuChain, not stored in this table.
     */
    private List<Sku> skuList;

    /**
     * No-argument constructor for ORMLite, which builds rows by reflection.
     */
    @SuppressWarnings("unused")
    public Nomenclature() {
    }

    public Nomenclature(NomenclatureTypeJson.NomenclatureJson json) {
        id = json.id;
        title = json.title;
        position = json.position;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public NomenclatureType getType() {
        return type;
    }

    public void setType(NomenclatureType type) {
        this.type = type;
    }

    public List<Sku> getSkuList() {
        return skuList;
    }

    public void setSkuList(List<Sku> skuList) {
        this.skuList = skuList;
    }

    @Override
    public int compareTo(Nomenclature other) {
        int result = compare(type.getTitle(), other.type.getTitle());
        if (result == 0) {
            result = Long.compare(type.getId(), other.type.getId());
        }
        if (result == 0) {
            result = Integer.compare(position, other.position);
        }
        return result != 0 ? result : compare(title, other.title);
    }

    private static int compare(String a, String b) {
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }
}
