/*
 * Pairs a stored club with its list of photos in one object whose two references cannot be
 * reassigned.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.Photo;

import java.util.List;

public class FullClub {
    public final Club club;
    public final List<Photo> photos;

    public FullClub(Club club, List<Photo> photos) {
        this.club = club;
        this.photos = photos;
    }
}
