package com.elsanor.mobifitnessdemo.logic;

import android.content.Context;

import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

/**
 * Base of the static logic helpers, which read resources through the application context.
 */
public class BaseLogic {

    protected BaseLogic() {
    }

    protected static Context getAppContext() {
        return MobiFitnessApplication.getInstance();
    }

}
