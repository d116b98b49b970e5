/*
 * Plays a list of image frames as a flip-book animation on three stacked image layers (background,
 * frames, foreground), with pinch zoom, drag panning and tap-to-toggle. Each added image is
 * decoded only to grow the largest known size, which onMeasure uses to fit the view to that aspect
 * ratio; bytes and bitmaps are first written as PNG files to the cache so the list holds a path.
 * resume starts a Timer whose ticks are posted to the Handler, where setFrame shows the current
 * frame, the seek bar and listener are updated and the index advances. Progress is frameIndex
 * times step.
 */
package com.ixdalio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.android.util.ExpandableImageView;
import com.ixdalio.meteocommon.model.RadarFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FrameVideoView extends FrameLayout{

	private static final boolean LOG = false;
	
	/**
	 * Seek bar range: with n frames, step is MAX_PROGRESS / (n - 1), so the last frame lands at or
	 * just under this value.
	 */
	private static final int MAX_PROGRESS = 10000;
	/**
	 * Milliseconds between frames, used as both the first delay and the period of the Timer.
	 */
	private static final int INTERVAL = 500;
	
	/**
	 * A touch shorter than this many milliseconds, with no move events, counts as a click.
	 */
	private static final long MAX_CLICK_DURATION = 250L;

	/**
	 * Zoom level shared by the scale listener, the scroll listener and setPos clamping; kept
	 * within [1, 5].
	 */
	private float scaleFactor = 1.f;
	/**
	 * Pan offset in pixels applied to all three layers; setPos clamps it to half the size added by
	 * zoom.
	 */
	private float posX = 0;
	private float posY = 0;

	
	private ScaleGestureDetector scaleGestureDetector;
	private GestureDetector gestureDetector;
	private Timer timer;
	
	/**
	 * Holds Integer resource ids, String paths or RadarFrame objects; setFrame picks how to
	 * display each by its exact runtime class.
	 */
	private List<Object> frames = new ArrayList<Object>();
	/**
	 * Index of the frame the next timer tick shows; once that frame is shown it advances modulo
	 * the frame count.
	 */
	private int frameIndex = 0;
	/**
	 * Progress units per frame; stays MAX_PROGRESS with zero or one frame, where the index is 0
	 * and progress is 0.
	 */
	private float step = MAX_PROGRESS;
	
	private boolean isLooping = false;
	private SeekBar seekBar;
	
	private OnPlayPauseListener onPlayPauseListener;
	private OnFrameChangedListener onFrameChangedListener;
	
	private Handler handler;
	private ExpandableImageView backgroundView;
	private ExpandableImageView foregroundView;
	private ExpandableImageView framesView;
	
	/**
	 * Bitmap decoded for the current path or RadarFrame frame; it is recycled before the next
	 * decode so only one decoded frame is held here.
	 */
	private Bitmap displayedBitmap;
	
	/**
	 * Largest width and height seen across frames and layers; while null, onMeasure keeps the
	 * default measuring.
	 */
	private Integer biggestImageWidth;
	private Integer biggestImageHeight;
	private Integer layoutHeight;
	private Integer layoutWidth;
	
	private OnActionListener onActionListener;
	
    /**
     * Time of the last ACTION_DOWN in ms; 0 means no click is pending.
     */
    private long actionDownTime = 0;
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies the running zoom by this gesture step, so the zoom accumulates over the
            // whole pinch.
            scaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scaleFactor = Math.max(1.0f, Math.min(scaleFactor, 5.0f));

            scale(scaleFactor);

            // Re-applying the current pan lets setPos clamp it to the new, smaller limit; at zoom
            // 1 the image is recentred.
            if (scaleFactor > 1) {
            	setPos(posX, posY);
            } else {
                setPos(0, 0);
            }
            
            return true;
        }
    }
    
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Panning only happens when zoomed; the scroll distances are old position minus new,
			// hence the subtraction.
			if (scaleFactor > 1) {
				posX -= distanceX;
				posY -= distanceY;
				
				setPos(posX, posY);
			} else {
				setPos(0, 0);
			}
			return true;
        }
		
	}
	
	public interface OnPlayPauseListener {
		
		public void onPlay();
		
		public void onPause();
		
	}
	
	public interface OnFrameChangedListener {
		
		public void onFrameChanged(int frameIndex);
		
	}
	
	public FrameVideoView(Context context) {
		super(context);
		init(context);
	}
	
	public FrameVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public FrameVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The argument is cast to SeekBar; the bar gets the full range and the current progress, then
	 * each frame tick updates it.
	 */
	public void setBar(Object bar) {
		seekBar = (SeekBar) bar;
		seekBar.setMax(MAX_PROGRESS);
		seekBar.setProgress(getProgress());
	}
	
	private void init(Context context) {
		// Bound to the thread that builds the view; Timer ticks are posted here so frame changes
		// run on that thread rather than on the Timer thread.
		handler = new Handler();
		 
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
        		ViewGroup.LayoutParams.MATCH_PARENT);
		
		backgroundView = new ExpandableImageView(context);
		backgroundView.setLayoutParams(params);
		
		framesView = new ExpandableImageView(context);
		framesView.setLayoutParams(params);
		
		foregroundView = new ExpandableImageView(context);
		foregroundView.setLayoutParams(params);
		
		// Add order sets the drawing order: frames draw over the background and under the
		// foreground.
		addView(backgroundView);
		addView(framesView);
		addView(foregroundView);
		
        setFocusable(true);
        setClickable(true);
        
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
	}
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both detectors see every event before the click check; super is not called, so child
        // views never receive touches, and returning true keeps the gesture coming here.
        scaleGestureDetector.onTouchEvent(ev);
    	gestureDetector.onTouchEvent(ev);
        
        final int action = ev.getActionMasked();
        
        // A short tap without movement counts as a click.
        switch (action) {
	        case MotionEvent.ACTION_DOWN: {
	        	actionDownTime = System.currentTimeMillis();
	            break;
	        }
	            
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL: {
	        	// Example: down at t=1000 and up at t=1200 gives 200 < 250, a click; any
	        	// ACTION_MOVE in between zeroes actionDownTime and cancels it.
	        	if (actionDownTime > 0
	        			&& ((System.currentTimeMillis() - actionDownTime) < MAX_CLICK_DURATION)) {
	        		// Without an action listener a click plays or pauses; with one, the listener
	        		// handles the click instead.
	        		if (onActionListener == null) {
	        			toggle();
	        		} else {
	        			onActionListener.onAction();
	        		}
	        	}
	        	actionDownTime = 0;
	        	break;
	        }

	        case MotionEvent.ACTION_MOVE: {
	        	actionDownTime = 0;
	        	break;
	        }
        }
        
        return true;
    }
	
	/**
	 * The same zoom goes to all three layers so they stay aligned.
	 */
	private void scale(float scaleFactor) {
		this.scaleFactor = scaleFactor;

		framesView.setScaleX(this.scaleFactor);
		framesView.setScaleY(this.scaleFactor);

		foregroundView.setScaleX(this.scaleFactor);
		foregroundView.setScaleY(this.scaleFactor);

		backgroundView.setScaleX(this.scaleFactor);
		backgroundView.setScaleY(this.scaleFactor);
	}
	
	private void setPos(float posX, float posY) {
		this.posX = posX;
		this.posY = posY;
		
		// Zoom adds (scale - 1) times the size, split over both sides, which bounds how far the
		// layers may move. Example: width 400 at scale 2 gives 200, so posX stays in [-200, 200].
		float maxTranslateX = framesView.getWidth() * (scaleFactor - 1) / 2;
		float maxTranslateY = framesView.getHeight() * (scaleFactor - 1) / 2;
		this.posX = Math.max(-maxTranslateX, Math.min(this.posX, maxTranslateX));
		this.posY = Math.max(-maxTranslateY, Math.min(this.posY, maxTranslateY));
		
		framesView.setTranslationX(this.posX);
		framesView.setTranslationY(this.posY);
		
		foregroundView.setTranslationX(this.posX);
		foregroundView.setTranslationY(this.posY);
		
		backgroundView.setTranslationX(this.posX);
		backgroundView.setTranslationY(this.posY);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fits the view inside the offered space with the largest image's aspect ratio. Example:
		// an 800x600 image (1.333) in 1080x1920 (0.5625) is wider, so width 1080 and height
		// round(1080 / 1.333) = 810.
		if (biggestImageWidth != null && biggestImageHeight != null) {
			float imageRatio = biggestImageWidth / (float)biggestImageHeight;
			
			int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			int viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
			float viewRatio = viewWidth / (float)viewHeight;
			
			if (imageRatio == viewRatio) {
				layoutWidth = viewWidth;
				layoutHeight = viewHeight;
			} else if (imageRatio > viewRatio) {
				layoutWidth = viewWidth;
				layoutHeight = Math.round((float)layoutWidth / imageRatio);
			} else {
				layoutHeight = viewHeight;
				layoutWidth = Math.round((float)layoutHeight * imageRatio);
			}
			
			// A zero computed size falls back to the measure specs as given.
			if (layoutWidth > 0 && layoutHeight > 0) {
				super.onMeasure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY)); 
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping cancels the Timer so no new ticks are scheduled once the view leaves the
		// window.
		stop();
		super.onDetachedFromWindow();
	}

	/**
	 * Width and height are maxed separately, so they may come from different images.
	 */
	private void computeBiggestImageSize(int width, int height) {
		if (biggestImageWidth == null) {
			biggestImageWidth = width;
		} else {
			biggestImageWidth = Math.max(width, biggestImageWidth);		
		}
		if (biggestImageHeight == null) {
			biggestImageHeight = height;
		} else {
			biggestImageHeight = Math.max(height, biggestImageHeight);		
		}
	}
	
	private File saveBitmap(Bitmap bitmap) {
		// Named by the current frame count, so the n-th added frame writes frame_n; after
		// removeAllFrames the names restart at frame_0 and overwrite earlier files.
		File file = new File(getContext().getCacheDir(), "frame_" + frames.size());
		
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			// The path is returned even when writing fails.
			Log.e("IDMOBILE", this + ".saveBitmap: IOException writing " + file, e);
		}
		
		return file;
	}
	
	/**
	 * Recomputes step for the new count: 5 frames give 10000 / 4 = 2500, so index 4 maps to 10000;
	 * 7 frames give 1666 by integer division, so the last maps to 9996. The first frame is shown
	 * at once.
	 */
	private void addResource(int id) {
		frames.add(id);
	
		if (frames.size() > 1) {
			step = MAX_PROGRESS / (frames.size() - 1);
		} else {
			setFrame(0);
		}
	}

	/**
	 * Same step rule as addResource, storing a path instead.
	 */
	private void addPath(String path) {
		frames.add(path);
		
		if (frames.size() > 1) {
			step = MAX_PROGRESS / (frames.size() - 1);
		} else {
			setFrame(0);
		}
	}

	/**
	 * The RadarFrame is stored without decoding, so it does not change the largest size.
	 */
	public void addFrame(RadarFrame radarFrame) {
		frames.add(radarFrame);
		
		if (frames.size() > 1) {
			step = MAX_PROGRESS / (frames.size() - 1);
		} else {
			setFrame(0);
		}
	}
	
	public void addFrame(int id) {
		// The full bitmap is decoded only to read its size and then recycled; the resource id is
		// what gets stored.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
		
		if (bitmap == null) {
			Log.e("IDMOBILE", this + ".addFrame: bitmap is null for resourceId " + id);
			return;
		}
		
		computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
		bitmap.recycle();
		
		addResource(id);
	}
	
	public void addFrame(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
		
		if (bitmap == null) {
			Log.e("IDMOBILE", this + ".addFrame: bitmap is null for path " + path);
			return;
		}
		
		computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
		bitmap.recycle();
	
		addPath(path);
	}

	/**
	 * Unlike the other overloads, an undecodable file is skipped without a log entry.
	 */
	public void addFrame(File file) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		
		if (bitmap != null) {
			computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
			bitmap.recycle();

			addPath(file.getAbsolutePath());
		}
	}
	
	/**
	 * The decoded bytes are saved to the cache as PNG so the list stores a path and this bitmap
	 * can be recycled.
	 */
	public void addFrame(byte[] data) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		
		if (bitmap == null) {
			Log.e("IDMOBILE", this + ".addFrame: bitmap is null for bytes");
			return;
		}
		
		computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
		
		File file = saveBitmap(bitmap);
		
		bitmap.recycle();
		
		addPath(file.getAbsolutePath());
	}
	
	/**
	 * The caller's bitmap is saved to the cache but is not recycled here.
	 */
	public void addFrame(Bitmap bitmap) {
		computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
		
		File file = saveBitmap(bitmap);

		addPath(file.getAbsolutePath());
	}

	/**
	 * Returns false for an index out of range, an unknown type, or a RadarFrame whose file does
	 * not exist yet, in which case downloadImage is called; on false a timer tick leaves the index
	 * unchanged, so the next tick tries the same frame.
	 */
	public boolean setFrame(int frameIndex) {
		// frames is null after destroy, so this check turns setFrame into a no-op then.
		if ((frames != null) && (frames.size() > frameIndex)) {
			Object frame = frames.get(frameIndex);

			if (frame.getClass() == Bitmap.class) {
				framesView.setImageBitmap((Bitmap)frame);
				framesView.setVisibility(View.VISIBLE);
				this.frameIndex = frameIndex;
				return true;
			} else if (frame.getClass() == String.class) {
				File file = new File((String)frame);
				
				// The old decoded frame is recycled first; the view receives the new bitmap right
				// after.
				if (displayedBitmap != null) {
					displayedBitmap.recycle();
				}
				displayedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				framesView.setImageBitmap(displayedBitmap);
				framesView.setVisibility(View.VISIBLE);
				
				this.frameIndex = frameIndex;
				return true;
			} else if (frame.getClass() == Integer.class) {
				// Resource frames are applied through the view background rather than its image.
				framesView.setBackgroundResource((Integer)frame);
				framesView.setVisibility(View.VISIBLE);
				this.frameIndex = frameIndex;
				return true;
			} else if (frame.getClass() == RadarFrame.class) {
				RadarFrame radarFrame = (RadarFrame)frame;
				
				File file = radarFrame.getFile();
				
				if (file.exists()) {
					if (displayedBitmap != null) {
						displayedBitmap.recycle();
					}
					displayedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					framesView.setImageBitmap(displayedBitmap);
					framesView.setVisibility(View.VISIBLE);
					this.frameIndex = frameIndex;
					return true;
				} else {
					radarFrame.downloadImage();
				}
			}
		}
		return false;
	}
	
	/**
	 * A new list replaces the old; the displayed image and any running timer are left as they are.
	 */
	public void removeAllFrames() {
		frames = new ArrayList<Object>();
		frameIndex = 0;
		step = MAX_PROGRESS;
		biggestImageWidth = null;
		biggestImageHeight = null;
	}
	
	public int getFrameCount() {
		return frames.size();
	}
	
	public int getFrameIndex() {
		return frameIndex;
	}
	
	/**
	 * Example: step 2500 at index 3 gives 7500.
	 */
	public int getProgress() {
		return Math.round(step * frameIndex); 
	}
	
	public void setIsLooping(boolean isLooping) {
		this.isLooping = isLooping; 
	}
	
	public void setBackgroundLayer(File file) {
		setBackgroundLayer(new BitmapDrawable(file.getAbsolutePath()));
	}

	public void setForegroundLayer(File file) {
		setForegroundLayer(new BitmapDrawable(file.getAbsolutePath()));
	}
	
	/**
	 * Layers count toward the largest size used by onMeasure; a null drawable clears the layer
	 * without changing that size.
	 */
	public void setBackgroundLayer(Drawable drawable) {
		if (drawable != null) {
			computeBiggestImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		backgroundView.setImageDrawable(drawable);
	}

	public void setForegroundLayer(Drawable drawable) {
		if (drawable != null) {
			computeBiggestImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		foregroundView.setImageDrawable(drawable);
	}
	
	public void setOnFrameChangedListener(OnFrameChangedListener listener) {
		this.onFrameChangedListener = listener;
	}

	public void setOnPlayPauseListener(OnPlayPauseListener listener) {
		this.onPlayPauseListener = listener;
	}

	public void setOnActionListener(OnActionListener listener) {
		this.onActionListener = listener;
	}
	
	public void toggle() {
		if (isPlaying()) {
			pause();
		} else {
			resume();
		}
	}
	
	public void reset() {
		// The index is reset even if frame 0 cannot be shown now, so the next tick starts from
		// frame 0.
		frameIndex = 0;
		setFrame(0);
	}

	/**
	 * If already playing, resume does nothing and playback carries on from frame 0 at the next
	 * tick.
	 */
	public void start() {
		reset();
		resume();
	}

	public void loop() {
		isLooping = true;
		start();
	}

	public void stop() {
		pause();
		reset();
	}

	public void pause() {
		// A non-null timer is the playing state, so onPause fires only when playback was running.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
			
			if (onPlayPauseListener != null) {
				onPlayPauseListener.onPause();
			}
		}
	}

	public boolean isPlaying() {
		return (timer != null);
	}
	
	public void resume() {
		// Does nothing when already playing or when there are no frames.
		if ((timer == null) && (frames != null) && (frames.size() > 0)) {
			timer = new Timer();
			
			// A single frame is shown once and the timer is never scheduled, yet isPlaying reports
			// true until pause.
			if (frames.size() == 1) {
				setFrame(frameIndex);

				if (seekBar != null) {
					seekBar.setProgress(getProgress());
				}

				if (onFrameChangedListener != null) {
					onFrameChangedListener.onFrameChanged(frameIndex);
				}
			} else {
				// The Timer thread only posts; setFrame and the view updates run on the handler's
				// thread, ahead of its other pending messages.
				timer.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						handler.postAtFrontOfQueue(new Runnable() {
							@Override
							public void run() {
								if (setFrame(frameIndex)) {
									if (seekBar != null) {
										seekBar.setProgress(getProgress());
									}
	
									if (onFrameChangedListener != null) {
										onFrameChangedListener.onFrameChanged(frameIndex);
									}
	
									// The index advances after listeners see the shown frame;
									// without looping, wrapping to 0 after the last frame pauses
									// playback with the last frame still on screen.
									frameIndex = (frameIndex + 1) % frames.size();
	
									if (!isLooping && frameIndex == 0) {
										pause();
									}
								} 
							}
						});
					}
				}, INTERVAL, INTERVAL);
			}

			if (onPlayPauseListener != null) {
				onPlayPauseListener.onPlay();
			}
		}
	}
	
	/**
	 * Cancels playback without calling onPause and drops the references the view holds, so later
	 * calls that reach the layers, the handler or the frame list meet null.
	 */
	public void destroy() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		onPlayPauseListener = null;
		onFrameChangedListener = null;
		onActionListener = null;
		backgroundView = null;
		foregroundView = null;
		framesView = null;
		frames = null;
		displayedBitmap = null;
		seekBar = null;
		handler = null;
		biggestImageWidth = null;
		biggestImageHeight = null;
		layoutWidth = null;
		layoutHeight = null;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}
}
