/*
 * Shows a weather-animation screen: a button bar, a title line below it, and under that either a
 * frame-by-frame radar animation (RadarView) or a video animation (VideoView). Construction builds
 * the bar and title, shows the three frame buttons that the stored forecasts allow, then loads or
 * refreshes the stored animation list and shows the video buttons whose animation exists. A button
 * click goes through getRadarAndSetContent: indexes below TYPE_WIND take the frame path, which
 * uses a cached Radar from RadarDao or fetches one with GetRadarTask; the rest take the video
 * path. Each path removes the other path's view, so only one content view stays attached, and each
 * path reports the shown type to the optional listener.
 */
package com.ixdalio.meteocommon.pages;

import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.android.widget.ButtonBar;
import com.ixdalio.meteocommon.CountryApplication;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.FlashDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.RadarDao;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.tasks.GetFlashListTask;
import com.ixdalio.meteocommon.tasks.GetRadarTask;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.RadarView;
import com.ixdalio.meteocommon.views.VideoView;

import java.util.Date;
import java.util.List;

public class RadarPage extends RelativeLayout {

    private static final boolean LOG = false;

    /**
     * These are button indexes, and they match the order of the buttonBar.add calls in init.
     * Values 0 to 2 are frame radars and values 3 to 6 are video animations, a split that
     * getRadarAndSetContent relies on.
     */
    public static final int TYPE_RADAR = 0;
    public static final int TYPE_SATELLITE = 1;
    public static final int TYPE_PRECIPITATION = 2;
    public static final int TYPE_WIND = 3;
    public static final int TYPE_CURRENTS = 4;
    public static final int TYPE_ALERTS = 5;
    public static final int TYPE_POLLENS = 6;

    /**
     * Kept because the child views are built with the activity, while the layout itself is built
     * with the application context; the activity also owns the media player, the progress dialog,
     * alerts and task execution.
     */
    private final MainActivity activity;

    /**
     * Compared with a cached radar's address to decide whether to refetch, and its country code is
     * compared with the country the animation list was stored for.
     */
    private MeteoAddress address;
    /**
     * Assigned in getFlashesAndSetVisibilities during init; getFlash and setVisibilities read it
     * afterwards.
     */
    private FlashDao dao;

    private ButtonBar buttonBar;
    private RadarView radarView;
    private VideoView videoView;
    private TextView titleView;
    /**
     * May be null; every call site checks it first.
     */
    private OnRadarLoadedListener listener;

    public RadarPage(MainActivity activity, MeteoAddress address, OnRadarLoadedListener listener) {
        // getContext() therefore returns the application context everywhere in this class.
        super(activity.getApplicationContext());
        this.activity = activity;
        this.address = address;
        this.listener = listener;

        init();
    }

    private void init() {

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        setBackgroundColor(getResources().getColor(R.color.radar_background));

        buttonBar = new ButtonBar(getContext());
        // Generated ids let the title and content views be placed with BELOW rules relative to the
        // bar and title.
        int buttonBarId = ViewUtil.generateViewId();
        buttonBar.setId(buttonBarId);

        LayoutParams buttonbarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonBar.setLayoutParams(buttonbarParams);

        buttonBar.add(R.drawable.bt_radar_on, R.drawable.bt_radar_off, R.string.radarpage_button_radar);
        buttonBar.add(R.drawable.bt_sat_on, R.drawable.bt_sat_off, R.string.radarpage_button_satellite);
        buttonBar.add(R.drawable.bt_pluie_on, R.drawable.bt_pluie_off, R.string.radarpage_button_rain);
        buttonBar.add(R.drawable.bt_nuages_on, R.drawable.bt_nuages_off, R.string.radarpage_button_clouds);
        buttonBar.add(R.drawable.bt_courants_on, R.drawable.bt_courants_off, R.string.radarpage_button_currents);
        buttonBar.add(R.drawable.bt_alerts_on, R.drawable.bt_alerts_off, R.string.radarpage_button_alerts);
        buttonBar.add(R.drawable.bt_pollens_on, R.drawable.bt_pollens_off, R.string.radarpage_button_pollens);

        int paddingTop = getResources().getDimensionPixelOffset(R.dimen.radar_button_margin_top);
        int innerMargin = getResources().getDimensionPixelOffset(R.dimen.radar_button_margin_left);
        buttonBar.setPaddingTop(paddingTop);
        buttonBar.setPaddingBottom(paddingTop);
        buttonBar.setInnerMargin(innerMargin);

        addView(buttonBar);

        titleView = new TextView(getContext());
        int titleViewId = ViewUtil.generateViewId();
        titleView.setId(titleViewId);

        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(BELOW, buttonBarId);
        titleParams.addRule(CENTER_HORIZONTAL);
        titleParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.radar_title_margin_bottom);

