/*
 * Abstract base for the weather activities, shared by billing, location permission and menu
 * actions. setupBilling creates one Billing instance, and its setup callback records whether the
 * user owns a product, removes ads or hands billing details to the ad factory, and marks purchases
 * as possible. A location request stores the requester and answers it either immediately or from
 * the permission result callback. Subclasses supply the forecast, search, banner and ad
 * configuration behaviour through the abstract methods.
 */
package com.ixdalio.meteocommon;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.billing.BillingListener;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.List;

public abstract class BaseActivity extends DoubleSideMenuActivity implements BillingListener {

	private static final boolean LOG = false;

	/**
	 * Request code that onRequestPermissionsResult matches to route the answer back to the stored
	 * requester.
	 */
	public static final int PERMISSIONS_REQUEST_LOCATION = 29523;
	
	protected Billing billing;
	/**
	 * Stays false until onBillingSetup has run, so it reports whether purchases can be launched.
	 */
	protected boolean readyForPurchase = false;
	/**
	 * Only the most recent requester is kept, so a second request before the answer replaces the
	 * first.
	 */
	private LocationPermissionRequester requester;
		    
	public abstract void onPressureChanged();
	public abstract void onTemperatureChanged();
	public abstract void onSpeedChanged();
	public abstract void onAddressChanged(MeteoAddress address);
	public abstract void onElevationChanged(int elevation);
	public abstract void onLocaleChanged(String locale);
	
	public abstract MeteoAddress getCurrentCity();
	public abstract SearchInterface.Search getSearch();
	public abstract void resetSearch();
	public abstract void launchPurchaseFlow(String productId);
	abstract public void displayForecasts(Forecasts forecasts);
	abstract public void onClickOnSearchButton(View view);
	abstract public String getAppNameComplete();
	abstract public void showBanner();
	abstract public void hideBanner();
	abstract public List<AdViewConfiguration> getAdmobExtraConfigurations();
	abstract public List<AdViewConfiguration> getLeadboltExtraConfigurations();
	public abstract boolean userPaid();

	/**
	 * Only the GOOGLE_STORE store loads the more-apps list, with a progress dialog shown during
	 * the load. Other stores go straight to the developer page URL.
	 */
	public void showMoreappsOrDeveloperPage(final int store) {
		if (store == AppUtil.GOOGLE_STORE) {
			setShowProgressDialog(true);
			final MoreappsManager moreappsManager = new MoreappsManager(this, store);
			moreappsManager.load(MeteoUtil.getLanguage(BaseActivity.this), new TaskListener() {
				
				@Override
				public void onSucceed(Object result) {
					setShowProgressDialog(false);
					moreappsManager.showMoreapps();
				}
				
				@Override
				public void onCancelled() {
					setShowProgressDialog(false);
				}
				
				// A failed load still leads somewhere, by falling back to the developer page. A
				// cancelled load only hides the dialog.
				@Override
				public void onFailed(Object result) {
					setShowProgressDialog(false);
					showUrl(AppUtil.getDeveloperPageUrl(store));
				}
			});
		} else {
			showUrl(AppUtil.getDeveloperPageUrl(store));
		}
	}
	
	/**
	 * Does nothing if billing already exists or in-app billing is unavailable, so repeated calls
	 * are harmless. getPrice and getTrialDuration return null until this has created billing.
	 */
	public void setupBilling() {
		if (billing == null && Billing.hasInappBilling(getApplicationContext(), 0)) {
			billing = new Billing(getApplicationContext());
			billing.setup(this, Config.BILLING_INAPP, Config.BILLING_SUBS, this);
		}
	}
	
	public String getPrice(String sku) {
		if (billing != null) {
			return billing.getPrice(sku);
		} else {
			return null;
		}
	}
	
	public String getTrialDuration(String sku) {
		if (billing == null) {
			return null;
		} else {
			return billing.getTrialPeriod(sku);
		}
	}
	
	/**
	 * Owning any product removes ads. Otherwise the ad factory receives billing and the ad-free
	 * product ids, so it can offer the purchase.
	 */
	@Override
	public void onBillingSetup(List<String> owned) {
		if (owned.size() > 0) {
			removeADS();
		} else {
			AdFactory.setBillingInfos(billing, "otadsfree", "subadsfree");
		}
		AdDao dao = new AdDao(getApplicationContext());
		// The paid flag is written on every setup, so a user whose purchases are gone is stored as
		// unpaid again.
		dao.savePaid(owned.size() > 0);
		readyForPurchase = true;
	}
	
	public boolean isReadyForPurchase() {
		return readyForPurchase;
	}
	
	@Override
	public void onPurchase(String sku) {
		AdDao dao = new AdDao(getApplicationContext());
		dao.savePaid(true);
		removeADS();
	}

	/**
	 * Billing is released only when the activity is really finishing. A destroy caused by
	 * recreation, such as rotation, keeps it.
	 */
	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			if (billing != null) {
				billing.destroy();
				billing = null;
			}
		}
		super.onDestroy();
	}
	
	/**
	 * When coarse location is already granted, the requester is answered synchronously. Otherwise
	 * the answer arrives later through onRequestPermissionsResult.
	 */
	public void requestLocationPermission(LocationPermissionRequester requester) {
		this.requester = requester;
		
		int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);

		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			requester.onPermissionGranted();
		} else {
			ActivityCompat.requestPermissions(this,
					new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
					PERMISSIONS_REQUEST_LOCATION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_LOCATION:
				boolean result = false;
				// The permission counts as granted if any entry is granted. An empty result array,
				// which a cancelled dialog gives, leaves it false.
				for (int i=0; i<grantResults.length; i++) {
					result |= grantResults[i]==PackageManager.PERMISSION_GRANTED;
				}
				
				// A result for this code with no stored requester is dropped silently.
				if (requester != null) {
					if (result) {
						requester.onPermissionGranted();
					} else {
						requester.onPermissionNotGranted();
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * Only FR and CH, compared case-insensitively, have a number. Any other country, or null, does
	 * nothing and leaves the menu open.
	 */
	public void callMeteonews(String country) {
		if (country != null) {
			String phoneNumber = null;
			if (country.equalsIgnoreCase("FR")) {
				phoneNumber = "+33199000000";
			} else if (country.equalsIgnoreCase("CH")) {
				phoneNumber = "+41990000000";
			}
			if (phoneNumber != null) {
				String uri = "tel:" + phoneNumber ;
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(uri));
				startActivity(intent);
				// The side menu is closed only after the dialer has been started.
				close();
			}
		}
	}
	
	public void share() {
		MeteoUtil.share(this, getAppNameComplete());
		getSlideHolder().close();
	}
	
	public void showPrivacyPolicy() {
		startActivityForResult(new Intent(this, PrivacyActivity.class),
				MeteoCommonApplication.REQUEST_CODE_PRIVACY);
		close();
	}
	
	/**
	 * This logs unconditionally, whatever the LOG switch is set to.
	 */
	protected void setWebContentsDebuggingEnabled() {
		Log.d("IDMOBILE", "BaseActivity.setWebContentsDebuggingEnabled");
		WebView.setWebContentsDebuggingEnabled(true);
	}
	
	/**
	 * Callback given to requestLocationPermission. Exactly one of its methods is called per
	 * answered request.
	 */
	public interface LocationPermissionRequester {
		void onPermissionNotGranted();
		void onPermissionGranted();
	}
}
