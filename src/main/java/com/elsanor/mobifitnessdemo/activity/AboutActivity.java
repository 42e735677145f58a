/*
 * Shows the About screen: the app version, the franchise site link and a platform button, plus a
 * hidden way into TestPanelActivity. A long press on the platform button records a timestamp, and
 * a shake within ten seconds of it opens the test panel. The shake detector listens only between
 * onResume and onPause. The site link is filled in on each resume, and only when the franchise has
 * a non-empty URL.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.squareup.seismic.ShakeDetector;

import java.util.concurrent.TimeUnit;

public class AboutActivity extends BaseMvpActivity<AboutPresenter> {

    private static final long DEBUG_INFO_TIMEOUT = TimeUnit.SECONDS.toMillis(10);

    TextView mAppVersion;
    TextView mClubUrl;

    /**
     * Detect shake gesture to open test panel
     */
    private ShakeDetector mShakeDetector;
    /**
     * Stays zero until the first long press, so any shake before one is far outside the ten-second
     * window.
     */
    private long longPressTime;

    @Override
    protected AboutPresenter createPresenter() {
        return new AboutPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_about,
                       NavigationFragment.NavigationItem.ABOUT, true);

        mAppVersion.setText(getString(R.string.app_version, "2.6.3.3"));

        mShakeDetector = new ShakeDetector(new ShakeDetector.Listener() {
            @Override
            public void hearShake() {
                // Example: a long press at t and a shake at t+4000 ms give 4000 <= 10000, so the
                // panel opens. Resetting to zero means a second shake needs a new long press.
                if (System.currentTimeMillis() - longPressTime <= DEBUG_INFO_TIMEOUT) {
                    longPressTime = 0;
                    startActivity(new Intent(AboutActivity.this, TestPanelActivity.class));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // start shake listener
        mShakeDetector.start((SensorManager) getSystemService(Context.SENSOR_SERVICE));
        // set site url
        if (!TextUtils.isEmpty(mFranchiseSettings.getFranchise().getSiteUrl())) {
            Spanned url =
                    Html.fromHtml("<u>" + mFranchiseSettings.getFranchise().getSiteUrl() + "</u>");
            mClubUrl.setText(url);
            mClubUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read again at click time, so the current franchise value is the
                    // one opened.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(mFranchiseSettings.getFranchise().getSiteUrl())));
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop shake listener
        mShakeDetector.stop();
    }

    public void onPlatformClick() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://platform.example")));
    }

    public boolean onPlatformLongClick() {
        longPressTime = System.currentTimeMillis();
        return true;
    }
}
