package com.ixdalio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.URLUtil;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Static helpers and a singleton that read mContext, so setContext or getInstance(context) has to
 * be called first; clean() clears the context, and most helpers then return null, the default or a
 * caught exception.
 */
public class AppUtils {
	
	// instance
	private static AppUtils mInstance = null;
	
	// context
	private static Context mContext = null;

	/*************************************************************************
	 * 
	 * Instances handling
	 * 
	 *************************************************************************/
	
	public static synchronized void setContext(Context context) {
		mContext = context;
	}
	
	public static synchronized void clean() {
		mContext = null;
	}
	
	/**
	 * Gets the unic instance of the class
	 * 
	 * @return unic instance
	 */
	@Deprecated
	public static AppUtils getInstance() {
		if(mInstance == null) {
			mInstance = new AppUtils();
		}
		return mInstance;
	}
	
	/**
	 * Gets the unic instance of the class
	 * 
	 * @param context the application context
	 * @return unic instance
	 */
	public static AppUtils getInstance(Context context) {
		// Not synchronized: two threads calling at the same time can each create an instance.
		if(mInstance == null) {
			mInstance = new AppUtils();
		}
		if(context != null) {
			mContext = context;
		}
		return mInstance;
	}
	
	/**
	 * private constructor
	 */
	private AppUtils() {
		
	}
	
	// instance UID
	private static String mUID = null;
	private static String mSimSerialNumber = null;
	private static String mCodeVersion = null;
	
	// properties
	public String getUID() {
		// Cached for the life of the process; a null result is not cached and is looked up again
		// on the next call.
		return (mUID != null) ? mUID : (mUID = getInstanceUID());
	}
	
	public String getInstanceUID() {
		if(mContext == null) {
			return null;
		}
		SharedPreferences config = PreferencesUtil.getPreferences(mContext);
		
		String lastUID = null;
		// Only a stored value that is not empty is reused; otherwise a new 16-digit id is made and
		// saved.
		if((lastUID = config.getString("instance_uid", null)) != null
				&& lastUID.length() > 0) {
			return lastUID;
		}
		String currentId = getRandomDigitString(16);
		SharedPreferences.Editor editor = config.edit();
		editor.putString("instance_uid", currentId);
		if(!editor.commit()) {
			Log.e("IDMOBILE", "AppUtils.getInstanceUID: Exception saving id");
			Analytics.getInstance(mContext).onError("uid_commit");
			// If the synchronous commit fails, apply retries the write asynchronously, and the
			// generated id is returned anyway.
			editor.apply();
		}
		return currentId;
	}

