/*
 * A group as read from the server: its id and title.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class GroupJson {
    public long id;
    public String title;
}
