/*
 * Checks the first and a later start of the app against ServerRule's demo franchise of two clubs.
 * A first start shows the club choice and stores the tapped club as the default. A later start,
 * after backing out, goes straight to the home screen with news and the guest buttons.
 */
package com.elsanor.mobifitnessdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.ServerRule;
import com.elsanor.mobifitnessdemo.host.Device;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** The first start of a two-club franchise: club choice, then the home screen. */
    private Device firstStart(String club) {
        Device device = server.launch();
        // On a fresh phone the club list comes first.
        assertEquals(ClubsActivity.class, device.top().getClass());
        device.step("tap " + club);
        return device;
    }

    @Test
    public void firstStartChoosesClubThenShowsHome() {
        Device device = firstStart("Атлетика на Малышева");

        assertEquals(StartActivity.class, device.top().getClass());
        // Malysheva is club id 2, and it is saved in prefs as the default.
        assertEquals(2, Prefs.getLong(R.string.pref_default_club_id));
    }

    @Test
    public void laterStartShowsNewsAndButtons() {
        // Backing out of home ends the first run; the club saved by then lets the second launch
        // skip the club choice.
        firstStart("Атлетика на Ленина").step("back");

        Device device = Device.launch(RuntimeEnvironment.getApplication());

        assertEquals(StartActivity.class, device.top().getClass());
        List<String> texts = device.texts();
        assertTrue(texts.toString(), texts.contains("Открыт новый зал групповых программ"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Расписание", "Наши клубы", "Стать членом клуба")));
    }
}
