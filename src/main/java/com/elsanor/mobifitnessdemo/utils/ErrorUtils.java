package com.elsanor.mobifitnessdemo.utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

import java.io.IOException;

public class ErrorUtils {

    /**
     * A text for the user: a network failure anywhere in the cause chain gives the no-connection
     * message, anything else the general loading error.
     */
    public static String getErrorMessageText(Throwable error) {
        for (Throwable e = error; e != null; e = e.getCause()) {
            if (e instanceof IOException) {
                return MobiFitnessApplication.getInstance().getString(R.string.error_no_connection);
            }
        }
        return MobiFitnessApplication.getInstance().getString(R.string.error_loading_data);
    }
}
