/*
 * Refreshes the locally stored list of flash videos of one type for an address. doInBackground
 * reads the proxy's JSON reply. When a content array is present, it deletes the stored flashes of
 * that type, builds a FlashVideo from each element, downloads its thumbnail into the cache
 * directory and saves it with the address's country code and the language. Thumbnail downloads run
 * inline between array elements while the JSON stream stays open. success is set once the array
 * has been read, and onProgressUpdate reports it to the TaskListener on the UI thread.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.dao.FlashDao;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;

public class GetFlashListTask extends AsyncTask implements MeteoTask {
    
    private static final boolean LOG = false;
    
    private Context context;
    private MeteoAddress address;
    private TaskListener listener;
    private boolean success = false;

    private FlashDao dao;
    /**
     * Stored with each saved flash.
     */
    private String language;
    /**
     * Selects both the list that is requested and the stored flashes that are deleted before
     * saving.
     */
    private String type;

    public GetFlashListTask(Context context, MeteoAddress address, String language, String type, TaskListener listener) {
        super();
        this.context = context;
        this.address = address;
        this.listener = listener;
        this.language = language;
        this.type = type;
        this.dao = new FlashDao(context);
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void cancel() {
        super.cancel(true);
    }
    
    private void saveFlash(FlashVideo f) {
        // The thumbnail is fetched first so the saved record carries its local path, or null when
        // the download failed.
        f.setThumbnailFile(loadThumbnail(f));
        dao.saveFlash(address.getCountryISO2(), f, language);
    }

    private void deleteFlashList() {
        dao.deleteFlashes(type);
    }

    /**
     * Derives a local file name from the video= parameter of the thumbnail URL and copies the
     * URL's content into the cache flashes directory under that name. Example: a URL ending in
     * thumb?id=7&video=clip.mp4 yields clip.png. A value without a dot yields just "png".
     */
    private String loadThumbnail(FlashVideo f) {
        String[] parts = f.getThumbnail().split("/");
        String filename = parts[parts.length-1];
        
        parts = filename.split("&");
        String videoName = null;
        // Stops at the first video= parameter; its value is everything after the first '='.
        for (int i = 0; videoName == null && i < parts.length; ++i) {
            if (parts[i].startsWith("video=")) {
                videoName = parts[i];
                videoName = videoName.substring(videoName.indexOf("=")+1);
            }
        }
        String thumbnailName = videoName.substring(0, videoName.lastIndexOf(".")+1)+"png";       
        
        File cacheDir = new File(context.getCacheDir(), FlashDao.FLASHES_DIRECTORY);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File thumbnailFile = new File(cacheDir, thumbnailName);
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = new BufferedInputStream(NetworkUtil.getInputStreamForUrl(f.getThumbnail()));
            out = new FileOutputStream(thumbnailFile);

            // Copies in 1024-byte blocks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, count);
            }
            // The finally block still closes both streams before this path is returned.
            return thumbnailFile.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Reached only after an IOException, which was printed; the caller then saves the flash
        // with a null thumbnail path.
        return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        
        if (isCancelled()) return null;

        String path = MeteoUtil.getProxyFlashListUrl(context, address, type);
        
        InputStream is;
        try {
            is = NetworkUtil.getInputStreamForUrl(path);
            JsonReader jr = new JsonReader(new InputStreamReader(is, "UTF-8"));
            jr.beginObject();

            while (jr.hasNext()) {
                String name = jr.nextName();
                boolean isNull = jr.peek() == JsonToken.NULL;
                
                if (name.equals("success")) {
                    jr.nextBoolean();
                    
                } else if (name.equals("status")) {
                    jr.nextString();
                    
                } else if (name.equals("error")) {
                    if (!isNull) {
                        jr.nextString();
                    } else {
                        jr.nextNull();
                    }
                    
                } else if (name.equals("content")) {
                    if (!isNull) {
                        jr.beginArray();
                        
                        // Deletion happens only once a non-null content array is present, so a
                        // reply without one keeps the previous list.
                        deleteFlashList();
                        
                        while (jr.hasNext()) {
                            try {
                                // The FlashVideo constructor reads one array element from the same
                                // reader. A ParseException for one item is printed and the loop
                                // goes on to the next.
                                saveFlash(new FlashVideo(jr));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        jr.endArray();
                        
                        // Set even if some items failed to parse; an IOException before this point
                        // leaves it false.
                        success = true;
                    } else {
                        jr.nextNull();
                    }
                
                } else {
                    jr.skipValue();
                }
            }
            
            jr.endObject();
            jr.close();

        } catch (IOException e) {
            // Only printed; success keeps its value and the listener is still notified below.
            e.printStackTrace();
        }

        publishProgress();
        return null;
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Object... params) {

        if (!isCancelled()) {
            if (success) {
                listener.onSucceed(null);
            } else {
                listener.onFailed(0);
            }
        }
    }
}
