/*
 * A workout from the server. getColor turns its colour text into an Android colour int, and gives
 * Color.GRAY when no colour is sent.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import android.graphics.Color;

public class WorkoutJson {
    public long id;
    public String title;
    public String type;
    public String description;
    /**
     * Minutes.
     */
    public int duration;
    /**
     * "#RRGGBB".
     */
    public String color;

    public int getColor() {
        return color == null ? Color.GRAY : Color.parseColor(color);
    }
}
