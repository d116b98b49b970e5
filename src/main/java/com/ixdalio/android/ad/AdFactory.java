/*
 * Holds ad unit ids per ad type and network, tracks a fallback network per type, and builds
 * interstitial, banner and native ad objects from them. Callers first register ids with addId;
 * interstitial and native creation then map the requested network through resolveAdNetwork unless
 * precise is set, while banner creation uses the requested network directly. Logging, the
 * sensitive-data switch, billing data and the SDK initialisation flags are static and shared by
 * all instances, whereas ids and fallbacks belong to each instance. The in-app runnable and layout
 * resource ids are read at the moment a view is built, so they must be set before creation to
 * affect it.
 */
package com.ixdalio.android.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.ad.facebook.Facebook;
import com.ixdalio.android.ad.facebook.FacebookBannerAdView;
import com.ixdalio.android.ad.facebook.FacebookInterstitialAd;
import com.ixdalio.android.ad.facebook.FacebookNativeAdView;
import com.ixdalio.android.ad.google.AdmobAdaptiveBannerAdView;
import com.ixdalio.android.ad.google.AdmobAppOpenInterstitialAd;
import com.ixdalio.android.ad.google.AdmobBannerNativeAdView;
import com.ixdalio.android.ad.google.AdmobInlineAdaptiveBannerNativeAdView;
import com.ixdalio.android.ad.google.AdmobNativeAdvancedAdView;
import com.ixdalio.android.ad.google.DfpAdaptiveBannerAdView;
import com.ixdalio.android.ad.google.DfpAppOpenInterstitialAd;
import com.ixdalio.android.ad.google.DfpBannerAdView;
import com.ixdalio.android.ad.google.DfpInlineAdaptiveBannerNativeAdView;
import com.ixdalio.android.ad.google.DfpInterstitialAd;
import com.ixdalio.android.ad.google.DfpNativeAdView;
import com.ixdalio.android.ad.google.Google;
import com.ixdalio.android.ad.google.GoogleBannerAdView;
import com.ixdalio.android.ad.google.GoogleInterstitialAd;
import com.ixdalio.android.ad.inapp.InappBanner;
import com.ixdalio.android.ad.inapp.InappNativeAdView;
import com.ixdalio.android.ad.mogoads.MogoadsBannerAdView;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "ConstantConditions"})
public class AdFactory {

	// Gates every debug log call in this class; being static, it applies to all instances.
	public static boolean LOG = false;
	public static boolean TEST_ADS = false;

	public static final int MIN_API = 23;

	public static final String TAG = "IDMOBILE";

	// Networks each type can serve; isNetworkImplemented rejects a network absent from its type's
	// list even if ids were added for it.
	private static final AdNetwork[] NATIVES = {AdNetwork.ADMOB_ADVANCED, AdNetwork.ADMOB, AdNetwork.DFP, AdNetwork.FACEBOOK, AdNetwork.ADMOB_ADAPTIVE, AdNetwork.DFP_ADAPTIVE, AdNetwork.INAPP};
	private static final AdNetwork[] BANNERS = {AdNetwork.ADMOB, AdNetwork.DFP, AdNetwork.MOGOADS, AdNetwork.FACEBOOK, AdNetwork.ADMOB_ADAPTIVE, AdNetwork.DFP_ADAPTIVE, AdNetwork.INAPP};
	private static final AdNetwork[] INTERSTITIALS = {AdNetwork.ADMOB, AdNetwork.ADMOB_APPOPENAD, AdNetwork.DFP, AdNetwork.DFP_APPOPENAD, AdNetwork.FACEBOOK};

	// commit writes synchronously and reports success; on failure the same edit is retried with
	// apply, which runs asynchronously and reports nothing.
	public static void setUseCookies(Context context, boolean useCookies) {
		SharedPreferences.Editor editor = PreferencesUtil.getPreferences(context).edit();
		editor.putInt("gad_has_consent_for_cookies", useCookies ? 1 : 0);
		boolean result = editor.commit();
		if (!result) {
			Log.e(TAG, "AdFactory.setUseCookies: error committing preferences, trying using apply()");
			editor.apply();
		}
    }

	// ---------------------------------------------------------------------------------
	// Common billing configuration
	// ---------------------------------------------------------------------------------

	private static Billing billing;
	private static String inapp_noads;
	private static String subs_noads;
	
