/*
 * One static image layer of a radar map, with its cache file and the z index Radar uses to decide
 * whether it fills the foreground or the background slot. nextLayer reads it from a streamed JSON
 * object and writes the image to the cache at once, either from an embedded byte array or by
 * downloading a URL on the calling thread. getJson and the JSONObject constructor persist the file
 * path and z index.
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

import org.json.JSONException;
import org.json.JSONObject;

public class RadarLayer {

    private final static boolean LOG = false;

    private File file;
    /**
     * Radar treats 1 as foreground and every other value as background.
     */
    private Integer zIndex;

    public RadarLayer() {}

    /**
     * A missing zIndex reads as 0, the default optInt returns.
     */
    public RadarLayer(JSONObject json) throws JSONException {
        String fileName = json.optString("file");
        if (fileName != null)
            this.file = new File(fileName);

        this.zIndex = json.optInt("zIndex");
    }

    public File getFile() {
        return file;
    }

    public Integer getZIndex() {
        return zIndex;
    }

    /**
     * Same re-encoding as RadarFrame.setBytes: the raw bytes are decoded and written as lossless
     * PNG, leaving an empty file when they are not an image; an IOException is only printed.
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
            e.printStackTrace();
        }
    }

    public void setZIndex(Integer zIndex) {
        this.zIndex = zIndex;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("RadarLayer: zIndex=").append(this.zIndex);
        if (file != null)
            sb.append(" file=").append(this.file.getAbsolutePath());

        return sb.toString();
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("file", this.file.getAbsoluteFile());
        json.put("zIndex", this.zIndex);

        return json;
    }

    public Object getObjectFromJson(JSONObject json) {
        Object obj = null;

        try {
            obj = new RadarLayer(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }


    /**
     * Unlike RadarFrame, downloads right away on the calling thread, so nextLayer blocks on the
     * network; a null decode is logged and leaves the file unwritten, and an IOException is
     * ignored.
     */
    public void setUrl(final String url, File toFile) {
        this.file = toFile;

        if (!this.file.getParentFile().isDirectory()) {
            this.file.getParentFile().mkdirs();
        }

        try {
            final URL feedUrl = new URL(url);
            Bitmap bitmap;
            try (InputStream in = feedUrl.openConnection().getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                Log.e("IDMOBILE", "RadarLayer.setUrl: bitmap is null, url=" + url);
            } else {
                try (FileOutputStream fos = new FileOutputStream(this.file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
            }
        } catch (IOException e) {}
    }

    /**
     * Consumes one object and caches its image as cacheDir/curFolder/layer_curIndex; the stream
     * names the key zindex in lower case, while getJson and the constructor use zIndex.
     */
    public static RadarLayer nextLayer(Context context, JsonReader reader, String curFolder, int curIndex)
            throws IOException {
        reader.beginObject();

        RadarLayer layer = new RadarLayer();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("map-layer")) {
                File toFile = new File(context.getCacheDir(), curFolder + "/layer_" + curIndex);
                // A string value makes beginArray throw IllegalStateException without consuming
                // the token, so the catch reads that same value as a URL.
                try {
                    //image data
                    reader.beginArray();
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    while (reader.hasNext()) {
                        byteStream.write(reader.nextInt());
                    }
                    layer.setBytes(byteStream.toByteArray(), toFile);
                    byteStream.close();
                    reader.endArray();
                } catch (IllegalStateException e) {
                    String url = reader.nextString();
                    layer.setUrl(url, toFile);
                }
            } else if (name.equals("zindex")) {
                layer.setZIndex(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        return layer;
    }
}
