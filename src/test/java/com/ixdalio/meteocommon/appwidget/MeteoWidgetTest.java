/*
 * Exercises the home-screen widget end to end against the stub server. addWidget creates a widget
 * through the shadow AppWidgetManager, opens the configure activity with that widget's id, clicks
 * the row of the chosen city, and waits until the widget shows a city name. Tests then read the
 * widget's views through getViewFor, count the live requests in the server log, and fetch the same
 * live JSON themselves to get the expected values. setUp clears the provider's static store and
 * its three caches, so each test starts with no widgets known.
 */
package com.ixdalio.meteocommon.appwidget;

import static com.ixdalio.testing.AppDriver.app;
import static com.ixdalio.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.meteo.MeteoActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.LiveDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.testing.AppDriver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MeteoWidgetTest {

    /**
     * City id of Paris, as it appears in the server's cmd=live&id= and forecast URLs.
     */
    private static final String PARIS = "2988507";

    private StubServer server;
    private ShadowAppWidgetManager widgets;
    private MeteoWidgetConfigureActivity configure;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.setUp(AppDriver.WIEN);
        widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // The provider keeps its store and caches in static fields, which outlive a test's application.
        java.lang.reflect.Field dao = MeteoWidgetProvider.class.getDeclaredField("dao");
        // The field is not accessible from here. Because it is static, it is written with a null
        // target.
        dao.setAccessible(true);
        dao.set(null, null);
        // These three caches are reachable directly and are cleared so entries from earlier tests
        // do not show up.
        MeteoWidgetProvider.mNames.clear();
        MeteoWidgetProvider.mLives.clear();
        MeteoWidgetProvider.mLiveProviders.clear();
    }

    /** Adds a widget as the home screen does, and chooses the city in its configuration screen. */
    private int addWidget(String city) {
        int id = widgets.createWidget(MeteoWidgetProvider.class, R.layout.appwidget_layout);
        // Carries the widget id in the same extra the home screen passes to a configure activity.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        configure = Robolectric.buildActivity(MeteoWidgetConfigureActivity.class, intent).setup().get();
        ListView list = configure.getListView();
        // Every row whose text starts with the city name is clicked. "Paris" therefore also
        // matches any longer name that begins with it.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(city)) {
                shadowOf(list).performItemClick(i);
            }
        }
        // The wait ends once the chosen city has reached the widget's city text.
        waitFor(() -> text(id, R.id.city).length() > 0);
        return id;
    }

    private String text(int id, int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    /**
     * Counts the logged URLs that contain "cmd=live&id=" followed by the given id.
     */
    private long liveRequests(String cityId) {
        return server.requests().stream().filter(url -> url.contains("cmd=live&id=" + cityId)).count();
    }

    private static JSONObject live(String cityId) throws Exception {
        try (InputStream in = new URL("http://weather-api.example/proxy?cmd=live&id=" + cityId).openStream()) {
            // The server's reply wraps the live data in a "content" object, and the assertions
            // read from that object.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("content");
        }
    }

    /** A widget configured for a city shows that city's station, symbol and temperature from the server. */
    @Test
    public void configuredWidgetShowsLiveOfCity() throws Exception {
        int id = addWidget("Paris");
        // Finishing with RESULT_OK tells the widget host that the configuration succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertTrue(configure.isFinishing());
        JSONObject live = live(PARIS);
        assertEquals("Paris", text(id, R.id.city));
        assertEquals("Station: Paris Montsouris", text(id, R.id.station));
        // The widget shows the server's integer temperature followed by "°C", for example 12 as
        // "12°C".
        assertEquals(live.getInt("temperature") + "°C", text(id, R.id.temperature));
        ImageView image = widgets.getViewFor(id).findViewById(R.id.image);
        // The drawable is compared by the resource id MeteoUtil.getPictoImg gives for the live
        // symbol.
        assertEquals(MeteoUtil.getPictoImg(live.getInt("symbol")), shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** When the live cannot be loaded, the widget shows its city and the no-live text. */
    @Test
    public void failedLiveShowsCityWithoutLive() {
        // The live command fails before the widget exists, so even the first load fails.
        server.failCommand("live");
        int id = addWidget("Paris");
        assertEquals("Paris", text(id, R.id.city));
        assertEquals(app().getString(R.string.no_live), text(id, R.id.text));
        // The station line is hidden and the temperature is empty, so no live value from elsewhere
        // is shown.
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.station).getVisibility());
        assertEquals("", text(id, R.id.temperature));
    }

    /** An update broadcast loads the widget's live again. */
    @Test
    public void updateBroadcastReloadsLive() {
        int id = addWidget("Paris");
        ((TextView) widgets.getViewFor(id).findViewById(R.id.station)).setText("");
        MeteoWidgetProvider.refreshAppwidgets(app());
        waitFor(() -> text(id, R.id.station).length() > 0);
        // Two requests: one from configuring the widget and one from the refresh.
        assertEquals(2, liveRequests(PARIS));
        assertEquals("Station: Paris Montsouris", text(id, R.id.station));
    }

    /** Deleting the widget forgets its city and the city's stored live. */
    @Test
    public void deletedWidgetForgetsCity() {
        int id = addWidget("Paris");
        LiveDao dao = new LiveDao(app());
        MeteoAddress address = dao.getAppwidgetAddress(id);
        assertNotNull(dao.getLive(address));
        // An explicit broadcast to the provider, with the deleted widget's id, as the home screen
        // sends it.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app(), MeteoWidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // Advancing 0 ms lets the broadcast be handled before the store is read.
        AppDriver.advance(0);
        assertNull(dao.getAppwidgetAddress(id));
        // The live is looked up through the address read before deletion, because the widget's
        // address itself is gone by now.
        assertNull(dao.getLive(address));
    }

    /** A click on the widget opens the main screen with the widget's city. */
    @Test
    public void clickOpensMainWithWidgetCity() {
        int id = addWidget("Paris");
        // The click goes to the widget's root view.
        widgets.getViewFor(id).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(MeteoActivity.class.getName(), intent.getComponent().getClassName());
        MeteoActivity main = Robolectric.buildActivity(MeteoActivity.class, intent).setup().get();
        AppDriver.waitForForecasts(main);
        // The started screen shows Paris by its city id, not the Wien location the driver was set
        // up with.
        assertEquals(PARIS, main.getCurrentCity().getGeonameid());
    }
}
