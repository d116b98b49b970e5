/*
 * Configures the shared weather main activity for an Austrian build. A static block writes the
 * hostname, ISO country code and default language into shared Config fields when the class is
 * initialized, which happens before any instance is created. The overrides supply the full app
 * name, a cross-promotion menu, AdMob ad configurations and Leadbolt configurations. Each
 * list-returning method builds a new list on every call.
 */
package com.ixdalio.meteo;

import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.menu.AppItem;
import com.ixdalio.meteocommon.menu.UrlItem;
import com.ixdalio.meteocommon.util.AdUtil;

import java.util.ArrayList;
import java.util.List;

public class MeteoActivity extends MainActivity {


    static {
        // These run once, at class load, so any inherited code that later reads these Config
        // fields sees the Austrian values.
        Config.METEO_HOSTNAME = "weather-api.example";
        Config.COUNTRY_ISO2 = "AT";
        Config.DEFAULT_LANGUAGE = "de_DE";
    }

    @Override
    public String getAppNameComplete() {
        // Resolves the name from this app's own R, while the menu entries below take their labels
        // from library resource classes.
        return getString(R.string.app_name_complete);
    }


    @Override
    public List<MenuListItem> getGoogleMenuItems() {

        // The caller gets a new list on each call, so changing it does not affect later calls.
        List<MenuListItem> googleMenuItems = new ArrayList<>();
        // Entries appear in the order they are added; every app entry opens in the Google
        // store.
        googleMenuItems.add(new AppItem(MeteoActivity.this, com.ixdalio.meteocommon.R.drawable.ic_app_horo, com.ixdalio.android.R.string.horoscope, "com.ixdalio.horoscope", AppUtil.GOOGLE_STORE));
        googleMenuItems.add(new AppItem(MeteoActivity.this, com.ixdalio.meteocommon.R.drawable.ic_app_ellehoroscope, com.ixdalio.android.R.string.ellehoroscope, "com.ixdalio.ellehoroscope", AppUtil.GOOGLE_STORE));
        googleMenuItems.add(new AppItem(MeteoActivity.this, com.ixdalio.meteocommon.R.drawable.ic_app_dailyhoroscope, com.ixdalio.android.R.string.dailyhoroscope, "com.ixdalio.horoscopepremium", AppUtil.GOOGLE_STORE));
        googleMenuItems.add(new AppItem(MeteoActivity.this, com.ixdalio.android.R.drawable.ic_app_meteo_ch, com.ixdalio.android.R.string.swiss_meteo, "com.ixdalio.swissmeteo", AppUtil.GOOGLE_STORE));
        googleMenuItems.add(new AppItem(MeteoActivity.this, com.ixdalio.android.R.drawable.ic_app_meteo_de, com.ixdalio.android.R.string.deutschland_meteo, "com.ixdalio.deutschlandmeteo", AppUtil.GOOGLE_STORE));
        googleMenuItems.add(new AppItem(MeteoActivity.this, com.ixdalio.android.R.drawable.ic_app_meteo_it, com.ixdalio.android.R.string.italy_meteo, "com.ixdalio.italymeteo", AppUtil.GOOGLE_STORE));
        // The last entry is a link to the developer's store page, unlike the entries above, which
        // each point to one package.
        googleMenuItems.add(new UrlItem(MeteoActivity.this, com.ixdalio.meteocommon.R.drawable.ic_app_ourapps, com.ixdalio.android.R.string.all_apps, "https://play.google.com/store/apps/developer?id=Example+Developer"));

        return googleMenuItems;
    }


    @Override
    public List<AdViewConfiguration> getAdmobExtraConfigurations() {
        // Returns three configurations, in the order they are added; each holds an ad unit id and
        // two numbers.
        List<AdViewConfiguration> configurations = new ArrayList<>();
        configurations.add(new AdViewConfiguration("ca-app-pub-0000000000000000/0000000001", 1280, 560));
        configurations.add(new AdViewConfiguration("ca-app-pub-0000000000000000/0000000002", 260, 380));
        configurations.add(new AdViewConfiguration("ca-app-pub-0000000000000000/0000000003", 600, 836));
        return configurations;
    }

    @Override
    public List<AdViewConfiguration> getLeadboltExtraConfigurations() {
        // Passes the application context rather than this activity to the shared lookup.
        return AdUtil.getLeadboltConfigurations(getApplicationContext());
    }

}