        titleView.setLayoutParams(titleParams);
        titleView.setTextColor(getResources().getColor(R.color.buttonbar_border));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.radar_title_textsize));

        buttonBar.setTextView(titleView);

        addView(titleView);

        ForecastDao forecastDao = new ForecastDao(getContext());
        Forecasts forecasts = forecastDao.getForecasts();
        // The four video buttons start hidden and are only revealed by setVisibilities once the
        // animation list is known.
        buttonBar.setVisibility(TYPE_RADAR, forecasts.isRadarDisponible(TYPE_RADAR));
        buttonBar.setVisibility(TYPE_SATELLITE, forecasts.isRadarDisponible(TYPE_SATELLITE));
        buttonBar.setVisibility(TYPE_PRECIPITATION, forecasts.isRadarDisponible(TYPE_PRECIPITATION));
        buttonBar.setVisibility(TYPE_WIND, false);
        buttonBar.setVisibility(TYPE_CURRENTS, false);
        buttonBar.setVisibility(TYPE_ALERTS, false);
        buttonBar.setVisibility(TYPE_POLLENS, false);

        buttonBar.setOnClickListener(new ButtonBar.OnClickListener() {
            @Override
            public boolean onClick(int index) {
                getRadarAndSetContent(index);
                return true;
            }
        });

        // Runs last so that buttonBar exists before setVisibilities can touch it.
        getFlashesAndSetVisibilities();

    }

    /**
     * Highlights the chosen button, then dispatches on the index. For example, type 2
     * (precipitation) goes to the frame path, and type 4 (currents) goes to the video path.
     */
    public void getRadarAndSetContent(int type) {
        buttonBar.setActiveButton(type);

        if (type < TYPE_WIND) {
            getFrameRadarAndSetContent(type);
        } else {
            setVideoRadarContent(type);
        }

    }

    private void getFlashesAndSetVisibilities() {
        dao = new FlashDao(getContext());
        String storedCountry = dao.getAnimationCountry();
        Date updated = dao.getAnimationsUpdatedDate();
        // Refetches when no country is stored, the stored country differs from the address, no
        // update date exists, or the list is older than 3600 * 1000 ms, which is one hour. For
        // example, a list updated 61 minutes ago gives 3,660,000 > 3,600,000 and is reloaded.
        // Otherwise the stored list is used at once.
        if (storedCountry == null || !storedCountry.equals(address.getCountryISO2()) || ((updated == null) || (System.currentTimeMillis() - updated.getTime() > 3600 * 1000))) {
            // Chargement des animations
            GetFlashListTask task = new GetFlashListTask(getContext(), address, MeteoUtil.getLanguage(getContext()), "animation", new TaskListener() {
                @Override
                public void onSucceed(Object data) {
                    // Gestion des boutons
                    setVisibilities();
                }
            });
            task.execute();
        } else {
            setVisibilities();
        }

    }

    /**
     * Detaches any frame view, stopping it first, then reuses or creates the video view below the
     * title and stretched to the bottom. A reused video view has its current playback stopped.
     */
    private void setVideoRadarContent(int type) {

        if (radarView != null) {
            if (radarView.isPlaying()) {
                radarView.stop();
            }
            removeView(radarView);
            radarView = null;
        }

        if (videoView == null) {
            videoView = new VideoView(activity);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            layoutParams.addRule(BELOW, titleView.getId());
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);

            videoView.setLayoutParams(layoutParams);

            addView(videoView);

        } else {
            if (videoView.isPlaying()) {
                videoView.stop();
            }
        }
        videoView.setVisibility(View.VISIBLE);

        // The movie comes from the stored animation that getFlash matches to this type.
        String movie = getFlash(type).getMovie();

        // Higher quality on wifi
        int prio = NetworkUtil.isWifiConnected(getContext()) ? 2 : 0;
        movie = FlashVideo.forceQualityForMovie(movie, prio);

        // The listener receives the quality-adjusted movie URL.
        if (listener != null) {
            listener.onRadarLoaded(type, movie);
        }

        // If the activity already holds a MediaPlayer that reports playing, the new movie is not
        // started here. An IllegalStateException from the player is recorded in analytics and
        // counted as not playing, so the movie then plays.
        MediaPlayer mediaplayer = activity.getPlayer();
        String currentMovie = activity.getCurrentMovie();

        if (mediaplayer == null) {
            videoView.playMovie(movie);
        } else {
            // Un player existe deja !
            boolean isPlaying = false;
            try {
                isPlaying = mediaplayer.isPlaying();
            } catch (IllegalStateException e) {
                Analytics.getInstance(activity).onError("radarpage-player-illegalstateexception");
            }
            if (!isPlaying) {
                // Il ne joue pas !
                videoView.playMovie(movie);
            }
        }
        // Logged on every video selection, whether or not playback was started.
        Analytics.getInstance(getContext()).onEvent("radar-video");

    }

    /**
     * Scans the stored animation list, skipping null entries, and returns the first entry whose
     * name is fixed for this type. It returns null for frame types or when no entry matches.
     */
    private FlashVideo getFlash(int type) {
        List<FlashVideo> animations = dao.getFlashes("animation");
        for (int i = 0; i < animations.size(); i++) {
            FlashVideo flash = animations.get(i);
            if (flash != null) {
                String name = flash.getName();
                if (("Satellitenfilm".equals(name) && type == TYPE_WIND)
                    || ("Flow".equals(name) && type == TYPE_CURRENTS)
                    || ("Warnung".equals(name) && type == TYPE_ALERTS)
                    || ("Biowetter".equals(name) && type == TYPE_POLLENS)) {
                    return flash;
                }
            }
        }
        return null;
    }

    /**
     * Maps a radar's type string back to its button index, the reverse of the switch in
     * getFrameRadarAndSetContent. It throws for any other string.
     */
    public static int getTypeForRadar(Radar radar) {
        if (radar.getRadarType().equals("radar")) {
            return TYPE_RADAR;
        } else if (radar.getRadarType().equals("precipitation")) {
            return TYPE_PRECIPITATION;
        } else if (radar.getRadarType().equals("satellite")) {
            return TYPE_SATELLITE;
        } else {
            throw new IllegalArgumentException("unknown radar type " + radar.getRadarType());
        }
    }

    /**
     * The timezone stays null when there is no address, and it is passed to the radar view with
     * the radar.
     */
    private void setFrameRadarContent(Radar radar) {
        Float timezone = address == null ? null : address.getUtcOffset();

        if (videoView != null) {
            removeView(videoView);
            videoView = null;
        }
        // Ajout d'une radarview a ce moment
        if (radarView == null) {
            radarView = new RadarView(activity);
            radarView.setLayout(R.layout.view_radarview);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            layoutParams.addRule(BELOW, titleView.getId());
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);

            radarView.setLayoutParams(layoutParams);

            addView(radarView);
        }

        if (listener != null) {
            listener.onRadarLoaded(RadarPage.getTypeForRadar(radar), null);
        }
        radarView.setVisibility(View.VISIBLE);
        // The radar must be set before loop() so that the loop runs over the new frames.
        radarView.setRadar(radar, timezone);

        radarView.loop();

        Analytics.getInstance(getContext()).onEvent("radar-frames");

    }

    /**
     * Only types 0 to 2 reach this method. Any other type would leave radarType null.
     */
    private void getFrameRadarAndSetContent(int type) {
        String radarType = null;
        switch (type) {
            case TYPE_RADAR:
                radarType = "radar";
                break;
            case TYPE_PRECIPITATION:
                radarType = "precipitation";
                break;
            case TYPE_SATELLITE:
                radarType = "satellite";
                break;
            default:
                break;
        }

        // Stops playback before a possibly slow fetch, so the old animation does not keep running
        // behind the progress dialog.
        stopIfPlaying();

        final RadarDao dao = new RadarDao(getContext());
        Radar radar = dao.getRadar(radarType);

        ForecastDao forecastsDao = new ForecastDao(getContext());
        Forecasts forecasts = forecastsDao.getForecasts();
        boolean outOfDate = forecasts.isOutOfDate();

        // Fetches again when nothing is cached, the cache belongs to another address or type, or
        // the forecasts are out of date. Otherwise the cached radar is shown directly.
        if (radar == null
            || !radar.getAddress().equals(address)
            || !radar.getRadarType().equals(radarType)
            || outOfDate) {
            // Inside this anonymous class, the name listener means this task listener.
            // setFrameRadarContent still reports to the field listener.
            TaskListener listener = new TaskListener() {
                @Override
                public void onSucceed(Object data) {
                    // Every callback clears the application's current task and hides the progress
                    // dialog.
                    CountryApplication.getInstance().setCurrentTask(null);

                    Radar r = (Radar) data;
                    // Saving the result lets the next selection of the same type and address skip
                    // the network.
                    dao.saveRadar(r);
                    activity.setShowProgressDialog(false);
                    setFrameRadarContent((Radar) data);
                }

                @Override
                public void onFailed(Object data) {
                    Log.d("IDMOBILE", "RadarPage.onFailed: cause:" + data);
                    CountryApplication.getInstance().setCurrentTask(null);

                    activity.setShowProgressDialog(false);
                    activity.showAlert(getContext().getString(R.string.error),
                        getContext().getString(R.string.radar_unavailable), new Runnable() {
                            @Override
                            public void run() {
                                // After the error alert is dismissed, the activity switches back
                                // to the forecasts.
                                activity.setContent(MainActivity.CONTENT_FORECASTS);
                            }
                        }
                    );

                }

                @Override
                public void onCancelled() {
                    CountryApplication.getInstance().setCurrentTask(null);
                    activity.setShowProgressDialog(false);
                }
            };

            GetRadarTask task = new GetRadarTask(getContext(), address, radarType, listener);
            activity.executeTask(task);

        } else {
            // Il l'a deja en sessionscope
            setFrameRadarContent(radar);
        }
    }

    /**
     * Only ever turns video buttons on, never off, so a button revealed earlier stays visible.
     * Null entries are logged and skipped instead of stopping the scan.
     */
    private void setVisibilities() {
        List<FlashVideo> animations = dao.getFlashes("animation");
        for (int i = 0; i < animations.size(); i++) {
            FlashVideo flash = animations.get(i);
            if (flash != null) {
                String name = flash.getName();
                if ("Satellitenfilm".equals(name)) {
                    buttonBar.setVisibility(TYPE_WIND, true);
                } else if ("Flow".equals(name)) {
                    buttonBar.setVisibility(TYPE_CURRENTS, true);
                } else if ("Warnung".equals(name)) {
                    buttonBar.setVisibility(TYPE_ALERTS, true);
                } else if ("Biowetter".equals(name)) {
                    buttonBar.setVisibility(TYPE_POLLENS, true);
                }
            } else {
                // proteger
                Log.e("IDMOBILE", "RadarPage.setVisibilities: animation flash is null, i=" + i + " animations.size()=" + animations.size());
            }
        }
    }

    /**
     * Checks each view separately, since either one, both or neither may exist.
     */
    private void stopIfPlaying() {
        if (radarView != null && radarView.isPlaying()) {
            // On arrete la video
            radarView.stop();
        }
        if (videoView != null && videoView.isPlaying()) {
            // On arrete la video
            videoView.stop();
        }
    }

    /**
     * Only the frame view is restarted here. pause and resume below act on both views.
     */
    public void start() {
        if (radarView != null) {
            radarView.start();
        }
    }

    public void pause() {
        if (radarView != null) {
            radarView.pause();
        }
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void resume() {
        if (radarView != null) {
            radarView.resume();
        }
        if (videoView != null) {
            videoView.resume();
        }
    }

    /**
     * movieUrl is the quality-adjusted movie for video types and null for frame types.
     */
    public interface OnRadarLoadedListener {
        void onRadarLoaded(int type, String movieUrl);
    }

}
