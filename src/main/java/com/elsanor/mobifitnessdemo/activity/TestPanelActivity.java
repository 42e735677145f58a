package com.elsanor.mobifitnessdemo.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.Prefs;

/**
 * Hidden panel for testers (a shake after a long press on the About screen): build, device and
 * session token.
 */
public class TestPanelActivity extends BaseActivity {

    @InjectView(R.id.info)
    TextView mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_test_panel, NavigationFragment.NavigationItem.NONE, false);
        setTitle(R.string.test_panel_title);
        mInfo.setText(getString(R.string.feedback_debug_info, "2.6.3.3 (97)", Build.MANUFACTURER + " " + Build.MODEL,
                Build.VERSION.RELEASE).trim() + "\n" + getString(R.string.test_panel_token, Prefs.getString(R.string.pref_access_token)));
    }
}