	public String getRandomDigitString(int length) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Math.random() is below 1, so each digit is 0 to 9, for example 0.73 gives 7.
			stringBuilder.append((int)(Math.random()*10));
		}
		return stringBuilder.toString();
	}
	
	public String getInstanceSimSerialNumber() {
		if(mContext == null) {
			return null;
		}
		SharedPreferences config = PreferencesUtil.getPreferences(mContext);
		String lastSim = null;
		if((lastSim = config.getString("instance_sim", null)) != null
				&& lastSim.length() > 0) {
			return lastSim;
		}
		// Not read from the SIM: a random 20-digit value kept under "instance_sim".
		String currentSim = getRandomDigitString(20);
		SharedPreferences.Editor editor = config.edit();
		editor.putString("instance_sim", currentSim);
		if(!editor.commit()) {
			Log.e("IDMOBILE", "AppUtils.getInstanceSimSerialNumber: Exception saving sim");
			Analytics.getInstance(mContext).onError("sim_commit");
			editor.apply();
		}
		return currentSim;
	}

	public String getSimSerialNumber() {
		return (mSimSerialNumber != null) ? mSimSerialNumber : (mSimSerialNumber = getInstanceSimSerialNumber());
	}

	public String getLocale() {
		// get the language of the user
		try {
			return mContext.getResources().getConfiguration().locale.toString();
		} catch (Exception e) {
			return "de_CH";
		}
    }

    // Get the saved app language or the first two letters of the iso 3 code of the user language
	public String getIsoLanguage(final String defaultValue) {
    	if(mContext == null) {
    		return defaultValue;
    	}
    	// saved app lang
    	SharedPreferences config = PreferencesUtil.getPreferences(mContext);
    	String savedLanguage = null;
		// A saved app language overrides the system one and is returned without checking it.
		if((savedLanguage = config.getString("APP_LANG", null)) != null) {
			return savedLanguage;
		}
		// get the language of the user
		String retLangD = null;
		try {
			retLangD = mContext.getResources().getConfiguration().locale.getISO3Language();
		} catch (Exception e) {
			return (retLangD !=  null) ? retLangD : defaultValue;
		}
		try {
			// Keeps the first two letters of the ISO 3 code, for example "deu" gives "de" and
			// "fra" gives "fr".
			retLangD = (retLangD.length() > 2) ? retLangD.substring(0, 2) : retLangD;
		} catch (Exception e) {}
    	return (retLangD !=  null) ? retLangD : defaultValue;
    }
    
	public String getIsoLanguage() {
		return getIsoLanguage("de");
	}
	
    public String getIsoLanguageForData(){
    	String language = getIsoLanguage("de");
		// Data exists only in de, fr and it; any other language falls back to de.
		if(!language.equals("de") && !language.equals("fr") && !language.equals("it")) {
			language = "de";
		}
    	return language;
    }

    // reads the version code from the manifest
	public void readVersionCode(String packageName) {
    	try {
    		PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
			if(packageInfo != null) {
				mCodeVersion = String.valueOf(packageInfo.versionCode); 
			}
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package sets an empty version; a null context throws out of this method.
			mCodeVersion =  "";
		}
	}
	
	public String getVersionCode() {
		return (mCodeVersion != null) ? mCodeVersion : "";
	}
	
	public static void deleteFile(String fileName) {
		try {
			// remove the data file
			String savePfad = mContext.getFilesDir().getAbsolutePath();
			if(!savePfad.endsWith("/")) {
				savePfad += "/";
			}
			File file = new File(savePfad + fileName);
			if(file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
	}

	public static byte[] loadFile(String fileName) {
		
		FileInputStream fis = null;
		byte[] bytes = null;
		try {
			// read the data file
			String savePfad = mContext.getFilesDir().getAbsolutePath();
			if(!savePfad.endsWith("/")) {
				savePfad += "/";
			}
			File file = new File(savePfad + fileName);
			if(file.exists()) {
				// Files of 2 GB or more overflow this int cast.
				int len = (int)file.length();
				int offset = 0;
				fis = new FileInputStream(file);
				bytes = new byte[len];
				int lenRead = fis.read(bytes, offset, len);
				// read may return fewer bytes than asked, so reading goes on until the buffer is
				// full, or until the end of a file that got shorter meanwhile.
				while(lenRead < len) {
					int n = fis.read(bytes, lenRead, (len - lenRead));
					if(n < 0) {
						break;
					}
					lenRead += n;
				}
				return bytes;
			}
			return null;
		} catch (Exception e) {
			// returns what was read so far
			return bytes;
		} finally {
			try {
		    	// fis is null when the file is missing; the resulting exception is swallowed.
		    	fis.close();
		    } catch (Exception e) {}
		}
		
	}
	
	/**
	 * Checks for valid connection
	 * 
	 * @return true if there is a valid connection
	 */
	public boolean checkForValidConnection() {
		try {
			// get the connectivity manager
			ConnectivityManager connectivyMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connectivyMgr == null) {
				return false;
			}
			
			// get the active info
			NetworkInfo info = connectivyMgr.getActiveNetworkInfo();
			if(info == null) {
				return false;
			}
			// If background data is turned off the app reports no connection.
			if(!connectivyMgr.getBackgroundDataSetting()) {
				return false;
			}
			
			switch (info.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					return info.isConnected();
				case ConnectivityManager.TYPE_MOBILE:
					return info.isConnected();
				default:
					break;
			}
		} catch (Exception e) {
			// On any error the connection is taken to be there, so callers still try the network.
			return true;
		}
		
		return false;
		
	}
	
	// Saves the data to the storage; returns false when it could not be written
	public static boolean saveFile(String fileName, byte[] data) {
		FileOutputStream fos = null;
		try {
			fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(data);
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			try {
				fos.close();
			} catch (Exception e2) {}
			return false;
		}
	}
	
	/*************************************************************************
	 * 
	 * Strings handling
	 * 
	 *************************************************************************/
	
	/**
	 * Decodes a string
	 * 
	 * @param szMess string to decode
	 * @return decoded string
	 */
	public static String URLDecode(String szMess) {
		// Null comes back as the empty string, and a string that fails to decode comes back
		// unchanged.
		if(szMess == null) {
			return "";
		}
		try {
			return new String(URLUtil.decode(szMess.getBytes()));
		} catch (Exception e) {
		}
		return szMess;
	}

}
