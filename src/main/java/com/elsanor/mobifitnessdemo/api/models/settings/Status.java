package com.elsanor.mobifitnessdemo.api.models.settings;

/**
 * A loyalty status, reached at totalCredits earned credits.
 */
public class Status {
    private String id;
    private String title;
    private int totalCredits;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalCredits() {
        return totalCredits;
    }
}
