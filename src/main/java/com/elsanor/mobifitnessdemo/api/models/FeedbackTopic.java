/*
 * Wraps a feedback topic from the franchise settings JSON as an id and a map from language code to
 * title. Title lookup tries the requested language, then Russian, then any entry. toString passes
 * the device's language in lower case to that lookup.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.api.models.settings.FranchiseSettingsJson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A feedback topic with its title in several languages.
 */
public class FeedbackTopic {
    private static final String DEFAULT_LANGUAGE = "ru";

    private long id;
    private Map<String, String> titles;

    public FeedbackTopic(FranchiseSettingsJson.FeedbackTopicJson json) {
        id = json.id;
        // A missing title map becomes an empty one, so lookups never meet null and an empty map
        // yields an empty title.
        titles = json.title != null ? json.title : new HashMap<>();
    }

    public long getId() {
        return id;
    }

    /**
     * @return the title in that language, else the Russian one, else any
     */
    public String getTitleForLocale(String lang) {
        if (titles.containsKey(lang)) {
            return titles.get(lang);
        }
        if (titles.containsKey(DEFAULT_LANGUAGE)) {
            return titles.get(DEFAULT_LANGUAGE);
        }
        // With neither language present, which title comes back depends on the map's iteration
        // order.
        return titles.isEmpty() ? "" : titles.values().iterator().next();
    }

    @Override
    public String toString() {
        return getTitleForLocale(Locale.getDefault().getLanguage().toLowerCase());
    }
}
