/*
 * Holds the server's flag for whether video content is switched on.
 */
package com.elsanor.mobifitnessdemo.api.models;

public class Features {
    private boolean videoEnabled;

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }
}
