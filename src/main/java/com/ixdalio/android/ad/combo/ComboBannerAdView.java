package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

/**
 * An ad view that handles a fallback cascade of banner ad networks.
 */
public class ComboBannerAdView extends BannerAdView {

	private AdFactory factory = null;
	private List<AdNetwork> cascade = null;
	private Activity activity = null;
	private boolean anchored;
	private BannerAdView innerBanner = null;
	private AdNetwork currentNetwork = null;
	private int currentCascadeIndex = -1;
	private Location location = null;
	private String language = null;
	private String adSize = null;
	private AdListener fallbackListener = null;

	/**
	 * Deprecated constructor for use from anything else than directly from XML file. Note: this
	 * constructor will not get the anchored layout options form the enclosing activity (XML)
	 * @param activity The activity that encloses this ad
	 * @param factory The factory to create the inner ad view
	 * @param cascade The cascade of {@link AdNetwork}
	 * @param adSize The ad size as String, will be resolved to native ad size by the level below
	 * @param location The {@link Location} of the device
	 * @param language The language of the device
	 */
	@Deprecated
	public ComboBannerAdView(Activity activity, AdFactory factory,
							 List<AdNetwork> cascade, String adSize, Location location,
							 String language) {
		super(activity);
		setup(activity, factory, cascade, adSize, location, language);
	}

