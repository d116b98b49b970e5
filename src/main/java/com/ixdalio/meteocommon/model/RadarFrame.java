/*
 * One time-stamped image of a radar animation, backed by a file in the cache directory and
 * optionally by the URL it comes from. nextFrame reads a frame from a streamed JSON object: an
 * image given as a byte array is re-encoded to PNG at once through setBytes, while an image given
 * as a URL only records the target file, and downloadImage later fetches it on a background
 * thread. getJson and the JSONObject constructor persist file, url and time with the same date
 * pattern as Radar.
 */
package com.ixdalio.meteocommon.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RadarFrame {

    private final static boolean LOG = false;

    /**
     * Download attempts stop once this many IOExceptions have been counted for the frame.
     */
    private static final int MAX_ERRORS = 20;

    private File file;
    private String url;
    private Calendar calendar;
    /**
     * Set while a download thread runs so that repeated downloadImage calls start no second
     * thread; cleared after success and after an IOException.
     */
    private boolean downloading;
    private int errors = 0;

    public RadarFrame() {
    }

    /**
     * Missing file or time keys leave file or calendar null, a missing url becomes the empty
     * string that optString returns, and time text that does not fit the pattern becomes a
     * JSONException.
     */
    public RadarFrame(JSONObject json) throws JSONException {
        String fileName = json.optString("file");
        if (fileName != null && !fileName.isEmpty())
            this.file = new File(fileName);

        this.url = json.optString("url");

        String dateString = json.optString("time");
        if (dateString != null && !dateString.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            this.calendar = Calendar.getInstance();
            try {
                this.calendar.setTime(sdf.parse(dateString));
            } catch (ParseException e) {
                throw new JSONException("loadDate cannot be parsed [" + dateString + "]");
            }
        }

    }

    public Calendar getCalendar() {
        return calendar;
    }

    public File getFile() {
        return file;
    }

    /**
     * Re-encodes the raw image bytes as a lossless PNG at toFile, creating parent folders first;
     * undecodable bytes make the decoder return null and leave the file empty.
     */
    public void setBytes(byte[] bytes, File toFile) {
        this.file = toFile;
        if (!this.file.getParentFile().isDirectory()) {
            this.file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(this.file)) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            Log.e("IDMOBILE", "setBytes: IOException writing to " + toFile, e);
        }
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Copies the instant into a fresh Calendar in the default time zone and locale.
     */
    public void setDate(Date date) {
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTime(date);
        this.calendar = tempCal;
    }

    /**
     * Stores the file in absolute form and the time in the shared pattern; both file and calendar
     * must be set before calling.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("url", this.url);
        json.put("file", this.file.getAbsoluteFile());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String formatedDate = sdf.format(calendar.getTime());

        json.put("time", formatedDate);

        return json;
    }

    /**
     * Returns a new frame parsed from json, unrelated to this one, or null after logging a
     * JSONException.
     */
    public Object getObjectFromJson(JSONObject json) {
        Object obj = null;

        try {
            obj = new RadarFrame(json);
        } catch (JSONException e) {
            Log.e("IDMOBILE", "RadarFrame.getObjectFromJson: JSONException parsing JSON", e);
        }

        return obj;
    }

    /**
     * Only records where the image will come from and creates the cache folder; nothing is fetched
     * until downloadImage runs.
     */
    private void setUrl(String url, File toFile) {
        this.url = url;
        this.file = toFile;

        if (!this.file.getParentFile().isDirectory()) {
            this.file.getParentFile().mkdirs();
        }
    }

    /**
     * Needs url and file set first, as nextFrame does through setUrl. Returns at once while a
     * download is running or after MAX_ERRORS failures; otherwise the fetch, decode and PNG write
     * happen on a new thread, so the file appears some time after this call returns.
     */
    public void downloadImage() {
        if (downloading || errors == MAX_ERRORS)
            return;

        downloading = true;

        Thread downloadThread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    final URL feedUrl = new URL(url);
                    Bitmap bitmap;
                    try (InputStream in = feedUrl.openConnection().getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    // Written aside and renamed once complete, so setFrame, which shows the file
                    // as soon as it exists, never reads a half-written image.
                    File part = new File(file.getPath() + ".part");
                    try (FileOutputStream fos = new FileOutputStream(part)) {
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        }
                    }
                    part.renameTo(file);
                    downloading = false;
                } catch (IOException e) {
                    Log.e("IDMOBILE", "RadarFrame.downloadImage: Exception downloading " + url + " to " + file, e);
                    downloading = false;
                    errors++;
                }
            }
        });
        downloadThread.start();
    }

    /**
     * Consumes one object; the image goes to cacheDir/curFolder/frame_curIndex, so index 3 in
     * folder radar gives cache/radar/frame_3. Both utc and timestep set the date, and whichever
     * comes later in the object wins.
     */
    public static RadarFrame nextFrame(Context context, JsonReader reader, String curFolder, int curIndex)
            throws IOException, ParseException {
        reader.beginObject();

        RadarFrame frame = new RadarFrame();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("utc")) {
                frame.setDate(sdf.parse(reader.nextString()));
            } else if (name.equals("timestep")) {
                frame.setDate(sdf.parse(reader.nextString()));
            } else if (name.equals("image")) {
                File toFile = new File(context.getCacheDir(), curFolder + "/frame_" + curIndex);
                // A string value makes beginArray throw IllegalStateException without consuming
                // the token, so the catch can read the same value as a URL.
                try {
                    //image data
                    reader.beginArray();
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    while (reader.hasNext()) {
                        // Each number is kept as its low eight bits, so 255 and -1 both become the
                        // byte 0xFF.
                        byteStream.write(reader.nextInt());
                    }
                    reader.endArray();
                    frame.setBytes(byteStream.toByteArray(), toFile);
                    byteStream.close();
                } catch (IllegalStateException e) {
                    String url = reader.nextString();
                    // The literal text null is refused with an IllegalStateException that escapes
                    // nextFrame and the Radar readers.
                    if (url != null && !url.equals("null")) {
                        frame.setUrl(url, toFile);
                    } else throw new IllegalStateException("url is null");
                }
            } else {
                Log.w("IDMOBILE",
                        "RadarFrame.nextFrame: unsupported json property, name=" + name);
                reader.skipValue();
            }
        }
        reader.endObject();

        return frame;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        if (file == null) {
            sb.append("file is null");
        } else {
            sb.append("file=").append(file.getAbsolutePath());
            if (file.exists())
                sb.append(" (exists)");
            else
                sb.append(" (doesn't exist)");
        }

        sb.append("  url=").append(url);
        sb.append("  calendar=").append(calendar.getTime());

        return sb.toString();
    }
}
