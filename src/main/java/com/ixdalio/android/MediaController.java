/*
 * Binds a play/pause button, a seek bar and two time labels to a MediaPlayerControl. One update
 * thread polls the control every second and posts the label and button changes to the UI thread.
 * The thread runs while the thread field is non-null: setMediaPlayer(null) and hide stop it by
 * clearing the field, and startUpdateThread only starts a new one when the field is null. The seek
 * bar works in milliseconds: its max is the duration and user drags seek straight to that
 * position.
 */
package com.ixdalio.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.meteocommon.R;

/**
 * A view with a play/pause button, a seek bar and the current and total time,
 * kept in sync with a MediaPlayerControl by a background update thread.
 */
public class MediaController extends RelativeLayout {
	
	/**
	 * Polling period of the update thread, in milliseconds.
	 */
	private static final int UPDATE_INTERVAL = 1000;
	private static final boolean LOG = false;

	private TextView timeTotal;
	private TextView timeCurrent;
	private SeekBar seekBar;
	private ImageButton playPause;
	
	private OnActionListener listener;
	
	private android.widget.MediaController.MediaPlayerControl mediaPlayerControl;
	
	/**
	 * Doubles as the stop flag: the loop runs while this is non-null, so clearing it ends the
	 * thread after its current sleep.
	 */
	private Thread thread = null;
	
	private boolean isShowing = false;
	
	public MediaController(Context context) {
		super(context);
		init();
	}
	
	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mediacontroller, this, true);

		playPause = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		timeCurrent = (TextView) findViewById(R.id.mediacontroller_time_current);
		timeTotal = (TextView) findViewById(R.id.mediacontroller_time_total);
		seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		
		// The listener is told before the play state changes; pausing refreshes the view at once,
		// and starting restarts polling if it had stopped.
		playPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onAction();
				}
				if (mediaPlayerControl.isPlaying()) {
					mediaPlayerControl.pause();
					updateSeekBarAndTime();
				} else {
					mediaPlayerControl.start();
					startUpdateThread();
				}
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					mediaPlayerControl.seekTo(progress);
				}
			}
		});
		
		// Polling starts at construction; updates do nothing until a control is set.
		startUpdateThread();
	}
	
	private void startUpdateThread() {
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (thread != null) {
						updateSeekBarAndTime();
						try {
							Thread.sleep(UPDATE_INTERVAL);
						} catch (InterruptedException e) {
							return;
						}
					}
					// Once stopped, one last update shows the final play state and times.
					thread = null;
					updateSeekBarAndTime();
				}
			});
			thread.start();
		}
	}
	
	private void updateSeekBarAndTime() {
		// Read once: setMediaPlayer(null) may clear the field while this runs or before the post.
		final android.widget.MediaController.MediaPlayerControl control = mediaPlayerControl;
		if (control != null) {
			int time = control.getCurrentPosition();
			int duration = control.getDuration();
			
			final String totalTime = getAsTime(duration);
			final String curTime = getAsTime(time);
			
			// The seek bar values are set on the calling thread; only the button and labels are
			// posted.
			seekBar.setMax(duration);
			seekBar.setProgress(time);
			// The buffer is a percentage, the seek bar range is the duration in milliseconds.
			seekBar.setSecondaryProgress((int) ((long) duration * control.getBufferPercentage() / 100));
			
			post(new Runnable() {
				@Override
				public void run() {
					if (control.isPlaying()) {
						playPause.setBackgroundResource(R.drawable.mediacontroller_pause);
					} else {
						playPause.setBackgroundResource(R.drawable.mediacontroller_play);
					}
					
					timeTotal.setText(totalTime);
					timeCurrent.setText(curTime);
				}
			});
		}
	}
	
	/**
	 * Example: 125000 ms gives 125 s, 2 min and 5 s, shown as 02:05; minutes are not wrapped at
	 * 60, so 3700000 ms shows 61:40.
	 */
	private String getAsTime(int millisec) {
		int secondes = millisec / 1000;
	    int minutes = secondes / 60;
	    secondes = secondes % 60;
	    return String.format("%02d", minutes) + ":" + String.format("%02d", secondes);
	}
	
	public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl mediaPlayerControl) {
		this.mediaPlayerControl = mediaPlayerControl;
		if (mediaPlayerControl == null) {
			// Clearing the field stops the polling loop after its current sleep.
			thread = null;
		} else {
			startUpdateThread();
		}
	}
	
	public void show(int timeout) {
		if (!isShowing) {
			isShowing = true;
			setVisibility(VISIBLE);
			startUpdateThread();
			// A timeout of 0 or less keeps the controller shown until hide is called.
			if (timeout > 0) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						hide();
					}
				}, timeout);
			}
		}
	}
	
	/**
	 * The view argument is not used; the call only makes sure polling runs.
	 */
	public void setAnchorView(SurfaceView view) {
		startUpdateThread();
	}
	
	public boolean isShowing() {
		return isShowing;
	}
	
	public void hide() {
		if (isShowing) {
			isShowing = false;
			setVisibility(INVISIBLE);
			// Hiding also stops polling.
			thread = null;
		}
	}
	
	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}
}
