/*
 * Plays one movie at a time on a full-size surface, with a controller at the bottom that drives
 * playback through the MediaPlayerControl methods here. playMovie builds a new MediaPlayer,
 * registers it with the application and prepares it asynchronously. The prepared flag, set once
 * preparation ends, gates start, seek and most getters. The surface callbacks attach or detach the
 * display whenever a surface and a player both exist, whichever of them comes first. stop, which
 * also runs on detach from the window, releases the player and undoes the registration.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.ixdalio.android.MediaController;
import com.ixdalio.meteocommon.MeteoCommonApplication;

import java.io.IOException;

/**
 * Plays a movie from its address on a surface, with the app's media controls at the bottom. The
 * player is registered with the application while it exists.
 */
public class VideoView extends FrameLayout implements android.widget.MediaController.MediaPlayerControl, SurfaceHolder.Callback {

	private final MediaController mediaController;
	private final MeteoCommonApplication application;
	/**
	 * Volatile, as the getters may run off the main thread; null before playMovie and after stop.
	 */
	private volatile MediaPlayer player;
	private SurfaceHolder surfaceHolder;
	/**
	 * True only from the player's onPrepared until the next stop, so calls on a player that is
	 * still preparing are skipped.
	 */
	private volatile boolean prepared;
	private int bufferPercentage;

	public VideoView(Context context) {
		super(context);
		// The cast throws ClassCastException if the application is of another class.
		application = (MeteoCommonApplication) context.getApplicationContext();
		SurfaceView surface = new SurfaceView(context);
		surface.getHolder().addCallback(this);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mediaController = new MediaController(context);
		addView(mediaController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mediaController.setAnchorView(surface);
		mediaController.setMediaPlayer(this);
		mediaController.show(0);
	}

	/**
	 * Replaces any movie playing here; playback starts once the movie is prepared.
	 */
	public void playMovie(String url) {
		// Releases any earlier player first, so this view holds one player at a time.
		stop();
		player = new MediaPlayer();
		application.setPlayer(player);
		// stop detached the controls, so they are attached to this view again here.
		mediaController.setMediaPlayer(this);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				mp.start();
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferPercentage = percent;
			}
		});
		try {
			player.setDataSource(url);
			// Without a surface yet, surfaceCreated attaches the display later.
			if (surfaceHolder != null) {
				player.setDisplay(surfaceHolder);
			}
			// Returns at once; playback starts later in onPrepared.
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			Log.e("IDMOBILE", "VideoView.playMovie: cannot play " + url, e);
		}
	}

	/**
	 * Stops and releases the player; the controls stop following it.
	 */
	public void stop() {
		mediaController.setMediaPlayer(null);
		if (player != null) {
			MediaPlayer old = player;
			// Cleared before stopping and releasing, so getters reading the field see null rather
			// than the released player.
			player = null;
			prepared = false;
			bufferPercentage = 0;
			try {
				old.stop();
			} catch (IllegalStateException e) {
				Log.w("IDMOBILE", "VideoView.stop: player was not started");
			}
			old.release();
			// Only clears the registration if no other player has replaced this one in the
			// application.
			if (application.getPlayer() == old) {
				application.setPlayer(null);
			}
		}
	}

	public void resume() {
		start();
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	public void start() {
		if (prepared) {
			player.start();
		}
	}

	@Override
	public void pause() {
		if (isPlaying()) {
			player.pause();
		}
	}

	/**
	 * The player once prepared, else null. The controls call the getters from their own thread.
	 */
	private MediaPlayer getPreparedPlayer() {
		// One read of the field, so the caller's null check and its call act on the same player
		// even if stop runs meanwhile.
		MediaPlayer current = player;
		return prepared ? current : null;
	}

	@Override
	public boolean isPlaying() {
		MediaPlayer current = getPreparedPlayer();
		try {
			// A player in a state where the call is not allowed reports false instead of throwing
			// at the controls.
			return current != null && current.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	@Override
	public int getDuration() {
		MediaPlayer current = getPreparedPlayer();
		try {
			return current == null ? 0 : current.getDuration();
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	@Override
	public int getCurrentPosition() {
		MediaPlayer current = getPreparedPlayer();
		try {
			return current == null ? 0 : current.getCurrentPosition();
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	@Override
	public void seekTo(int pos) {
		if (prepared) {
			player.seekTo(pos);
		}
	}

	@Override
	public int getBufferPercentage() {
		return bufferPercentage;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		// Unlike the other getters, this one does not wait for preparation.
		MediaPlayer current = player;
		return current == null ? 0 : current.getAudioSessionId();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		// Covers a player that was created before the surface existed.
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so a later playMovie does not hand a destroyed surface to its player.
		surfaceHolder = null;
		if (player != null) {
			player.setDisplay(null);
		}
	}
}
