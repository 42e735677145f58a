/*
 * Converts the server's start-screen button configuration into ButtonInfo objects. The
 * configuration is keyed by locale and then by button position, and each button carries separate
 * actions for anonymous and signed-in users. Locale keys are lower-cased both when stored and when
 * looked up, so lookups ignore case. The POSITION_ and ACTION_ constants are the raw strings to
 * compare against the position keys and action types that come from the server.
 */
package com.elsanor.mobifitnessdemo.settings;

import com.elsanor.mobifitnessdemo.api.models.settings.StartButtonsInfoJson;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class StartButtonsInfo {

    // Возможные позиции кнопок
    public static final String POSITION_TOP = "button1";
    public static final String POSITION_MIDDLE = "button2";
    public static final String POSITION_BOTTOM = "button3";

    // Возможные типы действий
    public static final String ACTION_SCHEDULE = "timetable";
    public static final String ACTION_MY_SCHEDULE = "myschedule";
    public static final String ACTION_CLUBS = "clubs";
    public static final String ACTION_TRAINERS = "instructors";
    public static final String ACTION_SHOPPING = "shopping";
    public static final String ACTION_CUSTOM_PAGE = "custompage";
    public static final String ACTION_PRIZES = "prizes";
    public static final String ACTION_BECOME_MEMBER = "membership";
    public static final String ACTION_CALL = "call";
    public static final String ACTION_POINTS = "points";
    public static final String ACTION_FEEDBACK = "feedback";
    public static final String ACTION_PROFILE = "profile";
    public static final String ACTION_HOW_TO_GET_POINTS = "howtogetpoints";

    // Поля для разных типов действий кнопки
    public static class ActionInfo {
        private String actionType;
        private String actionLabel;

        public ActionInfo(String actionType, String actionLabel) {
            this.actionType = actionType;
            this.actionLabel = actionLabel;
        }

        public String getActionType() {
            return actionType;
        }

        public String getActionLabel() {
            return actionLabel;
        }
    }

    // Поля для двух типов пользователей (залогиневшийся и неавторизованный)
    public static class ButtonInfo {
        private ActionInfo authInfo;
        private ActionInfo anonymousInfo;

        /**
         * The first argument is the anonymous action and the second the signed-in one, the reverse
         * of the field order.
         */
        public ButtonInfo(ActionInfo anonymous, ActionInfo auth) {
            this.authInfo = auth;
            this.anonymousInfo = anonymous;
        }

        public ActionInfo getAuthInfo() {
            return authInfo;
        }

        public ActionInfo getAnonymousInfo() {
            return anonymousInfo;
        }
    }

    /**
     * Lower-cased locale mapped to position key mapped to button; built once in the constructor.
     */
    private final Map<String, Map<String, ButtonInfo>> localeButtonMap;

    public StartButtonsInfo(Map<String, Map<String, StartButtonsInfoJson>> source) {
        localeButtonMap = new HashMap<>();
        // A null or empty source leaves the map empty, so every lookup then returns an empty map.
        if (source != null && !source.isEmpty()) {
            for (Map.Entry<String, Map<String, StartButtonsInfoJson>> localeToButtonsMapEntry : source.entrySet()) {
                Map<String, ButtonInfo> map = new HashMap<>();
                for (Map.Entry<String, StartButtonsInfoJson> buttonPositionToStartButton : localeToButtonsMapEntry.getValue().entrySet()) {
                    // Position keys are copied unchanged, so they must match the POSITION_
                    // constants exactly, including case.
                    map.put(buttonPositionToStartButton.getKey(), buttonPositionToStartButton.getValue().getButtonInfo());
                }
                // For example, source keys "RU" and "ru" both store under "ru", and the later
                // entry in iteration order replaces the earlier.
                localeButtonMap.put(localeToButtonsMapEntry.getKey().toLowerCase(), map);
            }
        }
    }

    public Map<String, ButtonInfo> getButtonInfoForLocale(String locale) {
        // An unknown locale returns a new empty map rather than null; a known one returns the
        // stored map itself, so changes made by the caller alter it.
        return !localeButtonMap.containsKey(locale.toLowerCase()) ? new HashMap<>() : localeButtonMap.get(locale.toLowerCase());
    }
}
