/*
 * Checks that RadarFrame.nextFrame reads one frame object from a JSON stream, writes an inline
 * image given as an array of byte values to a file and parses the frame's time.
 * RadarLayer.nextLayer is also checked: bytes it cannot decode must not stop it from reading the
 * keys after them.
 */
package com.ixdalio.meteocommon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.stream.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RadarFrameTest {

    /** A frame whose image comes inline as an array of byte values is decoded and cached as PNG. */
    @Test
    public void inlineImageIsCachedAndTimeParsed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A 4 x 3 bitmap, so the width of 4 read back from the cached file shows that this very
        // image was written.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        StringBuilder bytes = new StringBuilder();
        // Java bytes are signed, so the array can hold negative numbers, and the reader must turn
        // each one back into a byte.
        for (byte b : png.toByteArray()) {
            // A comma goes before every value except the first, which gives a valid JSON array.
            bytes.append(bytes.length() == 0 ? "" : ",").append(b);
        }
        // The "unknown" key checks that keys the reader does not know are skipped. The time is
        // sent under "timestep".
        String json = "{\"timestep\":\"2025-07-01 12:15:00\",\"unknown\":1,\"image\":[" + bytes + "]}";

        // The index 3 names the cache file, hence "frame_3" below.
        RadarFrame frame = RadarFrame.nextFrame(context, new JsonReader(new StringReader(json)), "radar", 3);

        assertEquals("frame_3", frame.getFile().getName());
        assertTrue(frame.getFile().exists());
        assertEquals(4, BitmapFactory.decodeFile(frame.getFile().getPath()).getWidth());
        // "12:15:00" gives minute 15.
        assertEquals(15, frame.getCalendar().get(Calendar.MINUTE));
    }

    /** Inline bytes that are no image leave the frame and the layer without a picture, and parsing goes on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undecodableInlineImageKeepsParsing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // "image" comes before "utc", so the reader must get past the undecodable array before it
        // can read the time.
        RadarFrame frame = RadarFrame.nextFrame(context,
                new JsonReader(new StringReader("{\"image\":[1,2,3],\"utc\":\"2025-07-01 12:15:00\"}")), "radar", 0);
        // The same order for a layer: after the undecodable "map-layer", "zindex" must still be
        // read as 1.
        RadarLayer layer = RadarLayer.nextLayer(context,
                new JsonReader(new StringReader("{\"map-layer\":[1,2,3],\"zindex\":1}")), "radar", 0);

        assertEquals(15, frame.getCalendar().get(Calendar.MINUTE));
        assertEquals(Integer.valueOf(1), layer.getZIndex());
    }
}
