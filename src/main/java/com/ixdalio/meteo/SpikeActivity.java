/*
 * Activity that fulfils the BaseActivity contract with empty lists, null, false, empty strings and
 * no-op callbacks, so its only real work happens in onCreate. There it switches on ad factory
 * logging, writes an ad unit resource string to the debug log, reads a second ad resource and
 * inflates the shared ad page layout.
 */
package com.ixdalio.meteo;

import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.Collections;
import java.util.List;

public class SpikeActivity extends BaseActivity {

    public static final int PERMISSIONS_REQUEST_LOCATION = 29523;

    private LocationManager mLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LOG is a static field, so once set it stays on for every later AdFactory use in the
        // process.
        AdFactory.LOG = true;
        Log.d("ADDEBUG", "R.string.admob_app_id: "+getString(R.string.dfp_ad_unit_id));

        getString(R.string.dfp_app_open_ad_id);
        // The layout is taken from the meteocommon module's R class, not this app's R.
        setContentView(com.ixdalio.meteocommon.R.layout.ad_page);
    }

    @Override
    public List<MenuListItem> getGoogleMenuItems() {
        // Collections.emptyList is immutable, so callers of any of these menu or ad configuration
        // getters cannot add items to the result.
        return Collections.emptyList();
    }

    @Override
    public List<MenuListItem> getSamsungMenuItems() {
        return Collections.emptyList();
    }

    @Override
    public List<MenuListItem> getAmazonMenuItems() {
        return Collections.emptyList();
    }

    @Override
    public List<MenuListItem> getHuaweiMenuItems() {
        return Collections.emptyList();
    }

    @Override
    public List<AdViewConfiguration> getAdmobExtraConfigurations() {
        return Collections.emptyList();
    }

    @Override
    public List<AdViewConfiguration> getLeadboltExtraConfigurations() {
        return Collections.emptyList();
    }

    @Override
    public boolean userPaid() {
        // Returning false means this activity always reports the user as not having paid.
        return false;
    }

    @Override
    public MeteoAddress getCurrentCity() {
        // getCurrentCity and getSearch both return null, so their callers receive no city and no
        // search.
        return null;
    }

    @Override
    public String getAppNameComplete() {
        return "";
    }

    @Override
    public SearchInterface.Search getSearch() {
        return null;
    }

    /**
     * Search clicks, purchases, banner changes, forecasts and help requests have no effect here.
     */
    @Override
    public void onClickOnSearchButton(View view) {

    }

    @Override
    public void launchPurchaseFlow(String sku) {

    }

    @Override
    public void showBanner() {

    }

    @Override
    public void hideBanner() {

    }

    @Override
    public void displayForecasts(Forecasts forecasts) {

    }

    @Override
    public void showHelpDialog(int resHelpMessage) {

    }

    @Override
    public void resetSearch() {

    }

    @Override
    public boolean onCancelProgressDialog() {
        return false;
    }

    @Override
    public void onTemperatureChanged() {

    }

    @Override
    public void onSpeedChanged() {

    }

    @Override
    public void onPressureChanged() {

    }

    /**
     * The unit value is ignored, as are the address and language code below.
     */
    @Override
    public void onElevationChanged(int unit) {

    }

    @Override
    public void onAddressChanged(MeteoAddress address) {

    }

    @Override
    public void onLocaleChanged(String languageCode) {

    }
}
