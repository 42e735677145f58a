/*
 * Message carrying the id of the club that is now the default.
 */
package com.elsanor.mobifitnessdemo.event;

public class DefaultClubChangedEvent {
    public final long newDefaultClubId;

    public DefaultClubChangedEvent(long newDefaultClubId) {
        this.newDefaultClubId = newDefaultClubId;
    }
}
