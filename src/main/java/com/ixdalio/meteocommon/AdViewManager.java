/*
 * Builds and caches the native ad views shown on the two ad pages of the pager, one slot for each
 * page. A page's position and id are mapped to slot 0 or 1, and the slot picks the ad place, the
 * cached view and the per-network id used for that page. getNewNativeAdView reads location,
 * colour, network ids and the ad cascade from the activity, then returns a ComboNativeAdView that
 * is not stored. The caller stores it with setSwipeAdView. pause, resume and destroy act on
 * whichever cached views exist.
 */
package com.ixdalio.meteocommon;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboNativeAdView;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.AdUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.Pager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdViewManager {

	/**
	 * Logging follows the ad library's own LOG switch, so ad-related logs in this class turn on
	 * and off together with it.
	 */
	private static final boolean LOG = AdFactory.LOG;
	
	/**
	 * Per-network pair of native ids, where element 0 serves slot 0 and element 1 serves slot 1.
	 * It stays null until setNativeIds is first called.
	 */
	private Map<AdNetwork, String[]> ids;
	
	/**
	 * Cached views for slot 0 and slot 1. They outlive page views so that a recreated page can
	 * re-attach the same ad instead of requesting a new one.
	 */
	private NativeAdView swipeAdView1;
	private NativeAdView swipeAdView2;
	
	private BaseActivity activity;
	private final int adPlace1;
	private final int adPlace2;
	private MeteoAddress address;
	
	/**
	 * adPlace1 and adPlace2 are the ad places used for slot 0 and slot 1 when the ad cascade is
	 * looked up.
	 */
	public AdViewManager(BaseActivity activity, int adPlace1, int adPlace2) {
		if (LOG) {
			Log.d("IDMOBILE", "AdViewManager.new");
		}
		this.activity = activity;
		this.adPlace1 = adPlace1;
		this.adPlace2 = adPlace2;
	}
	
	/**
	 * Unknown positions and non-ad ids map to slot 0, so they overwrite swipeAdView1.
	 */
	public void setSwipeAdView(NativeAdView swipeAdView, int pos, int id) {
		if (getAdIndex(pos, id) == 0) {
			this.swipeAdView1 = swipeAdView;
		} else {
			this.swipeAdView2 = swipeAdView;
		}
	}
	
	/**
	 * Returns null until a view has been stored for the slot, and again after destroy.
	 */
	public NativeAdView getSwipeAdView(int pos, int id) {
		if (getAdIndex(pos, id) == 0) {
			return swipeAdView1;
		} else {
			return swipeAdView2;
		}
	}
	
	public void setAddress(MeteoAddress address) {
		this.address = address;
	}
	
	/**
	 * Pauses only the slot that this position and id map to. The other slot keeps running.
	 */
	public void pause(int pos, int id) {
		if (getSwipeAdView(pos, id) != null) {
			getSwipeAdView(pos, id).pause();
		}
	}

	public void resume(int pos, int id) {
		if (getSwipeAdView(pos, id) != null) {
			getSwipeAdView(pos, id).resume();
		}
	}

	public void pause() {
		if (swipeAdView1 != null) {
			swipeAdView1.pause();
		}
		if (swipeAdView2 != null) {
			swipeAdView2.pause();
		}
	}
	
	public void resume() {
		if (swipeAdView1 != null) {
			swipeAdView1.resume();
		}
		if (swipeAdView2 != null) {
			swipeAdView2.resume();
		}
	}

	/**
	 * Destroys both views and drops every reference. After this, getNewNativeAdView cannot be
	 * called, because it dereferences activity.
	 */
	public void destroy() {
		if (LOG) {
			Log.d("IDMOBILE", "AdViewManager.destroy");
		}
		if (swipeAdView1 != null) {
			swipeAdView1.destroy();
			swipeAdView1 = null;
		}
		if (swipeAdView2 != null) {
			swipeAdView2.destroy();
			swipeAdView2 = null;
		}
		activity = null;
		address = null;
		ids = null;
	}

	public NativeAdView getNewNativeAdView(int pos, int id) {
		return getNewNativeAdView(pos, id, null);
	}
	
	/**
	 * Creates a fresh view on each call and never caches it. For example, pos equal to
	 * NATIVE_AD2_POSITION with id -1 gives adIndex 1, which selects adPlace2 and element 1 of each
	 * stored id pair.
	 */
	public NativeAdView getNewNativeAdView(int pos, int id, AdListener listener) {
		int adIndex = getAdIndex(pos, id);
		int adPlace = adPlace1;
		if (adIndex == 1) {
			adPlace = adPlace2;
		}
		if (LOG) {
			Log.d("IDMOBILE", "AdViewManager.getNewNativeAdView: pos=" + pos + " id=" + id + " adIndex=" + adIndex + " adPlace=" + adPlace);
		}
		AdDao dao = new AdDao(activity);
		// The ad location is derived from the activity's current city through AdDao.
		Location location = dao.getLocationForAd(new AddressDao(activity).getCurrentCity());
		int backgroundColor = activity.getResources().getColor(R.color.native_ad_background);
		// The factory's network ids depend on adIndex, so it has to be built before the cascade,
		// which is computed from this same factory.
		AdFactory factory = getNewNativeFactoryForSwipe(activity, activity.getAdmobExtraConfigurations(), activity.getLeadboltExtraConfigurations(), adIndex);
		List<AdNetwork> adCascade = AdUtil.getAdCascade(activity, adPlace, AdType.NATIVE, factory);
		String language = MeteoUtil.getLanguage(activity);
		// Country and area stay null until setAddress has supplied an address.
		String country = null;
		String area = null;
		if (address != null) {
			country = address.getCountryISO2();
			area = address.getAdministrativeAddress();
		}
		factory.setFacebookNativeLayoutResourceId(R.layout.layout_facebook_native_ad_centered);
		NativeAdView adView;
		adView = new ComboNativeAdView(activity, factory, adCascade, 
    		location, 
    		language, country,area
    );
		// The background colour is the same native_ad_background resource that NativeAdPage paints
		// its page root with.
		adView.setBackgroundColor(backgroundColor);
		if (listener != null) {
			adView.setAdListener(listener);
		}
		return adView;
	}
	
	/**
	 * Returns 1 only when id is negative and pos equals NATIVE_AD2_POSITION. Every other case,
	 * including a non-negative id or an unrecognised position, falls back to 0 after an error log.
	 */
	private int getAdIndex(int pos, int id) {
		int result = 0;
		if (id >= 0) {
			// only handle ads in page view
			if (LOG) {
				Log.e("IDMOBILE", "AdViewManager.getAdIndex: not an ad page, pos=" + pos + " id=" + id);
			}
		} else {
			if (pos == Pager.NATIVE_AD_POSITION) {
				result = 0;
			} else if (pos == Pager.NATIVE_AD2_POSITION) {
				result = 1;
			} else {
				if (LOG) {
					Log.e("IDMOBILE", "AdViewManager.getAdIndex: not an ad page position, pos=" + pos + " id=" + id);
				}
			}
		}
		return result;
	}
	
	/**
	 * Calling again for the same network replaces its earlier pair. Ids set here take effect only
	 * for views created afterwards.
	 */
	public void setNativeIds(AdNetwork network, String id1, String id2) {
		if (LOG) {
			Log.d("IDMOBILE", "AdViewManager.setNativeIds: network=" + network + " id1=" + id1 + " id2=" + id2);
		}
		if (ids == null) {
			ids = new HashMap<AdNetwork, String[]>();
		}
		ids.put(network, new String[] {id1, id2});
	}
	
	/**
	 * Starts from the shared base factory and adds the swipe-specific ids. For FACEBOOK and
	 * ADMOB_ADVANCED, an id pair from setNativeIds takes precedence over the string resource,
	 * indexed by adIndex.
	 */
	private AdFactory getNewNativeFactoryForSwipe(Context context, List<AdViewConfiguration> admobConfigurations, List<AdViewConfiguration> leadboltConfigurations, int adIndex) {
		if (LOG) {
			Log.d("IDMOBILE", "AdViewManager.getNewNativeFactoryForSwipe: adIndex=" + adIndex);
		}
		AdFactory factory = getNewBaseNativeFactory(context, admobConfigurations, leadboltConfigurations);
		if (ids != null && ids.containsKey(AdNetwork.FACEBOOK)) {
			factory.addId(AdType.NATIVE, AdNetwork.FACEBOOK, ids.get(AdNetwork.FACEBOOK)[adIndex]);
		} else {
			factory.addId(AdType.NATIVE, AdNetwork.FACEBOOK, context.getString(R.string.facebook_native_swipe_placement_id));
		}
		if (ids != null && ids.containsKey(AdNetwork.ADMOB_ADVANCED)) {
			factory.addId(AdType.NATIVE, AdNetwork.ADMOB_ADVANCED, ids.get(AdNetwork.ADMOB_ADVANCED)[adIndex]);
		} else {
			factory.addId(AdType.NATIVE, AdNetwork.ADMOB_ADVANCED, context.getString(R.string.admob_native_advanced_id));
		}
		// The DFP and DFP_ADAPTIVE ids always come from resources and are the same for both slots.
		factory.addId(AdType.NATIVE, AdNetwork.DFP, context.getString(R.string.dfp_swipe_ad_unit_id));
		factory.addId(AdType.NATIVE, AdNetwork.DFP_ADAPTIVE, context.getString(R.string.dfp_ad_unit_id));
		return factory;
	}
	
	/**
	 * Static so that it can be used without a manager. Every id it adds comes from string
	 * resources, and the extra configuration lists are passed straight to the factory.
	 */
	public static AdFactory getNewBaseNativeFactory(Context context, List<AdViewConfiguration> admobConfigurations, List<AdViewConfiguration> leadboltConfigurations) {
		AdFactory factory = new AdFactory();
		factory.addId(AdType.NATIVE, AdNetwork.AMAZON, context.getString(R.string.amazon_app_key));
		factory.addId(AdType.NATIVE, AdNetwork.MOBFOX, context.getString(R.string.mobfox_publisher_id));
		factory.addId(AdType.NATIVE, AdNetwork.INMOBI, context.getString(R.string.inmobi_native_property_id));
		factory.addId(AdType.NATIVE, AdNetwork.LEADBOLT, context.getString(R.string.leadbolt_api_key));
		factory.addConfigurations(3, AdNetwork.LEADBOLT, leadboltConfigurations);
		factory.addGlobalId(context, AdNetwork.SMAATO, context.getString(R.string.smaato_publisher_id));
		factory.addId(AdType.NATIVE, AdNetwork.SMAATO, context.getString(R.string.smaato_native_adspace_id));
		factory.addId(AdType.NATIVE, AdNetwork.ADINCUBE, context.getString(R.string.adincube_app_key));
		factory.addGlobalId(context, AdNetwork.ADMOB_ADVANCED, context.getString(R.string.admob_app_id));
		factory.addId(AdType.NATIVE, AdNetwork.ADMOB, context.getString(R.string.admob_banner_id));
		factory.addId(AdType.NATIVE, AdNetwork.ADMOB_ADAPTIVE, context.getString(R.string.admob_banner_id));
		factory.addId(AdType.NATIVE, AdNetwork.TEADS, context.getString(R.string.teads_placement_id));
		// The INAPP network is offered only when in-app billing is available. Its id is a product
		// id rather than an ad unit id.
		if (Billing.hasInappBilling(context, 0)) {
			factory.addId(AdType.NATIVE, AdNetwork.INAPP, context.getString(R.string.mogoads_product_id));
		}
		return factory;
	}

}
