/*
 * Holds one radar or map animation: an optional background and foreground image layer, an ordered
 * list of time-stamped frames cached as files, the place it belongs to and when it was loaded. Two
 * static readers build it from a streamed JSON response, passing each layer to
 * RadarLayer.nextLayer and each frame to RadarFrame.nextFrame, which write images under the app
 * cache directory; getMapFromJsonReader then wraps the result in a RadarVideo. getJson and the
 * JSONObject constructor round-trip the same model with dates in one shared text pattern, and
 * isOutOfDate decides from loadDate and the frame count whether the data should be fetched again.
 */
package com.ixdalio.meteocommon.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Radar {

    private final static boolean LOG = false;

    /**
     * Lifetime in seconds; isOutOfDate multiplies it by 1000, so 600 s becomes 600000 ms.
     */
    public static final long VALIDITY_TIME = 60 * 10L;

    public static final String RADAR_RADAR = "radar";
    public static final String PRECIPITATION_RADAR = "precipitation";
    public static final String MAP_RADAR = "map";
    public static final String SATELLITE_RADAR = "satellite";

    /**
     * Also serves as the cache subfolder name in getRadarFromJsonReader, since
     * getRadarTypeSubfolder returns it unchanged.
     */
    private String radarType;
    private RadarLayer backgroundImage;
    private RadarLayer foregroundImage;
    /**
     * Starts empty and is never replaced, only appended to by addFrame and the JSON constructor;
     * list order matches the indexes used in the frame cache file names.
     */
    private List<RadarFrame> frames = new ArrayList<>();
    private MeteoAddress address;
    /**
     * Local time the data was received, not the server's image time; null makes isOutOfDate report
     * true.
     */
    private Calendar loadDate;

    public Radar(String radarType) {
        this.radarType = radarType;
    }

    /**
     * Rebuilds a Radar from the object produced by getJson; every key is optional, and a missing
     * one leaves its field null or the frame list empty.
     */
    public Radar(JSONObject json) throws JSONException {
        // optString yields an empty string for an absent key, hence the isEmpty check; the pattern
        // must match the one getJson writes, and text that does not fit is reported as a
        // JSONException rather than a ParseException.
        String dateString = json.optString("loadDate");
        if (dateString != null && !dateString.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            this.loadDate = Calendar.getInstance();
            try {
                this.loadDate.setTime(sdf.parse(dateString));
            } catch (ParseException e) {
                throw new JSONException("loadDate cannot be parsed [" + dateString + "]");
            }
        }

        this.radarType = json.optString("radarType");

        JSONObject backgroundElt = json.optJSONObject("background");
        if (backgroundElt != null) {
            this.backgroundImage = new RadarLayer(backgroundElt);
        }

        JSONObject foregroundElt = json.optJSONObject("foreground");
        if (foregroundElt != null) {
            this.foregroundImage = new RadarLayer(foregroundElt);
        }

        JSONArray framesArray = json.optJSONArray("frames");
        if (framesArray != null) {
            for(int i = 0; i < framesArray.length(); i++) {
                // Entries that are not objects are skipped silently, so the frame count can be
                // smaller than the array length.
                JSONObject curFrameObject = framesArray.optJSONObject(i);
                if (curFrameObject != null) {
                    this.frames.add(new RadarFrame(curFrameObject));
                }
            }
        }

        JSONObject addressElt = json.optJSONObject("address");
        if (addressElt != null) {
            this.address = MeteoAddress.fromJSONObject(addressElt);
        }
    }

    public void setAddress(MeteoAddress address) {
        this.address = address;
    }

    public MeteoAddress getAddress() {
        return address;
    }

    /**
     * Stale when there are no frames, no load time, or more than VALIDITY_TIME seconds since
     * loadDate; a radar loaded 11 minutes ago gives 660000 ms, above 600000, so true, while 9
     * minutes gives 540000 and false.
     */
    public boolean isOutOfDate() {
        if (this.frames == null || this.frames.size() == 0) {
            return true;
        }

        if (loadDate == null) {
            return true;
        }

        final long firstTime = this.loadDate.getTimeInMillis();
        final long currentTime = new Date().getTime();

        return (currentTime - firstTime) > VALIDITY_TIME * 1000;
    }

    public void setLoadDate(Calendar loadDate) {
        this.loadDate = loadDate;
    }

    public Calendar getLoadDate() {
        return loadDate;
    }


    public void setRadarType(String radarType) {
        this.radarType = radarType;
    }

    public String getRadarType() {
        return radarType;
    }

    public String getRadarTypeName() {
        return radarType;
    }

    /**
     * Returns the type itself, so images read by getRadarFromJsonReader land in
     * cacheDir/<radarType>/.
     */
    public String getRadarTypeSubfolder() {
        return radarType;
    }

    public void setBackground(RadarLayer backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public RadarLayer getBackground() {
        return backgroundImage;
    }

    public void setForeground(RadarLayer foregroundImage) {
        this.foregroundImage = foregroundImage;
    }

    /**
     * Rejects a frame whose file is null, which is what RadarFrame.nextFrame returns for an object
     * without an image key; the exception propagates out of both readers.
     */
    public void addFrame(RadarFrame frame) {
        if (frame.getFile() == null)
            throw new IllegalStateException("RadarFrame has no file");

        this.frames.add(frame);
    }

    /**
     * Decodes at full 32-bit colour; BitmapFactory returns null when the file is missing or is not
     * an image.
     */
    private Bitmap getBitmapFromFile(File f) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
    }

    /**
     * Decodes the file again on every call; no bitmap is kept in memory.
     */
    public Bitmap getBackgroundBitmap() {
        if (backgroundImage == null)
            return null;

        return getBitmapFromFile(backgroundImage.getFile());
    }

    public Drawable getBackgroundDrawable() {
        if (backgroundImage == null)
            return null;
        return new BitmapDrawable(getBackgroundBitmap());
    }

    public Bitmap getForegroundBitmap() {
        if (foregroundImage == null)
            return null;

        return getBitmapFromFile(foregroundImage.getFile());
    }

    public Drawable getForegroundDrawable() {
        if (foregroundImage == null)
            return null;

        return new BitmapDrawable(getForegroundBitmap());
    }

    public RadarFrame getFrame(int i) {
        return this.frames.get(i);
    }

    /**
     * Writes exactly the keys the JSON constructor reads; null fields and an empty frame list are
     * left out entirely, and frames are serialised in list order.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (loadDate != null)
            json.put("loadDate", sdf.format(loadDate.getTime()));

        json.put("radarType", radarType);

        if (address != null)
            json.put("address", address.getJson());

        if (backgroundImage != null)
            json.put("background", backgroundImage.getJson());

        if (foregroundImage != null)
            json.put("foreground", foregroundImage.getJson());

        if (getFrameCount() > 0) {
            JSONArray framesJson = new JSONArray();
            for (int i = 0; i < getFrameCount(); i++) {
                RadarFrame frame = this.frames.get(i);
                JSONObject frameJson = frame.getJson();
                framesJson.put(frameJson);
            }
            json.put("frames", framesJson);
        }

        return json;
    }

    /**
     * Returns a new, separate Radar parsed from json rather than this instance, or null when
     * parsing fails.
     */
    public Object getObjectFromJson(JSONObject json) {
        Object obj = null;

        try {
            obj = new Radar(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public int getFrameCount() {
        return this.frames.size();
    }

    /**
     * Reads the fields of an object whose opening brace the caller has already consumed, and
     * leaves the closing brace for the caller as well. cityInsee names both the video map id and
     * the cache folder, and is the initial type until a type key replaces it. Returns null when
     * neither layers nor frames were present.
     */
    public static RadarVideo getMapFromJsonReader(Context context, JsonReader reader, String cityInsee)
            throws IOException, ParseException {
        RadarVideo video = new RadarVideo();
        video.setMapid(cityInsee);

        int imageCount = 0;
        Radar radar = new Radar(cityInsee);
        String format = null;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("map-layers")) {
                reader.beginArray();
                int layerIndex = 0;
                while (reader.hasNext()) {
                    RadarLayer layer = RadarLayer.nextLayer(context, reader, cityInsee, layerIndex);
                    // A layer with z index 1 becomes the foreground and any other value the
                    // background, so with two background layers the later one wins.
                    if (layer.getZIndex() == 1) {
                        radar.setForeground(layer);
                    } else {
                        radar.setBackground(layer);
                    }
                    imageCount++;
                    layerIndex++;
                }
                reader.endArray();
            } else if (name.equals("map-content")) {
                reader.beginArray();
                int frameIndex = 0;
                while (reader.hasNext()) {
                    RadarFrame frame = RadarFrame.nextFrame(context, reader, cityInsee, frameIndex);
                    radar.addFrame(frame);
                    imageCount++;
                    frameIndex++;
                }
                reader.endArray();
            } else if (name.equals("width")) {
                video.setWidth(reader.nextInt());
            } else if (name.equals("height")) {
                video.setHeight(reader.nextInt());
            } else if (name.equals("type")) {
                String type = reader.nextString();

                video.setType(type);
                // Set directly on the field; the cache folder was already fixed to cityInsee, so
                // images stay there even after the type changes.
                radar.radarType = type;
            } else if (name.equals("date")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                video.setDate(sdf.parse(reader.nextString()));
                // The parsed date goes to the video only; the radar's loadDate is the time of
                // reading, so its validity window starts now. Without a date key loadDate stays
                // null and isOutOfDate reports true.
                radar.setLoadDate(Calendar.getInstance());
            } else if (name.equals("format")) {
                format = reader.nextString();

                video.setFormat(format);
            } else {
                reader.skipValue();
            }
        }

        // imageCount counts both layers and frames, so a response holding only a background still
        // yields a video.
        if (imageCount == 0)
            return null;

        // The format is known only after the loop, so the choice is made here; for a movie the
        // first frame's cache file path serves as both movie and thumbnail, and the Radar itself
        // is not attached.
        if (isMovie(format)) {
            final String movie = radar.getMovie();
            video.setMovie(movie);
            video.setThumbnailFile(movie);
        } else {
            video.setRadar(radar);
        }

        return video;
    }

    /**
     * Returns null when there are no frames; addFrame ensures that any stored frame has a file.
     */
    private String getMovie() {
        if (this.frames == null || this.frames.size() == 0) {
            return null;
        }

        final File cacheFile = this.frames.get(0).getFile();

        return cacheFile.getAbsolutePath();
    }

    /**
     * Expects the reader positioned before a whole top-level object and consumes it, caching
     * images under cacheDir/radarType. Returns null unless a status of exactly "ok" was read, and
     * also on I/O or date-parse errors, while other runtime exceptions from the layer and frame
     * readers propagate.
     */
    public static Radar getRadarFromJsonReader(Context context, JsonReader reader, String radarType) {
        Radar radarData = new Radar(radarType);
        String cacheFolder = radarData.getRadarTypeSubfolder();

        try {
            int frameIndex = 0;
            int layerIndex = 0;
            String status = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("success")) {
                    // Read only to advance past it; the result depends on status alone.
                    reader.nextBoolean();
                } else if (name.equals("status") && reader.peek() != JsonToken.NULL) {
                    status = reader.nextString();
                } else if (name.equals("map-layers")) {
                    reader.beginArray();
                    layerIndex = 0;
                    while (reader.hasNext()) {
                        RadarLayer layer = RadarLayer.nextLayer(context, reader, cacheFolder, layerIndex);
                        if (layer.getZIndex() == 1) {
                            radarData.setForeground(layer);
                        } else {
                            radarData.setBackground(layer);
                        }
                        layerIndex++;
                    }
                    reader.endArray();
                } else if (name.equals("map-content")) {
                    reader.beginArray();
                    // The index restarts for each array, so a repeated key rewrites frame_0,
                    // frame_1 and so on in the cache while the frames are appended again.
                    frameIndex = 0;
                    while (reader.hasNext()) {
                        RadarFrame frame = RadarFrame.nextFrame(context, reader, cacheFolder, frameIndex);
                        radarData.addFrame(frame);
                        frameIndex++;
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            if (!"ok".equals(status))
                return null;
        } catch (IOException e) {
            return null;
        } catch (ParseException e) {
            return null;
        }

        return radarData;
    }


    /**
     * Still-image formats give false and video formats true; null or any unlisted format is logged
     * and treated as still images, so the Radar is attached to the video.
     */
    private static boolean isMovie(String format) {
        if ("png".equals(format)) {
            return false;
        } else if ("jpg".equals(format)) {
            return false;
        } else if ("gif".equals(format)) {
            return false;
        } else if ("mov".equals(format)) {
            return true;
        } else if ("flv".equals(format)) {
            return true;
        } else if ("mp4".equals(format)) {
            return true;
        } else if ("avi".equals(format)) {
            return true;
        } else if ("wmv".equals(format)) {
            return true;
        } else if ("3gp".equals(format)) {
            return true;
        } else if ("png".equals(format)) {
            return true;
        } else {
            Log.e("IDMOBILE", "Radar.isMovie: unknown format, format=" + format);
            return false;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("type=").append(radarType);
        if (frames == null) {
            sb.append(" frames=null");
        } else {
            sb.append(" ").append(getFrameCount()).append(" frames");
        }

        sb.append(" address=").append(address);
        sb.append(" backgroundImage=").append(backgroundImage);
        sb.append(" foregroundImage=").append(foregroundImage);

        if (loadDate == null) {
            sb.append(" loadDate=null");
        } else {
            sb.append(" loadDate=").append(loadDate.getTime());
        }

        return sb.toString();
    }
}
