/*
 * Shows one forecast period as a RelativeLayout. setData fills the inflated text fields and the
 * icon from a PeriodForecast, paints a sky gradient, and stacks image layers in the animations
 * container: stars, a RainView, sun, moon or cloud backgrounds, lightning bolts, and foreground
 * clouds or fog. The weather symbol, or DEBUG_CODE when it is set, selects a PeriodInfo that holds
 * the resources for day and night; periods 1 and 2 count as day, and 0 and 3 as night.
 * startAnimations and stopAnimations toggle isAnimated and find each layer only by its child
 * index, so the order in which setDrawings adds layers and the index sums in startAnimations must
 * stay in step. Lightning flashes schedule themselves again for as long as the view stays
 * animated.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.util.MeteoTextUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.Random;

/**
 * Handles drawings and animations for a period forecast
 */
public class PeriodView extends RelativeLayout {

    // ===========================================================
    // Constants
    // ===========================================================

    public static Integer DEBUG_CODE = null; // valeur à modifier pour tester un code pluie / neige

    private static final boolean LOG = false;

    // ===========================================================
    // Static
    // ===========================================================

    private static final Random mRandom = new Random();

    /**
     * Shared by every instance and loaded once, by the first init call. startAnimations(true) runs
     * it on the animations container, so all views reuse this same Animation object.
     */
    private static Animation ANIMATION_FADEIN = null;

    // ===========================================================
    // Fields
    // ===========================================================

    private PeriodInfo info;

    /**
     * Container from the inflated layout that holds the drawing layers. Children are added in a
     * fixed order (stars, precipitation, background images, lightning, foreground images), and
     * startAnimations finds each one by its position in that order.
     */
    private RelativeLayout animationView = null;
    /**
     * Null until setData runs. While it is null, startAnimations logs an error and returns.
     * setBackground and setSummaryInfos read it without a check, so both need setData first.
     */
    private PeriodForecast periodForecast = null;
    /**
     * Set from the XML attribute in init or by setReversed. It is only passed on to PeriodInfo,
     * where it swaps the order of the two daylight cloud or fog animations.
     */
    private boolean reversed = false; // ordre des animations inversé ou non

    /**
     * True from a startAnimations call that got past its guards until the next stopAnimations. It
     * makes repeated starts and repeated stops do nothing. The lightning restart runnable reads it
     * to decide whether to flash again.
     */
    private boolean isAnimated = false;

    /**
     * Set only by setData and read by setSummaryInfos, which uses it to choose between the
     * snow-limit row and the reliability row.
     */
    private boolean isWinter = false; // affichage en période hivernale (limite pluie-neige au lieu de la fiabilité)

    /**
     * Number of lightning ImageViews. setDrawings adds this many, and startAnimations skips over
     * this many when it computes foreground indices. Both read this field, so it must not change
     * between them.
     */
    private int ligthningCount = 2; // nombre d'éclairs

    // ===========================================================
    // Constructor
    // ===========================================================

    public PeriodView(Context context) {
        super(context);
        // No attribute set is given, so reversed stays false unless setReversed is called later.
        init(null);
    }

