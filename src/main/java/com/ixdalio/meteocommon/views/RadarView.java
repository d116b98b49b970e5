/*
 * Shows a radar's frame sequence as an animation inside this RelativeLayout, with a progress or
 * seek bar, a bold italic time label and an optional play/pause button. setLayout must run first,
 * because it inflates the caller's layout and assigns videoView, bar and progressText, which
 * setRadar and the playback methods dereference. setRadar loads the radar's layers and frames into
 * the FrameVideoView. From then on, each frame change, from playback or from dragging a SeekBar,
 * formats that frame's calendar time (shifted by the UTC offset when one is set) into the label.
 * The remaining public methods forward playback control to the video view, and destroy drops the
 * held references.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdalio.android.FrameVideoView;
import com.ixdalio.android.ImageUtil;
import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarFrame;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RadarView  extends RelativeLayout {

    private static final boolean LOG = false;

    /**
     * With Integer.MAX_VALUE the loop in setRadar is bounded only by radar.getFrameCount().
     */
    private static final int DEBUG_MAX_FRAME_COUNT = Integer.MAX_VALUE; // use this variable to test the video. for instance set it to 1 to display only one frame.

    private FrameVideoView videoView = null;
    private TextView progressText = null;
    private View bar = null;
    private Radar radar = null;
    private boolean doOffset = false; // true if we have to add the UTC offset to the radar time
    private Float utcOffset = null; // utc offset used if doOffset is true. if null, we display the time in UTC
    /**
     * Read inside the play/pause listener on every state change, so setting it after setLayout
     * still affects later icon swaps.
     */
    private boolean imageShadow = false;

    public RadarView(Context context) {
        super(context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setLayout(int viewId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as parent with attachToRoot false gives the view
        // RelativeLayout.LayoutParams, which makes the cast below valid; the view is then attached
        // by the explicit addView.
        View view = inflater.inflate(viewId, this, false);
        
        // center layout
        {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(lp);
        }
        
        addView(view);

        // These lookups search the freshly added children, so the layout must provide views with
        // the ids video, progressbar and progresstext.
        videoView = (FrameVideoView) findViewById(R.id.video);
        
        bar = findViewById(R.id.progressbar);
        // The class is compared exactly, so a subclass of ProgressBar or SeekBar lands in the else
        // branch and is never handed to the video view.
        if (bar.getClass() == ProgressBar.class) {
            videoView.setBar(bar);
        } else if (bar.getClass()  == SeekBar.class) {
            videoView.setBar(bar);
            SeekBar seekBar = (SeekBar) bar;

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress set by code rather than by the user's drag is ignored here.
                    if (fromUser) {
                        int frameCount = videoView.getFrameCount();
                        // Maps bar position to a frame index, e.g. max 100 and 10 frames: progress
                        // 55 gives 5.5, truncated to 5; progress 100 gives 10, clamped to 9.
                        int frame = Math.min( (int) ((((float) progress)/seekBar.getMax()) * frameCount), frameCount - 1);
                        // With zero frames the min above yields -1, so this clamps to frame 0.
                        frame = Math.max(0, frame);
                        videoView.setFrame(frame);
                        setProgressText(getProgressText(frame));
                    }
                }
            });
        } else {
            Log.e("IDMOBILE", "RadarView.init: bar is neither a ProgressBar nor a SeekBar");
        }
        
        progressText = (TextView) findViewById(R.id.progresstext);

        // Keeps the time label in step with whichever frame the video view shows.
        videoView.setOnFrameChangedListener(new FrameVideoView.OnFrameChangedListener() {

            @Override
            public void onFrameChanged(int frameIndex) {
                setProgressText(getProgressText(frameIndex));
            }
        });
        
        // The button is optional: it is wired only when an id named play_pause exists in R.id.
        if (ViewUtil.idExists(R.id.class, "play_pause")) {
            final ImageView playPauseView = (ImageView) view.findViewById(R.id.play_pause);
            playPauseView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onClickOnPlayPause();
                }
            });
            
            // give feedback about the state of the video by adapting the play/pause button
            FrameVideoView.OnPlayPauseListener onPlayPauseListener = new FrameVideoView.OnPlayPauseListener() {
                
                @Override
                public void onPlay() {
                    // While playing, the button shows the pause icon, i.e. the action a click
                    // would take.
                    int resId;
                    if (MeteoUtil.isBlueTheme(getContext())) {
                        resId = R.drawable.bt_pause_blue;
                    } else {
                        resId = R.drawable.bt_pause;
                    }
                    if (imageShadow) {
                        setBackgroundResourceShadowed(playPauseView, resId);
                    } else {
                        playPauseView.setBackgroundResource(resId);
                    }
                }
                
                @Override
                public void onPause() {
                    // While paused, the play icon is shown, in the blue variant under the blue
                    // theme.
                    int resId;
                    if (MeteoUtil.isBlueTheme(getContext())) {
                        resId = R.drawable.bt_play_blue;
                    } else {
                        resId = R.drawable.bt_play;
                    }
                    if (imageShadow) {
                        setBackgroundResourceShadowed(playPauseView, resId);
                    } else {
                        playPauseView.setBackgroundResource(resId);
                    }
                }
            };
            videoView.setOnPlayPauseListener(onPlayPauseListener);
        }
        
        // An action on the video view itself toggles playback, the same as the play/pause button.
        videoView.setOnActionListener(new OnActionListener() {
            public void onAction() {
                videoView.toggle();
            }
        });
    }

    private void setBackgroundResourceShadowed(ImageView playPauseView, int resId) {
        // Decodes the icon anew on every call and draws it through ImageUtil.createShadowBitmap
        // before setting it as the background.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
        bmp = ImageUtil.createShadowBitmap(getContext(), bmp);
        playPauseView.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bmp));
    }

    public void setImageShadow(final boolean imageShadow) {
        this.imageShadow = imageShadow;
    }
    
    private void setProgressText(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Both spans cover the whole text, giving bold italic; INCLUSIVE_INCLUSIVE extends them to
        // text inserted at either edge.
        builder.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progressText.setText(builder);
    }

    /**
     * @deprecated use {@link RadarView#setRadar(Radar, Float)}; this method applies no UTC offset.
     */
    @Deprecated
    public void setRadar(Radar radar) {
        setRadar(radar, false, null);
    }

    public void setRadar(final Radar radar, final Float utcOffset) {
        setRadar(radar, utcOffset != null, utcOffset);
    }
    
    /**
     * With doOffset true and a null offset the time stays unshifted and gets a " UTC" suffix; with
     * doOffset false it is shown as stored, with no suffix. The two-argument overload never
     * produces the null case.
     */
    public void setRadar(Radar radar, boolean doOffset, Float utcOffset) {
        this.radar = radar;
        this.doOffset = doOffset;
        this.utcOffset = utcOffset;
        
        // Playback is paused and old frames removed before the new layers and frames are added,
        // and the view is reset to frame 0.
        videoView.pause();
        videoView.removeAllFrames();
        videoView.setBackgroundLayer(radar.getBackgroundDrawable());
        videoView.setFrame(0);

        int frameCount = radar.getFrameCount();
        // show/hide play/pause button
        if (ViewUtil.idExists(R.id.class, "play_pause")) {
            // getChildAt(0) is the layout added in setLayout, provided it was the first child
            // added.
            ImageView playPauseView = (ImageView) getChildAt(0).findViewById(R.id.play_pause);
            // A single frame hides the button with INVISIBLE, which keeps its space; zero frames
            // also hide it.
            if (frameCount > 1) {
                playPauseView.setVisibility(View.VISIBLE);
            } else {
                playPauseView.setVisibility(View.INVISIBLE);
            }
        }
        
        for (int i = 0; i < radar.getFrameCount() && i < DEBUG_MAX_FRAME_COUNT; i++) {
            videoView.addFrame(radar.getFrame(i));
        }

        videoView.setForegroundLayer(radar.getForegroundDrawable());

        // If the radar has no frames, getProgressText logs the bounds error and the label is set
        // empty.
        setProgressText(getProgressText(0));
        if (bar == null) {
            Log.e("IDMOBILE", "RadarView.setRadar: bar is null");
            return;
        }
        if (MeteoUtil.forceBlueTheme(getContext())) {
            if (bar.getClass() == ProgressBar.class) {
                ((ProgressBar) bar).setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_blue));
            } else if (bar.getClass()  == SeekBar.class) {
                ((SeekBar) bar).setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_blue));
            } else {
                Log.e("IDMOBILE", "RadarView.setRadar: bar is neither a ProgressBar nor a SeekBar");
            }
        }
        // Only exactly one frame hides the bar; zero frames leave it visible.
        if (frameCount == 1) {
            bar.setVisibility(View.GONE);
        } else {
            bar.setVisibility(View.VISIBLE);
        }
    }
    
    private void onClickOnPlayPause() {
        videoView.toggle();
    }
    
    private String getProgressText(int frameIndex) {
        // Indices at or past the frame count log and return an empty string; negative indices are
        // not checked here.
        if (radar.getFrameCount() > frameIndex) {
          RadarFrame frame = radar.getFrame(frameIndex);
          if (frame.getCalendar() != null) {
              // Cloned so that adding the offset does not change the frame's own calendar.
              Calendar calendar = (Calendar) frame.getCalendar().clone();
              String suffix = "";
              if (doOffset) {
                  if (utcOffset == null) {
                      suffix = " UTC";
                  } else if (utcOffset != 0) {
                      // Hours become minutes, e.g. 5.5 gives 330 and -3.75 gives -225; the int
                      // cast truncates toward zero.
                      calendar.add(Calendar.MINUTE, (int) (utcOffset * 60));
                  }
              }

              // The pattern comes from a string resource; Locale.US keeps month and day names and
              // digits independent of the device locale.
              final SimpleDateFormat sdf = new SimpleDateFormat(getContext().getString(R.string.video_time_format), Locale.US);
              return sdf.format(calendar.getTime()) + suffix;
          } else {
              return "";
          }
        } else {
        	Log.e("IDMOBILE", this + ".getProgressText: frameIndex out of bounds, frameIndex:" + frameIndex + " frameCount:" + radar.getFrameCount());
        	return "";
        }
    }
    
    public void loop() {
        // Rewinds to the first frame before the video view starts looping.
        videoView.setFrame(0);
        videoView.loop();
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }
    
    public boolean isPlaying() {
        return videoView.isPlaying();
    }
    
    public void stop() {
        videoView.stop();
    }

    public void resume() {
        videoView.resume();
    }

    @Override
    protected void onDetachedFromWindow() {
    	// pause playback when the view is detached
	    if (videoView != null) {
	        videoView.pause();
	    }

    	super.onDetachedFromWindow();
    }
    
    /**
     * To call to remove references in the instance which may cause a good little memory leak
     */
    public void destroy() {
        // The video view is destroyed before its reference is cleared.
        videoView.destroy();
        videoView = null;
        progressText = null;
        radar = null;
        utcOffset = null;
    }
    
    @Override
    public String toString() {
        // Gives log lines such as the one in getProgressText a class name plus identity hash.
        return getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    }
}