	// Stored statically and handed to in-app banner and native views when they are created, so
	// views built earlier keep the old values.
	public static void setBillingInfos(Billing billing, String inapp_noads, String subs_noads) {
    	if (LOG) Log.d(TAG, "AdFactory.setBillingInfos: billing:" + billing + " skus: " + inapp_noads + " " + subs_noads);
		AdFactory.billing = billing;
		AdFactory.inapp_noads = inapp_noads;
		AdFactory.subs_noads = subs_noads;
	}

	@SuppressWarnings("WeakerAccess")
	public AdFactory() {}
	
    // Keeps candidate order and drops networks without usable ids, e.g. BANNER candidates
    // [FACEBOOK, ADMOB] with only ADMOB ids give [ADMOB]; NONE is always kept.
    public List<AdNetwork> getImplementedCascade(AdType type, List<AdNetwork> candidates) {
    	List<AdNetwork> cascade = new ArrayList<>();
    	int size = candidates.size();
    	for (int i=0; i<size; i++) {
    		AdNetwork candidate = candidates.get(i);
    		if (isNetworkImplemented(type, candidate)) {
            	cascade.add(candidate);
    		}
    	}
    	return cascade;
    }
	
	// ---------------------------------------------------------------------------------
	// Configuration
	// ---------------------------------------------------------------------------------
	
	private static boolean SENSITIVE_DATA_ENABLED;

	// Defaults to false, in which case the location given to interstitial and native creation is
	// replaced by null.
	public static void setSensitiveDataEnabled(boolean enabled) {
		SENSITIVE_DATA_ENABLED = enabled;
	}

	// maps holds, per type and network, ids in insertion order without duplicates; fallbacks holds
	// the last implemented network that received an id for each type.
	private final Map<AdType, Map<AdNetwork, List<String>>> maps = new HashMap<>();
	private final Map<AdType, AdNetwork> fallbacks = new HashMap<>();

	// Static so each SDK is initialised at most once per process through this class, whichever
	// instance triggers it.
	private static boolean googleInitialized = false;
	private static boolean facebookInitialized = false;

	// The id is not stored; the first Google-family key (ADMOB or DFP variants, including
	// DFP_ADVANCED) or FACEBOOK key with a non-empty id only triggers that SDK's initialisation.
	public void addGlobalId(Context context, AdNetwork key, String id) {
		if (key == null || id == null || "".equals(id)) {
			return;
		}
		if ((key == AdNetwork.ADMOB_ADVANCED || key == AdNetwork.ADMOB || key == AdNetwork.ADMOB_ADAPTIVE || key == AdNetwork.ADMOB_APPOPENAD || key == AdNetwork.DFP || key == AdNetwork.DFP_ADVANCED || key == AdNetwork.DFP_ADAPTIVE || key == AdNetwork.DFP_APPOPENAD) && !googleInitialized) {
			googleInitialized = true;
			Google.initialize(context);
		}
		else if (key == AdNetwork.FACEBOOK && !facebookInitialized) {
			facebookInitialized = true;
			Facebook.initialize(context);
		}
	}
	
	// Null or empty input is ignored. Because the fallback is overwritten on each implemented add,
	// adding ADMOB then FACEBOOK banner ids leaves FACEBOOK as the banner fallback; adding an id
	// under NONE makes NONE the fallback, since NONE counts as implemented.
	public void addId(AdType type, AdNetwork key, String id) {
		if (type == null || key == null || id == null || "".equals(id)) {
			return;
		}
		Map<AdNetwork,List<String>> map = maps.get(type);
		if (map == null) {
			map = new HashMap<>();
			maps.put(type, map);
		}
		List<String> ids = map.get(key);
		if (ids == null) {
			ids = new ArrayList<>();
			map.put(key, ids);
		}
		// A repeated id is not added again, so the first id added stays at index 0, which every
		// creation method uses except DFP banners, which receive the whole list.
		if (!ids.contains(id)) {
			ids.add(id);
		}
		// if we have at least one id for implemented resolved kind, mark it fallback
		if (isNetworkImplemented(type, key)) {
			fallbacks.put(type, key);
		}
	}

	public void addConfigurations(int priority, AdNetwork network, List<AdViewConfiguration> configurations) {
		// do nothing by default
	}

	public void setAdmobAdvancedLayoutResourceIds(int small, int large) {
		// do nothing by default
	}

	public void setKeywords(String keywords) {
		// do nothing by default
	}

