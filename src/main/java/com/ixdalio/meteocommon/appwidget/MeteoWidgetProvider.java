/*
 * Drives a home-screen weather widget. For each widget id it looks up the stored address, starts
 * an asynchronous live-weather load through a per-widget LiveProvider, and redraws the widget when
 * OnWidgetLiveLoadedListener fires. Process-wide static maps cache each widget's city name, last
 * live reading and provider, and a lazily built LiveDao persists addresses and lives. Drawing runs
 * buildViews, then getLive and getCity, then setViewInfos; getLive falls back from the provider to
 * the cache and then to the database. Localized texts are loaded once by initTranslation, which
 * must run before setViewInfos reads them, so onUpdate and the load callback both call it first.
 */
package com.ixdalio.meteocommon.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.LiveDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Live;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteolibUtil;
import com.ixdalio.meteocommon.util.UnitUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MeteoWidgetProvider extends AppWidgetProvider {

    private static final boolean LOG = false;

    /**
     * Lookup table from a 1-based live symbol to an index into mTxtMeteo. Every value lies between
     * 0 and 23, within the 24 entries that initTranslation fills.
     */
    public static int[] mStringMapTxt = { 1, 2, 3, 4, 5, 5, 6, 7, 8, 6, 7, 8, 9, 10, 11, 12, 10, 11, 13,
            13, 13, 14, 15, 15, 14, 16, 15, 14, 16, 17, 18, 18, 18, 18, 18, 18, 18,
            18, 18, 18, 18, 18, 19, 19, 19, 19, 19, 20, 19, 19, 21, 19, 19, 20, 22,
            23, 22, 0 };
    /**
     * These static maps are keyed by widget id and outlive individual provider instances, which
     * Android creates per broadcast. onDeleted removes a widget's entries from all three maps.
     */
    static Map<Integer, String> mNames = new HashMap<Integer, String>();
    static Map<Integer, Live> mLives = new HashMap<Integer, Live>();
    static Map<Integer, LiveProvider> mLiveProviders = new HashMap<Integer, LiveProvider>();
    // resources
    static String[] mTxtMeteo;
    static String txtStation;
    private static String txtCity;
    private static String txtNoLive;
    /**
     * Shared DAO, created on first use by getDao with whatever context arrives first.
     */
    private static LiveDao dao;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        initWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Fills the static texts only while mTxtMeteo is still null, so the resource lookups happen
     * once per process and later calls return at once.
     */
    private static void initTranslation(Context context) {
        if (mTxtMeteo == null) {
            txtStation = context.getString(R.string.station);
            txtCity = context.getString(R.string.city);
            txtNoLive = context.getString(R.string.no_live);
            mTxtMeteo = new String[24];
            mTxtMeteo[0] = context.getString(R.string.meteoTxt0);
            mTxtMeteo[1] = context.getString(R.string.meteoTxt1);
            mTxtMeteo[2] = context.getString(R.string.meteoTxt2);
            mTxtMeteo[3] = context.getString(R.string.meteoTxt3);
            mTxtMeteo[4] = context.getString(R.string.meteoTxt4);
            mTxtMeteo[5] = context.getString(R.string.meteoTxt5);
            mTxtMeteo[6] = context.getString(R.string.meteoTxt6);
            mTxtMeteo[7] = context.getString(R.string.meteoTxt7);
            mTxtMeteo[8] = context.getString(R.string.meteoTxt8);
            mTxtMeteo[9] = context.getString(R.string.meteoTxt9);
            mTxtMeteo[10] = context.getString(R.string.meteoTxt10);
            mTxtMeteo[11] = context.getString(R.string.meteoTxt11);
            mTxtMeteo[12] = context.getString(R.string.meteoTxt12);
            mTxtMeteo[13] = context.getString(R.string.meteoTxt13);
            mTxtMeteo[14] = context.getString(R.string.meteoTxt14);
            mTxtMeteo[15] = context.getString(R.string.meteoTxt15);
            mTxtMeteo[16] = context.getString(R.string.meteoTxt16);
            mTxtMeteo[17] = context.getString(R.string.meteoTxt17);
            mTxtMeteo[18] = context.getString(R.string.meteoTxt18);
            mTxtMeteo[19] = context.getString(R.string.meteoTxt19);
            mTxtMeteo[20] = context.getString(R.string.meteoTxt20);
            mTxtMeteo[21] = context.getString(R.string.meteoTxt21);
            mTxtMeteo[22] = context.getString(R.string.meteoTxt22);
            mTxtMeteo[23] = context.getString(R.string.meteoTxt23);
        }
    }

    /**
     * Force widgets update by broadcasting an update for all widget ids of this provider.
     */
    public static void refreshAppwidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, MeteoWidgetProvider.class);
        int[] widgetIds = widgetManager
                .getAppWidgetIds(widgetComponent);
        // The explicit update broadcast reaches onReceive, whose superclass dispatches it to
        // onUpdate with these ids, so every placed widget of this provider reloads its live.
        Intent update = new Intent(context, MeteoWidgetProvider.class);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        context.sendBroadcast(update);
    }

    private void initWidgets(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        initTranslation(context);
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // Widgets with no stored address are skipped and no load is started for them, so they
            // keep whatever they currently show.
            MeteoAddress address = getDao(context).getAppwidgetAddress(appWidgetId);
            if (address != null) {
                mNames.put(appWidgetId, address.getCity());
                getLiveProvider(appWidgetId).loadLiveAsync(context, address, new OnWidgetLiveLoadedListener(context, appWidgetId));
            }

            // the widget itself is updated once the live is loaded
        }
    }

    /**
     * Creates one LiveProvider per widget id on first request and then reuses it, so getLive and
     * the load listener read the same provider that did the loading.
     */
    private static LiveProvider getLiveProvider(int appWidgetId) {
        if (!mLiveProviders.containsKey(appWidgetId)) {
            mLiveProviders.put(appWidgetId, LiveProvider.getNewInstance());
        }
        return mLiveProviders.get(appWidgetId);
    }

    private static LiveDao getDao(Context context) {
        if (dao == null) {
            dao = new LiveDao(context);
        }
        return dao;
    }

    /**
     * Used when a widget gets a new address. It caches the city, persists the address so later
     * onUpdate and getCity calls find it, and then starts the load whose listener redraws the
     * widget.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, MeteoAddress address) {

        LiveDao dao = getDao(context);

        mNames.put(appWidgetId, address.getCity());
        dao.saveAppwidgetAddress(appWidgetId, address);
        getLiveProvider(appWidgetId).loadLiveAsync(context, address, new OnWidgetLiveLoadedListener(context, appWidgetId));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();

        Uri data = intent.getData();
        if (data != null) {
            try {
                Integer.parseInt(data.getLastPathSegment());
            } catch (Exception e) {
                // ignore
            }
        }

        // The superclass routes standard widget broadcasts, such as the update sent by
        // refreshAppwidgets, to onUpdate and onDeleted.
        super.onReceive(context, intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // For each id the stored live is deleted first, because it is found through the address
        // that the next step removes.
        LiveDao dao = getDao(context);
        // remove from database
        for (int i = 0; i < appWidgetIds.length; i++) {
            MeteoAddress address = dao.getAppwidgetAddress(appWidgetIds[i]);
            if (address != null) {
                // remove live
                dao.deleteLive(address);
            }
            // remove appwidget address
            dao.deleteAppwidgetAddress(appWidgetIds[i]);
            mNames.remove(Integer.valueOf(appWidgetIds[i]));
            mLives.remove(Integer.valueOf(appWidgetIds[i]));
            mLiveProviders.remove(Integer.valueOf(appWidgetIds[i]));
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Any exception from building or pushing the views, including a missing activity class, is
     * swallowed and leaves the widget showing its previous content.
     */
    public static void updateWidgetState(Context context, int appWidgetId) {
        try {
            RemoteViews views = buildViews(context, appWidgetId);
            if (views != null) {
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private static RemoteViews buildViews(Context context, int appWidgetId) throws Exception {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.appwidget_layout);

        // click listener
        Class activityClass = Class.forName("com.ixdalio.meteo.MeteoActivity");
        // The widget id is appended to the URI, e.g. widget 7 gives a path ending in widget/id/7.
        // Intents with different data are distinct, so each widget gets its own PendingIntent even
        // though all of them use request code 0.
        Uri intentUri = Uri.withAppendedPath(Uri.parse(context.getPackageName() + "://widget/id/"),
                String.valueOf(appWidgetId));
        Intent i = new Intent(context, activityClass);
        i.setData(intentUri);

        // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent with this intent's
        // extras, and FLAG_IMMUTABLE stops the receiving side from altering it.
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.appwidget, pi);

        Live live = getLive(context, appWidgetId);
        String city = getCity(context, appWidgetId);
        setViewInfos(context, views, city, live);

        return views;
    }

    /**
     * Prefers the address stored for the widget and refreshes the name cache from it. When no
     * address is stored it falls back to the cached name, which may be null.
     */
    private static String getCity(Context context, int appWidgetId) {
        LiveDao dao = new LiveDao(context);
        MeteoAddress address = dao.getAppwidgetAddress(appWidgetId);
        String city;
        if (address == null) {
            Log.e("IDMOBILE", "MeteoWidgetProvider.getCity: address is null for widgetid=" + appWidgetId);
            city = mNames.get(appWidgetId);
        } else {
            city = address.getCity();
            mNames.put(appWidgetId, city);
        }
        return city;
    }

    /**
     * Looks in three places in order: the widget's LiveProvider, the mLives cache, then the live
     * the DAO stored for the widget's address. A non-null result from the provider or the DAO is
     * written into the cache.
     */
    private static Live getLive(Context context, int appWidgetId) {
        LiveProvider liveProvider = getLiveProvider(appWidgetId);
        Live live = liveProvider.getLive();
        if (live == null) {
            // get from cache
            if (mLives.containsKey(appWidgetId) && mLives.get(appWidgetId) != null) {
                live = mLives.get(appWidgetId);
            } else {
                MeteoAddress address = new LiveDao(context).getAppwidgetAddress(appWidgetId);
                live = getDao(context).getLive(address);
                if (live != null) {
                    mLives.put(appWidgetId, live);
                }
            }
        } else {
            mLives.put(appWidgetId, live);
        }
        return live;
    }

    private static void setViewInfos(Context context, RemoteViews views, String city,
            Live live) {
        // Stays as the no-live text when live is null or its symbol is outside the lookup table.
        String txtMeteo = txtNoLive;
        try {
            Integer temperature = null;
            String station = null;
            Date date = null;
            if (live != null) {
                int symbol = live.getSymbol();
                // A live symbol is 1-based: symbol 1 reads mStringMapTxt[0], whose value then
                // indexes mTxtMeteo. A symbol of 0 or above the table length keeps the no-live text.
                if (symbol > 0 && symbol <= mStringMapTxt.length) {
                    txtMeteo = mTxtMeteo[mStringMapTxt[symbol - 1]];
                }
                temperature = live.getTemperature();
                station = live.getName();
                date = live.getDate();
                // The picture is chosen from the raw symbol, so it is set even when the symbol
                // falls outside the text table.
                views.setImageViewResource(R.id.image,
                        MeteolibUtil.getPictoRealisticImg(symbol));
            }

            // The city is set even when live is null, so a widget without data still shows its
            // name next to the no-live text.
            views.setTextViewText(R.id.city, city);

            SpannableString spanTxt = new SpannableString(
                    txtMeteo);
            spanTxt.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0,
                    spanTxt.length(), 0);
            views.setViewVisibility(R.id.text, View.VISIBLE);
            views.setTextViewText(R.id.text, spanTxt);

            // data
            OptionDao dao = new OptionDao(context);
            // Unit 0 appends the stored temperature unchanged, while any other unit passes it
            // through UnitUtil.celciusToFahrenheit before adding the unit string. A null
            // temperature leaves the field empty but still visible.
            int unit = dao.getTemperatureUnit();
            String temperatureUnit = UnitUtil
                    .getTemperatureUnitString(unit, 0);
            String temperatureStr = "";
            if (temperature != null) {
                if (unit == 0) {
                    temperatureStr = temperature + temperatureUnit;
                } else {
                    temperatureStr = UnitUtil
                            .celciusToFahrenheit(String.valueOf(temperature))
                            + temperatureUnit;
                }
            }

            if (station != null && !station.equals("")) {
                views.setViewVisibility(R.id.station, View.VISIBLE);
                // txtStation is a format string that receives the station name, which is rendered
                // in italics like the weather text.
                SpannableString spanStation = new SpannableString(String.format(
                        txtStation, station));
                spanStation.setSpan(
                        new StyleSpan(android.graphics.Typeface.ITALIC), 0,
                        spanStation.length(), 0);
                views.setTextViewText(R.id.station, spanStation);
            } else {
                views.setViewVisibility(R.id.station, View.GONE);
            }

            if (date == null) {
                views.setViewVisibility(R.id.time, View.GONE);
            } else {
                views.setViewVisibility(R.id.time, View.VISIBLE);
                // Locale.US fixes the 24-hour time digits independently of the device language.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                String text = sdf.format(date);
                views.setTextViewText(R.id.time, text);
            }

            views.setViewVisibility(R.id.temperature, View.VISIBLE);
            views.setTextViewText(R.id.temperature,
                    String.valueOf(temperatureStr));
        } catch (Exception e) {
            // Failures are logged, the views keep whatever was set before the exception, and
            // buildViews still returns them for display.
            Log.e("IDMOBILE", "MeteoWidgetProvider.setViewInfos: exception setting remote views content", e);
            e.printStackTrace();
        }
    }


    /**
     * Callback handed to LiveProvider.loadLiveAsync for one widget. It persists a successful
     * result and redraws the widget in both outcomes.
     */
    static class OnWidgetLiveLoadedListener implements LiveProvider.OnLiveLoadedListener {

        private Context mContext;
        private int mAppWidgetId;

        public OnWidgetLiveLoadedListener(Context context, int appWidgetId) {
            mContext = context;
            mAppWidgetId = appWidgetId;
        }

        @Override
        public void onLiveLoaded(Live live) {
            if (live != null) {
                try {
                    // save into dao
                    Live foundLive = getLiveProvider(mAppWidgetId).getLive();

                    // The live is read back from the widget's provider rather than taken from the
                    // argument, and its address is saved again with it so the stored widget
                    // address matches the live. Any exception here, such as a null provider live,
                    // is swallowed and the redraw still happens.
                    getDao(mContext).saveAppwidgetAddress(mAppWidgetId, foundLive.getAddress());
                    getDao(mContext).saveLive(foundLive);
                    mNames.put(mAppWidgetId, foundLive.getAddress().getCity());
                    mLives.put(mAppWidgetId, foundLive);
                } catch (Exception e) {
                    // errors are silently ignored
                }
            }

            // update live view
            initTranslation(mContext);
            // Texts are loaded before redrawing because a load started from updateAppWidget never
            // called initTranslation. When live is null, the redraw falls back to cached or stored
            // data.
            updateWidgetState(mContext, mAppWidgetId);
            // The context reference is cleared after the redraw, so the listener no longer holds
            // it.
            mContext = null;
        }
    }

}
