/*
 * Drives the main screen's two side menus as a user would, against the stub server, on a fixed
 * 360x640dp xhdpi screen. Before each test the driver is set up on Wien, a first start opens
 * MeteoActivity, and time advances 1000 ms. Each test opens a menu, finds rows by their joined
 * visible text, and clicks them through the ListView, with 500 ms advanced after each step. It
 * then checks the screen, the stored options and the server's request log. Created collects the
 * activities created after it is registered, which is how the tests see the screen restart after a
 * language change.
 */
package com.ixdalio.meteocommon.menu;

import static com.ixdalio.testing.AppDriver.advance;
import static com.ixdalio.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.ixdalio.android.moreapps.MoreappsActivity;
import com.ixdalio.meteo.MeteoActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.meteocommon.views.PurchaseDialog;
import com.ixdalio.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.server.StubServer;

/**
 * The side menus of the main screen, used as a user would: the options menu on the left, the
 * city search and saved cities on the right.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuTest {

    private StubServer server;
    private MeteoActivity main;

    @Before
    public void startMain() {
        // The returned server is kept so tests can make commands fail and read the URLs requested.
        server = AppDriver.setUp(AppDriver.WIEN);
        main = AppDriver.firstStart();
        advance(1000);
    }

    @After
    public void ungrant() {
        // Granting no products after each test keeps a purchase from leaking into the next one.
        BillingClient.grantPurchasesForTests();
    }

    /** A city searched by name and chosen shows its forecasts and becomes the first saved city. */
    @Test
    public void searchedCityIsShownAndSaved() {
        search("Graz");
        // "Graz (St)" is the full joined text of the search result row, and click needs an exact
        // match.
        click(right(), "Graz (St)");
        // Waits until both the current city is Graz and the progress dial is gone, so the
        // forecasts have finished loading.
        waitFor(() -> "Graz".equals(main.getCurrentCity().getCity()) && !main.isProgressDialVisible());
        advance(500);

        // 2778067 is the Graz id the save test in AddressDaoTest uses as well, and the forecast
        // request must carry it.
        assertTrue(server.requests().stream().anyMatch(url -> url.contains("cmd=forecasts&id=2778067")));
        assertTrue(AppDriver.visibleTexts(main.getWindow().getDecorView()).contains("Graz"));
        MeteoAddress saved = new AddressDao(main).getAddresses().get(0);
        assertEquals("Graz", saved.getCity());
        assertEquals("Graz", new AddressDao(main).getCurrentCity().getCity());
        openRight();
        // Graz is expected at index 1 of the shown rows of the right menu, not index 0.
        assertEquals("Graz (St)", rowTexts(right()).get(1));
    }

    /** Deleting a saved city through its long-press dialog removes it from the menu and the store. */
    @Test
    public void deletedFavoriteIsRemoved() {
        openRight();
        // Paris is one of the saved cities present after a first start.
        longClick(right(), "Paris (75, FR)");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the second entry of the long-press dialog's item list.
        shadowOf(dialog).clickOnItem(1);
        advance(500);

        assertFalse(rowTexts(right()).contains("Paris (75, FR)"));
        // London is still listed, so only the chosen city was removed.
        assertTrue(rowTexts(right()).contains("London (GB)"));
        assertFalse(new AddressDao(main).getAddresses().stream().anyMatch(a -> "Paris".equals(a.getCity())));
    }

    /** Switching the temperature option to °F shows every temperature converted. */
    @Test
    public void temperatureUnitSwitchShowsFahrenheit() {
        List<String> celsius = temperatures();
        assertFalse(celsius.isEmpty());
        openLeft();
        click(left(), "Einstellungen");
        // Clicking the row switches the unit, and the row's text changes to °F, which the next
        // line checks.
        click(left(), "Temperatur: °C");
        assertTrue(rowTexts(left()).contains("Temperatur: °F"));
        main.close();
        advance(500);

        List<String> expected = new ArrayList<>();
        for (String c : celsius) {
            // Strips the trailing "°" before parsing. For example, "-2°" becomes -2, -2*1.8+32 =
            // 28.4 rounds to 28, and the result is "28°". "1°" gives 33.8, which rounds to "34°".
            int degrees = Integer.parseInt(c.substring(0, c.length() - 1));
            // 9/5f divides an int by a float, so the factor is 1.8. Writing 9/5 would be integer
            // division and give 1.
            expected.add(Math.round(degrees * 9 / 5f + 32) + "°");
        }
        // The lists must match in count and order, so every temperature on screen was converted.
        assertEquals(expected, temperatures());
    }

    /** Choosing English saves it and restarts the screen, with its forecasts and menus, in English; Deutsch turns it back. */
    @Test
    public void chosenLanguageIsSavedAndApplied() {
        List<Activity> created = new ArrayList<>();
        ((Application) main.getApplicationContext()).registerActivityLifecycleCallbacks(new Created(created));
        openLeft();
        click(left(), "Sprache");
        click(left(), "English");
        // The language change is seen only through a newly created activity, and the first one
        // created is the English screen.
        waitFor(() -> !created.isEmpty());
        MeteoActivity recreated = (MeteoActivity) created.get(0);
        AppDriver.waitForForecasts(recreated);

        // The option is stored as "en_US", while the resources only report the language "en".
        assertEquals("en_US", new OptionDao(main).getLocale());
        assertEquals("en", recreated.getResources().getConfiguration().locale.getLanguage());
        String day = ((TextView) recreated.findViewById(R.id.day_title)).getText().toString();
        // The day title must start with an English weekday, for example "Monday 3.".
        assertTrue(day, day.matches("(Sun|Mon|Tues|Wednes|Thurs|Fri|Satur)day .*"));
        assertTrue(AppDriver.visibleTexts(recreated.getWindow().getDecorView()).contains("Night"));
        recreated.toggleLeft();
        advance(500);
        assertTrue(rowTexts(recreated.getLeftMenuListView()).contains("Settings"));

        click(recreated.getLeftMenuListView(), "Language");
        click(recreated.getLeftMenuListView(), "Deutsch");
        // Switching back creates a second activity, found at index 1 of the same list.
        waitFor(() -> created.size() > 1);
        MeteoActivity german = (MeteoActivity) created.get(1);
        AppDriver.waitForForecasts(german);
        assertTrue(AppDriver.visibleTexts(german.getWindow().getDecorView()).contains("Nacht"));
    }

    /** The remove-ads dialog shows both prices, and a refused purchase leaves the ads. */
    @Test
    public void refusedPurchaseKeepsAds() {
        openLeft();
        click(left(), "Werbung entfernen");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PurchaseDialog);
        List<String> texts = AppDriver.visibleTexts(dialog.getWindow().getDecorView());
        // The prices are formatted the German way, with a decimal comma and a trailing €.
        assertTrue(texts.toString(), texts.contains("2,99 € für ein Jahr"));
        assertTrue(texts.toString(), texts.contains("1,99 € pro Jahr"));

        // No purchase was granted in this test, so the store refuses the one-year purchase.
        dialog.findViewById(R.id.button_oneyear).performClick();
        advance(1000);

        assertFalse(new AdDao(main).getPaid());
        Pager pager = pager();
        // The ad page is still there, one page more than there are days.
        assertEquals(pager.getItemCount() + 1, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_layout).getVisibility());
        openLeft();
        assertTrue(rowTexts(left()).contains("Werbung entfernen"));
    }

    /** "More apps" opens the list of apps the server offers. */
    @Test
    public void moreAppsShowsServerApps() {
        openLeft();
        click(left(), "Weitere Apps");
        // Polls until the click has started an activity, then takes that activity's intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreappsActivity.class.getName(), intent.getComponent().getClassName());

        Activity moreapps = Robolectric.buildActivity(MoreappsActivity.class, intent).setup().get();
        advance(500);
        List<String> texts = AppDriver.visibleTexts(moreapps.getWindow().getDecorView());
        // "Skiwetter" comes from the app list the stub server returns.
        assertTrue(texts.toString(), texts.contains("Skiwetter"));
    }

    /** A blank search asks the server nothing and says no city was found. */
    @Test
    public void blankSearchSendsNothing() {
        server.reset();
        // Two spaces count as a blank search.
        search("  ");

        // The request log must hold no search command at all after the blank search.
        assertTrue(server.requests().stream().noneMatch(url -> url.contains("cmd=search")));
        assertEquals("Keine Stadt gefunden", ShadowToast.getTextOfLatestToast());
    }

    /** A search the server fails says no city was found and ends the wait, favorites kept. */
    @Test
    public void failedSearchSaysNoCity() {
        // The search command fails, so the text below is the failure path, not an empty result.
        server.failCommand("search");
        search("Linz");

        assertEquals("Keine Stadt gefunden", ShadowToast.getTextOfLatestToast());
        // No Linz row is added and the saved Wien row stays, so the failed search leaves the
        // favorites as they were.
        assertFalse(rowTexts(right()).contains("Linz (OÖ)"));
        assertTrue(rowTexts(right()).contains("Wien (W)"));
    }

    /** A subscription bought from the remove-ads dialog takes the ad pages, banner and menu row away. */
    @Test
    public void boughtSubscriptionRemovesAds() {
        // The subscription is granted before the button is clicked, so the store reports the
        // purchase as made.
        BillingClient.grantPurchasesForTests("subadsfree");
        openLeft();
        click(left(), "Werbung entfernen");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_subscribe).performClick();
        advance(1000);

        assertTrue(new AdDao(main).getPaid());
        Pager pager = pager();
        assertEquals(pager.getItemCount(), pager.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.banner_layout).getVisibility());
        openLeft();
        assertFalse(rowTexts(left()).contains("Werbung entfernen"));
    }

    /** Choosing the language already saved keeps the screen as it is. */
    @Test
    public void savedLanguageChosenAgainKeepsScreen() {
        // Saving de_DE first makes Deutsch the language already chosen.
        new OptionDao(main).saveLocale("de_DE");
        List<Activity> created = new ArrayList<>();
        ((Application) main.getApplicationContext()).registerActivityLifecycleCallbacks(new Created(created));
        openLeft();
        click(left(), "Sprache");
        click(left(), "Deutsch");
        advance(1000);

        // No activity was created, so choosing the same language did not restart the screen.
        assertTrue(created.isEmpty());
        // isOpened still holds on the same activity after the repeated choice.
        assertTrue(main.isOpened());
    }


    private void openLeft() {
        main.toggleLeft();
        // Advances 500 ms after the toggle before any rows are read.
        advance(500);
    }

    private void openRight() {
        main.toggleRight();
        advance(500);
    }

    private ListView left() {
        return main.getLeftMenuListView();
    }

    private ListView right() {
        return main.getRightMenuListView();
    }

    /** Opens the right menu, types the text and starts the search from the keyboard. */
    private void search(String text) {
        openRight();
        EditText field = right().findViewById(R.id.search_text);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for the progress dial to go away, then advances so the result rows are laid out.
        waitFor(() -> !main.isProgressDialVisible());
        advance(500);
    }

    /**
     * Reads only the rows currently laid out as children. Rows scrolled out of view are not
     * included.
     */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(String.join(" ", AppDriver.visibleTexts(list.getChildAt(i))));
        }
        return texts;
    }

    private static View row(ListView list, String text) {
        // Child order matches the rowTexts order, so the index found is also the child index.
        int index = rowTexts(list).indexOf(text);
        // On failure the message lists the shown rows, which helps find a row whose text changed.
        assertNotEquals(text + " in " + rowTexts(list), -1, index);
        return list.getChildAt(index);
    }

    private static void click(ListView list, String text) {
        View row = row(list, text);
        // The item click needs the adapter position. That position can differ from the child index
        // once the list scrolls or has header rows.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        advance(500);
    }

    private static void longClick(ListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        // Calls the long-click listener directly, so the list must already have one set.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        advance(500);
    }

    private Pager pager() {
        // Looks only at the direct children of content_layout and fails the test if no Pager is
        // there.
        ViewGroup content = main.findViewById(R.id.content_layout);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Pager) {
                return (Pager) content.getChildAt(i);
            }
        }
        throw new AssertionError("no forecast pager");
    }

    /** The temperatures on screen ("-2°", "1°", ...), in layout order. */
    private List<String> temperatures() {
        // Keeps only texts such as "-2°" or "15°"; "15°C" and "Temperatur: °C" do not match the
        // pattern.
        return AppDriver.visibleTexts(pager()).stream().filter(t -> t.matches("-?\\d+°")).collect(Collectors.toList());
    }

    /**
     * Records each created activity in the list the test owns. The other lifecycle callbacks do
     * nothing.
     */
    private static final class Created implements Application.ActivityLifecycleCallbacks {

        private final List<Activity> created;

        Created(List<Activity> created) {
            this.created = created;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            created.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
}
