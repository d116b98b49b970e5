/*
 * Downloads the webcam list for an address's geonameid from the proxy URL and parses the JSON
 * response as a stream. It downloads each webcam's preview image into a cache directory and
 * replaces the stored webcams through WebcamDao. doInBackground does all of this synchronously,
 * then calls publishProgress once. onProgressUpdate reports either the list or failure code 0,
 * depending on the success flag. The static helpers map a preview URL to its cached image file.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.dao.WebcamDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.WebcamVideo;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class GetWebcamsTask extends AsyncTask implements MeteoTask {

	private static final boolean LOG = false;

	private Context context;
	private MeteoAddress address;
	private TaskListener listener;
	private WebcamDao dao;
	
	/**
	 * Set only after a non-null "webcams" array has been fully read and saved.
	 */
	private boolean success = false;
	/**
	 * Stays null until the array is read, and can be an empty list when the array has no entries.
	 */
	private List<WebcamVideo> webcams;

	public GetWebcamsTask(Context context, MeteoAddress address, TaskListener listener) {
		this.context = context;
		this.address = address;
		this.listener = listener;
		this.dao = new WebcamDao(context);
	}
	
	/**
	 * The file name comes from hashing the URL, so the same preview URL always maps to the same
	 * cache file, which is overwritten on each reload. The directory is created on demand.
	 */
	public static File getWebcamImageFile(Context context, String url) {
		String filename = GetFileTask.getHashedFilename(url);
		File cacheDir = new File(context.getCacheDir(), WebcamDao.WEBCAMS_DIRECTORY);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return new File(cacheDir, filename);
	}
	
	public static File getWebcamImageFile(Context context, WebcamVideo webcam) {
		return getWebcamImageFile(context, webcam.getPreviewUrl());
	}

	/**
	 * Copies the preview image into its cache file and returns the file's absolute path. On an
	 * IOException it returns null, and the webcam is then kept with no thumbnail file. Both
	 * streams are closed in the finally block whichever way the copy ends.
	 */
	public static String loadThumbnail(Context context, WebcamVideo webcam) {
		File webcamImageFile = getWebcamImageFile(context, webcam);
		BufferedInputStream in = null;
		FileOutputStream fos = null;
		try {
			in = new BufferedInputStream(NetworkUtil.getInputStreamForUrl(webcam.getPreviewUrl()));
			fos = new FileOutputStream(webcamImageFile);
			byte data[] = new byte[1024];
			int count;
			// read returns -1 at end of stream, and the last chunk can be shorter than 1024 bytes,
			// so only count bytes are written.
			while ((count = in.read(data, 0, 1024)) != -1) {
				fos.write(data, 0, count);
			}
			return webcamImageFile.getAbsolutePath();
		} catch (IOException e) {
			Log.e("IDMOBILE", "GetWebcamsTask.IOException getting " + webcam.getPreviewUrl());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected Object doInBackground(Object... args) {

		if (isCancelled()) {
			return null;
		}

		String url = MeteoUtil.getProxyWebcamsUrl(context, address.getGeonameid());
		try {
			InputStream in = NetworkUtil.getInputStreamForUrl(url);
			JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
			reader.beginObject();
			
			while (reader.hasNext()) {
				String name = reader.nextName();
				// Peeking before consuming lets null values be taken with nextNull, because Gson's
				// nextString throws on a JSON null.
				boolean valueIsNull = reader.peek() == JsonToken.NULL;
				if (name.equals("success")) {
					// The success and status values are read and discarded; only a non-null
					// webcams array decides success.
					reader.nextBoolean();
				} else if (name.equals("status")) {
					reader.nextString();
				} else if (name.equals("error")) {
					if (valueIsNull) {
						reader.nextNull();
					} else {
						String error = reader.nextString();
						Log.e("IDMOBILE", "GetWebcamsTask.doInBackground: error=" + error);
					}
				} else if (name.equals("webcams")) {
					if (valueIsNull) {
						reader.nextNull();
					} else {
						reader.beginArray();
						// The stored webcams are cleared as soon as the array opens, before any
						// entry is parsed.
						dao.deleteWebcams();
						webcams = new ArrayList<WebcamVideo>();
						while (reader.hasNext()) {
							try {
								// Each WebcamVideo reads one array entry from the reader. An entry
								// that throws ParseException is left out of the list and the loop
								// goes on.
								WebcamVideo video = new WebcamVideo(reader);
								video.setThumbnailFile(loadThumbnail(context, video));
								webcams.add(video);
							} catch (ParseException e) {
								e.printStackTrace();
								Log.e("IDMOBILE", "GetWebcamsTask.doInBackground: ParseException", e);
							}
						}
						reader.endArray();
						// The list is saved under the address's geonameid.
						dao.saveWebcams(address.getGeonameid(), webcams);
						success = true;
					}
				} else {
					Log.e("IDMOBILE", "GetWebcamsTask.unknown json property " + name + ", skipping value");
					// Unknown properties are skipped so that extra fields in the response do not
					// stop parsing.
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "GetWebcamsTask.IOException", e);
		}

		// Called whether or not parsing succeeded, so the listener is answered unless the task was
		// cancelled.
		publishProgress();
		return null;
	}

	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (isCancelled()) {
			return;
		}

		if (success) {
			listener.onSucceed(webcams);
		} else {
			listener.onFailed(0);
		}
	}

	@Override
	public void execute() {
		super.execute();
	}

	@Override
	public void cancel() {
		super.cancel(true);
	}

}
