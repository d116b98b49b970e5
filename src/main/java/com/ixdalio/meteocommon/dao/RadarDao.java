/*
 * Caches Radar objects as JSON text files under the app cache directory, one file named radar per
 * radar type subfolder, and deletes the frame files a Radar lists. saveRadar serializes the
 * Radar's JSON and getRadar rebuilds a Radar from that text. Both catch JSON and I/O errors, so a
 * caller sees a failed read only as a null result.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.util.Log;

import com.ixdalio.meteocommon.model.Radar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class RadarDao {
	
    private static final boolean LOG = false;
	
	private File cacheDir;
	
	public RadarDao(Context context) {
		cacheDir = context.getCacheDir();
	}
	
	public void saveRadar(Radar radar, File file) {
		try {
			JSONObject json = radar.getJson();
			// Creates the radar type subfolder on first save, because opening a PrintWriter on a
			// file whose parent directory is missing fails.
			File dir = file.getParentFile();
    		if (!dir.exists()) {
    			dir.mkdirs();
    		}
			PrintWriter out = new PrintWriter(file);
			out.write(json.toString());
			out.close();
		} catch (JSONException e) {
		} catch (IOException e) {
		}
	}
	
	public void saveRadar(Radar radar) {
		if (radar != null) {
			String radarTypeSubfolder = radar.getRadarTypeSubfolder();
			// For a subfolder x this is cacheDir/x/radar, the same path getRadar(String) reads.
			saveRadar(radar, new File(cacheDir, radarTypeSubfolder + "/radar"));
		}
	}

	public void deleteRadar(Radar radar, File file) {
		// Only the frame files listed by the Radar are removed; a failed delete is logged and the
		// loop goes on with the next frame.
		for (int i = 0; i < radar.getFrameCount(); i++) {
			File frameFile = radar.getFrame(i).getFile();
			if (frameFile.exists()) {
				boolean result = frameFile.delete();
				if (!result) Log.e("IDMOBILE", "RadarDao.deleteRadar: frame file deletion failed, frameFile:" + frameFile);
			}
		}
	}
	
	public Radar getRadar(File file) {
		try {
			if (file.exists()) {
		    	FileInputStream fstream = new FileInputStream(file);

		        ByteArrayOutputStream bos = new ByteArrayOutputStream();
		        // Reads byte by byte until read returns -1 at end of file, then decodes the bytes
		        // with the platform default charset, which is the same charset PrintWriter used
		        // when saving.
		        int c = fstream.read();
		        while(c >= 0) {
		           bos.write(c);
		           c = fstream.read();
		        }
		        String text = bos.toString();
		        
				Radar radar = new Radar(new JSONObject(text));
		        
		        bos.close();
		        fstream.close();
				
		        return radar;
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return null;
	}

	public Radar getRadar(String radarTypeSubfolder) {
		return getRadar(new File(cacheDir, radarTypeSubfolder + "/radar"));
	}
}
