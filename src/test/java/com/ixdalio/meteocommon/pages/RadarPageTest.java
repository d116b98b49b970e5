/*
 * Drives the radar page through the whole app under Robolectric, with a device in Wien and a first
 * start through the splash screen before each test. Each test switches the main activity's content
 * to the radar and finds the RadarPage in the view tree. The tests cover playing frames, reuse of
 * a stored radar, swapping the frames for a MediaPlayer movie and back, reloading after a change
 * of city, and the error path. Request counts are read from the server's log of URLs, which
 * AppDriver.setUp resets, so each test counts only its own requests.
 */
package com.ixdalio.meteocommon.pages;

import static com.ixdalio.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.FrameVideoView;
import com.ixdalio.meteo.MeteoActivity;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.testing.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalTime;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RadarPageTest {

    private StubServer server;
    private MeteoActivity main;

    @Before
    public void startMain() {
        server = AppDriver.setUp(AppDriver.WIEN);
        main = AppDriver.firstStart();
    }

    private RadarPage openRadar() {
        main.setContent(MainActivity.CONTENT_RADAR);
        // Waiting for the progress dial to vanish means the load has finished or failed before the
        // page is looked up.
        waitFor(() -> !main.isProgressDialVisible());
        // Gives null when no RadarPage is in the tree; the failure test relies on this.
        return find(main.getWindow().getDecorView(), RadarPage.class);
    }

    private long radarRequests() {
        // Counts only radar commands, so forecast and other requests made at start do not change
        // the count.
        return server.requests().stream().filter(url -> url.contains("cmd=mapradar")).count();
    }

    /**
     * Depth-first search in child order. The view itself is checked first, the first match wins,
     * and null is returned when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The radar of the current city shows its frames, and playing moves the frame and its time label. */
    @Test
    public void radarPlaysFramesOfCurrentCity() {
        RadarPage page = openRadar();
        // The radar request must carry the current city's id and the radar type.
        assertTrue(server.requests().stream().anyMatch(url -> url.contains("cmd=mapradar") && url.contains("id=2761369")
                && url.contains("type=radar")));
        FrameVideoView video = page.findViewById(R.id.video);
        TextView time = page.findViewById(R.id.progresstext);
        String first = time.getText().toString();
        assertTrue(first, first.matches("\\d\\d:\\d\\d"));
        // Runs the looper until playback replaces the first label.
        waitFor(() -> !time.getText().toString().equals(first));
        // Consecutive frames are 15 minutes apart. LocalTime wraps at midnight, so a first label
        // of 23:50 followed by 00:05 still passes.
        assertEquals(LocalTime.parse(first).plusMinutes(15), LocalTime.parse(time.getText()));
        // Child 1 of the video view is the image view that shows the current frame.
        assertNotNull(((ImageView) video.getChildAt(1)).getDrawable());
    }

    /** A second opening within the validity time shows the stored radar without a new request. */
    @Test
    public void secondOpeningUsesStoredRadar() {
        openRadar();
        // Leaving for the forecasts and coming back makes the second opening.
        main.setContent(MainActivity.CONTENT_FORECASTS);
        RadarPage page = openRadar();
        // Only the first opening may have asked the server.
        assertEquals(1, radarRequests());
        assertEquals(8, ((FrameVideoView) page.findViewById(R.id.video)).getFrameCount());
    }

    private View button(RadarPage page, int type) {
        // The type constants double as child positions inside the page's first child's first
        // child, so a change to the button layout breaks this lookup.
        return ((ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0)).getChildAt(type);
    }

    private MediaPlayer playAnimation(RadarPage page, String url) {
        // Registers a 60000 ms movie with a 100 ms preparation delay. Without this entry the
        // shadow player does not know the data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        View button = button(page, RadarPage.TYPE_WIND);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        // 200 ms passes the 100 ms preparation delay, so the player is prepared and started before
        // it is read.
        AppDriver.advance(200);
        return main.getPlayer();
    }

    /** An animation button plays that animation's movie in place of the frames. */
    @Test
    public void animationButtonPlaysMovie() {
        String url = "http://weather-api.example/video/satfilm.mp4";
        RadarPage page = openRadar();
        MediaPlayer player = playAnimation(page, url);
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(url, main.getCurrentMovie());
        // While the movie plays, the frames view is removed from the page.
        assertNull(page.findViewById(R.id.video));
    }

    /** Going from an animation back to the radar releases the movie's player and shows the frames. */
    @Test
    public void radarButtonAfterAnimationStopsMovie() {
        RadarPage page = openRadar();
        MediaPlayer player = playAnimation(page, "http://weather-api.example/video/satfilm.mp4");
        button(page, RadarPage.TYPE_RADAR).performClick();
        // Advancing by zero runs the work already posted to the main looper.
        AppDriver.advance(0);
        // The END state shows that the player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(main.getPlayer());
        assertNotNull(page.findViewById(R.id.video));
    }

    /** After a change of city, the radar is loaded for the new city rather than taken from the store. */
    @Test
    public void otherCityLoadsItsRadar() {
        openRadar();
        // If no stored address is Paris, no change happens and the request count below fails.
        for (MeteoAddress address : new AddressDao(main).getAddresses()) {
            if (address.getCity().equals("Paris")) {
                main.onAddressChanged(address);
            }
        }
        // The new city's forecasts must be shown before the radar is opened again.
        AppDriver.waitForForecasts(main);
        openRadar();
        // One radar request for each city; the store is not reused across cities.
        assertEquals(2, radarRequests());
        assertTrue(server.requests().stream().anyMatch(url -> url.contains("cmd=mapradar") && url.contains("id=2988507")));
    }

    /** A failed radar load shows the error, then returns to the forecasts. */
    @Test
    public void failedRadarShowsErrorAndForecasts() {
        server.failCommand("mapradar");
        openRadar();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.radar_unavailable), shadowOf(dialog).getMessage().toString());
        // Dismissing the error with the positive button must remove the radar page and show the
        // pager again.
        AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(find(main.getWindow().getDecorView(), RadarPage.class));
        assertEquals(View.VISIBLE, find(main.getWindow().getDecorView(), Pager.class).getVisibility());
    }
}
