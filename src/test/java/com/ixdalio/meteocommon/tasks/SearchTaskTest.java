/*
 * The test class is itself the SearchInterface listener. onAddressesFound records the list and the
 * error flag and sets found, and search waits for that flag. JUnit builds a new instance for each
 * test, so the fields start empty every time.
 */
package com.ixdalio.meteocommon.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdalio.meteocommon.menu.FavoriteItem;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.testing.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest implements SearchInterface {

    private StubServer server;
    private boolean found;
    private List<MeteoAddress> addresses;
    private boolean error;

    @Before
    public void startServer() {
        server = StubServer.start();
        server.reset();
    }

    @Override
    public void deleteFavorite(FavoriteItem item) {
    }

    @Override
    public void onAddressesFound(List<MeteoAddress> addresses, boolean error) {
        // Stays null when the callback delivers no list, as in the blank search.
        this.addresses = addresses;
        this.error = error;
        found = true;
    }

    private void search(String text) {
        // Every search is limited to the country AT.
        new SearchTask(AppDriver.app(), new Search(text, "AT"), this).execute();
        // waitFor idles the main looper between checks, so the callback can run there. It fails
        // after 60 s.
        AppDriver.waitFor(() -> found);
    }

    /** A search by name finds the matching city with its geonames id. */
    @Test
    public void findsCityByName() {
        search("Graz");

        assertFalse(error);
        assertEquals(1, addresses.size());
        assertEquals("Graz", addresses.get(0).getCity());
        assertEquals("2778067", addresses.get(0).getGeonameid());
    }

    /** A blank search fails at once, without a request to the server. */
    @Test
    public void blankSearchFailsWithoutRequest() {
        // Spaces only count as blank.
        search("  ");

        assertTrue(error);
        assertNull(addresses);
        // No search command may reach the server for a blank text.
        assertTrue(server.requests().stream().noneMatch(url -> url.contains("cmd=search")));
    }
}