    /**
     * Used when the view is inflated from XML; the attributes may carry the reversed flag.
     */
    public PeriodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PeriodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Same setup as the two-argument form; init does not use the default style.
        init(attrs);
    }

    /**
     * Shared setup for every constructor. It reads the optional reversed flag, sets full-width,
     * wrap-content layout params and a black background, inflates the period layout into this
     * view, and prepares the shared fade-in. It runs before any forecast is known, so it adds no
     * drawing layers.
     */
    private void init(AttributeSet attrs) {

        if (attrs != null) {
            // A raw string lookup in the library's custom namespace, so the value is not resolved
            // through styleables. A missing attribute returns null and leaves reversed false.
            String reversedAttr = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.ixdalio.meteocommon", "reversed");
            if (reversedAttr != null) {
                // Boolean.parseBoolean yields true only for "true" in any letter case. Other text,
                // such as "yes" or "1", gives false.
                reversed = Boolean.parseBoolean(reversedAttr.toString());
            }
        }

        // The width fills the parent and the height wraps the inflated content.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Black shows until setBackground swaps in the period's gradient. It also stays for period
        // values outside 0 to 3, which setBackground does not handle.
        setBackgroundColor(getContext().getResources().getColor(R.color.black));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this view. findViewById
        // on this view then finds both the text fields and the animations container.
        inflater.inflate(R.layout.view_periodview, this, true);

        // The layout must contain a RelativeLayout with this id, or the cast fails. Every drawing
        // method depends on this reference.
        animationView = (RelativeLayout) findViewById(R.id.animations);
        // Clipping is turned off so that layers moved by their translate animations, such as
        // drifting clouds or offset lightning, can draw past their own bounds instead of being cut
        // off.
        animationView.setClipChildren(false);

        // Loaded lazily with the first instance's context and kept in a static field, so later
        // instances skip the resource load.
        if (ANIMATION_FADEIN == null) {
            ANIMATION_FADEIN = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinmeteo);
        }
    }

    // ===========================================================
    // Setters
    // ===========================================================

    public void setReversed(boolean reversed) {
        // Only the flag and the PeriodInfo change here; layers already in the container keep
        // playing as they are. The new animation order is used the next time startAnimations gets
        // past its isAnimated guard. Before setData, the flag is only stored for setData to use.
        this.reversed = reversed;
        if (periodForecast != null) {
            int symbol = periodForecast.getSymbol();
            // DEBUG_CODE is static, so setting it changes the symbol for every PeriodView the next
            // time that view builds its info.
            if (DEBUG_CODE != null) {
                symbol = DEBUG_CODE;
            }
            // A fresh PeriodInfo is needed because the reversed flag is read only in its
            // constructor.
            info = new PeriodInfo(symbol, this.reversed);
        }
    }

    /**
     * affiche les données de la période
     *
     * @param periodForecast
     */
    public void setData(PeriodForecast periodForecast, boolean isWinter, boolean withAnimations) {

        // The forecast must not be null, because getSymbol is called on it at once. It stays
        // stored for setBackground, startAnimations and later setReversed calls.
        this.periodForecast = periodForecast;
        int symbol = periodForecast.getSymbol();
        if (DEBUG_CODE != null) {
            symbol = DEBUG_CODE;
        }
        // info must be built before setBackground and setDrawings, which read its resources.
        info = new PeriodInfo(symbol, reversed);
        this.isWinter = isWinter;

        // Drawings from a previous period are stopped and removed so the child indices used by
        // startAnimations start again from 0, and a later startAnimations animates the new ones.
        stopAnimations();
        animationView.removeAllViews();

        // The text and the gradient are filled whether or not animations are wanted, so a period
        // shown without animations still shows its data.
        setBackground();
        setSummaryInfos();

        // With withAnimations false the container stays empty. A later call to startAnimations()
        // then finds no children, builds the layers itself and fades them in.
        if (withAnimations) {
            // Periods 1 and 2 are day. Every other value, including 0 and 3, takes the night
            // resources.
            boolean daylight = periodForecast.getPeriod() == 1 || periodForecast.getPeriod() == 2;
            // The layers are added before the start, so the container is no longer empty and
            // startAnimations does not build them a second time.
            setDrawings(info, daylight);

            if (withAnimations) {
                // stopAnimations above reset isAnimated, so this start is not skipped. Passing
                // false means the container gets no fade-in.
                startAnimations(false);
            }
        }
    }

    /**
     * @return true if the period view is animated
     */
    public boolean isAnimated() {
        return isAnimated;
    }

    /**
     * @return true when drawings were added and the animation view is visible
     */
    public boolean isDrawingsVisible() {
        // An empty container counts as not visible even when its visibility is VISIBLE, for
        // example before setData or after hideDrawings.
        if (animationView.getChildCount() == 0) {
            return false;
        }
        return animationView.getVisibility() == VISIBLE;
    }

    public void hideDrawings() {
        // Removes the layers without touching isAnimated. While the flag is still true, a
        // startAnimations call does nothing. Once stopAnimations or setData has cleared the flag,
        // startAnimations rebuilds the layers because the container is empty.
        animationView.removeAllViews();
    }

    /**
     * dégradé du ciel sur le fond de l'écran
     */
    public void setBackground() {

        // Needs periodForecast and info, so call it only after setData. Period values other than 0
        // to 3 match no case and keep the current background. A symbol that PeriodInfo does not
        // know gives resource 0, which removes the background.
        switch (periodForecast.getPeriod()) {
            case 0:
            case 3:
                // Periods 0 and 3 take the night gradient, such as gradiant_dark_blue for a clear
                // sky.
                setBackgroundResource(info.moonlightBackgroundResource);
                break;
            case 1:
            case 2:
                // Periods 1 and 2 take the day gradient, such as gradiant_blue for a clear sky.
                setBackgroundResource(info.daylightBackgroundResource);
                break;
        }

    }

    /**
     * Lance les animations
     */
    public void startAnimations(boolean fadein) {

        // animationView is assigned in init, so these two guards report misuse to analytics
        // instead of throwing. Both return before isAnimated is touched, so a later call can still
        // start.
        if (animationView == null) {
            Analytics.getInstance(getContext()).onError("startanimations-nullanimationview");
            return;
        }
        if (periodForecast == null) {
            Analytics.getInstance(getContext()).onError("startanimations-nullperiodforecast");
            return;
        }

        // Same day rule as setData, so the arrays chosen below match the ones setDrawings used.
        boolean daylight = periodForecast.getPeriod() == 1 || periodForecast.getPeriod() == 2;

        // Resources and animations are taken for the same time of day that setDrawings used, so
        // the array lengths match the layers in the container.
        int[] backgroundResources = daylight ? info.daylightBackgroundImages : info.moonlightBackgroundImages;
        int[] backgroundAnimations = daylight ? info.daylightBackgroundAnimations : info.moonlightBackgroundAnimations;
        int[] foregroundAnimations = daylight ? info.daylightForegroundAnimations : info.moonlightForegroundAnimations;

        // Base index of the first layer. It is 0 because nothing else sits in the container before
        // the stars.
        int yoffset = 0;
        // These counts repeat the conditions setDrawings uses to add each layer, so they give how
        // many children come before each group. Stars count only at night, and there is at most
        // one RainView.
        int countStars = (!daylight && info.stars) ? 1 : 0;
        int countPrecipitationViews = info.precipitationType == null ? 0 : 1;
        int countLight = info.lightning ? ligthningCount : 0;

        // A second call while the view is already animated returns without restarting any layer.
        if (!isAnimated) {
            isAnimated = true;

            // Builds the layers when setData ran without animations or when hideDrawings emptied
            // the container.
            if (animationView.getChildCount() == 0) {
                setDrawings(info, daylight);
            }

            if (info.precipitationType != null) {
                // The RainView comes right after the optional stars, at index 0 or 1. The cast
                // requires that no other view sits at that index.
                RainView rainView = (RainView) animationView.getChildAt(yoffset + countStars);
                rainView.startAnimations();
            }
            if (backgroundAnimations != null && backgroundAnimations.length > 0) {
                for (int i = 0; i < backgroundAnimations.length; i++) {
                    // A 0 entry marks a layer that stays still. For the sun, {0, anim_sunray}
                    // leaves sun_bright static and animates only sun_ray at the next index.
                    if (backgroundAnimations[i] != 0) {
                        // Background image i sits after the stars and the rain view. Example:
                        // symbol 1 by day counts no stars and no rain, so sun_ray (i = 1) is child
                        // 1.
                        View v = animationView.getChildAt(yoffset + countStars + countPrecipitationViews + i);
                        // Each layer gets a newly loaded Animation, so no two layers share timing
                        // state.
                        v.startAnimation(AnimationUtils.loadAnimation(getContext(), backgroundAnimations[i]));
                    }
                }
            }
            if (info.lightning) {
                // Lightning views follow all the background images. This relies on
                // backgroundResources being non-null, which each lightning symbol in PeriodInfo
                // provides. Example: symbol 44 at night gives 0 + 1 star + 1 rain + 1 moon image =
                // 3, so the bolts are children 3 and 4.
                int lightningViewsOffset = yoffset + countStars + countPrecipitationViews + backgroundResources.length;
                for (int i = lightningViewsOffset; i < lightningViewsOffset + this.ligthningCount; i++) {
                    ImageView ligthingView = (ImageView) animationView.getChildAt(i);
                    // Each bolt gets its own random picture, drift and restart delay, so the
                    // flashes fall out of step.
                    setLightningAnim(ligthingView);
                }
            }

            if (foregroundAnimations != null && foregroundAnimations.length > 0) {
                // translations des nuages
                for (int i = 0; i < foregroundAnimations.length; i++) {
                    if (foregroundAnimations[i] != 0) {
                        // Foreground image i comes after the stars, rain, background images and
                        // lightning. Continuing symbol 44 at night: 1 + 1 + 1 + 2 = 5, so the two
                        // clouds are children 5 and 6, the last ones in the container.
                        View v = animationView.getChildAt(yoffset + countStars + countPrecipitationViews + backgroundResources.length + countLight + i);
                        v.startAnimation(AnimationUtils.loadAnimation(getContext(), foregroundAnimations[i]));
                    }
                }
            }

            if (fadein) {
                // The fade runs on the container, so all layers appear together; it reuses the
                // shared ANIMATION_FADEIN object.
                animationView.startAnimation(ANIMATION_FADEIN);
            }
        }
    }

    public void startAnimations() {
        startAnimations(animationView.getChildCount() == 0); // fadein only when no drawings were added yet
    }

    @Override
    public void clearAnimation() {
        // Clearing this view's own animation also stops its layers, so clouds, rain and lightning
        // do not keep running after the view's animation is cleared.
        stopAnimations();
        super.clearAnimation();
    }

    /**
     * Stoppe les animations
     */
    public void stopAnimations() {
        // Does nothing when the view is not animated, so setData can call it on every refresh.
        if (isAnimated) {
            // The flag is cleared before the layers are cancelled. A lightning restart posted from
            // an end callback during this loop therefore finds it false and does not flash again.
            isAnimated = false;

            // Walks every child, not only the ones startAnimations animated. A child without an
            // animation skips the cancel and only gets clearAnimation.
            int childCount = animationView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = animationView.getChildAt(i);

                // The RainView is paused through its own method instead of being cancelled and
                // cleared; a later startAnimations calls its startAnimations again.
                if (view instanceof RainView) {
                    ((RainView) view).pause();
                } else {
                    // cancel runs first, then clearAnimation detaches the animation from the view,
                    // so a later startAnimation begins from the start.
                    Animation animation = view.getAnimation();
                    if (animation != null) {
                        cancelAnimation(animation);
                    }
                    view.clearAnimation();
                }
            }
        }
    }

    private void cancelAnimation(Animation animation) {
        animation.cancel();
    }

    // ===========================================================
    // Internal
    // ===========================================================

    /**
     * affiche les infos dans les textviews
     */
    private void setSummaryInfos() {

        // Text fields from the inflated layout. The hours, humidity and zero-degree views are
        // checked for null below, so a layout may leave them out; the others must exist.
        TextView txtMeteo = (TextView) findViewById(R.id.txt);
        TextView txtTemp = (TextView) findViewById(R.id.txtTemp);
        TextView txtOneLine = (TextView) findViewById(R.id.metotxt);
        TextView txtVentPortion1 = (TextView) findViewById(R.id.metotxtvent);
        TextView txtVentPortion2 = (TextView) findViewById(R.id.metotxtvent_val);
        TextView txtTodayVal = (TextView) findViewById(R.id.metotxtprob_rain_val);
        TextView txtTodayExtra = (TextView) findViewById(R.id.meteotxt_extra);
        TextView txtTodayExtraVal = (TextView) findViewById(R.id.meteotxt_extra_val);
        TextView txtSol = (TextView) findViewById(R.id.metotxtprob_sun_val);
        ImageView txtImg = (ImageView) findViewById(R.id.image);
        TextView txtHours = (TextView) findViewById(R.id.hours);
        TextView txtHumidity = (TextView) findViewById(R.id.meteotxt_humidity_val);
        TextView txtZeroDegrees = (TextView) findViewById(R.id.meteotxt_zerodegree_val);

        // getPeriodText returns an int that is passed to setText(int), so it is used as a string
        // resource id.
        int periodText = periodForecast.getPeriodText();
        // The raw symbol again, with the same DEBUG_CODE override used for info, so the text and
        // the drawings describe the same code.
        int symbol = periodForecast.getSymbol();
        if (DEBUG_CODE != null) {
            symbol = DEBUG_CODE;
        }
        // The unit is read from OptionDao on each call, so a changed preference shows on the next
        // setData.
        int temperatureUnit = new OptionDao(getContext()).getTemperatureUnit();
        String periodTemperature = "";
        String textDescription = "";

        // Period 0 shows the minimum temperature with night wording, 1 the average with day
        // wording, 2 the maximum by day, and 3 the average at night. Any other value falls back to
        // the day average.
        switch (periodForecast.getPeriod()) {
            case 0:
                periodTemperature = periodForecast.getTempMinString(temperatureUnit);
                textDescription = MeteoTextUtil.getMoonlightMeteoText(getContext(), symbol);
                break;
            case 1:
                periodTemperature = periodForecast.getTempAvgString(temperatureUnit);
                textDescription = MeteoTextUtil.getMeteoText(getContext(), symbol);
                break;
            case 2:
                periodTemperature = periodForecast.getTempMaxString(temperatureUnit);
                textDescription = MeteoTextUtil.getMeteoText(getContext(), symbol);
                break;
            case 3:
                periodTemperature = periodForecast.getTempAvgString(temperatureUnit);
                textDescription = MeteoTextUtil.getMoonlightMeteoText(getContext(), symbol);
                break;
            default:
                periodTemperature = periodForecast.getTempAvgString(temperatureUnit);
                textDescription = MeteoTextUtil.getMeteoText(getContext(), symbol);
                break;

        }

        txtMeteo.setText(periodText);
        txtTemp.setText(periodTemperature);
        txtOneLine.setText(textDescription);

        // A symbol of 0 or below leaves the icon unchanged. Period values outside 0 to 3 also set
        // no icon, so an earlier icon can remain.
        if (symbol > 0) {
            switch (periodForecast.getPeriod()) {
                case 0:
                    // Both night periods, 0 and 3, use the evening pictogram; 1 and 2 use the day
                    // one.
                    txtImg.setImageResource(MeteoUtil.getPictoEveningImg(symbol));
                    break;
                case 1:
                case 2:
                    txtImg.setImageResource(MeteoUtil.getPictoImg(symbol));
                    break;
                case 3:
                    txtImg.setImageResource(MeteoUtil.getPictoEveningImg(symbol));
                    break;
            }
        }

        // The label reads as the localized word for wind, a slash, then the forecast's cardinal
        // direction text.
        String vent = getContext().getString(R.string.wind) + " / " + periodForecast.getWindCardinalString(getContext());
        txtVentPortion1.setText(vent);

        String ventVal = periodForecast.getGustForceString(getContext());
        txtVentPortion2.setText(ventVal);

        // String.valueOf turns whatever the getters return into text for the sun and rain
        // probability rows.
        txtSol.setText(String.valueOf(periodForecast.getSunProbabilityString()));
        txtTodayVal.setText(String.valueOf(periodForecast.getRainProbabilityString()));

        // In winter the extra row shows the snow limit; otherwise it shows the forecast's
        // reliability.
        if (isWinter) {
            txtTodayExtra.setText(R.string.snow);
            txtTodayExtraVal.setText(String.valueOf(periodForecast.getSnowLimitString(getContext())));
        } else {
            txtTodayExtra.setText(R.string.fiabilite);
            txtTodayExtraVal.setText(String.valueOf(periodForecast.getAccuracyString()));
        }

        // Optional in the layout, so it is filled only when present; the same holds for humidity
        // and the zero-degree limit below.
        if (txtHours != null) {
            txtHours.setText(periodForecast.getPeriodLimitsText());
        }

        if (txtHumidity != null) {
            String hum = periodForecast.getHumidityString();
            txtHumidity.setText(hum);
        }

        if (txtZeroDegrees != null) {
            String zl = periodForecast.getZeroLimitString(getContext());
            txtZeroDegrees.setText(zl);
        }

    }

    /**
     * Animation d'éclair aléatoire
     */
    private void setLightningAnim(final ImageView lightning) {

        // One set per lightning view, whose two animations share the set's interpolator. The set
        // is also stored as the view's tag, where it serves as the identity of this view's flash
        // loop.
        final AnimationSet set = new AnimationSet(true);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lightning.getLayoutParams();
        // Moves the bolt down to the same top margin the precipitation view gets. The params
        // object is changed in place and takes effect at the next layout.
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.precipitation_margin_top);
        // Hidden while the picture is chosen, then shown again just before the first flash below.
        lightning.setVisibility(View.GONE);

        // nextInt() % 2 is -1, 0 or 1, and Math.abs folds it to 0 or 1, so each bolt picks one of
        // the two pictures with about even odds.
        final int random = Math.abs(mRandom.nextInt() % 2);
        if (random == 0) {
            lightning.setImageResource(R.drawable.lightning_a);
        }
        if (random == 1) {
            lightning.setImageResource(R.drawable.lightning_c);
        }

        // The remainder keeps its sign, so the drift runs from -79 to 79 pixels, to the left or
        // right. The same number is added to the fade length: a drift of 45 gives 1300 + 45 = 1345
        // ms, and a drift of -79 gives 1221 ms.
        int randomTranslateX = mRandom.nextInt() % 80;
        final TranslateAnimation t = new TranslateAnimation(0, randomTranslateX, 0, 0);
        // fillAfter keeps the moved, fully faded end state until the end callback hides the view.
        t.setFillAfter(true);
        // Fades from fully opaque to fully transparent; of the two animations, only this one has a
        // duration set.
        final AlphaAnimation a = new AlphaAnimation(1, 0);
        a.setDuration(1300 + randomTranslateX);
        a.setFillAfter(true);

        set.addAnimation(t);
        set.addAnimation(a);

        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // All three are reset so that the delayed runnable can start the same set again.
                t.reset();
                a.reset();
                set.reset();

                // Hidden between flashes so that the faded bolt does not stay on screen.
                lightning.setVisibility(View.GONE);
                // The next flash comes 2000 to 6999 ms later, with a new random delay each time.
                // The picture and the drift stay as first chosen.
                lightning.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stopped animations flash no more; startAnimations starts them anew, with
                        // a new set that ends this loop.
                        if (isAnimated && lightning.getTag() == set) {
                            lightning.startAnimation(set);
                            lightning.setVisibility(VISIBLE);
                        }
                    }
                }, 2000 + mRandom.nextInt(5000));

            }
        });

        // The tag marks which set owns this view's loop. A later setLightningAnim on the same view
        // stores a new set, and pending runnables that hold the old set then stop.
        lightning.setTag(set);
        lightning.setVisibility(VISIBLE);
        // The first flash starts at once; the end callback keeps the loop going from there.
        lightning.startAnimation(set);
    }

    // ===========================================================
    // Setup drawings
    // ===========================================================

    private void setDrawings(PeriodInfo info, boolean daylight) {

        // Adds the layers in the exact order startAnimations indexes them: stars, precipitation,
        // background images, lightning, foreground images. Views added later draw on top, so
        // foreground clouds cover the lightning, which covers the sun or moon.
        if (!daylight && info.stars) {
            // Stars appear only at night and only for symbols with the stars flag. As the first
            // child, they draw behind every other layer.
            RelativeLayout.LayoutParams starsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            starsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ImageView starsView = new ImageView(getContext());

            // The stars picture is set as the view's background, not as its image.
            starsView.setBackgroundResource(R.drawable.backnightstars);
            starsView.setScaleType(ImageView.ScaleType.CENTER);
            animationView.addView(starsView, starsParams);
        }

        if (info.precipitationType != null) {
            RelativeLayout.LayoutParams rainParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Same top margin that setLightningAnim gives the lightning views.
            rainParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.precipitation_margin_top);
            // The RainView receives the type and intensity strings from PeriodInfo unchanged.
            RainView rainView = new RainView(getContext(), info.precipitationType, info.precipitationIntensity);
            rainView.setLayoutParams(rainParams);
            animationView.addView(rainView);
        }

        // Either array may be null, as for symbol 58 or an unknown symbol; that group then adds no
        // views.
        int[] backgroundResources = daylight ? info.daylightBackgroundImages : info.moonlightBackgroundImages;
        int[] foregroundResources = daylight ? info.daylightForegroundImages : info.moonlightForegroundImages;

        if (backgroundResources != null) {
            for (int i = 0; i < backgroundResources.length; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ImageView backgroundView = new ImageView(getContext());
                backgroundView.setLayoutParams(params);
                backgroundView.setScaleType(ImageView.ScaleType.CENTER);
                backgroundView.setImageResource(backgroundResources[i]);
                // One ImageView per resource, centered horizontally, in array order, which matches
                // background animation index i in startAnimations.
                animationView.addView(backgroundView);
            }
        }

        // Lightning views start without a picture; setLightningAnim picks one when the animation
        // starts.
        if (info.lightning) {
            for (int i = 0; i < ligthningCount; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ImageView lightningView = new ImageView(getContext());

                lightningView.setLayoutParams(params);
                lightningView.setScaleType(ImageView.ScaleType.CENTER);
                animationView.addView(lightningView);
            }
        }

        // Added last, so clouds and fog draw over every other layer.
        if (foregroundResources != null) {
            for (int i = 0; i < foregroundResources.length; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ImageView foregroundView = new ImageView(getContext());
                foregroundView.setLayoutParams(params);
                foregroundView.setScaleType(ImageView.ScaleType.CENTER);
                foregroundView.setImageResource(foregroundResources[i]);
                animationView.addView(foregroundView);
            }
        }
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public String toString() {
        // Class simple name and the hash code in hex, for example "PeriodView@1b6d3586".
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    // ===========================================================
    // Inner classes...
    // ===========================================================

    /**
     * Information and resources for period depending on code
     */
    private static class PeriodInfo {

        /**
         * Null when the symbol has no precipitation; setDrawings and startAnimations then both
         * leave out the RainView.
         */
        private String precipitationType = null; // the precipitation text animation type ("rain", "snow" or "snowrain")
        private String precipitationIntensity = null; // the precipitation text animation intensity ("light", "medium" or "hard")
        /**
         * When true, setDrawings adds ligthningCount bolt views and startAnimations starts their
         * flash loops.
         */
        private boolean lightning = false;
        /**
         * Used only at night; by day no stars layer is added even when this is true.
         */
        private boolean stars = false;

        // background is always displayed, gradiant + optional icon
        private int daylightBackgroundResource = 0; // gradiant_xxx
        /**
         * Images behind the lightning and the foreground; each entry becomes one ImageView.
         */
        private int[] daylightBackgroundImages = null;
        /**
         * Images drawn on top of all other layers, usually two clouds or two fog banks.
         */
        private int[] daylightForegroundImages = null;
        /**
         * Entry i animates background image i, and startAnimations skips 0 entries.
         */
        private int[] daylightBackgroundAnimations = null; // same size as daylightBackgroundImages, can be an empty anim
        private int[] daylightForegroundAnimations = null; // same size as daylightForegroundImages, can be an empty anim
        /**
         * Night gradient, used for periods 0 and 3.
         */
        private int moonlightBackgroundResource = 0;
        private int[] moonlightBackgroundImages = null;
        private int[] moonlightForegroundImages = null;
        private int[] moonlightBackgroundAnimations = null;
        /**
         * Each night case sets these in a fixed order rather than from the reversed arrays.
         */
        private int[] moonlightForegroundAnimations = null;

        /**
         * @param symbol
         * @param reversed reverse the left/right position
         */
        private PeriodInfo(int symbol, boolean reversed) {

            // reversed only swaps which of the two animations comes first. Daylight foregrounds
            // use these arrays, while the night cases always list anim_cloud or anim_fog first.
            int[] fogAnimations = reversed ? new int[]{R.anim.anim_fog, R.anim.anim_fog2} : new int[]{R.anim.anim_fog2, R.anim.anim_fog};
            int[] cloudAnimations = reversed ? new int[]{R.anim.anim_cloud, R.anim.anim_cloud2} : new int[]{R.anim.anim_cloud2, R.anim.anim_cloud};

            // Each case sets gradients for both times of day plus optional layers. A symbol
            // without a case, such as 0 or 59, leaves every field at its default: resource 0, no
            // arrays, no precipitation, no lightning and no stars.
            switch (symbol) {
                // Clear sky: by day the bright sun with an animated ray layer, at night the bright
                // moon over stars, and no foreground. Night children: stars 0, moon 1.
                case 1: // soleil
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[]{R.drawable.sun_bright, R.drawable.sun_ray};
                    daylightBackgroundAnimations = new int[]{0, R.anim.anim_sunray};
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[]{R.drawable.moon_bright};
                    stars = true;
                    break;
                // Veiled sky: a gray sun or moon behind two drifting fog layers, with stars at
                // night; by day the fog order follows reversed.
                case 2: // voile
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[]{R.drawable.sun_gray};
                    daylightForegroundImages = new int[]{R.drawable.fog, R.drawable.fog2};
                    daylightForegroundAnimations = fogAnimations;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[]{R.drawable.moon_gray};
                    moonlightForegroundImages = new int[]{R.drawable.fog, R.drawable.fog2};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_fog, R.anim.anim_fog2};
                    stars = true;
                    break;
                // Sun or moon with two white clouds. By day the sun ray animates as in case 1, and
                // stars show at night.
                case 3: // eclaircies
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[]{R.drawable.sun_bright, R.drawable.sun_ray};
                    daylightForegroundImages = new int[]{R.drawable.cloud_c_white, R.drawable.cloud_d_white};
                    daylightBackgroundAnimations = new int[]{0, R.anim.anim_sunray};
                    daylightForegroundAnimations = cloudAnimations;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[]{R.drawable.moon_bright};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_c_white, R.drawable.cloud_d_white};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    stars = true;
                    break;
                // Overcast: gray gradients, a small faded sun or moon and two dark clouds, with no
                // stars.
                case 4: // couvert
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.sun_small_fade};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.moon_small_fade};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // White cloud background with two white clouds, blue gradients, and stars at
                // night.
                case 5: // eclaircies
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_white, R.drawable.cloud_b_white};
                    daylightForegroundAnimations = cloudAnimations;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    stars = true;
                    moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_white, R.drawable.cloud_b_white};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Heavy clouds: gray gradients, the black cloud background and two dark clouds,
                // with no stars.
                case 6: // tres nuageux
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Cases 7 to 9 are showers with a side sun or moon and grey clouds, with light,
                // medium and hard rain. Cases 7 and 8 keep blue gradients and stars; 9 turns gray
                // without stars. Day children for 7: rain 0, sun 1, clouds 2 and 3.
                case 7: // averses
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    stars = true;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Same layers as case 7 with medium rain.
                case 8: // averses
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    stars = true;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Hard showers with gray gradients and no stars; otherwise like case 7.
                case 9: // averses
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Cases 10 to 12: rain under dark clouds, with separate sun and moon cloud
                // backgrounds, at light, medium and hard intensity.
                case 10: // pluie faible
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Medium-rain form of case 10.
                case 11: // pluie
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Hard-rain form of case 10.
                case 12: // pluie forte
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Cases 13 to 15: rain with the white cloud background and grey clouds, at light,
                // medium and hard intensity, with no stars.
                case 13: // pluie faible
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 14: // pluie
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 15: // pluie forte
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Cases 16 to 18: rain with the black cloud background and dark clouds, at light,
                // medium and hard intensity.
                case 16: // pluie
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 17: // pluie
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 18: // pluie forte
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Cases 19 to 21 use the shower layout of case 7 with snow. Case 19 keeps blue
                // gradients and stars, 20 and 21 are gray, and the intensities are light, light
                // and hard.
                case 19: // neige faible
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    stars = true;
                    precipitationType = "snow";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 20: // neige faible
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snow";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 21: // neige forte
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snow";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Cases 22 to 24: snow under dark clouds with the sun and moon cloud backgrounds,
                // at light, medium and hard intensity.
                case 22: // neige
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snow";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 23: // neige
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snow";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 24: // neige forte
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snow";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Cases 25 to 27: snow with the white cloud background and grey clouds, at light,
                // medium and hard intensity.
                case 25: // neige
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snow";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 26: // neige
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snow";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 27: // neige forte
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snow";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Cases 28 to 30: snow with the black cloud background and dark clouds, at light,
                // medium and hard intensity.
                case 28: // neige
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snow";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 29: // neige
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snow";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 30: // neige forte
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snow";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Cases 31 to 42 repeat the four snow backdrops with the "snowrain" type, three
                // intensities each. Cases 31 to 33 have a side sun or moon, and only 31 is blue
                // with stars; 34 to 36 have dark clouds; 37 to 39 the white cloud background; 40
                // to 42 the black cloud background.
                case 31: // pluie verglacante
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    stars = true;
                    precipitationType = "snowrain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 32: // pluie verglacante
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snowrain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 33: // pluie verglacante
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snowrain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Snow-and-rain under dark clouds with the sun and moon cloud backgrounds, like
                // case 22.
                case 34: // pluie verglacante
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snowrain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 35: // pluie verglacante
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snowrain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 36: // pluie verglacante
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snowrain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Snow-and-rain with the white cloud background, like case 25.
                case 37: // pluie verglacante
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snowrain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 38: // pluie verglacante
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snowrain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 39: // pluie verglacante
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snowrain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Snow-and-rain with the black cloud background, like case 28.
                case 40: // pluie verglacante
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snowrain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 41: // pluie verglacante
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snowrain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 42: // pluie verglacante
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "snowrain";
                    precipitationIntensity = "hard";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Cases 43 to 54 add lightning, and setDrawings inserts ligthningCount bolts
                // between the background and the foreground. Case 43 has no precipitation, white
                // clouds, blue gradients and stars; at night its children are stars 0, moon 1,
                // bolts 2 and 3, clouds 4 and 5.
                case 43: // orages (+averses)
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_white, R.drawable.cloud_b_white};
                    daylightForegroundAnimations = cloudAnimations;
                    stars = true;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_white, R.drawable.cloud_b_white};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Lightning with light rain and stars; this symbol is the worked index example in
                // startAnimations.
                case 44: // orages (+averses)
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    stars = true;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Same as case 44 with medium rain.
                case 45: // orages (+averses)
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    stars = true;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Cases 46 to 48: lightning over dark clouds with gray gradients, with no rain,
                // light rain and medium rain. Day children for 46: sun background 0, bolts 1 and
                // 2, clouds 3 and 4.
                case 46: // orages (+averses)
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 47: // orages (+averses)
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 48: // orages (+averses)
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Cases 49 to 51: lightning with the white cloud background. Case 49 has white
                // clouds and no rain; 50 and 51 have grey clouds with light and medium rain.
                case 49: // orages (+averses)
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_white, R.drawable.cloud_b_white};
                    daylightForegroundAnimations = cloudAnimations;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_white, R.drawable.cloud_b_white};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 50: // orages (+averses)
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 51: // orages (+averses)
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Cases 52 to 54: lightning with the black cloud background and dark clouds, with
                // no rain, light rain and medium rain.
                case 52: // orages (+averses)
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 53: // orages (+averses)
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "light";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                case 54: // orages (+averses)
                    lightning = true;
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    daylightForegroundAnimations = cloudAnimations;
                    precipitationType = "rain";
                    precipitationIntensity = "medium";
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
                    break;
                // Case 1 plus one white cloud. By day its animation is the first entry of
                // cloudAnimations, so reversed picks anim_cloud or anim_cloud2; at night it always
                // uses anim_cloud.
                case 55: // ciel voile
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[]{R.drawable.sun_bright, R.drawable.sun_ray};
                    daylightForegroundImages = new int[]{R.drawable.cloud_c_white};
                    daylightBackgroundAnimations = new int[]{0, R.anim.anim_sunray};
                    daylightForegroundAnimations = new int[]{cloudAnimations[0]};
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    stars = true;
                    moonlightBackgroundImages = new int[]{R.drawable.moon_bright};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_c_white};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud};
                    break;
                // A single fog layer over a gray sun or moon, with gray gradients and no stars. By
                // day reversed picks which fog animation it gets.
                case 56: // ciel voile
                    daylightBackgroundResource = R.drawable.gradiant_gray;
                    daylightBackgroundImages = new int[]{R.drawable.sun_gray};
                    daylightForegroundImages = new int[]{R.drawable.fog};
                    daylightForegroundAnimations = new int[]{fogAnimations[0]};
                    moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                    moonlightBackgroundImages = new int[]{R.drawable.moon_gray};
                    moonlightForegroundImages = new int[]{R.drawable.fog};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_fog};
                    break;
                // Same resources as case 55.
                case 57: // ciel voile
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    daylightBackgroundImages = new int[]{R.drawable.sun_bright, R.drawable.sun_ray};
                    daylightForegroundImages = new int[]{R.drawable.cloud_c_white};
                    daylightBackgroundAnimations = new int[]{0, R.anim.anim_sunray};
                    daylightForegroundAnimations = new int[]{cloudAnimations[0]};
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    stars = true;
                    moonlightBackgroundImages = new int[]{R.drawable.moon_bright};
                    moonlightForegroundImages = new int[]{R.drawable.cloud_c_white};
                    moonlightForegroundAnimations = new int[]{R.anim.anim_cloud};
                    break;
                // Gradients only. No arrays are set, so setDrawings adds no children and
                // startAnimations finds nothing to animate.
                case 58: // ciel voile
                    daylightBackgroundResource = R.drawable.gradiant_blue;
                    moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                    break;

            }
        }
    }

}
