package com.elsanor.mobifitnessdemo;

import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.host.AppServer;
import com.elsanor.mobifitnessdemo.host.AppServerState;
import com.elsanor.mobifitnessdemo.host.Device;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;

/**
 * Starts the stand-in of the app's own server (stubs/host AppServer, with the demo franchise) in
 * this process before each test, points the app's server setting at it, and stops it after. The
 * app's singletons outlive a test in Robolectric's sandbox, so each test starts without them.
 * <pre>
 * &#64;Rule public final ServerRule server = new ServerRule();
 * ... synchronized (server.state()) { server.state().account("79990000001").credits ... }
 * </pre>
 */
public class ServerRule extends ExternalResource {

    private AppServer mServer;
    private String mPreviousUrl;

    @Override
    protected void before() throws Throwable {
        forgetAppSingletons();
        mServer = AppServer.start();
        mPreviousUrl = Config.getServerUrl();
        Config.setServerUrl(mServer.getUrl());
    }

    @Override
    protected void after() {
        Config.setServerUrl(mPreviousUrl);
        mServer.stop();
    }

    public static void forgetAppSingletons() throws ReflectiveOperationException {
        String[] classes = {"database.DatabaseHelper", "api.network.ServerApi", "api.services.ClubService",
                "api.services.FormService", "api.services.FoursquareService", "api.services.GcmService",
                "api.services.LoginService", "api.services.NewsService", "api.services.NotificationService",
                "api.services.PointsService", "api.services.PurchaseService", "api.services.RegularAppUsageService",
                "api.services.ScheduleService", "api.services.TrainerService", "api.services.VideoService",
                "api.services.WorkoutService", "settings.AccountSettingsService", "settings.FranchiseSettingsService",
                "instagram.InstagramClient"};
        for (String name : classes) {
            Field field = Class.forName("com.elsanor.mobifitnessdemo." + name).getDeclaredField("sInstance");
            field.setAccessible(true);
            if (field.get(null) instanceof DatabaseHelper) {
                ((DatabaseHelper) field.get(null)).close();
            }
            field.set(null, null);
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // ButterKnife's click debounce is static too; a click of the previous test may have left it off.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** A first start on a fresh phone; the franchise's loyalty intro after the club choice is left out. */
    public Device launch() {
        state().data.getAsJsonObject("settings").getAsJsonObject("franchise").remove("loyaltyIntroText");
        return Device.launch(RuntimeEnvironment.getApplication());
    }

    /** Logs in from the registration screen that the login gate opens. */
    public void logIn(Device device, String phone, String password) {
        device.step("tap registration_loginButton");
        device.step("type login_phone_number_field " + phone);
        device.step("type password " + password);
        device.step("tap loginButton");
        device.step("wait 3.5");
    }

    public AppServer server() {
        return mServer;
    }

    /** What the server now holds: accounts, reservations, subscriptions, forms, purchases, SMS. */
    public AppServerState state() {
        return mServer.getState();
    }
}
