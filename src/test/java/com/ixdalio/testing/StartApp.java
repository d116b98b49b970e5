package com.ixdalio.testing;

import static com.ixdalio.testing.AppDriver.advance;
import static com.ixdalio.testing.AppDriver.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.ixdalio.meteo.MeteoActivity;
import com.ixdalio.meteo.SplashscreenActivity;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.server.StubServer;

/**
 * The start command (README), not a test: starts the app as the launcher does, with the stand-in
 * server, the location permission granted and the device at -Dlocation=lat,lon (default Wien),
 * the server's latest version at -Dlatest=x.y.z (default none), answers the privacy screen as a user
 * would, then opens the menus and the radar, and starts the app twice more. Prints what each
 * screen shows and saves a screenshot of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Screenshots go here, numbered in the order they are taken.
     */
    private final File dir = new File("target/screens");
    private int count;

    @Test
    public void start() throws Exception {
        // Given as lat,lon: -Dlocation=48.2,16.4 gives {48.2, 16.4}. A value without a comma
        // throws ArrayIndexOutOfBoundsException, and a part that is not a number throws
        // NumberFormatException.
        String position = System.getProperty("location", "");
        StubServer server = AppDriver.setUp(position.isEmpty() ? AppDriver.WIEN
                : new double[] {Double.parseDouble(position.split(",")[0]), Double.parseDouble(position.split(",")[1])});
        String latest = System.getProperty("latest", "");
        server.setLatestVersion(latest);

        SplashscreenActivity splash = AppDriver.startSplash();
        // A first start shows the privacy button. A later start finishes the splash without it,
        // and then every dialog below is skipped.
        waitFor(() -> splash.findViewById(R.id.privacy_button_ok) != null || splash.isFinishing());
        if (!splash.isFinishing()) {
            // The update dialog is looked for only when a latest version was given. It is
            // cancelled before the privacy screen is answered.
            if (!latest.isEmpty()) {
                waitFor(() -> ShadowDialog.getLatestDialog() != null);
                show("update dialog", ShadowDialog.getLatestDialog());
                ShadowDialog.getLatestDialog().cancel();
                advance(100);
            }
            show("privacy screen", splash);
            splash.findViewById(R.id.privacy_button_ok).performClick();
            advance(100);
            // The location question and then the device question follow the privacy button, and
            // each is answered yes.
            show("location question", ShadowDialog.getLatestDialog());
            AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
            show("device question", ShadowDialog.getLatestDialog());
            AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
        }
        MeteoActivity main = AppDriver.startMain(splash);
        advance(1000);
        show("main screen", main);

        main.toggleLeft();
        advance(500);
        show("left menu", main);
        main.close();
        advance(500);

        main.toggleRight();
        advance(500);
        show("right menu", main);
        main.close();
        advance(500);

        main.setContent(MainActivity.CONTENT_RADAR);
        // The radar is shot only once the progress dial is gone and a further 1.5 s have run.
        waitFor(() -> !main.isProgressDialVisible());
        advance(1500);
        show("radar", main);

        // A later start: no privacy screen; the start interstitial once the ad cascades are known.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(AppDriver.app());
        for (int start = 2; start <= 3; start++) {
            // Only events logged after this count are searched, so an earlier start's interstitial
            // is not counted again.
            int before = analytics.getLoggedEvents().size();
            MeteoActivity later = AppDriver.startMain(AppDriver.startSplash());
            advance(1000);
            if (analytics.getLoggedEvents().subList(before, analytics.getLoggedEvents().size()).toString()
                    .contains("interstitial-shown")) {
                System.out.println("=== start interstitial shown (the stand-in draws nothing)");
            }
            show("start " + start, later);
        }
    }

    private void show(String name, Activity activity) throws Exception {
        show(name, activity.getWindow().getDecorView());
    }

    private void show(String name, Dialog dialog) throws Exception {
        show(name, dialog.getWindow().getDecorView());
    }

    private void show(String name, View view) throws Exception {
        // The count grows before use, so the first shot is 01; a count of 3 and "main screen" give
        // 03-main-screen.png.
        File file = new File(dir, String.format("%02d-%s.png", ++count, name.replace(' ', '-')));
        AppDriver.screenshot(view, file);
        System.out.println("=== " + name + " (" + file + ")");
        for (String text : AppDriver.visibleTexts(view)) {
            System.out.println("  " + text);
        }
    }
}
