/*
 * Animates falling rain, snow or both over a view, fading the particles out toward the bottom
 * edge. The type and intensity strings pick one or two particle layers, each with its own scaled
 * bitmap. After the first global layout, populate creates particles in proportion to the view's
 * area in dp. A background thread started by resume posts an invalidate about every 25 ms while
 * refreshThread is non-null. Each onDraw works out every particle's position from elapsed
 * wall-clock time, draws into an offscreen bitmap, masks it with a vertical alpha gradient and
 * copies it to the screen.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteocommon.R;

public class RainView extends View {

    private static boolean LOG = false;

    /**
     * Caps redraws at about 40 per second (1000 / 25).
     */
    private static final long REFRESH_INTERVAL_MILISEC = 25;
    /**
     * Uses 2 bytes per pixel for the offscreen bitmap instead of ARGB_8888's 4, at the cost of
     * colour depth.
     */
    private static final Bitmap.Config CONFIG = Bitmap.Config.ARGB_4444;

    private static final int DRAWABLE_RESID_RAIN = R.drawable.raindrop;
    private static final int DRAWABLE_RESID_RAIN_HARD = R.drawable.raindrophard;
    private static final int DRAWABLE_RESID_SNOW = R.drawable.snowflake;
    private static final int DRAWABLE_RESID_SNOW_HARD = R.drawable.snowflake_hard;
    /**
     * Arguments are drawable, particles per 25000 dp², average speed in dp/s, maximum extra speed
     * ratio and image scale in percent. For example, RAIN_2 gives 16 drops per 25000 dp² falling
     * at 400 to 480 dp/s, with images at 6% of source size plus 3 px.
     */
    private static final Settings RAIN_0 = new Settings(DRAWABLE_RESID_RAIN, 4, 280, .2f, 5);
    private static final Settings RAIN_1 = new Settings(DRAWABLE_RESID_RAIN, 3, 350, .2f, 6);
    private static final Settings RAIN_2 = new Settings(DRAWABLE_RESID_RAIN, 16, 400, .2f, 6);
    private static final Settings RAIN_3 = new Settings(DRAWABLE_RESID_RAIN_HARD, 28, 500, .2f, 6);
    private static final Settings SNOW_1 = new Settings(DRAWABLE_RESID_SNOW, 25, 70, .6f, 9);
    private static final Settings SNOW_2 = new Settings(DRAWABLE_RESID_SNOW, 40, 70, .6f, 9);
    private static final Settings SNOW_3 = new Settings(DRAWABLE_RESID_SNOW_HARD, 55, 70, .6f, 9);

    /**
     * Each array entry is one particle layer, drawn in order. The mixed arrays pair a rain setting
     * one step lighter than plain rain at that intensity with the matching snow setting, so rain
     * is drawn under the snow.
     */
    private static final Settings[] RAIN_LIGHT = {RAIN_1};
    private static final Settings[] RAIN_MEDIUM = {RAIN_2};
    private static final Settings[] RAIN_HARD = {RAIN_3};
    private static final Settings[] SNOW_LIGHT = {SNOW_1};
    private static final Settings[] SNOW_MEDIUM = {SNOW_2};
    private static final Settings[] SNOW_HARD = {SNOW_3};
    private static final Settings[] SNOW_RAIN_LIGHT = {RAIN_0, SNOW_1};
    private static final Settings[] SNOW_RAIN_MEDIUM = {RAIN_1, SNOW_2};
    private static final Settings[] SNOW_RAIN_HARD = {RAIN_2, SNOW_3};

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;

    private Paint paint = null;
    private Paint alphaGradientPaint = null;
    /**
     * Read in the refresh thread's loop and cleared from other threads to stop it, so it is
     * volatile.
     */
    private volatile Thread refreshThread = null;
    private Particle[][] particles = null;
    /**
     * Set by the refresh thread just before postInvalidate and cleared at the start of onDraw, so
     * at most one invalidate is pending at a time.
     */
    private boolean invalidated = false;
    private Bitmap[] bitmaps = null;
    private float density = 0;

    private Bitmap renderingBitmap = null;
    private Canvas subCanvas = null;

    private Settings[] settings = null;
    /**
     * Records whether resume was requested without a later pause, so onAttachedToWindow can
     * restart the thread.
     */
    private boolean doRunWhenAttached = false;
    private String type = "rain";
    private String intensity = "medium";

    public RainView(Context context, String theType, String theIntensity) {
        super(context);

        this.type = theType;
        this.intensity = theIntensity;
        init();
    }

    public RainView(Context context) {
        this(context, "rain", "medium");
    }

    /**
     * The field defaults "rain" and "medium" are already set when parseAttibutes runs, and they
     * survive any attribute that is absent.
     */
    public RainView(Context context, AttributeSet attrs) {
        super(context, attrs);

        parseAttibutes(attrs);
        init();
    }

    /**
     * Any intensity other than "light" or "hard", null included, counts as medium; any type other
     * than "snow" or "snowrain" counts as rain. For example, ("snowrain", "hard") returns {RAIN_2,
     * SNOW_3}. The shared static arrays are returned, not copies.
     */
    private Settings[] getSettings(String type,
            String intensity) {
        if("light".equals(intensity)) {
            if("snow".equals(type)) {
                return SNOW_LIGHT;
            }
            else if("snowrain".equals(type)) {
                return SNOW_RAIN_LIGHT;
            }
            else {
                return RAIN_LIGHT;
            }
        }
        else if("hard".equals(intensity)) {
            if("snow".equals(type)) {
                return SNOW_HARD;
            }
            else if("snowrain".equals(type)) {
                return SNOW_RAIN_HARD;
            }
            else {
                return RAIN_HARD;
            }
        }
        else {
            if("snow".equals(type)) {
                return SNOW_MEDIUM;
            }
            else if("snowrain".equals(type)) {
                return SNOW_RAIN_MEDIUM;
            }
            else {
                return RAIN_MEDIUM;
            }
        }
    }

    private void parseAttibutes(AttributeSet attrs) {
        CharSequence charSequence = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.ixdalio.meteocommon",
                "type");
        if(charSequence != null) {
            type = charSequence.toString();
        }

        charSequence = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.ixdalio.meteocommon",
                "intensity");
        if(charSequence != null) {
            intensity = charSequence.toString();
        }
    }

    /**
     * Settings must be chosen first because the bitmap arrays are sized from them. Particles are
     * not created here but by the layout listener, once the view has a real size.
     */
    private void init() {
        if(LOG) Log.i("IDMOBILE", this + ".init: type=" + type + " intensity=" + intensity);
        this.settings = getSettings(type, intensity);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(null);

        density = getResources().getDisplayMetrics().density;

        paint.setStrokeWidth(1);
        paint.setColor(0xFFFFFFFF);

        setGlobalLayoutListener();

        this.bitmaps = new Bitmap[settings.length];
        Bitmap[] initialBitmaps = new Bitmap[settings.length];
        for(int i = 0; i < this.settings.length; i++) {
            if(LOG) Log.i("IDMOBILE", this + ".init: i=" + i);

            // imageRatio is a percentage plus a 3 px margin. A 200x400 px source at 6 becomes
            // round(12 + 3) = 15 by round(24 + 3) = 27 px.
            float ratio = this.settings[i].imageRatio / 100f;
            // The resource must load as a BitmapDrawable, otherwise the cast throws.
            initialBitmaps[i] = ((BitmapDrawable) getContext().getResources().getDrawable(this.settings[i].drawableResId)).getBitmap();
            this.bitmaps[i] = Bitmap.createScaledBitmap(initialBitmaps[i],
                    Math.round(((float)initialBitmaps[i].getWidth()) * ratio + 3),
                    Math.round(((float)initialBitmaps[i].getHeight()) * ratio + 3),
                    false);
        }
        // DST_IN keeps the pixels already drawn, scaled by this paint's alpha; the shader that
        // supplies that alpha is set in onSizeChanged.
        alphaGradientPaint = new Paint();
        alphaGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        alphaGradientPaint.setAntiAlias(false);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Runs from opaque at y = 0 to fully transparent at y = h, so it is rebuilt whenever the
        // height changes.
        alphaGradientPaint.setShader(new LinearGradient(0, 0, 0, h,
                0xFF000000, 0x00000000, Shader.TileMode.CLAMP));

        // Frees the old bitmap's pixel memory before a bitmap of the new size replaces it.
        if(renderingBitmap != null) {
            renderingBitmap.recycle();
        }
        // createBitmap throws on a zero dimension, so the bitmap is only rebuilt for positive
        // sizes. Otherwise the recycled bitmap is dropped, and onDraw draws nothing.
        if(w > 0 && h > 0) {
            renderingBitmap = Bitmap.createBitmap(w, h, CONFIG);
            subCanvas = new Canvas(renderingBitmap);
        }
        else {
            renderingBitmap = null;
            if(LOG) Log.e("IDMOBILE", this + ".onSizeChanged: w=0 and h=0 oldw=" + oldw + " oldh=" + oldh);
            Analytics.getInstance(getContext()).onError(this + ".onSizeChanged: w=0 and h=0 oldw=" + oldw + " oldh=" + oldh);
        }
    }

    /**
     * The listener is one-shot: it removes itself and then populates once, when width and height
     * are first known. Size changes after that create no new particles.
     */
    private void setGlobalLayoutListener() {
        this.globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                removeOnGlobalLayoutListener();
                populate();
            };

        };

        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        // If the observer is no longer alive the listener is never added, populate never runs, and
        // no particles are drawn.
        if(viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(this.globalLayoutListener);
        }
    }

    public void removeOnGlobalLayoutListener() {
        removeOnGlobalLayoutListener16(this.globalLayoutListener);
        this.globalLayoutListener = null;
    }

    public void removeOnGlobalLayoutListener16(ViewTreeObserver.OnGlobalLayoutListener listener) {
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Particle count is the per-dp² ratio times the area in dp². For example, 1080x1920 px at
     * density 3 is 360x640 dp = 230400 dp², and RAIN_2 gives round(230400 × 16 / 25000) =
     * round(147.456) = 147 drops. A view of zero size gets no particles.
     */
    private void populate() {
        this.particles = new Particle[this.settings.length][];

        float areaDp2 = (float) getWidth() * (float) getHeight() / (density * density);
        if(LOG) Log.i("IDMOBILE", this + ".populate: areaDp2=" + areaDp2);

        for(int i = 0; i < this.settings.length; i++) {
            int count = Math.round(this.settings[i].particlesCountRatioPerDp2 * areaDp2);
            if(LOG) Log.i("IDMOBILE", this + ".populate: i=" + i + " particlesCountRatioPerDp2=" + this.settings[i].particlesCountRatioPerDp2
                    + " count=" + count);
            Particle[] particleArray = new Particle[count];
            for(int p = 0; p < particleArray.length; p++) {
                particleArray[p] = getNewParticle(this.settings[i]);
            }
            this.particles[i] = particleArray;
        }
    }

    /**
     * Velocity is in px/s, somewhere between the average and average × (1 + delta ratio). The
     * start time is pushed back by a random amount up to the time needed to fall one full height,
     * so particles begin spread over the screen instead of all at the top. For example, at 1200
     * px/s on a 1920 px view the push-back is up to 1600 ms.
     */
    private Particle getNewParticle(Settings setting) {
        Particle particle = new Particle();
        // Velocity of this particle
        float offset = setting.velocityMaxDeltaRatio * ((float) Math.random()) + 1;
        particle.velocity = setting.velocityDpAvg * density * offset;

        double maxDuration = ((double) getHeight()) * 1000d / ((double)particle.velocity); // max starting offset in milliseconds
        long startingOffset = Math.round(Math.random() * maxDuration); // random offset so the particle starts partway down the screen

        particle.startMilisec = System.currentTimeMillis() - startingOffset;
        // The horizontal position is fixed for the particle's whole life, anywhere from 0 to the
        // view width in px.
        particle.startX = Math.round((float) Math.random() * (float) getWidth());

        return particle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(renderingBitmap == null) {
            if(LOG) Log.e("IDMOBILE", this + ".onDraw: renderingBitmap is null (destroy() has been called)");
            return;
        }
        // Cleared first so the refresh thread may schedule the next frame.
        invalidated = false;
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        if(w != 0 && h != 0) {
            // If the canvas size matches the offscreen bitmap, the previous frame is wiped to
            // transparent; otherwise a bitmap of the canvas size replaces it.
            if(w == renderingBitmap.getWidth() &&
                    h == renderingBitmap.getHeight()) {
                // CLEAR mode zeroes alpha as well as colour, so no trails remain from the last
                // frame.
                subCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            else {
                renderingBitmap = Bitmap.createBitmap(w, h, CONFIG);
                subCanvas = new Canvas(renderingBitmap);
            }

            // Every particle in a frame uses this single timestamp.
            long currentMilis = System.currentTimeMillis();
            // Draw bitmap
            if(this.settings != null) {
                for(int i = 0; i < this.settings.length; i++) {
                    // particles stays null until the first layout has populated it, so nothing is
                    // drawn before then.
                    if(this.particles != null && this.particles[i] != null) {
                        for(int p = 0; p < this.particles[i].length; p++) {
                            Particle particle = this.particles[i][p];
                            if(particle != null && bitmaps[i] != null) {
                                drawParticle(subCanvas, particle, bitmaps[i], currentMilis);
                            }
                        }
                    }
                }
            }
            // Drawn after all particles and before the copy to the screen: DST_IN multiplies each
            // pixel's alpha by the gradient, so particles are fully visible at the top and fade to
            // nothing at the bottom.
            subCanvas.drawRect(0, 0, w, h, alphaGradientPaint);
            canvas.drawBitmap(renderingBitmap, 0, 0, null);
        }
        else {
            if(LOG) Log.e("IDMOBILE", this + ".onDraw: invalid dimension, width=" + w + " height=" + h);
        }
    }

    /**
     * The vertical position is distance travelled modulo the view height, so a particle wraps back
     * to the top. For example, at 1200 px/s after 2500 ms it has travelled 3000 px, which on a
     * 1920 px view puts it at y = 1080. The bitmap is centred on (startX, offset) by subtracting
     * half its width and height.
     */
    private void drawParticle(Canvas canvas,
            Particle particle,
            Bitmap drawable,
            long currentMilis) {
        float offset = (float)(currentMilis - particle.startMilisec) * particle.velocity / 1000f %
                (float) (getHeight());
        int left = Math.round((float)drawable.getWidth() / 2f);
        int top = Math.round((float)drawable.getHeight() / 2f);

        canvas.drawBitmap(drawable, particle.startX - left, offset - top, paint);

        // draw the bitmap again, squeezed into a 2x2 pixel rect at the particle position
        Rect rPixelDest = new Rect(particle.startX - 1, (int) offset - 1, particle.startX + 1, (int) offset + 1);
        canvas.drawBitmap(drawable, null, rPixelDest, null);
    }

    /**
     * A thread is started only when none is recorded. It keeps looping until refreshThread becomes
     * null, which pause, detach, destroy or an interrupt cause; it stops at its next check, within
     * about one interval.
     */
    public void resume() {
        if(LOG) Log.i("IDMOBILE", this + ".resume: refreshThread=" + this.refreshThread);
        this.doRunWhenAttached = true;
        if(this.refreshThread == null) {
            this.refreshThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    if(LOG) Log.i("IDMOBILE", RainView.this + ".resume.run: refreshThread=" + RainView.this.refreshThread);

                    while(RainView.this.refreshThread != null) {
                        try {
                            Thread.sleep(REFRESH_INTERVAL_MILISEC);
                            // Skips posting while an earlier invalidate has not yet been drawn, so
                            // redraw requests do not pile up.
                            if(!invalidated) {
                                invalidated = true;
                                postInvalidate();
                            }
                        }
                        catch(InterruptedException ex) {
                            if(LOG) Log.e("IDMOBILE", RainView.this + ".resume.run: InterruptedException while sleeping", ex);
                            // An interrupt ends the loop by clearing the shared field.
                            RainView.this.refreshThread = null;
                        }
                    }
                    if(LOG) Log.d("IDMOBILE", RainView.this + ".resume.run: end of loop");
                }
            });
            this.refreshThread.start();
        }
    }

    /**
     * Also clears doRunWhenAttached, so a later attach does not restart the animation.
     */
    public void pause() {
        if(LOG) Log.i("IDMOBILE", this + ".pause: refreshThread=" + this.refreshThread);
        this.doRunWhenAttached = false;
        this.refreshThread = null;
    }

    public void startAnimations() {
        if(LOG) Log.i("IDMOBILE", this + ".startAnimations");
        resume();
    }

    /**
     * Restarts the animation only if the last call was resume rather than pause.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(this.doRunWhenAttached) {
            resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(LOG) Log.i("IDMOBILE", this + ".onDetachedFromWindow");
        // Stops the thread but keeps doRunWhenAttached, so reattaching resumes the animation.
        this.refreshThread = null;
        super.onDetachedFromWindow();

    }

    /**
     * Stops the thread, drops the layout listener and recycles every bitmap. While renderingBitmap
     * stays null, onDraw returns immediately.
     */
    public void destroy() {
        if(LOG) Log.i("IDMOBILE", this + ".destroy: refreshThread=" + this.refreshThread);

        refreshThread = null;
        invalidated = false;
        removeOnGlobalLayoutListener();
        paint = null;
        alphaGradientPaint = null;
        particles = null;
        if(bitmaps != null) {
            for(int i = 0; i < bitmaps.length; i++) {
                if(bitmaps[i] != null) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
            bitmaps = null;
        }
        if(renderingBitmap != null) {
            renderingBitmap.recycle();
            renderingBitmap = null;
        }
        subCanvas = null;
        settings = null;
    }

    @Override
    public String toString() {
        // Class name plus hex hash code, which identifies the instance in log and analytics
        // messages.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    /******************************/
    /******    Inner Class   ******/
    /******************************/

    private static class Particle {
        /**
         * No vertical position is stored; drawParticle derives it each frame from this start time
         * and the velocity.
         */
        private long startMilisec; // starting time in ms
        private int startX; // starting horizontal position
        private float velocity;
    }

    /**
     * Holds one particle layer's fixed parameters; the constructor turns the count per 25000 dp²
     * into a per-dp² ratio.
     */
    private static class Settings {

        private int drawableResId;
        private float particlesCountRatioPerDp2; // Ratio 1/dp2
        private float velocityDpAvg; // Average velocity in dp per second
        private float velocityMaxDeltaRatio; // Velocity delta ratio
        private float imageRatio; // Percentage

        public Settings(int drawableResId,
                float particlesCountPer25000Dp2,
                float velocityDpAvg,
                float velocityMaxDeltaRatio,
                float imageRatio) {
            this.drawableResId = drawableResId;
            // For example, 16 per 25000 dp² becomes 0.00064 per dp².
            this.particlesCountRatioPerDp2 = particlesCountPer25000Dp2 / 25000f;
            this.velocityDpAvg = velocityDpAvg;
            this.velocityMaxDeltaRatio = velocityMaxDeltaRatio;
            this.imageRatio = imageRatio;
        }

    }
}
