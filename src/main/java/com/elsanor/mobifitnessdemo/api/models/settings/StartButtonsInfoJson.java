/*
 * Maps one start-screen button from the server's JSON into a StartButtonsInfo.ButtonInfo,
 * converting the anonymous and logged-in actions separately.
 */
package com.elsanor.mobifitnessdemo.api.models.settings;

import com.elsanor.mobifitnessdemo.settings.StartButtonsInfo;

/**
 * One start-screen button: its action for anonymous and for logged-in users.
 */
public class StartButtonsInfoJson {
    public ActionJson anonymous;
    public ActionJson auth;

    public StartButtonsInfo.ButtonInfo getButtonInfo() {
        return new StartButtonsInfo.ButtonInfo(toActionInfo(anonymous), toActionInfo(auth));
    }

    private static StartButtonsInfo.ActionInfo toActionInfo(ActionJson json) {
        // A missing action stays null rather than becoming an empty ActionInfo, so the button info
        // may hold null for either user state.
        return json == null ? null : new StartButtonsInfo.ActionInfo(json.type, json.label);
    }

    public static class ActionJson {
        /**
         * One of StartButtonsInfo.ACTION_*.
         */
        public String type;
        public String label;
    }
}
