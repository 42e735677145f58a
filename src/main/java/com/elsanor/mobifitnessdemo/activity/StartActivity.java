package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.fragment.StartFragment;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

/**
 * The home screen (drawer item HOME): the news pager and the start buttons of StartFragment.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_start, NavigationFragment.NavigationItem.HOME, true);
        ViewUtils.findOrAddFragment(this, StartFragment.class, R.id.contentContainer);
    }
}
