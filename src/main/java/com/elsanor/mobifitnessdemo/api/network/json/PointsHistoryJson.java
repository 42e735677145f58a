package com.elsanor.mobifitnessdemo.api.network.json;

public class PointsHistoryJson {
    public long id;
    public String date;
    /**
     * "in" for credits received, "out" for credits spent.
     */
    public String direction;
    public int credits;
    public String comment;

    public long getDate() {
        return JsonDates.instant(date);
    }

    public String getDirection() {
        return direction;
    }
}
