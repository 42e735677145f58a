/*
 * Tab layout colored from the stored color settings when it is built. It sets the indicator, the
 * tab text and the background.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.utils.Prefs;

public class AppTabLayout extends TabLayout {
    public AppTabLayout(Context context) {
        super(context);
        init();
    }

    public AppTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The selected tab's text and the indicator share the accent100 color. Unselected tab text
        // gets the fixed color 0x99FFFFFF, which is white with partial alpha.
        setSelectedTabIndicatorColor(Prefs.getColorSettings().getAccent100Color());
        setTabTextColors(0x99FFFFFF, Prefs.getColorSettings().getAccent100Color());
        setBackgroundColor(Prefs.getColorSettings().getPrimaryColor());
    }
}
