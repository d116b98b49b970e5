package com.ixdalio.meteocommon.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.testing.AppDriver;
import com.ixdalio.testing.Outcome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GetRadarTaskTest {

    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        server.reset();
    }

    private Outcome loadRadar() {
        // Radar.RADAR_RADAR is the type used unless a test names another.
        return loadRadar(Radar.RADAR_RADAR);
    }

    private Outcome loadRadar(String radarType) {
        MeteoAddress wien = new MeteoAddress();
        wien.setGeonameid("2761369");
        wien.setCountryISO2("AT");
        Outcome outcome = new Outcome();
        new GetRadarTask(AppDriver.app(), wien, radarType, outcome).execute();
        return outcome.await();
    }

    /** The radar's frames carry the times and image addresses the server sent, and its layers are fetched. */
    @Test
    public void readsFramesAndLayers() throws Exception {
        Radar radar = (Radar) loadRadar().result;

        JSONArray sent = Outcome.answerTo(server, "mapradar").getJSONArray("map-content");
        assertEquals(sent.length(), radar.getFrameCount());
        // the answer asked again may be one 15-minute step later; the frames then all shift by it
        long shift = sentTime(sent, 0) - radar.getFrame(0).getCalendar().getTimeInMillis();
        // 15 * 60 * 1000 = 900000 ms, one step.
        assertTrue(shift == 0 || shift == 15 * 60 * 1000);
        for (int i = 0; i < sent.length(); i++) {
            // Each frame keeps the sent image address under "url".
            assertEquals(sent.getJSONObject(i).getString("image"), radar.getFrame(i).getJson().getString("url"));
            // Every frame must be off by the same shift, not only the first.
            assertEquals(sentTime(sent, i), radar.getFrame(i).getCalendar().getTimeInMillis() + shift);
        }
        assertTrue(radar.getBackground().getFile().exists());
        assertTrue(radar.getForegroundBitmap() != null);
        assertEquals("2761369", radar.getAddress().getGeonameid());
    }

    /** A frame's time as sent, under the key "utc" or "timestep". */
    private static long sentTime(JSONArray frames, int i) throws Exception {
        JSONObject frame = frames.getJSONObject(i);
        // When a frame has both keys, "utc" wins.
        String time = frame.has("utc") ? frame.getString("utc") : frame.getString("timestep");
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
    }

    /** A server failure is reported as a failure. */
    @Test
    public void serverFailureFails() {
        server.failCommand("mapradar");

        Outcome outcome = loadRadar();

        assertTrue(outcome.failed);
        assertNull(outcome.result);
    }

    /** A radar type the task does not know is reported as a failure. */
    @Test
    public void unknownRadarTypeFails() {
        // "webcam" is not a type the task knows, so it fails without a result.
        assertTrue(loadRadar("webcam").failed);
    }
}
