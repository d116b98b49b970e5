package com.ixdalio.meteo;

import static com.ixdalio.testing.AppDriver.app;
import static com.ixdalio.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.meteocommon.PrivacyActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubs.server.StubServer;

/** The start of the app: privacy screen, consent, start interstitial and update check. */
@RunWith(RobolectricTestRunner.class)
public class SplashscreenActivityTest {

    /**
     * Latitude and longitude of a device location other than the city used in setUp.
     */
    private static final double[] GRAZ = {47.0707, 15.4395};

    private StubServer server;

    @Before
    public void setUp() {
        // Each test starts from the Wien setup and keeps the returned server to check its
        // requests.
        server = AppDriver.setUp(AppDriver.WIEN);
    }

    @After
    public void tearDown() {
        // Purchases granted and the privacy-options flag are cleared, so a paid user or required
        // consent set in one test does not carry into the next.
        BillingClient.grantPurchasesForTests();
        UserMessagingPlatform.setPrivacyOptionsRequiredForTests(false);
    }

    private MeteoActivity firstStart() {
        return AppDriver.firstStart();
    }

    /**
     * A first start, which fetches the ad configuration in the background, and a later one, whose
     * ads store the fetched cascades where the next start screen reads them.
     */
    private void startsWithAdConfiguration() {
        firstStart();
        // The first start fetches the cascades in the background; the second start may only run
        // once they are stored, or it finds none.
        waitFor(() -> PreferencesUtil.getPreferences(app()).contains("ads_cascades_json"));
        AppDriver.startMain(AppDriver.startSplash());
    }

    /** The analytics events logged while the given start runs. */
    private String eventsDuring(Runnable start) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app());
        // Events logged before this count are left out, so earlier starts of the same test do not
        // count.
        int before = analytics.getLoggedEvents().size();
        start.run();
        return analytics.getLoggedEvents().subList(before, analytics.getLoggedEvents().size()).toString();
    }

    /** The server requests of a later start until its main screen shows the forecasts. */
    private String laterStartRequests() {
        // Same cut as in eventsDuring: only requests of this start are returned.
        int before = server.requests().size();
        AppDriver.startMain(AppDriver.startSplash());
        return server.requests().subList(before, server.requests().size()).toString();
    }

    private String updateDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null when no dialog is up or the latest one was closed; a shown dialog is taken to be an
        // AlertDialog.
        return dialog == null || !dialog.isShowing() ? null
                : String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle());
    }

    /** A first start shows the privacy screen and, once accepted, the forecasts of the device's location. */
    @Test
    public void firstStartShowsPrivacyThenForecastsOfDeviceLocation() {
        MeteoActivity main = firstStart();
        assertEquals("Wien", main.getCurrentCity().getCity());
        assertTrue(AppDriver.visibleTexts(main.getWindow().getDecorView()).contains("Wien"));
    }

    /** A later start skips the privacy screen and shows the stored city, wherever the device is. */
    @Test
    public void laterStartSkipsPrivacyAndShowsStoredCity() {
        firstStart();
        // The device moves after the first start, so a later start that used the device location
        // would show Graz instead of Wien.
        AppDriver.setLocation(GRAZ);
        SplashscreenActivity splash = AppDriver.startSplash();
        MeteoActivity main = AppDriver.startMain(splash);
        // The privacy screen's button must be absent on a later start.
        assertNull(splash.findViewById(R.id.privacy_button_ok));
        assertEquals("Wien", main.getCurrentCity().getCity());
    }

    /** With an interstitial cascade and a due interstitial popup, the start shows the interstitial, then the main screen. */
    @Test
    public void dueInterstitialIsShownBeforeMainScreen() {
        startsWithAdConfiguration();
        String events = eventsDuring(() -> AppDriver.startMain(AppDriver.startSplash()));
        assertTrue(events, events.contains("admob-interstitial-shown"));
    }

    /** Coming back to the start screen after the interstitial ended opens no second main screen. */
    @Test
    public void endedInterstitialOpensOneMainScreen() {
        startsWithAdConfiguration();
        ActivityController<SplashscreenActivity> splash = Robolectric.buildActivity(SplashscreenActivity.class).setup();
        // Waits until the start screen has started the main screen; getNextStartedActivity then
        // takes that start off the list.
        waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        shadowOf(splash.get()).getNextStartedActivity();
        splash.pause().resume();
        // After pause and resume, any further start would now be next, so null means no second
        // main screen.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** Without an interstitial cascade, the start goes straight to the main screen, asking for no popup. */
    @Test
    public void noInterstitialWithoutCascade() {
        // The server then offers only an empty cascade, so no interstitial cascade is stored.
        server.setCascades(Collections.singletonMap(2, new int[0]));
        startsWithAdConfiguration();
        assertFalse(laterStartRequests().contains("popups.php"));
    }

    /** A paid user's start goes straight to the main screen, asking for no popup and collecting no analytics. */
    @Test
    public void paidUserGetsNoInterstitial() {
        startsWithAdConfiguration();
        BillingClient.grantPurchasesForTests("otadsfree");
        // One start runs with the purchase before laterStartRequests counts the requests of the
        // start after it.
        AppDriver.startMain(AppDriver.startSplash());
        assertFalse(laterStartRequests().contains("popups.php"));
        assertFalse(FirebaseAnalytics.getInstance(app()).isAnalyticsCollectionEnabled());
    }

    /** A newer version on the server shows the update dialog. */
    @Test
    public void newerVersionShowsUpdateDialog() {
        // Above the installed 3.25.0, which sameVersionShowsNoUpdateDialog uses.
        server.setLatestVersion("3.26.0");
        AppDriver.startSplash();
        waitFor(() -> updateDialogTitle() != null);
        assertEquals(app().getString(com.ixdalio.android.R.string.update_title), updateDialogTitle());
    }

    /** The installed version on the server shows no update dialog. */
    @Test
    public void sameVersionShowsNoUpdateDialog() throws InterruptedException {
        server.setLatestVersion("3.25.0");
        AppDriver.startSplash();
        // Waiting for the request, then sleeping and moving the clock, gives the answer time to
        // arrive and be handled, so the null check cannot pass merely by coming too early.
        waitFor(() -> server.requests().stream().anyMatch(url -> url.contains("/appversion.php")));
        Thread.sleep(500);
        AppDriver.advance(100);
        assertNull(updateDialogTitle());
    }

    /** The consent answer decides whether the privacy screen offers the consent button. */
    @Test
    public void consentAnswerSetsConsentButton() {
        // Set before the first start, so the consent answer of that start requires privacy
        // options.
        UserMessagingPlatform.setPrivacyOptionsRequiredForTests(true);
        firstStart();
        PrivacyActivity required = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertEquals(View.VISIBLE, required.findViewById(R.id.button).getVisibility());

        UserMessagingPlatform.setPrivacyOptionsRequiredForTests(false);
        // A further start takes up the changed answer before the second privacy screen is built.
        AppDriver.startMain(AppDriver.startSplash());
        PrivacyActivity notRequired = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertEquals(View.GONE, notRequired.findViewById(R.id.button).getVisibility());
    }
}
