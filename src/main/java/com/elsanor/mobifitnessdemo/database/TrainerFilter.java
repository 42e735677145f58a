package com.elsanor.mobifitnessdemo.database;

import java.util.HashSet;
import java.util.Set;

/**
 * Group filter of a club's trainer list, kept in preferences (Gson). While enabled, only trainers
 * of the chosen groups are listed.
 */
public class TrainerFilter {

    private boolean enabled;
    private Set<Long> groups = new HashSet<>();

    public boolean isEnabled() {
        return enabled;
    }

    public Set<Long> getGroups() {
        return groups;
    }
}
