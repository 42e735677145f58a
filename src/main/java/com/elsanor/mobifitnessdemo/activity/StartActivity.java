package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.FoursquareFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.fragment.StartFragment;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

/**
 * The home screen (drawer item HOME): the news pager and the start buttons of StartFragment, and
 * the check-in at the nearest club (headless FoursquareFragment) for a logged-in user, whose
 * points need an account.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_start, NavigationFragment.NavigationItem.HOME, true);
        ViewUtils.findOrAddFragment(this, StartFragment.class, R.id.contentContainer);
        ViewUtils.findOrAddFragment(this, FoursquareFragment.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.start_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_check_in).setVisible(Prefs.isLoggedIn());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_check_in) {
            ViewUtils.findOrAddFragment(this, FoursquareFragment.class).startCheckIn();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
