/*
 * A points entry from the server: type, code, credits, comment and help text.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class PointsInfoJson {
    public String type;
    public String code;
    public int credits;
    public String comment;
    public String help;

    public String getType() {
        return type;
    }
}
