/*
 * Holds a grid of small info icons for a schedule entry. Construction inflates one icon view per
 * InfoType, each tinted with the icon colour from Prefs, and keeps them in a map without attaching
 * them. addInfoImage later attaches the chosen ones, so the grid shows icons in the order they are
 * added.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridLayout;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.HashMap;

public class ScheduleInfoGridLayout extends GridLayout {

    /**
     * Holds one prebuilt view per InfoType, filled once in initImages; every entry is non-null
     * after construction.
     */
    private HashMap<InfoType, AppImageView> mInfoMap = new HashMap<>();

    public ScheduleInfoGridLayout(Context context) {
        super(context);
        initImages(context);
    }

    public ScheduleInfoGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImages(context);
    }

    public ScheduleInfoGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImages(context);
    }

    @SuppressLint("NewApi")
    public ScheduleInfoGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initImages(context);
    }

    private void initImages(Context context) {
        // All four icons share this tint. Each inflate below passes this grid as parent with
        // attachToRoot false, so the icon gets GridLayout params but stays detached until
        // addInfoImage.
        int color = Prefs.getColorSettings().getIconColor();

        // commercial image
        AppImageView iconView = (AppImageView) LayoutInflater.from(context).inflate(
                R.layout.item_schedule_info_image, this, false);
        iconView.setImageDrawable(ViewUtils.getTintedDrawable(context, R.drawable.ic_commercial_24dp, color));
        mInfoMap.put(InfoType.COMMERCIAL, iconView);

        // pre-entry image
        iconView = (AppImageView) LayoutInflater.from(context).inflate(
                R.layout.item_schedule_info_image, this, false);
        iconView.setImageDrawable(ViewUtils.getTintedDrawable(context, R.drawable.ic_phone_white_24dp, color));
        mInfoMap.put(InfoType.PRE_ENTRY, iconView);

        // free trial image
        iconView = (AppImageView) LayoutInflater.from(context).inflate(
                R.layout.item_schedule_info_image, this, false);
        iconView.setImageDrawable(ViewUtils.getTintedDrawable(context, R.drawable.ic_bullhorn_24dp, color));
        mInfoMap.put(InfoType.FREE_TRIAL, iconView);

        // popular image
        iconView = (AppImageView) LayoutInflater.from(context).inflate(
                R.layout.item_schedule_info_image, this, false);
        iconView.setImageDrawable(ViewUtils.getTintedDrawable(context, R.drawable.ic_thumb_up_outline_24dp, color));
        mInfoMap.put(InfoType.POPULAR, iconView);
    }

    public void addInfoImage(InfoType infoType) {
        // The same view instance is reused, so each type can be added only once; a second call for
        // a type already shown throws because the view already has a parent.
        addView(mInfoMap.get(infoType));
        invalidate();
        requestLayout();
    }

    public enum InfoType {
        COMMERCIAL,
        PRE_ENTRY,
        FREE_TRIAL,
        POPULAR
    }
}
