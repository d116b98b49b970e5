/*
 * onCreate builds the content, the title and both side menus, sets up billing, and then loads
 * forecasts, either for the widget's city or through LaunchTask. Every task goes through
 * executeTask, which stores it in the application and shows the progress dialog; forecastsListener
 * ends it and calls displayForecasts. displayForecasts rebuilds the pager, the native ad manager
 * and the banner from scratch, while the radar is added over a hidden pager. adsRemoved decides
 * whether ad pages and the banner are built, and once it is true it never turns back to false.
 */
package com.ixdalio.meteocommon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.android.SelectionView;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboBannerAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.appwidget.MeteoWidgetProvider;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.LiveDao;
import com.ixdalio.meteocommon.menu.OptionsMenuAdapter;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.menu.SearchMenuAdapter;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.pages.RadarPage;
import com.ixdalio.meteocommon.tasks.GetForecastTask;
import com.ixdalio.meteocommon.tasks.LaunchTask;
import com.ixdalio.meteocommon.tasks.MeteoTask;
import com.ixdalio.meteocommon.tasks.SearchTask;
import com.ixdalio.meteocommon.util.AdUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.ForecastPage;
import com.ixdalio.meteocommon.views.Pager;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a title bar between the options menu (left) and the city menu (right), and as
 * content either the forecast days in a pager, with native ad pages for unpaid users, or the radar.
 */
public abstract class MainActivity extends BaseActivity implements RadarPage.OnRadarLoadedListener {

	/**
	 * Values accepted by setContent.
	 */
	public static final int CONTENT_FORECASTS = 0;
	public static final int CONTENT_RADAR = 1;

	/** Ad places of the two native ad pages of the pager. */
	private static final int AD_PLACE_1 = 3;
	private static final int AD_PLACE_2 = 4;
	/**
	 * Pager position of the native ad page.
	 */
	private static final int AD_PAGE_POSITION = 2;
	/** Ad place of the banner. */
	private static final int AD_PLACE_BANNER = 5;

	/**
	 * Holds the pager, the radar, or both with the pager hidden.
	 */
	private ViewGroup contentLayout;
	private SelectionView selector;
	private ViewGroup bannerLayout;
	/**
	 * Non-null only while a banner is shown.
	 */
	private ComboBannerAdView bannerView;
	private Pager pager;
	private RadarPage radarPage;
	private AdViewManager adViewManager;
	private OptionsMenuAdapter leftAdapter;
	private SearchMenuAdapter rightAdapter;
	/**
	 * Last forecasts shown; null until a load succeeds or stored ones are displayed.
	 */
	private Forecasts forecasts;
	/**
	 * Set by onRadarLoaded and cleared together with the radar.
	 */
	private String currentMovie;
	private boolean adsRemoved;

