/*
 * Copies a prize's id, title, image and credit cost out of the franchise settings JSON into a
 * read-only object. The JSON object is read once in the constructor and not kept.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.api.models.settings.FranchiseSettingsJson;

/**
 * A prize that can be ordered for loyalty credits.
 */
public class Prize {
    private long id;
    private String title;
    private String image;
    private int credits;

    public Prize(FranchiseSettingsJson.PrizeJson json) {
        id = json.id;
        title = json.title;
        image = json.image;
        credits = json.credits;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getCredits() {
        return credits;
    }
}
