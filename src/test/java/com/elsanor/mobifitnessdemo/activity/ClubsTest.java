/*
 * Checks the club list, club screen, route offer, map and schedule picker by driving the UI
 * through Device steps against ServerRule's demo franchise. Some tests change the server's club
 * data, installed packages or location state before opening screens. Intents the app sends are
 * read from the application shadow before the device follows them. Map asserts read markers and
 * camera from the map object the fragment returns.
 */
package com.elsanor.mobifitnessdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.ServerRule;
import com.elsanor.mobifitnessdemo.host.AppServerState;
import com.elsanor.mobifitnessdemo.host.Device;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The clubs jobs from the launcher: list, default club, club screen, route, map, club schedule picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ClubsTest {

    /**
     * Club titles as shown on screen; taps find clubs by these texts.
     */
    private static final String LENINA = "Атлетика на Ленина";
    private static final String MALYSHEVA = "Атлетика на Малышева";

    @Rule
    public final ServerRule server = new ServerRule();

    private final Application mApp = RuntimeEnvironment.getApplication();
    private Device device;

    /** First start with Lenina chosen, then the home screen's "Наши клубы". */
    private void openClubs() {
        device = server.launch();
        device.step("tap " + LENINA);
        device.step("tap Наши клубы");
        assertEquals(ClubsActivity.class, device.top().getClass());
    }

    private void openClub(String title) {
        openClubs();
        device.step("tap " + title);
        assertEquals(ClubActivity.class, device.top().getClass());
    }

    /** Taps and hands back the intent the app sent, before the device follows it. */
    private Intent tapForIntent(String target) {
        // The intent is taken from the shadow before settle, so the test gets the dial or browser
        // intent the tap produced.
        device.tap(target);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        device.settle();
        return intent;
    }

    private GoogleMap map() {
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) device.top())
                .getSupportFragmentManager().findFragmentById(R.id.fragmentMap);
        GoogleMap[] map = new GoogleMap[1];
        // The one-element array lets the lambda hand back the map; the result is set only if
        // getMapAsync calls back before returning, otherwise this returns null.
        fragment.getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private LocationManager locationManager() {
        return (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
    }

    private void installRouteApp(String packageName) {
        // Registers only a package name with the package manager shadow; the route tests use this
        // to control which route apps count as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    @Test
    public void listShowsClubsAndOpensOne() {
        openClubs();
        // The address text sits in the list too, so rows show addresses besides titles.
        assertTrue(device.texts().containsAll(Arrays.asList(LENINA, MALYSHEVA, "Екатеринбург, ул. Малышева, 71")));

        device.step("tap " + MALYSHEVA);

        assertEquals(ClubActivity.class, device.top().getClass());
        // The club screen receives id 2 for Malysheva through the club_id extra.
        assertEquals(2, device.top().getIntent().getLongExtra("club_id", 0));
    }

    @Test
    public void clubsOfSeveralCitiesGoUnderCityHeaders() {
        synchronized (server.state()) {
            // Copies club 2 through a JSON round trip, so editing the copy leaves the original
            // untouched.
            JsonObject club = new JsonParser().parse(server.state().clubs.get(2L).toString()).getAsJsonObject();
            club.addProperty("id", 3);
            club.addProperty("title", "Атлетика в Челябинске");
            club.addProperty("city", "Челябинск");
            server.state().clubs.put(3L, club);
            // A fourth club without a city; it must still be listed.
            JsonObject noCity = new JsonParser().parse(club.toString()).getAsJsonObject();
            noCity.addProperty("id", 4);
            noCity.addProperty("title", "Атлетика онлайн");
            noCity.remove("city");
            server.state().clubs.put(4L, noCity);
        }

        openClubs();

        List<String> texts = device.texts();
        int ekb = texts.indexOf("Екатеринбург");
        int chel = texts.indexOf("Челябинск");
        // City headers must appear in order, with each club placed after its city's header and
        // before the next one.
        assertTrue(texts.toString(), ekb >= 0 && chel > ekb);
        assertTrue(texts.indexOf(LENINA) > ekb && texts.indexOf(LENINA) < chel);
        assertTrue(texts.indexOf("Атлетика в Челябинске") > chel);
        // Only its presence is checked, not where the club without a city is placed.
        assertTrue(texts.contains("Атлетика онлайн"));
    }

    @Test
    public void choiceFromLoginSetsDefaultClubAndGoesBack() {
        openClubs();
        // Backing out of the list returns home, where the drawer leads to the login screen.
        device.step("back");
        device.step("menu home");
        device.step("tap Профиль");
        device.step("tap registration_loginButton");
        assertEquals(LoginActivity.class, device.top().getClass());

        // Opened from the login screen's club field, the list returns to login with the tapped
        // club instead of opening that club.
        device.step("tap login_club");
        assertEquals(ClubsActivity.class, device.top().getClass());
        device.step("tap " + MALYSHEVA);

        assertEquals(LoginActivity.class, device.top().getClass());
        assertTrue(device.texts().contains(MALYSHEVA));
        assertEquals(2, Prefs.getLong(R.string.pref_default_club_id));
        // The choice reaches both local prefs and the server session of this device's access
        // token.
        assertEquals(2, server.state().session(Prefs.getString(R.string.pref_access_token)).defaultClubId);
    }

    @Test
    public void clubScreenShowsDetailsAndOpensItsParts() {
        openClub(MALYSHEVA);
        assertTrue(device.texts().containsAll(Arrays.asList(MALYSHEVA, "ул. Малышева, 71",
                "Бассейн 25 м, студия танца, зал растяжки.", "Ежедневно 8:00–22:00", "Виртуальный тур по клубу")));

        // Tapping the number sends a dial intent whose scheme-specific part is the number as
        // shown.
        Intent dial = tapForIntent("+7 (343) 200-10-02");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+7 (343) 200-10-02", dial.getData().getSchemeSpecificPart());

        device.step("tap Мы в социальных сетях");
        assertTrue(device.texts().containsAll(Arrays.asList("ВКонтакте", "Facebook", "Twitter", "Instagram")));
        Intent vk = tapForIntent("ВКонтакте");
        assertTrue(vk.getDataString(), vk.getDataString().endsWith("/pages/vk"));

        // The image opens the photo pager with both club photos, passed as high-resolution URLs.
        device.step("tap image");
        assertEquals(PhotoPagerActivity.class, device.top().getClass());
        List<String> photos = device.top().getIntent().getStringArrayListExtra("photos");
        assertEquals(2, photos.size());
        assertTrue(photos.get(0), photos.get(0).endsWith("/images/malysheva-1-high.png"));
        device.step("back");

        device.step("tap Расписание клуба");
        assertEquals(ScheduleActivity.class, device.top().getClass());
        assertEquals(2, device.top().getIntent().getLongExtra("club_id", 0));
    }

    @Test
    public void routeOffersInstalledAppAfterLocationFix() {
        // Only one route app is installed, so only its entry may be offered below.
        installRouteApp("com.google.android.apps.maps");
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openClub(LENINA);

        device.step("tap Проложить маршрут");
        assertTrue(device.texts().contains("Определяем ваше местоположение…"));
        // The fix 56.8, 60.6 appears in saddr with six decimals; the club's 56.84, 60.615 go into
        // daddr.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(56.8);
        fix.setLongitude(60.6);
        shadowOf(locationManager()).simulateLocation(fix);
        device.settle();

        assertTrue(device.texts().contains("Google Карты"));
        assertFalse(device.texts().contains("Яндекс.Навигатор"));
        Intent route = tapForIntent("Google Карты");
        assertEquals("com.google.android.apps.maps", route.getPackage());
        assertEquals("http://maps.google.com/maps?saddr=56.800000,60.600000&daddr=56.840000,60.615000", route.getDataString());
    }

    @Test
    public void routeWithoutRouteAppOrGpsOnlyExplains() {
        // With no route app installed the screen says which to install; after one is installed
        // with GPS off, it asks for GPS instead.
        openClub(LENINA);
        device.step("tap Проложить маршрут");
        assertTrue(device.texts().contains("Чтобы проложить маршрут, установите Google Карты или Яндекс.Навигатор"));
        device.step("back");

        installRouteApp("ru.yandex.yandexnavi");
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.step("tap Проложить маршрут");
        assertTrue(device.texts().contains("Включите GPS, чтобы определить ваше местоположение"));
    }

    @Test
    public void starMakesShownClubTheDefault() {
        openClub(MALYSHEVA);

        // The star makes club id 2 the default, both in prefs and on the server session.
        device.step("tap fab");

        assertEquals(2, Prefs.getLong(R.string.pref_default_club_id));
        assertEquals(2, server.state().session(Prefs.getString(R.string.pref_access_token)).defaultClubId);
    }

    @Test
    public void starIsHiddenWhileLoggedInToIntegratedClub() {
        device = server.launch();
        device.step("tap " + LENINA);
        // Binds the demo account to this device's session and sets the login flag while the app
        // runs, without going through the login screens.
        synchronized (server.state()) {
            AppServerState.Account account = server.state().account("79990000001");
            account.defaultClubId = 1;
            server.state().session(Prefs.getString(R.string.pref_access_token)).account = account;
        }
        Prefs.setLoggedIn(true);
        device.step("tap Наши клубы");
        device.step("tap " + MALYSHEVA);

        // While logged in with a default club on the server account, the other club's screen hides
        // the star.
        assertEquals(View.GONE, device.top().findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void mapShowsAllClubsOrTheOneClub() {
        openClubs();
        device.step("menu menu_show_map");
        assertEquals(ClubsMapActivity.class, device.top().getClass());
        // Opened from the list, the map shows a marker for each of the two clubs and fits the
        // camera to bounds.
        assertEquals(2, map().getMarkers().size());
        assertTrue(map().getCameraUpdate().bounds != null);
        device.step("back");

        device.step("tap " + MALYSHEVA);
        device.step("menu menu_show_map");

        assertEquals(ClubsMapActivity.class, device.top().getClass());
        // Opened from one club, the map shows only that club's marker, centres at latitude 56.833
        // with zoom 15 and no bounds, and uses the club's name as the title.
        assertEquals(1, map().getMarkers().size());
        CameraUpdate camera = map().getCameraUpdate();
        assertEquals(56.833, camera.target.latitude, 1e-9);
        assertEquals(15, camera.zoom, 0);
        assertNull(camera.bounds);
        assertEquals(MALYSHEVA, device.top().getTitle().toString());
        assertTrue(device.texts().contains("ул. Малышева, 71"));
    }

    @Test
    public void drawerScheduleLetsUserPickTheClub() {
        openClubs();
        device.step("back");
        device.step("menu home");
        // The drawer's schedule item opens a club picker, and tapping a club opens its schedule
        // with that club's id.
        device.step("tap Расписание");
        assertEquals(ClubsScheduleActivity.class, device.top().getClass());
        assertTrue(device.texts().containsAll(Arrays.asList(LENINA, MALYSHEVA)));

        device.step("tap " + MALYSHEVA);

        assertEquals(ScheduleActivity.class, device.top().getClass());
        assertEquals(2, device.top().getIntent().getLongExtra("club_id", 0));
    }
}