	/**
	 * Shared by LaunchTask and every GetForecastTask.
	 */
	private final TaskListener forecastsListener = new TaskListener() {

		@Override
		public void onSucceed(Object result) {
			// endTask comes first, so the dialog is hidden and the task cleared even if displaying
			// fails.
			endTask();
			displayForecasts((Forecasts) result);
		}

		@Override
		public void onFailed(Object error) {
			endTask();
			showAlert(getString(R.string.error), getString(R.string.error_loading), null);
			Forecasts stored = new ForecastDao(MainActivity.this).getForecasts();
			// Stored forecasts are only a fallback when nothing is shown yet; a city already on
			// screen is kept.
			if (forecasts == null && stored != null) {
				displayForecasts(stored);
			}
		}

		@Override
		public void onCancelled() {
			endTask();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the menus are built, because OptionsMenuAdapter receives it.
		adsRemoved = userPaid();

		setWrapContentView(true);
		View main = getLayoutInflater().inflate(R.layout.activity_main, null, false);
		// Height 0 with weight 1 gives the content the height its siblings leave free.
		setContentView(main, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		selector = (SelectionView) findViewById(R.id.selector);
		bannerLayout = (ViewGroup) findViewById(R.id.banner_layout);

		TextView title = new TextView(this);
		// The view is created in code, so it gets a generated id to pass to setTitleView.
		title.setId(View.generateViewId());
		title.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setSingleLine(true);
		setTitleView(title, title.getId());

		leftAdapter = new OptionsMenuAdapter(this, adsRemoved);
		setLeftSideMenu(leftAdapter);
		rightAdapter = new SearchMenuAdapter(this);
		setRightSideMenu(rightAdapter);
		// Lets focusable views inside the right menu's rows take focus instead of the row.
		getRightMenuListView().setItemsCanFocus(true);

		setupBilling();

		MeteoAddress widgetAddress = getWidgetAddress(getIntent());
		if (widgetAddress != null) {
			onAddressChanged(widgetAddress);
		} else {
			executeTask(new LaunchTask(this, forecastsListener));
		}
	}

	/**
	 * The city of the widget that started the activity (data "<package>://widget/id/<widget id>").
	 */
	private MeteoAddress getWidgetAddress(Intent intent) {
		Uri data = intent.getData();
		if (data == null || !"widget".equals(data.getHost())) {
			return null;
		}
		try {
			return new LiveDao(this).getAppwidgetAddress(Integer.parseInt(data.getLastPathSegment()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each part may be absent, so each is resumed only if it exists.
		if (adViewManager != null) {
			adViewManager.resume();
		}
		if (radarPage != null) {
			radarPage.resume();
		}
		if (bannerView != null) {
			bannerView.resume();
		}
	}

	@Override
	protected void onPause() {
		if (adViewManager != null) {
			adViewManager.pause();
		}
		if (radarPage != null) {
			radarPage.pause();
		}
		if (bannerView != null) {
			bannerView.pause();
		}
		// The parts are paused before super.onPause.
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		removeRadar();
		destroyPager();
		hideBanner();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The update manager handles the result first; if it does, super is skipped.
		if (!((MeteoCommonApplication) getApplication()).handleUpdateManagerOnActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void executeTask(MeteoTask task) {
		// Stored in the application so that onCancelProgressDialog can find it; a newer task
		// replaces it.
		CountryApplication.getInstance().setCurrentTask(task);
		setShowProgressDialog(true);
		task.execute();
	}

	private void endTask() {
		CountryApplication.getInstance().setCurrentTask(null);
		setShowProgressDialog(false);
	}

	@Override
	public boolean onCancelProgressDialog() {
		MeteoTask task = CountryApplication.getInstance().getCurrentTask();
		if (task != null) {
			task.cancel();
		}
		// Cleared even when no task was stored.
		CountryApplication.getInstance().setCurrentTask(null);
		return true;
	}

	/**
	 * Shows the forecasts by day, and makes their city the current one in the menus and widgets.
	 */
	@Override
	public void displayForecasts(Forecasts forecasts) {
		this.forecasts = forecasts;
		MeteoAddress address = forecasts.getAddress();
		// A missing address gives an empty title.
		setTitle(address == null ? "" : address.getCity());
		rightAdapter.resetSearch();
		MeteoWidgetProvider.refreshAppwidgets(this);

		// Both the radar and the old pager go, so the new pager is the only content.
		removeRadar();
		destroyPager();
		pager = new Pager(this, selector);
		pager.setNativeAdPositions(AD_PAGE_POSITION, null);
		// One content page per day.
		pager.setCount(forecasts.getDayCount());
		// Without ads there is no manager and no ad page, so the pager holds only days.
		if (!adsRemoved) {
			adViewManager = new AdViewManager(this, AD_PLACE_1, AD_PLACE_2);
			adViewManager.setAddress(address);
			((MeteoCommonApplication) getApplication()).setAdViewManager(adViewManager);
			pager.setAdPage(new NativeAdPage(this, adViewManager, new NativeAdPage.NativeAdPageListener() {

				@Override
				public void onClickOnPrevious() {
					// The arrows on the ad page move one page back or forward.
					pager.setCurrentItem(pager.getCurrentItem() - 1);
				}

				@Override
				public void onClickOnNext() {
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				}
			}));
		}
		pager.setContentPage(new ForecastPage(forecasts));
		contentLayout.addView(pager);
		// The new pager starts on its first dot.
		selector.setActiveDot(0);
		selector.setVisibility(View.VISIBLE);
		// Does nothing if ads are removed or a banner already exists.
		showBanner();
	}

	private void destroyPager() {
		if (pager != null) {
			contentLayout.removeView(pager);
			pager.destroy();
			pager = null;
		}
		if (adViewManager != null) {
			adViewManager.destroy();
			adViewManager = null;
			((MeteoCommonApplication) getApplication()).setAdViewManager(null);
		}
	}

	/**
	 * CONTENT_FORECASTS shows the forecast pager, CONTENT_RADAR the radar of the current city.
	 */
	public void setContent(int content) {
		// The side menu closes whichever content is chosen.
		close();
		if (content == CONTENT_RADAR) {
			// The radar needs a city, and a second request while it is shown is ignored.
			if (forecasts == null || radarPage != null) {
				return;
			}
			if (pager != null) {
				// The pager is only hidden, so going back shows it again without reloading.
				pager.setVisibility(View.GONE);
			}
			selector.setVisibility(View.GONE);
			radarPage = new RadarPage(this, forecasts.getAddress(), this);
			contentLayout.addView(radarPage);
			radarPage.getRadarAndSetContent(getFirstRadarType());
		} else {
			removeRadar();
			// With no pager yet, the selector is left as it is.
			if (pager != null) {
				pager.setVisibility(View.VISIBLE);
				selector.setVisibility(View.VISIBLE);
			}
		}
	}

	private int getFirstRadarType() {
		// Picks the first available type in ascending constant order, falling back to TYPE_RADAR
		// when none is available.
		for (int type = RadarPage.TYPE_RADAR; type <= RadarPage.TYPE_PRECIPITATION; type++) {
			if (forecasts.isRadarDisponible(type)) {
				return type;
			}
		}
		return RadarPage.TYPE_RADAR;
	}

	private void removeRadar() {
		if (radarPage != null) {
			radarPage.pause();
			contentLayout.removeView(radarPage);
			radarPage = null;
			// Cleared so getCurrentMovie never returns the movie of a removed radar.
			currentMovie = null;
		}
	}

	@Override
	public void onRadarLoaded(int type, String movieUrl) {
		currentMovie = movieUrl;
	}

	public MediaPlayer getPlayer() {
		return ((MeteoCommonApplication) getApplication()).getPlayer();
	}

	public String getCurrentMovie() {
		return currentMovie;
	}

	@Override
	public void onAddressChanged(MeteoAddress address) {
		close();
		// The result reaches displayForecasts through forecastsListener.
		executeTask(new GetForecastTask(this, address, forecastsListener));
	}

	@Override
	public void onClickOnSearchButton(View view) {
		hideKeyboard();
		SearchInterface.Search search = getSearch();
		// The text is saved before the search runs.
		new AddressDao(this).setLastSearch(search.getText());
		executeTask(new SearchTask(this, search, rightAdapter));
	}

	@Override
	public SearchInterface.Search getSearch() {
		return rightAdapter.getSearch();
	}

	@Override
	public void resetSearch() {
		rightAdapter.resetSearch();
	}

	@Override
	public MeteoAddress getCurrentCity() {
		return forecasts == null ? null : forecasts.getAddress();
	}

	private void refreshPages() {
		if (pager != null) {
			// Unit changes redraw the existing pages without reloading; nothing happens before the
			// first pager exists.
			pager.refreshContentPages();
		}
	}

	@Override
	public void onTemperatureChanged() {
		refreshPages();
	}

	@Override
	public void onSpeedChanged() {
		refreshPages();
	}

	@Override
	public void onPressureChanged() {
		refreshPages();
	}

	@Override
	public void onElevationChanged(int elevation) {
		// The elevation value itself is not used here.
		refreshPages();
	}

	@Override
	public void onLocaleChanged(String locale) {
		com.ixdalio.android.util.AppUtil.setLocale(this, locale);
		// Recreating the activity rebuilds every view in the new locale.
		recreate();
	}

	@Override
	public void launchPurchaseFlow(String productId) {
		// Nothing happens if billing is not set up.
		if (billing != null) {
			billing.purchase(this, productId);
		}
	}

	@Override
	public boolean userPaid() {
		// Config.FORCE_PAID, when set, wins over the stored state.
		return Config.FORCE_PAID != null ? Config.FORCE_PAID : new AdDao(this).getPaid();
	}

	/**
	 * Also takes the ad pages out of the forecasts.
	 */
	@Override
	public void removeADS() {
		super.removeADS();
		hideBanner();
		// The first call redisplays the forecasts, now without ad pages; later calls only hide the
		// banner.
		if (!adsRemoved) {
			adsRemoved = true;
			if (forecasts != null) {
				displayForecasts(forecasts);
			}
		}
	}

	/**
	 * A banner under the content, for a user who has not removed the ads.
	 */
	@Override
	public void showBanner() {
		if (adsRemoved || bannerView != null) {
			return;
		}
		// The factory gets the AdMob ids, and AdUtil picks the cascade for place 5.
		AdFactory factory = new AdFactory();
		factory.addGlobalId(this, AdNetwork.ADMOB, getString(R.string.admob_app_id));
		factory.addId(AdType.BANNER, AdNetwork.ADMOB, getString(R.string.admob_banner_id));
		// The ad location comes from the current city.
		Location location = new AdDao(this).getLocationForAd(new AddressDao(this).getCurrentCity());
		bannerView = new ComboBannerAdView(this);
		bannerView.setup(this, factory, AdUtil.getAdCascade(this, AD_PLACE_BANNER, AdType.BANNER, factory), "BANNER",
				location, MeteoUtil.getLanguage(this));
		bannerLayout.addView(bannerView);
		bannerLayout.setVisibility(View.VISIBLE);
		// Loaded only after the banner has been added to the layout.
		bannerView.load();
	}

	@Override
	public void hideBanner() {
		if (bannerView != null) {
			// Destroyed before it is detached, and the layout is hidden even if no banner existed.
			bannerView.destroy();
			bannerLayout.removeView(bannerView);
			bannerView = null;
		}
		bannerLayout.setVisibility(View.GONE);
	}

	@Override
	public void showHelpDialog(int id) {
		showAlert(getAppNameComplete(), getString(id), null);
	}

	@Override
	public List<MenuListItem> getAmazonMenuItems() {
		// No extra rows for any of the three stores.
		return new ArrayList<MenuListItem>();
	}

	@Override
	public List<MenuListItem> getSamsungMenuItems() {
		return new ArrayList<MenuListItem>();
	}

	@Override
	public List<MenuListItem> getHuaweiMenuItems() {
		return new ArrayList<MenuListItem>();
	}
}
