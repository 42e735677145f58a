/*
 * Sets up the trainer list screen. The intent extras decide which drawer item is marked and
 * whether the screen counts as opened from the drawer. The list itself is placed in
 * contentContainer through ViewUtils.findOrAddFragment.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.fragment.TrainerListFragment;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

/**
 * Trainers of one club, or of the whole franchise when no club is given (the TEAM drawer item
 * starts it without extras). The list itself is TrainerListFragment.
 */
public class TrainerListActivity extends BaseActivity {
    public static final String EXTRA_CLUB_ID = "club_id";
    private static final String EXTRA_FROM_DRAWER = "from_drawer";

    /**
     * Because the club id is always put, any intent built here makes hasExtra(EXTRA_CLUB_ID) true,
     * even for club id 0.
     */
    public static Bundle getIntentExtras(long clubId, boolean fromDrawer) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_CLUB_ID, clubId);
        extras.putBoolean(EXTRA_FROM_DRAWER, fromDrawer);
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the presence of the extra matters here, not its value.
        boolean hasClub = getIntent().hasExtra(EXTRA_CLUB_ID);
        // Defaults to true, so an intent with no extras is treated as opened from the drawer.
        boolean fromDrawer = getIntent().getBooleanExtra(EXTRA_FROM_DRAWER, true);
        // Example: getIntentExtras(5, true) gives TRAINERS, no extras at all gives TEAM, and any
        // extras with fromDrawer false give NONE whatever the club.
        NavigationFragment.NavigationItem item = !fromDrawer ? NavigationFragment.NavigationItem.NONE
                : hasClub ? NavigationFragment.NavigationItem.TRAINERS : NavigationFragment.NavigationItem.TEAM;
        super.onCreate(savedInstanceState, R.layout.activity_trainer_list, item, fromDrawer);
        setTitle(Config.getTutorStringResId(R.string.club_trainers));
        ViewUtils.findOrAddFragment(this, TrainerListFragment.class, R.id.contentContainer);
    }
}
