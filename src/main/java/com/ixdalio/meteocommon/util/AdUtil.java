package com.ixdalio.meteocommon.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboInterstitialAd;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.ad.common.ManagerCascadeAdsProvider;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AdDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The ad cascades of the app's ad places, and the start interstitial.
 */
public class AdUtil {

	/** The ad place of the start interstitial. */
	public static final int INTERSTITIAL_PLACE = 2;

	/**
	 * The networks to try, in order, for an ad place: the stored cascade, else the one of the ad
	 * configuration server. The configuration known so far is stored for every place first, so the
	 * start screen finds its cascade too; a fresher one, fetched in the background, counts from a
	 * later call.
	 */
	public static List<AdNetwork> getAdCascade(Context context, int place, AdType type, AdFactory factory) {
		ManagerCascadeAdsProvider provider = new ManagerCascadeAdsProvider(context);
		AdDao dao = new AdDao(context);
		// This runs before getCurrentConfig, so the copy below uses the configuration it restores.
		provider.restoreStateIfNeeded();
		// Copies the cascade of every place, not only the one asked for, as the codes of its
		// providers in order.
		for (Map.Entry<Integer, Cascade> entry : provider.getCurrentConfig().entrySet()) {
			List<AdvertProvider> providers = entry.getValue().getProviders();
			int[] codes = new int[providers.size()];
			for (int i = 0; i < codes.length; i++) {
				codes[i] = providers.get(i).codeProvider;
			}
			dao.updateAdCascade(entry.getKey(), codes);
		}
		// The stored cascade wins; the provider's own is used only when nothing is stored for the
		// place.
		List<AdNetwork> cascade = dao.getAdCascade(place);
		if (cascade == null || cascade.isEmpty()) {
			cascade = new ArrayList<AdNetwork>();
			for (AdvertProvider advertProvider : provider.getCascadeForContainer(place).getProviders()) {
				// Store 0 is passed. Codes that map to no network are dropped, so the cascade can
				// end up empty.
				AdNetwork network = getAdNetworkForAdCode(0, advertProvider.codeProvider);
				if (network != null) {
					cascade.add(network);
				}
			}
		}
		return cascade;
	}

	/**
	 * The network of an ad code of the cascades, null for an unknown code.
	 */
	public static AdNetwork getAdNetworkForAdCode(int store, int code) {
		// Codes not listed here are resolved by AdvertProvider.getInstance.
		switch (code) {
			case AdDao.ADS_CODE_INMOBI:
				return AdNetwork.INMOBI;
			case AdDao.ADS_CODE_MOBFOX:
				return AdNetwork.MOBFOX;
			case AdDao.ADS_CODE_TEADS:
				return AdNetwork.TEADS;
			case AdDao.ADS_CODE_ADX:
				return AdNetwork.ADX;
			case AdDao.ADS_CODE_LEADBOLT:
				return AdNetwork.LEADBOLT;
			case AdDao.ADS_CODE_YEAHMOBI:
				return AdNetwork.YEAHMOBI;
			case AdDao.ADS_CODE_TENCENT:
				return AdNetwork.TENCENT;
			case AdDao.ADS_CODE_SMAATO:
				return AdNetwork.SMAATO;
			default:
				return AdvertProvider.getInstance(code).getAdNetwork();
		}
	}

	/**
	 * Starts loading the start interstitial over the cascade of its place; the listener hears
	 * when it is loaded or failed.
	 */
	public static InterstitialAd getInterstitialAndLoad(Activity activity, Location location, AdListener listener) {
		AdFactory factory = new AdFactory();
		factory.addGlobalId(activity, AdNetwork.ADMOB, activity.getString(R.string.admob_app_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.ADMOB, activity.getString(R.string.admob_interstitial_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.FACEBOOK, activity.getString(R.string.facebook_interstitial_placement_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.ADMOB_APPOPENAD, activity.getString(R.string.admob_app_open_ad_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.DFP_APPOPENAD, activity.getString(R.string.dfp_app_open_ad_id));
		List<AdNetwork> cascade = getAdCascade(activity, INTERSTITIAL_PLACE, AdType.INTERSTITIAL, factory);
		InterstitialAd interstitialAd = new ComboInterstitialAd(activity, factory, cascade, location, MeteoUtil.getLanguage(activity));
		// The listener is set before load so that no result of the load is missed.
		interstitialAd.setAdListener(listener);
		interstitialAd.load();
		return interstitialAd;
	}

	/**
	 * This app has no extra ad configurations.
	 */
	public static List<AdViewConfiguration> getLeadboltConfigurations(Context context) {
		// A new empty list on each call.
		return new ArrayList<AdViewConfiguration>();
	}
}
