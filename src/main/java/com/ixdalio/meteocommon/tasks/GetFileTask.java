/*
 * Fetches a URL into a given file unless the copy already there is younger than the expiration
 * age, then reports the file to a TaskListener. doInBackground chooses between reuse and download
 * and stores the outcome in success. onProgressUpdate turns that into onSucceed(dest) or onFailed
 * on the UI thread.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.MdUtil;
import com.ixdalio.android.util.NetworkUtil;

import java.io.File;

public class GetFileTask extends AsyncTask implements MeteoTask {
    
    private static final boolean LOG = false;

    private String url;
    private File dest;
    private long expiration;

    private TaskListener listener;
    private boolean success = false;

    @Deprecated
    public GetFileTask(Context context, String url, File dest, long expiration, TaskListener listener) {
        super();
        this.url = url;
        this.dest = dest;
        this.expiration = expiration;
        this.listener = listener;
    }

    public GetFileTask(String url, File dest, long expiration, TaskListener listener) {
        super();
        this.url = url;
        this.dest = dest;
        this.expiration = expiration;
        this.listener = listener;
    }
    
    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void cancel() {
        super.cancel(true);
    }
    
    /**
     * Builds a cache name from the last path segment: its MD5 hash plus the text after its first
     * dot. Example: .../img/photo.png gives md5("photo.png") + ".png", while archive.tar.gz keeps
     * only ".tar". A segment without a dot gives the bare hash.
     */
    public static String getHashedFilename(String url) {
        String[] parts = url.split("/");
        String filename = parts[parts.length-1];
        String[] filenameParts = filename.split("\\.");
        String hashedFilename = MdUtil.md5(filename);
        String newFilename = filenameParts.length > 1 ? hashedFilename+"."+filenameParts[1] : hashedFilename;

        return newFilename;
    }

    @Override
    protected Object doInBackground(Object... params) {
        
        if (isCancelled()) return null;

        // Réutilisation fichier si valide
        boolean download = !dest.exists();
        if (dest.exists()) {
            long lastModified = dest.lastModified();
            long currentTime = System.currentTimeMillis();
            long delta = currentTime - lastModified;
            // Age in milliseconds against expiration. With expiration 3600000, a file written 30
            // minutes ago is reused and one written 60 minutes ago or more is downloaded again. A
            // file dated in the future gives a negative delta and is reused.
            download = delta >= expiration;
        } else if (!dest.getParentFile().exists()) {
            // Parent directories are created before the download when the file does not exist yet.
            dest.getParentFile().mkdirs();
        }

        if (download) {
            success = NetworkUtil.downloadFile(url, dest);
        } else {
            success = true;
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
                listener.onSucceed(dest);
            } else {
                listener.onFailed(null);
            }
        }
    }
}
