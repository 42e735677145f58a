/*
 * A trainer from the server: profile texts and links, a list position, the ids of the trainer's
 * clubs and the trainer's groups.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.ArrayList;
import java.util.List;

public class TrainerJson {
    public long id;
    public String name;
    public String city;
    public String description;
    public String coverPhotoUrl;
    public String photo;
    public String post;
    public String vkUrl;
    public String facebookUrl;
    public String instagramUrl;
    public int position;
    /**
     * Ids of the trainer's clubs.
     */
    public List<Long> clubs;
    public List<GroupJson> groups;

    /**
     * An absent list comes back as a new empty list, so callers can iterate without a null check.
     * Adding to that list doesn't change this object.
     */
    public List<Long> getClubs() {
        return clubs != null ? clubs : new ArrayList<>();
    }

    public List<GroupJson> getGroups() {
        return groups != null ? groups : new ArrayList<>();
    }
}