	// Null when no implemented network has received an id for the type.
	public AdNetwork getFallbackAdNetwork(AdType type) {
		return fallbacks.get(type);
	}
	
	// Throws IllegalArgumentException for any type other than NATIVE, BANNER or INTERSTITIAL, even
	// when key is NONE; otherwise NONE is true and any other network needs to be listed for the
	// type and have a non-null, non-empty first id.
	public boolean isNetworkImplemented(AdType type, AdNetwork key) {
		AdNetwork[] networks;
		switch (type) {
			case NATIVE:
				networks = NATIVES;
				break;
			case BANNER:
				networks = BANNERS;
				break;
			case INTERSTITIAL:
				networks = INTERSTITIALS;
				break;
			default:
				throw new IllegalArgumentException("unsupported AdType " + type);
		}
		if (key == AdNetwork.NONE) {
			return true;
		}
    	for (int i=0; i<networks.length; i++) {
    		if (networks[i]==key) {
    	    	Map<AdNetwork,List<String>> map = maps.get(type);
    	    	if (map==null) {
    	    		if (LOG) Log.v(TAG, "AdFactory.isNetworkImplemented: returns false cause no map for type=" + type);
    	    		return false;
    	    	}
    	    	else {
    	    		List<String> ids = maps.get(type).get(key);
    	    		if (LOG) Log.v(TAG, "AdFactory.isNetworkImplemented: network=" + key + " ids=" + ids + ", returns " + (ids!=null && ids.size()>0 && ids.get(0)!=null && !ids.get(0).equals("")));
    	    		return ids!=null && ids.size()>0 && ids.get(0)!=null && !ids.get(0).equals("");
    	    	}
    		}
    	}
		if (LOG) Log.d(TAG, "AdFactory.isNetworkImplemented: false for network=" + key + " type=" + type);
    	return false;
	}
	
	/** The ids added for the network and type, or null when there are none. */
	private List<String> getIds(AdType type, AdNetwork network) {
		Map<AdNetwork,List<String>> map = maps.get(type);
		return map == null ? null : map.get(network);
	}

	// Returns the requested network when it is NONE or implemented, else the type's fallback,
	// which may be null.
	public AdNetwork resolveAdNetwork(AdType type, AdNetwork network) {
		if (network == AdNetwork.NONE || isNetworkImplemented(type, network)) {
			// is resolved is a common network
			return network;
		}
		else {
			if (LOG) Log.i(TAG, "AdFactory.resolveAdNetwork: type=" + type + " network=" + network + " is not implemented, returns " + fallbacks.get(type));
			return fallbacks.get(type);
		}
	}
	
	// ---------------------------------------------------------------------------------
	// Interstitials
	// ---------------------------------------------------------------------------------
	
	public InterstitialAd getNewInterstital(Activity activity, AdNetwork network, boolean precise, Location location, String adConfigurationId, AdListener listener) {
		return getNewInterstital(activity, network, precise, location, adConfigurationId, null, listener);
	}

	// precise bypasses resolution, so the requested network is used as given but still needs
	// INTERSTITIAL ids. ADX, ADINCUBE and AMAZON are absent from INTERSTITIALS, so they reach the
	// switch only with precise set; location is passed only to the Google and DFP interstitials.
	public InterstitialAd getNewInterstital(Activity activity, AdNetwork network, boolean precise, Location location, String adConfigurationId, String deviceId, AdListener listener) {
		if (!SENSITIVE_DATA_ENABLED) {
			location = null;
		}
		AdNetwork resolved;
		if (precise) {
			resolved = network;
		}
		else {
			resolved = resolveAdNetwork(AdType.INTERSTITIAL, network);
		}
		if (resolved == null) {
			if (LOG) Log.w(TAG, "AdFactory.getNewInterstital: no network resolved");
			return null;
		}
		// A precise network without interstitial ids (e.g. NONE), or a factory with none at all,
		// gets no ad, as for natives.
		List<String> ids = getIds(AdType.INTERSTITIAL, resolved);
		if (ids == null || ids.size() == 0) {
			return null;
		}
		String id = ids.get(0);
		if (LOG) Log.i(TAG, "AdFactory.getNewInterstital: network=" + network + " resolved=" + resolved + " id=" + id);
		switch (resolved) {
			case ADMOB:
			case ADX:
			case ADINCUBE: {
				InterstitialAd ad = new GoogleInterstitialAd(activity, id, location);
				ad.setAdListener(listener);
				return ad;
			}
			case FACEBOOK: {
				InterstitialAd ad = new FacebookInterstitialAd(activity, id);
				ad.setAdListener(listener);
				return ad;
			}
			case AMAZON:
			case DFP: {
				InterstitialAd ad = new DfpInterstitialAd(activity, id, location);
				ad.setAdListener(listener);
				return ad;
			}
			case DFP_APPOPENAD: {
				InterstitialAd ad = new DfpAppOpenInterstitialAd(activity, id);
				ad.setAdListener(listener);
				return ad;
			}
			case ADMOB_APPOPENAD: {
				InterstitialAd ad = new AdmobAppOpenInterstitialAd(activity, id);
				ad.setAdListener(listener);
				return ad;
			}
			default:
				return null;
		}
	}
	
