package com.ixdalio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixdalio.meteo.MeteoActivity;
import com.ixdalio.meteo.SplashscreenActivity;
import com.ixdalio.meteocommon.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Drives the app under Robolectric as a user and the device would: the stand-in server, the device
 * location, the start from the launcher, waiting for background work.
 */
public final class AppDriver {

    /** Wien, a city of the stand-in server's data set. */
    public static final double[] WIEN = {48.2085, 16.3721};

    /**
     * The last position set. It stays null until setLocation runs, and waitFor feeds it to
     * location listeners.
     */
    private static Location location;

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in server with its default data, and a device at the given position. */
    public static StubServer setUp(double[] position) {
        StubServer server = StubServer.start();
        server.reset();
        setLocation(position);
        return server;
    }

    public static void setLocation(double[] position) {
        // Granted first, so the app's permission checks pass before it asks for a position.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(position[0]);
        location.setLongitude(position[1]);
        // A 100 m fix stamped with the current time, so it is recent when it is read.
        location.setAccuracy(100);
        location.setTime(System.currentTimeMillis());
        ShadowLocationManager locationManager = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Serves apps that read the last known location. Live requests are answered in waitFor.
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * Runs the main looper until the condition holds, answering location requests on the way;
     * fails after 60 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        // nanoTime is monotonic, so a change of the wall clock does not move the deadline.
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        ShadowLocationManager locationManager = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        while (true) {
            // Runs every task on the main looper that is due now.
            shadowOf(Looper.getMainLooper()).idle();
            if (location != null && !locationManager.getLocationUpdateListeners().isEmpty()) {
                locationManager.simulateLocation(location);
                // Loops again so the app handles the fix before the condition is checked.
                continue;
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Gives background threads time to finish work that the looper will then deliver.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets animations and delayed work of the main looper run for the given time. */
    public static void advance(long millis) {
        // Moves the looper's clock forward, so delayed messages in that window run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app from the launcher; returns the splash screen. */
    public static SplashscreenActivity startSplash() {
        return Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
    }

    /** Accepts the privacy screen, and answers its location and device dialogs with yes. */
    public static void acceptPrivacy(Activity splash) {
        waitFor(() -> splash.findViewById(R.id.privacy_button_ok) != null);
        splash.findViewById(R.id.privacy_button_ok).performClick();
        // The privacy screen is followed by two dialogs, one for location and one for the device.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    public static void answerDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Runs what the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen that the splash screen starts, once its forecasts are shown. */
    public static MeteoActivity startMain(Activity splash) {
        // Peeking leaves the intent in place for getNextStartedActivity below.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // Started with the splash's intent, so its extras reach the main screen.
        MeteoActivity main = Robolectric.buildActivity(MeteoActivity.class, intent).setup().get();
        waitForForecasts(main);
        return main;
    }

    /** A first start: the splash screen, its privacy screen accepted, then the main screen. */
    public static MeteoActivity firstStart() {
        SplashscreenActivity splash = startSplash();
        acceptPrivacy(splash);
        return startMain(splash);
    }

    public static void waitForForecasts(MeteoActivity main) {
        // Both must hold: a city is set and the progress dial is gone.
        waitFor(() -> main.getCurrentCity() != null && !main.isProgressDialVisible());
    }

    /** The texts of the text views under the view that are on screen, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Robolectric's WebView measures 0 x 0, so it counts as shown wherever it is visible.
        if (view.getVisibility() != View.VISIBLE
                || !(view instanceof WebView) && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty text views add nothing, but their children are still visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof WebView) {
            // Text passed with a base URL takes precedence; otherwise the plain loadData text is
            // used.
            String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
                    ? shadowOf((WebView) view).getLastLoadDataWithBaseURL().data
                    : shadowOf((WebView) view).getLastLoadData().data;
            // Whitespace runs collapse, so "a\n  b" becomes "a b".
            texts.add(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().replaceAll("\\s+", " ").trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the view into a PNG file. */
    public static void screenshot(View view, File file) throws IOException {
        // createBitmap rejects a zero size, so a 0 x 0 view is drawn into a 1 x 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The result is ignored. If the folder is still missing, the FileOutputStream below
        // throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
