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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start command (README), not a test: starts the app as the launcher does, with the stand-in
 * server, the location permission granted and the device at -Dlocation=lat,lon (default Wien),
 * answers the privacy screen as a user would, then opens the menus and the radar. Prints what each
 * screen shows and saves a screenshot of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final File dir = new File("target/screens");
    private int count;

    @Test
    public void start() throws Exception {
        String position = System.getProperty("location", "");
        AppDriver.setUp(position.isEmpty() ? AppDriver.WIEN
                : new double[] {Double.parseDouble(position.split(",")[0]), Double.parseDouble(position.split(",")[1])});

        SplashscreenActivity splash = AppDriver.startSplash();
        waitFor(() -> splash.findViewById(R.id.privacy_button_ok) != null || splash.isFinishing());
        if (!splash.isFinishing()) {
            show("privacy screen", splash);
            splash.findViewById(R.id.privacy_button_ok).performClick();
            advance(100);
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
        waitFor(() -> !main.isProgressDialVisible());
        advance(1500);
        show("radar", main);
    }

    private void show(String name, Activity activity) throws Exception {
        show(name, activity.getWindow().getDecorView());
    }

    private void show(String name, Dialog dialog) throws Exception {
        show(name, dialog.getWindow().getDecorView());
    }

    private void show(String name, View view) throws Exception {
        File file = new File(dir, String.format("%02d-%s.png", ++count, name.replace(' ', '-')));
        AppDriver.screenshot(view, file);
        System.out.println("=== " + name + " (" + file + ")");
        for (String text : AppDriver.visibleTexts(view)) {
            System.out.println("  " + text);
        }
    }
}
