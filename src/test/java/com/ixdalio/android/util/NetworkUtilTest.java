/*
 * Checks how NetworkUtil treats an HTTP error from the stub server: getInputStreamForUrl throws an
 * IOException, and makeHttpRequest returns null for the same URL.
 */
package com.ixdalio.android.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    /** An HTTP error status fails the request with IOException, which makeHttpRequest turns into null. */
    @Test
    public void errorStatusFailsWithIOException() {
        StubServer.start().reset();
        // The "forecasts" failure matches the cmd=forecasts parameter of the URL below.
        StubServer.start().failCommand("forecasts");
        String url = "http://weather-api.example/proxy?cmd=forecasts&id=2761369";

        IOException e = assertThrows(IOException.class, () -> NetworkUtil.getInputStreamForUrl(url));
        // Passing the message as the assertion text shows it when the test fails. The check needs
        // the status 500 to appear in that message.
        assertTrue(e.getMessage(), e.getMessage().contains("500"));
        assertNull(NetworkUtil.makeHttpRequest(url));
    }
}
