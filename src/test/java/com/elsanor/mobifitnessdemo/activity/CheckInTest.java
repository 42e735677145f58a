/*
 * Tests the home-menu check-in. CheckInServer holds one venue beside the club, and setUp prepares
 * the login, location permission and GPS before the app launches. The app's requests to the
 * sign-in app are answered by hand through the home activity's shadow, and location fixes are
 * simulated. Asserts read the check-ins the venue server recorded and the account's credits on the
 * app server.
 */
package com.elsanor.mobifitnessdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.ServerRule;
import com.elsanor.mobifitnessdemo.api.services.FoursquareService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.host.AppServerState;
import com.elsanor.mobifitnessdemo.host.CheckInServer;
import com.elsanor.mobifitnessdemo.host.Device;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.foursquare.android.nativeoauth.FoursquareOAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Check-in at the nearest club from the home screen's menu, with points for it. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and stopped in stopCheckIns; the app's check-in API URL points at it.
     */
    private CheckInServer mCheckIns;
    private Device device;
    private AppServerState.Account mAccount;

    @Before
    public void setUp() throws Exception {
        mCheckIns = CheckInServer.start();
        mCheckIns.venue("lenina", "Атлетика на Ленина", 56.8400, 60.6150);
        Config.setCheckInApiUrl(mCheckIns.getUrl());
        // The same token is bound to the account's session on the server below, so the app's
        // requests count as that logged-in account.
        Prefs.putString(R.string.pref_access_token, "checkin-test-device");
        // Edited under the state's lock, the same lock credits() takes when reading.
        synchronized (server.state()) {
            mAccount = server.state().account("79990000001");
            mAccount.defaultClubId = 1;
            server.state().session("checkin-test-device").account = mAccount;
        }
        Prefs.setLoggedIn(true);
        // Permission, location and GPS are all enabled before launch, so the check-in can get a
        // fix.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device = server.launch();
        // The club list may or may not come up on this start; either way home must end up on top.
        if (device.top() instanceof ClubsActivity) {
            device.step("tap Атлетика на Ленина");
        }
        assertEquals(StartActivity.class, device.top().getClass());
    }

    @After
    public void stopCheckIns() {
        mCheckIns.stop();
    }

    private int credits() {
        synchronized (server.state()) {
            return mAccount.credits;
        }
    }

    /** The sign-in app answers the request with this action. */
    private void answer(String action, Intent data) {
        // Pops for-result intents in start order until one has this action, skipping the rest; if
        // none matches, request becomes null and the loop throws a NullPointerException.
        ShadowActivity home = shadowOf(device.top());
        ShadowActivity.IntentForResult request;
        do {
            request = home.getNextStartedActivityForResult();
        } while (!action.equals(request.intent.getAction()));
        // Returns RESULT_OK with the data to the activity that asked; settle lets the app act on
        // it.
        home.receiveResult(request.intent, Activity.RESULT_OK, data);
        device.settle();
    }

    private void fixAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        device.settle();
    }

    @Test
    public void checkInNearClubReachesServiceAndGivesPoints() {
        int before = credits();

        device.step("menu Отметиться");
        // The connect answer carries a code, and the token exchange answer turns it into token-1,
        // which the recorded check-in must carry.
        answer(FoursquareOAuth.ACTION_CONNECT, new Intent().putExtra(FoursquareOAuth.EXTRA_CODE, "code-1"));
        answer(FoursquareOAuth.ACTION_TOKEN_EXCHANGE, new Intent().putExtra(FoursquareOAuth.EXTRA_ACCESS_TOKEN, "token-1"));
        assertTrue(device.texts().toString(), device.texts().contains("Определяем ваше местоположение…"));
        // About 57 m from the venue at 56.8400, 60.6150 (0.0005° of latitude is about 56 m,
        // 0.0002° of longitude about 12 m), near enough to check in.
        fixAt(56.8405, 60.6152);

        assertEquals(1, mCheckIns.checkIns.size());
        CheckInServer.CheckIn checkIn = mCheckIns.checkIns.get(0);
        assertEquals("lenina", checkIn.venueId);
        assertEquals("token-1", checkIn.token);
        assertEquals("Я в Атлетика на Ленина", checkIn.shout);
        // A check-in adds 10 credits to the account.
        assertEquals(before + 10, credits());
    }

    @Test
    public void tooFarFromClubsChecksNothingIn() {
        // The token is set in advance, so the test answers no sign-in requests.
        FoursquareService.getInstance().setToken("token-1");
        int before = credits();

        device.step("menu Отметиться");
        // About 4.5 km from the venue (0.04° of latitude is about 4.45 km), so nothing is checked
        // in and no credits change.
        fixAt(56.80, 60.60);

        assertEquals("Вы слишком далеко от клуба", ShadowToast.getTextOfLatestToast());
        assertEquals(0, mCheckIns.checkIns.size());
        assertEquals(before, credits());
    }
}