	// ---------------------------------------------------------------------------------
	// Banners ads
	// ---------------------------------------------------------------------------------

	/**
	 * @deprecated Use {@link #getNewBannerAdView(Activity, AdNetwork, String, boolean, String, AdListener)} instead.
	 */
	@Deprecated
	public BannerAdView getNewBannerAdView(Activity activity, AdNetwork network, boolean precise, String adConfigurationId, Location location, String categoryId, AdListener listener) {
		// Ignores precise and location and always builds a non-adaptive banner.
		return getNewBannerAdView(activity, network, adConfigurationId, false, categoryId, listener);
	}

	// Only ids already registered for BANNER under this exact network are used; there is no
	// fallback and no check against BANNERS, so a network with ids but no case here returns null.
	public BannerAdView getNewBannerAdView(Activity activity, AdNetwork network, String adConfigurationId, boolean adaptive, String categoryId, AdListener listener) {
		if (network == null) {
			if (LOG) Log.e(TAG, "AdFactory.getNewBannerAdView: no network");
			return null;
		}
		// Banners are not resolved: the network must have ids itself, or no banner is made.
		List<String> ids = getIds(AdType.BANNER, network);
		if (ids == null || ids.size() == 0) {
			return null;
		}
		String id = ids.get(0);
		if (LOG) Log.i(TAG, "AdFactory.getNewBannerAdView: network=" + network + " id=" + id);
		switch (network) {
			case ADMOB:
			case ADX: {
				BannerAdView view = new GoogleBannerAdView(activity, id, adConfigurationId, null);
				view.setAdListener(listener);
				return view;
			}
			case FACEBOOK: {
				BannerAdView view = new FacebookBannerAdView(activity, id, adConfigurationId);
				view.setAdListener(listener);
				return view;
			}
			case AMAZON:
			case DFP_ADAPTIVE: {
				BannerAdView view = new DfpAdaptiveBannerAdView(activity, id, adaptive);
				view.setAdListener(listener);
				return view;
			}
			case DFP: {
				// DFP is the one banner that receives the full id list rather than only the first
				// id.
				BannerAdView view = new DfpBannerAdView(activity, ids, adConfigurationId, null);
				view.setAdListener(listener);
				return view;
			}
			case MOGOADS: {
				// The id must parse as an integer, otherwise Integer.parseInt throws
				// NumberFormatException.
				BannerAdView view = new MogoadsBannerAdView(activity, Integer.parseInt(id), 1, categoryId);
				view.setAdListener(listener);
				return view;
			}
			case ADMOB_ADAPTIVE: {
				BannerAdView view = new AdmobAdaptiveBannerAdView(activity, id, adaptive);
				view.setAdListener(listener);
				return view;
			}
			case INAPP:
				// Uses the static billing data plus this instance's layout id and click runnable
				// as they are at this moment.
				InappBanner view = new InappBanner(activity, id, billing, inapp_noads, subs_noads, inappBannerLayoutResId);
				view.setOnClickListenerRunnable(inappRunnable);
				view.setAdListener(listener);
				return view;
			default:
				return null;
		}
	}
	
	// ---------------------------------------------------------------------------------
	// Native banner ads
	// ---------------------------------------------------------------------------------