	/**
	 * Constructor for xml use only, followed by {@link #setAdFactory(AdFactory)} and {@link #setCascade(java.util.List)}
	 * @param context An activity context
	 * @param attrs XML attributes
	 */
	public ComboBannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context=" + context + " attrs=" + attrs);
		init(context);
	}

	public ComboBannerAdView(Context context) {
		super(context);
		if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context=" + context);
		init(context);
	}


	/**
	 * Constructor for xml use only, followed by {@link #setAdFactory(AdFactory)} and {@link #setCascade(java.util.List)}
	 * @see AttributeSet
	 * @param context An activity context
	 * @param attrs XML attributes
	 * @param defStyleAttr from super
	 */
	public ComboBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		// defStyleAttr and defStyleRes are logged only; super gets context and attrs alone.
		super(context, attrs);
		if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context=" + context + " attrs=" + attrs + " defStyleAttr=" + defStyleAttr);
		init(context);
	}

	/**
	 * Constructor for xml use only, followed by {@link #setAdFactory(AdFactory)} and {@link #setCascade(java.util.List)}
	 * @see AttributeSet
	 * @param context An activity context
	 * @param attrs XML attributes
	 * @param defStyleAttr from super
	 * @param defStyleRes from super
	 */
	public ComboBannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs);
		if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context=" + context + " attrs=" + attrs + " defStyleAttr=" + defStyleAttr + " defStyleRes=" + defStyleRes);
		init(context);
	}

	private void init(Context context) {
		setGravity(Gravity.CENTER_HORIZONTAL);
		if (context instanceof Activity) {
			setActivity((Activity) context);
		}

	}

	/**
	 *
	 * @param anchored true for anchored layout options
	 */
	public void setAnchored(boolean anchored) {
		this.anchored = anchored;
	}

	/**
	 * Sets the Activity that encloses this ad view.
	 * @param activity an activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Sets the {@link AdFactory} from XML.
	 */
	public void setAdFactory(AdFactory factory) {
		this.factory = factory;
	}

	/**
	 * Sets the cascade of networks from XML.
	 */
	public void setCascade(List<AdNetwork> cascade) {
		// The factory must be set first, because the cascade is filtered through it to keep only
		// the networks it implements for banners.
		if (factory == null) {
			throw new IllegalStateException("Do set AdFactory before Cascade");
		}
		this.cascade = factory.getImplementedCascade(AdType.BANNER, cascade);
		if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.setCascade: implemented cascade=" + this.cascade);
	}

	public void setAdSize(String adSize) {
		if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.setAdSize: adSize=" + adSize);
		this.adSize = adSize;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Sets up this view for programmatic use. You can choose to set the inner values by another mean
	 * (setters or XML).
	 * @param activity The activity that encloses this ad
	 * @param factory The factory to create the inner ad view
	 * @param cascade The cascade of {@link AdNetwork}
	 * @param adSize The ad size as String, will be resolved to native ad size by the level below
	 * @param location The {@link Location} of the device
	 * @param language The language of the device
	 */
	public void setup(Activity activity, AdFactory factory,
					  List<AdNetwork> cascade, String adSize, Location location,
					  String language) {
		this.activity = activity;
		this.factory = factory;
		this.cascade = factory.getImplementedCascade(AdType.BANNER, cascade);
		if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.setup: implemented cascade=" + this.cascade);
		this.location = location;
		this.language = language;
		this.adSize = adSize;
	}

	private AdNetwork getNextAdNetwork() {
		// An empty or missing cascade yields null, which load reports as "no network".
		if (this.cascade == null || this.cascade.size() == 0) {
			return null;
		}
		// The index stops at the last entry, so once the cascade is exhausted every call returns
		// the last network again instead of running past the end.
		if (currentCascadeIndex < this.cascade.size() -1) {
			currentCascadeIndex ++;
		}
		if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.getNextAdNetwork: currentNetwork=" + currentNetwork + ", returns " + this.cascade.get(currentCascadeIndex));
		return this.cascade.get(currentCascadeIndex);
	}

	@Override
	public void load() {
		if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.load ");
		// A new fallback listener is made on every load; inner banners created afterwards get this
		// one, while an inner banner that is reused keeps the listener it was created with.
		fallbackListener = new AdListener() {

			@Override
			public void onAdLoaded(Ad ad) {
				if (listener != null) {
					listener.onAdLoaded(ad);
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode, String errorMessage) {
				if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.onAdFailedToLoad: code=" + errorCode + " message=" + errorMessage);
				if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.onAdFailedToLoad: cascade=" + cascade + " currentCascadeIndex=" + currentCascadeIndex);
				// When this network fails, the next one in the cascade is tried; only after the
				// last network fails is the failure reported to the outer listener and counted as
				// a "combo-banner-failed" event. With three networks, the third failure is the
				// first one the caller sees.
				if (cascade != null) {
					if (currentCascadeIndex < cascade.size() - 1) {
						currentNetwork = getNextAdNetwork();
						setNewInnerBanner();
					} else {
						Analytics.getInstance(getContext()).onEvent("combo-banner-failed");
						if (listener != null) {
							listener.onAdFailedToLoad(errorCode, errorMessage);
						}
					}
				}
			}

			@Override
			public void onAdEnded(Ad ad) {
			}

			@Override
			public void onAdSkipped(Ad ad) {
			}
		};
		// A network already chosen is kept, so reloading after a fallback starts from the network
		// that was last tried, not from the start of the cascade.
		if (currentNetwork == null) {
			currentNetwork = getNextAdNetwork();
		}
		if (currentNetwork == null) {
			if (listener != null) {
				listener.onAdFailedToLoad(0, "no network");
			}
		} else {
			setNewInnerBanner();
		}
	}

	private void setNewInnerBanner() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: innerBanner=" + innerBanner + " factory=" + factory + " currentNetwork=" + currentNetwork + " anchored=" + anchored + " listener:" + listener);

		// The first inner banner is added only if the factory could build one; otherwise the outer
		// listener gets code 0 and the cascade does not go on.
		if (innerBanner == null) {
			addNewInnerBanner();
		} else {
			if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: currentNetwork=" + currentNetwork + " innerBanner.getAdNetwork=" + innerBanner.getAdNetwork());
			// The same network reuses its view and just loads again; a different network gets its
			// old view destroyed and detached before a replacement is made.
			if (innerBanner.getAdNetwork() == currentNetwork) {
				if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: just loading");
				innerBanner.load();
			} else {
				if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: destroying");
				innerBanner.destroy();
				if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: removeAllViews");
				removeAllViews();
				addNewInnerBanner();
			}
		}
	}

	private void addNewInnerBanner() {
		innerBanner = factory.getNewBannerAdView(activity, currentNetwork, adSize, anchored, language, fallbackListener);
		if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.addNewInnerBanner: innerBanner=" + innerBanner);
		if (innerBanner == null) {
			if (listener != null) {
				listener.onAdFailedToLoad(0, "no banner for network " + currentNetwork);
			}
		} else {
			addView(innerBanner);
			innerBanner.load();
		}
	}

	@Override
	public String getAdId() {
		return "combo";
	}

	@Override
	public AdNetwork getAdNetwork() {
		// COMBO is reported until an inner banner exists; after that, the inner banner's network
		// is reported.
		if (innerBanner == null) {
			return AdNetwork.COMBO;
		}
		return innerBanner.getAdNetwork();
	}

	@Override
	public void destroy() {
		// Resets the state load depends on, so the view cannot load again until setup or the
		// setters give it a factory and a cascade.
		if (innerBanner != null) {
			innerBanner.destroy();
			removeAllViews();
		}
		factory = null;
		cascade = null;
		activity = null;
		innerBanner = null;
		currentNetwork = null;
		currentCascadeIndex = -1;
		location = null;
		fallbackListener = null;
	}

	@Override
	public void resume() {
		if (innerBanner != null) {
			innerBanner.resume();
		}
	}

	@Override
	public void pause() {
		if (innerBanner != null) {
			innerBanner.pause();
		}
	}
}
