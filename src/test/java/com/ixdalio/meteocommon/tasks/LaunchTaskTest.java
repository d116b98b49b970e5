package com.ixdalio.meteocommon.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixdalio.meteo.MeteoActivity;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.testing.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTaskTest {

    private StubServer server;

    @Before
    public void setUp() {
        // the device is in Wien
        server = AppDriver.setUp(AppDriver.WIEN);
    }

    /** Starts the main screen, which runs the launch task, and returns the city it shows. */
    private String launchedCity() {
        // Built directly rather than through the splash screen, so no privacy screen is shown.
        MeteoActivity main = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        AppDriver.waitForForecasts(main);
        return main.getCurrentCity().getCity();
    }

    private void storeGraz() {
        MeteoAddress graz = new MeteoAddress();
        graz.setGeonameid("2778067");
        graz.setCity("Graz");
        // Putting Graz in first position makes it the stored city a launch finds.
        new AddressDao(AppDriver.app()).saveAddressInFirstPosition(graz);
    }

    private boolean requested(String cmd) {
        // The trailing "&" makes the command name match whole, so "cmd=forecasts" is not matched
        // by a longer name. It also means a command that is the last URL parameter would not be
        // found.
        return server.requests().stream().anyMatch(url -> url.contains("cmd=" + cmd + "&"));
    }

    /** With a stored city and automatic location off, the stored city is loaded, not the device's. */
    @Test
    public void storedCityWithoutAutolocation() {
        storeGraz();

        assertEquals("Graz", launchedCity());
        // With no reverse geolocation, the device position was never turned into a city.
        assertFalse(requested("reversegeoloc"));
    }

    /** With automatic location on, the device's city wins over the stored one. */
    @Test
    public void autolocationPrefersDevice() {
        storeGraz();
        new OptionDao(AppDriver.app()).saveAutoLocation(true);

        assertEquals("Wien", launchedCity());
    }

    /** Forecasts still valid for the stored city are shown again without asking the server. */
    @Test
    public void freshStoredForecastsNeedNoRequest() {
        assertEquals("Wien", launchedCity());
        // Clears the recorded requests, so the check below sees only the second launch.
        server.reset();

        assertEquals("Wien", launchedCity());
        assertFalse(requested("forecasts") || requested("reversegeoloc"));
    }
}