	public NativeAdView getNewNativeAdView(Activity activity, AdNetwork network, boolean precise, String adConfigurationId, Location location, String adConfigurationIdLarge, String categoryId, Integer backgroundColor, Integer titleColor, AdListener listener) {
		// Colours are applied only when non-null, after the listener has been set by the delegate.
		NativeAdView view = getNewNativeAdView(activity, network, precise, adConfigurationId, location, adConfigurationIdLarge, categoryId, listener);
		if (view!=null && backgroundColor!=null) {
			view.setBackgroundColor(backgroundColor);
		}
		if (view!=null && titleColor!=null) {
			view.setTextColor(titleColor);
		}
		return view;
	}

	// Like interstitials, precise skips resolution but the network still needs NATIVE ids. A
	// network with native ids but no case below, reachable with precise, makes the default branch
	// throw IllegalStateException.
	public NativeAdView getNewNativeAdView(Activity activity, AdNetwork network, boolean precise, String adConfigurationId, Location location, String adConfigurationIdLarge, String categoryId, AdListener listener) {
		if (LOG) Log.i(TAG, "AdFactory.getNewNativeAdView: network=" + network + " Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT + " strict:" + precise);
		if (!SENSITIVE_DATA_ENABLED) {
			location = null;
		}
		AdNetwork resolved;
		if (precise) {
			resolved = network;
		}
		else {
			resolved = resolveAdNetwork(AdType.NATIVE, network);
		}
		if (resolved == null) {
			if (LOG) Log.w(TAG, "AdFactory.getNewNativeAdView: no network resolved");
			return null;
		}
		// As for interstitials, a network without native ids gets no view.
		List<String> ids = getIds(AdType.NATIVE, resolved);
		if (ids == null || ids.size() == 0) {
			return null;
		}
		String id = ids.get(0);
		if (LOG) Log.i(TAG, "AdFactory.getNewNativeAdView: network=" + network + " resolved=" + resolved + " id=" + id);
		switch (resolved) {
			case NONE:
				return null;
			case ADMOB: {
				NativeAdView view = new AdmobBannerNativeAdView(activity, id, location);
				view.setAdListener(listener);
				return view;
			}
			case DFP:
			case DFP_ADVANCED: {
				NativeAdView view = new DfpNativeAdView(activity, id);
				view.setAdListener(listener);
				return view;
			}
			case ADMOB_ADAPTIVE: {
				NativeAdView view = new AdmobInlineAdaptiveBannerNativeAdView(activity, id);
				view.setAdListener(listener);
				return view;
			}
			case DFP_ADAPTIVE: {
				NativeAdView view = new DfpInlineAdaptiveBannerNativeAdView(activity, id);
				view.setAdListener(listener);
				return view;
			}
			case ADMOB_ADVANCED: {
				NativeAdView view = new AdmobNativeAdvancedAdView(activity, id, location);
				view.setAdListener(listener);
				return view;
			}
			case INAPP: {
				// The in-app native view takes no id; billing and SKUs come from the static
				// configuration.
				NativeAdView view = new InappNativeAdView(activity, billing, inapp_noads, subs_noads);
				view.setAdListener(listener);
				return view;
			}
			case FACEBOOK: {
				FacebookNativeAdView view = new FacebookNativeAdView(activity, id);
				// Applies the layout id held at creation time; later setter calls do not affect
				// this view.
				view.setLayoutResourceId(facebookLayoutResId);
				view.setAdListener(listener);
				return view;
			}
			default:
				throw new IllegalStateException("unsupported native resolved network " + resolved);
		}
	}

	private Runnable inappRunnable;
	// 0 is the default in-app banner layout id passed when none was set; the Facebook default is
	// the bundled native ad layout.
	private int inappBannerLayoutResId = 0;
	private int facebookLayoutResId = R.layout.layout_facebook_native_ad;

	// Read when an in-app banner is created, so it must be set beforehand to apply.
	public void setInappBannerLayoutResourceId(int resId) {
		this.inappBannerLayoutResId = resId;
	}

	// Attached as the click runnable of in-app banners created afterwards; null when never set.
	public void setInappRunnable(Runnable runnable) {
		this.inappRunnable = runnable;
	}

	/**
	 * @deprecated Use {@link #setInappRunnable(Runnable)} instead. 
	 */
	@Deprecated
	public void setInappBannerLayoutRunnable(Runnable runnable) {
		setInappRunnable(runnable);
	}

	public void setFacebookNativeLayoutResourceId(int id) {
		if (LOG) Log.i(TAG, "AdFactory.setFacebookNativeLayoutResourceId: layoutResId=" + id + " default=" + R.layout.layout_facebook_native_ad);
		this.facebookLayoutResId = id;
	}

}
