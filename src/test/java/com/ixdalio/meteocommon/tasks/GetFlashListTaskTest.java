/*
 * Runs GetFlashListTask for an address in AT against the server and compares what FlashDao then
 * holds with the "content" array the server answered for "flashlist". Names and movies are matched
 * as maps, each stored animation must have its thumbnail file on disk, and the address's country
 * must be recorded.
 */
package com.ixdalio.meteocommon.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdalio.meteocommon.dao.FlashDao;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.testing.AppDriver;
import com.ixdalio.testing.Outcome;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GetFlashListTaskTest {

    /** The animations are stored with the names and movies the server sent, each with its thumbnail cached. */
    @Test
    public void storesAnimationList() throws Exception {
        StubServer server = StubServer.start();
        server.reset();
        MeteoAddress wien = new MeteoAddress();
        wien.setGeonameid("2761369");
        wien.setCountryISO2("AT");

        Outcome outcome = new Outcome();
        // The type "animation" is the same key used to read the stored list back below.
        new GetFlashListTask(AppDriver.app(), wien, "de_DE", "animation", outcome).execute();
        outcome.await();

        assertFalse(outcome.failed);
        JSONArray sent = Outcome.answerTo(server, "flashlist").getJSONArray("content");
        // Keying by name makes the comparison independent of order; a duplicate name keeps only
        // its last movie.
        Map<String, String> sentMovies = new HashMap<>();
        for (int i = 0; i < sent.length(); i++) {
            sentMovies.put(sent.getJSONObject(i).getString("name"), sent.getJSONObject(i).getString("movie"));
        }
        FlashDao dao = new FlashDao(AppDriver.app());
        Map<String, String> storedMovies = new HashMap<>();
        for (FlashVideo flash : dao.getFlashes("animation")) {
            // Null entries from the DAO are skipped.
            if (flash != null) {
                storedMovies.put(flash.getName(), flash.getMovie());
                assertTrue(new File(flash.getJson().getString("thumbnailFile")).exists());
            }
        }
        // Without this check, an empty answer and an empty store would match.
        assertFalse(sentMovies.isEmpty());
        assertEquals(sentMovies, storedMovies);
        assertEquals("AT", dao.getAnimationCountry());
    }
}
