/*
 * Loads the forecasts for Graz through GetForecastTask while the main activity already shows Wien,
 * and compares the parsed Forecasts with the server's "forecasts" answer field by field. A failing
 * command must reach the listener as a NETWORK LoadingError.
 */
package com.ixdalio.meteocommon.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdalio.meteo.MeteoActivity;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.testing.AppDriver;
import com.ixdalio.testing.Outcome;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GetForecastTaskTest {

    private StubServer server;
    private MeteoActivity main;

    @Before
    public void startMain() {
        server = AppDriver.setUp(AppDriver.WIEN);
        // The activity is built directly rather than from the splash screen. Waiting for its Wien
        // forecasts keeps that first load from overlapping the Graz task.
        main = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        AppDriver.waitForForecasts(main);
    }

    /**
     * Only the geonames id and the city are set on the address.
     */
    private Outcome loadGraz() {
        MeteoAddress graz = new MeteoAddress();
        graz.setGeonameid("2778067");
        graz.setCity("Graz");
        Outcome outcome = new Outcome();
        main.executeTask(new GetForecastTask(main, graz, outcome));
        // await blocks until the listener is called and returns the same Outcome.
        return outcome.await();
    }

    /** A city's forecasts are read as the server sends them, and the city becomes the current one. */
    @Test
    public void loadsCityForecasts() throws Exception {
        Forecasts forecasts = (Forecasts) loadGraz().result;

        JSONObject sent = Outcome.answerTo(server, "forecasts").getJSONObject("content");
        assertEquals("Graz", forecasts.getAddress().getCity());
        assertEquals(sent.getJSONArray("days").length(), forecasts.getDayCount());
        // Day 6 is the seventh day and period 2 the third period, so the answer must hold at least
        // seven days.
        JSONObject lastDay = sent.getJSONArray("days").getJSONObject(6);
        JSONObject afternoon = lastDay.getJSONArray("periods").getJSONObject(2);
        PeriodForecast period = forecasts.getPeriodForecast(6, 2);
        // The parsed day is formatted as yyyy-MM-dd with Locale.US, so it can be compared with the
        // date string as sent.
        assertEquals(lastDay.getString("date"),
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(forecasts.getDay(6).getTime()));
        assertEquals(afternoon.getInt("symbol"), period.getSymbol());
        // The string is the whole number followed by a degree sign; a tempMax of 21 gives "21°".
        assertEquals(afternoon.getInt("tempMax") + "°", period.getTempMaxString(0));
        assertEquals(afternoon.getInt("tempMin") + "°", period.getTempMinString(0));
        // A successful load also stores Graz as the current city.
        assertEquals("2778067", new AddressDao(main).getCurrentCity().getGeonameid());
    }

    /** A server failure is reported to the listener as a network loading error. */
    @Test
    public void serverFailureIsNetworkError() {
        // The server now fails this command, so the task gets an error.
        server.failCommand("forecasts");

        Outcome outcome = loadGraz();

        assertTrue(outcome.failed);
        assertEquals(LoadingError.ErrorType.NETWORK, ((LoadingError) outcome.error).getType());
    }
}
