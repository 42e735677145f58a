package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The ETag the server last sent for a request, keyed by the request URL.
 */
@DatabaseTable
public class Etag {

    @DatabaseField(id = true)
    private String url;

    @DatabaseField
    private String etag;

    /**
     * No-argument constructor for ORMLite, which builds rows by reflection.
     */
    @SuppressWarnings("unused")
    public Etag() {
    }

    public Etag(String url, String etag) {
        this.url = url;
        this.etag = etag;
    }

    public String getUrl() {
        return url;
    }

    public String getEtag() {
        return etag;
    }
}
