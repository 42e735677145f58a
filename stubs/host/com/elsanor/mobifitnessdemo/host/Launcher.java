package com.elsanor.mobifitnessdemo.host;

import com.elsanor.mobifitnessdemo.application.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The start (test scope; the device's part, under Robolectric): starts the stand-in servers (the
 * app's own, which also serves the video player's pages, Instagram's, the check-in service's, the
 * payment gateway) on loopback, points the app's settings at them, starts the app's launcher
 * activity and runs the steps of the file given as -Dsteps=..., one a line. After each step it
 * prints the screen and saves a PNG of it into -Dshots=... (default target/launcher).
 * -Dconfirmation=sms|3ds makes the card's bank ask for an SMS code or its 3-D Secure page.
 * Run with mvn -q test -Dtest=Launcher -Dsteps=stubs/host/example.steps
 * (not named *Test, so a plain mvn test leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "ru-w360dp-h640dp-hdpi")
public class Launcher {

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        List<String> lines = steps == null ? java.util.Collections.emptyList()
                : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8);
        File shots = new File(System.getProperty("shots", "target/launcher"));
        AppServer server = AppServer.start();
        InstagramServer instagram = InstagramServer.start();
        CheckInServer checkIns = CheckInServer.start();
        PaymentGateway gateway = PaymentGateway.start();
        checkIns.venue("lenina", "Атлетика на Ленина", 56.8400, 60.6150);
        checkIns.venue("malysheva", "Атлетика на Малышева", 56.8330, 60.6290);
        try {
            Config.setServerUrl(server.getUrl());
            Config.setInstagramUrl(instagram.getUrl());
            Config.setCheckInApiUrl(checkIns.getUrl());
            Config.setPaymentGatewayUrl(gateway.getUrl());
            Config.setVideoPlayerUrl(server.getOrigin() + "/player/");
            gateway.setConfirmation(System.getProperty("confirmation"));
            Device device = Device.launch(RuntimeEnvironment.getApplication());
            device.setInstagram(instagram);
            System.out.println("== 0. start");
            show(device, 0, shots);
            int number = 0;
            for (String line : lines) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                number++;
                System.out.println("== " + number + ". " + line.trim());
                try {
                    device.step(line);
                } catch (RuntimeException e) {
                    System.out.println("  step failed: " + e);
                }
                show(device, number, shots);
            }
        } finally {
            gateway.stop();
            checkIns.stop();
            instagram.stop();
            server.stop();
        }
    }

    private static void show(Device device, int number, File shots) throws Exception {
        File png = new File(shots, String.format("%02d.png", number));
        device.savePng(png);
        System.out.print(device.describe());
        System.out.println("  png: " + png.getPath());
    }
}
