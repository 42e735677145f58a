/*
 * A trainer row kept by ORMLite, one per trainer. Values are set through the setters, and the
 * mapped fields are written and read back by the library itself. Several columns, such as city,
 * photoUrl, position and the social links, have setters but no getters in this class. With no
 * constructor declared, the implicit no-argument one is what ORMLite uses to build rows.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A trainer of the franchise; clubs and groups are linked through TrainerClubChain and
 * TrainerGroupChain.
 */
@DatabaseTable
public class Trainer {

    /**
     * The primary key comes from the caller, not the database, so it must be set before the row is
     * created, and saving two trainers with the same id keeps a single row.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String city;

    /**
     * LONG_STRING stores the text as a long text column, so descriptions longer than an ordinary
     * string column's width are kept whole.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String description;

    @DatabaseField
    private String coverPhotoUrl;

    @DatabaseField
    private String photoUrl;

    @DatabaseField
    private int position;

    @DatabaseField
    private String post;

    @DatabaseField
    private String vkUrl;

    @DatabaseField
    private String facebookUrl;

    @DatabaseField
    private String instagramUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public void setCoverPhotoUrl(String coverPhotoUrl) {
        this.coverPhotoUrl = coverPhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setVkUrl(String vkUrl) {
        this.vkUrl = vkUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }
}
