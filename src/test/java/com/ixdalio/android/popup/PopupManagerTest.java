package com.ixdalio.android.popup;

import static com.ixdalio.testing.AppDriver.app;
import static com.ixdalio.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.testing.Outcome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

import stubs.server.StubServer;

/** Loading the popup configuration from the server and showing a due popup. */
@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // The server is shared, so popups set by earlier tests are cleared.
        server.reset();
    }

    @After
    public void tearDown() {
        // points the http proxy at the stand-in server again
        StubServer.start();
    }

    /** Loads the configuration; returns "succeeded" or "failed". */
    private static String load(PopupManager manager) {
        Outcome outcome = new Outcome();
        manager.load(false, outcome);
        // Blocks until the load has reported its outcome.
        return outcome.await().failed ? "failed" : "succeeded";
    }

    /** A parameter the app does not know is skipped, and the popup's other parameters are read. */
    @Test
    public void unknownParameterIsSkipped() {
        // "label" is the parameter the app does not know.
        server.setPopups("{\"popups\":{\"interstitial\":{\"count\":3,\"label\":\"x\",\"unit\":\"start\"}}}");
        PopupManager manager = new PopupManager(app(), 0, "de", false);
        assertEquals("succeeded", load(manager));
        Popup popup = manager.loadFromPreferences().get(Popup.POPUP_TYPE_INTERSTITIAL);
        assertEquals(Popup.POPUP_UNIT_START, popup.getUnit());
        // The count is read as a float.
        assertEquals(3f, popup.getCount(), 0f);
    }

    /** A popup entry that cannot be parsed fails the load. */
    @Test
    public void brokenEntryFailsTheLoad() {
        // The comma missing after 3 makes the JSON unparsable.
        server.setPopups("{\"popups\":{\"interstitial\":{\"count\":3 \"unit\":\"start\"}}}");
        assertEquals("failed", load(new PopupManager(app(), 0, "de", false)));
    }

    /** A popup changed to the unit forall counts the starts from the change on. */
    @Test
    public void changeToForallCountsStartsAgain() {
        PopupManager manager = new PopupManager(app(), 0, "de", false);
        assertEquals("succeeded", load(manager));
        manager.incrementPopupCount(1);
        manager.incrementPopupCount(1);

        server.setPopups("{\"popups\":{\"interstitial\":{\"count\":2,\"unit\":\"forall\"}}}");
        // Removes the stored load time so that the next load reads the changed configuration.
        PreferencesUtil.getPreferences(app()).edit().remove(PopupManager.PREFERENCE_LOAD_TIME).commit();
        assertEquals("succeeded", load(manager));
        assertNotNull(manager.getStartPopup(manager.incrementPopupCount(1)));
    }

    /** A due moreapps popup whose moreapps cannot be loaded no longer counts as showing. */
    @Test
    public void failedMoreappsLoadEndsThePopup() throws IOException {
        server.setPopups("{\"popups\":{\"moreapps\":{\"count\":1,\"unit\":\"start\"}}}");
        PopupManager manager = new PopupManager(app(), 0, "de", false);
        assertEquals("succeeded", load(manager));
        manager.notifyStart();

        // no server from here on: the moreapps load fails
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        manager.notifyAction();
        // The popup shows right after the action; the failed load ends it later on another thread,
        // so the end is polled.
        assertTrue(manager.isShowing());
        waitFor(() -> !manager.isShowing());
    }
}
