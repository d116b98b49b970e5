/*
 * Application class that holds shared objects for the whole process. INSTANCE is set in the
 * constructor, so static access works as soon as the application object exists. Activities store
 * and fetch the current task, media player, web view and ad view manager through plain getters and
 * setters. MultiDex is installed in attachBaseContext before onCreate initialises the messaging
 * library. A single update manager is created by checkForUpdates and later consulted for activity
 * results.
 */
package com.ixdalio.meteocommon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import androidx.multidex.MultiDex;

import com.ixdalio.android.Mobizco;
import com.ixdalio.android.util.UpdateManager;
import com.ixdalio.android.widget.SimpleWebView;
import com.ixdalio.meteocommon.tasks.MeteoTask;

import java.io.File;

public abstract class MeteoCommonApplication extends Application {
	
	private static final boolean LOG = false;
	
	public static final int REQUEST_CODE_PRIVACY = 17563;
	
	protected static MeteoCommonApplication INSTANCE;
	private MeteoTask currentTask;
	/**
	 * Defaults to false until some caller sets it.
	 */
	private boolean needConsentButton = false;
	protected MediaPlayer player;
	private SimpleWebView simpleWebView;
	private UpdateManager updateManager;
	private AdViewManager adViewManager;
	
	public MeteoCommonApplication() {
		INSTANCE = this;
	}
	
	public MeteoTask getCurrentTask() {
		return currentTask;
	}
	
	public void setCurrentTask(MeteoTask task) {
		currentTask = task;
	}
	
	public MediaPlayer getPlayer() {
		return player;
	}
	
	public void setPlayer(MediaPlayer player) {
		this.player = player;
	}
	
	public SimpleWebView getSimpleWebView() {
		return simpleWebView;
	}
	
	public void setSimpleWebView(SimpleWebView simpleWebView) {
		this.simpleWebView = simpleWebView;
	}
	
	public void setNeedConsentButton(boolean need) {
		needConsentButton = need;
	}
	
	public boolean needConsentButton() {
		return needConsentButton;
	}
	
	public AdViewManager getAdViewManager() {
		return adViewManager;
	}
	
	public void setAdViewManager(AdViewManager adViewManager) {
		this.adViewManager = adViewManager;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// init mobizco 
		Mobizco.init(this, getString(R.string.firebase_sender_id));
	}
	
	/**
	 * The manager is created on the first call only, so later calls do nothing, even when they
	 * come from another activity.
	 */
	public void checkForUpdates(final Activity activity) {
		if (updateManager == null) {
			updateManager = new UpdateManager();
			// The callback installs only when its activity is not finishing and the manager is
			// still set.
			updateManager.checkForUpdate(activity, new UpdateManager.OnUpdateAvailableCallback() {
				@Override
				public void onUpdateAvailable(String title, File apk) {
					if (!activity.isFinishing() && updateManager != null) {
						updateManager.install(activity, true);
					}
				}
			});
			
		}
		
	}
	
	/**
	 * Returns false when no update check has been started, so callers can go on with their own
	 * result handling.
	 */
	public boolean handleUpdateManagerOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (updateManager == null) {
			return false;
		}
		return updateManager.handleOnActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Leaves the field set, so a later checkForUpdates will not create a new manager.
	 */
	public void destroyUpdateManager() {
		if (updateManager != null) {
			updateManager.destroy();
		}
	}

}
