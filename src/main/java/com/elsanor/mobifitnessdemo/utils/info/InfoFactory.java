package com.elsanor.mobifitnessdemo.utils.info;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

// The utility class for creating info views by specified infoId
public class InfoFactory {

    private InfoFactory() {
    }

    // Adds the info view for infoId to parent; always returns null
    public static View getViewForInfoId(Context ctx, ViewGroup parent, InfoId infoId, String infoValue) {
        // Only LOGIN adds a view. Every other infoId leaves parent unchanged.
        switch (infoId) {
            case LOGIN:
                // The labeled field is attached to parent and is not returned.
                ViewUtils.addLabeledEditText(parent, R.string.confirm_registration_login_label);
                break;
            default:
                break;
        }
        return null;
    }

}
