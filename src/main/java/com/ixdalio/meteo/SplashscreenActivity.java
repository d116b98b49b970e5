/*
 * Runs the app's start screen and decides how the app opens. It reads the paid state. For unpaid
 * users it first runs a consent check, then either shows the privacy screen with its follow-up
 * location and identifier dialogs, or tries an interstitial ad gated by the popup rules and a
 * 5-second timer. It ends by opening MeteoActivity. The fields waitTimer, activityShown,
 * interstitialShown and interstitialCanceled are shared by lifecycle callbacks, the timer thread
 * and the ad callbacks, so whichever of them fires first sends the user on to the main screen.
 */
package com.ixdalio.meteo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.Popup;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ConsentHelper;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.android.util.UpdateManager;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.CountryApplication;
import com.ixdalio.meteocommon.PrivacyActivity;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.util.AdUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashscreenActivity extends Activity {
	private static final boolean LOG = false;

	/**
	 * Set only when the start popup is of interstitial type; it is paused, resumed and destroyed
	 * along with this activity's lifecycle.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * A 5-second fallback that opens the main screen if no ad shows in time; it is cancelled in
	 * onPause, in startMeteoActivity and when the ad loads.
	 */
	private Timer waitTimer;
	private boolean hasPaid = false;

	/**
	 * Stays false until the first onResume, so later resumes can tell a return (from the ad or
	 * from leaving the app) from the first display.
	 */
	private boolean activityShown = false;
	private boolean interstitialShown = false;
	/**
	 * Set by the timeout, by onPause and by startMeteoActivity; once it is true, onAdLoaded no
	 * longer cancels the timer, which at that point has already fired or been cancelled.
	 */
	private boolean interstitialCanceled = false;

	private PrivacyDao privacyDao;
	private PopupManager popupManager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A non-null Config.FORCE_PAID wins over the stored value; for example, FORCE_PAID = TRUE
		// skips the consent check, the privacy screen and the ads whatever AdDao holds.
		hasPaid = Config.FORCE_PAID != null? Config.FORCE_PAID.booleanValue() : new AdDao(this).getPaid();
		// Emulators request test ads instead of live ones.
		AdFactory.TEST_ADS = AppUtil.isEmulator(this);

		if ( AppUtil.isIdmobileDevice(this) || AppUtil.isEmulator(this)) {
			UpdateManager.LOG = true;
			AdFactory.LOG = true;
		}

		// Android requires window features to be requested before any content is set, and
		// setupSplashscreen calls setContentView later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());
		getWindow().setWindowAnimations(0);

		// The locale is applied before the splash layout is inflated, so its strings use the app's
		// chosen language.
		AppUtil.setLocale(this, MeteoUtil.getLanguage(this));

		setupSplashscreen();

		UpdateManager.LOG = true;
		((CountryApplication) getApplication()).checkForUpdates(this);

		privacyDao = new PrivacyDao(this);

		// If paid, bypass the consent check
		if (!hasPaid) {
			// Display privacy screen if needed
			Runnable showPrivacyFallback = new Runnable() {
				@Override
				public void run() {
					setupPrivacyScreen();
				}
			};

			ConsentHelper.OnNext onNext = new ConsentHelper.OnNext() {
				@Override
				public void onNext(boolean needConsent) {

					((CountryApplication) getApplication()).setNeedConsentButton(needConsent);
					showPrivacyScreenOrStartMainActivity();
				}
			};

			// If the consent check cannot go ahead, the fallback shows the privacy screen
			// directly; otherwise onNext records whether a consent button is needed and continues
			// the normal flow.
			ConsentHelper consentHelper = new ConsentHelper(this, showPrivacyFallback, onNext);
			consentHelper.checkConsent();
		} else {
			showPrivacyScreenOrStartMainActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		((CountryApplication) getApplication()).handleUpdateManagerOnActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onResume() {
		super.onResume();

		// The first resume only marks the screen as shown. A later resume with an interstitial
		// shown, or with a popup load started, means the user came back, so the main screen opens
		// instead of waiting again.
		if (activityShown) {
			if (interstitialShown) {
				// Back from the interstitial: proceed with meteo activity
				startMeteoActivity();
				return;
			}
			if (popupManager != null) {
				// Back after leaving during the wait for the interstitial, which onPause stopped
				// waiting for: the main screen opens.
				startMeteoActivity();
				return;
			}

		} else {
			activityShown = true;
		}

		if (interstitialAd != null) {
			interstitialAd.resume();
		}
	}

	@Override
	protected void onPause() {

		if (waitTimer != null) {
			waitTimer.cancel();
		}

		// Leaving the screen stops the timeout; onResume then takes over when the user returns.
		interstitialCanceled = true;

		if (interstitialAd != null) {
			interstitialAd.pause();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (popupManager != null) {
			popupManager.abort();
		}

		if (interstitialAd != null) {
			interstitialAd.destroy();
		}

		((CountryApplication) getApplication()).destroyUpdateManager();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is consumed, so the user cannot leave the splash or privacy screen with it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showPrivacyScreenOrStartMainActivity() {

		if (privacyDao.getAcceptPrivacy()) {
			// Privacy accepted, allow cookies
			AdFactory.setUseCookies(this, true);

			Boolean useIdentifiers = privacyDao.getUseIdentifiers();
			// For a choice saved before identifiers existed, both flags are derived from optOut;
			// for example, optOut = true stores identifiers and location as false and disables
			// analytics.
			if (useIdentifiers == null) {
				// If privacy saved before adding "use identifiers": set to same as opt out
				boolean optOut = privacyDao.getOptOut();
				privacyDao.setUseIdentifiers(!optOut);
				privacyDao.setUseLocation(!optOut);
				useIdentifiers = !optOut;
			}

			// Paid users never get analytics or ads.
			if (hasPaid) {
				Analytics.setAnalyticsCollectionEnabled(false);
				startMeteoActivity();

			} else {
				Analytics.setAnalyticsCollectionEnabled(useIdentifiers);
				setupInterstitialOrStartMainActivity();
			}

		} else {
			setupPrivacyScreen();
		}

	}

	private void setupSplashscreen() {

		// Phones are locked to portrait; tablets keep free rotation.
		if (!getResources().getBoolean(com.ixdalio.meteocommon.R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(com.ixdalio.meteocommon.R.layout.splashscreen);
		ViewUtil.applyWindowInsets(findViewById(com.ixdalio.meteocommon.R.id.LinearLayoutParent));
	}


	private void setupInterstitialOrStartMainActivity() {
		// If paid, no interstitial

		if (hasPaid) {
			startMeteoActivity();
			return;
		}

		// Display interstitial
		List<AdNetwork> adCascade = new AdDao(getApplicationContext()).getAdCascade(AdUtil.INTERSTITIAL_PLACE);
		// No ad is attempted when the interstitial cascade is missing or empty, or when its first
		// network is null or NONE.
		if (adCascade == null || adCascade.isEmpty() || adCascade.get(0) == null
				|| adCascade.get(0) == AdNetwork.NONE) {
			startMeteoActivity();
			return;
		}

		// The null check means a second call does not start a second timer or load.
		if (popupManager == null) {
			waitTimer = new Timer();
			// TimerTask runs off the UI thread, so the activity start is posted back to the UI
			// thread.
			waitTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					interstitialCanceled = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startMeteoActivity();
						}
					});
				}
			}, 5000);


			String lang = MeteoUtil.getLanguage(getApplicationContext());
			AddressDao addressDao = new AddressDao(getApplicationContext());
			AdDao dao = new AdDao(getApplicationContext());
			final Location location = dao.getLocationForAd(addressDao.getCurrentCity());

			popupManager = new PopupManager(this, AppUtil.GOOGLE_STORE, lang, false);
			// A false result means the load did not start and no callback will come, so the main
			// screen opens at once.
			boolean load = popupManager.load(false, new TaskListener() {
				@Override
				public void onSucceed(Object result) {
					// The start counter is incremented first, and its new value picks the popup
					// and decides whether it is due.
					int index = popupManager.incrementPopupCount(Popup.POPUP_UNIT_START);

					Popup popup = popupManager.getStartPopup(index);
					boolean shouldPopup = popupManager.shouldPopupAtStart(popup, index);

					// Type 1: interstitial popup
					if (popup != null && popup.getType() == Popup.POPUP_TYPE_INTERSTITIAL && shouldPopup) {
						interstitialAd = AdUtil.getInterstitialAndLoad(SplashscreenActivity.this, location, new AdListener() {

							@Override
							public void onAdSkipped(Ad ad) {
								startMeteoActivity();
							}

							@Override
							public void onAdLoaded(Ad ad) {
								popupManager.updateLastPopupTime(Popup.POPUP_TYPE_INTERSTITIAL);
								interstitialAd.show();
								// Set after show() so that onResume, once the ad closes, continues
								// to the main screen.
								interstitialShown = true;

								if ( !interstitialCanceled ) {
									// Interstitial displayed before the timeout, cancel timer
									if ( waitTimer != null ) {
										waitTimer.cancel();
									}
								}

								setupCompliantScreen();  // Prevent blink between splash and interstitial
							}

							@Override
							public void onAdFailedToLoad(int error, String errorMsg) {
								startMeteoActivity();
							}

							@Override
							public void onAdEnded(Ad ad) {
								startMeteoActivity();
							}
						});

					} else {
						startMeteoActivity();
					}
				}

				@Override
				public void onFailed(Object result) {
					startMeteoActivity();
				}

				@Override
				public void onCancelled() {
					startMeteoActivity();
				}});

			if (!load) {
				startMeteoActivity();
			}

		}

	}

	private void setupCompliantScreen() {
		// A plain full-screen frame in the compliant background colour replaces the splash layout.
		int gray = this.getResources().getColor(R.color.compliant_screen_background);

		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		frameLayout.setBackgroundColor(gray);
		setContentView(frameLayout);
		ViewUtil.applyWindowInsets(frameLayout);
	}

	private void setupPrivacyScreen() {
		if (!this.getResources().getBoolean(com.ixdalio.meteocommon.R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(com.ixdalio.meteocommon.R.layout.privacy);
		View root = findViewById(com.ixdalio.meteocommon.R.id.privacy_root);
		ViewUtil.applyWindowInsets(root);

		// The icon comes from assets; an IOException leaves the icon view empty and the screen
		// still works.
		try {
			InputStream in = getAssets().open("icon_512.png");
			Bitmap bitmap = BitmapFactory.decodeStream(in);

			ImageView iconImageView = (ImageView) findViewById(com.ixdalio.meteocommon.R.id.privacy_icon);
			iconImageView.setImageBitmap(bitmap);

			in.close();
		} catch (IOException e) {
		}

		Button okButton = (Button) root.findViewById(com.ixdalio.meteocommon.R.id.privacy_button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				privacyDao.saveAcceptPrivacy(true);
				// Privacy accepted, allow cookies
				AdFactory.setUseCookies(SplashscreenActivity.this, true);

				// Show location/identifier dialogs if needed
				Boolean useLocation = privacyDao.getUseLocation();
				Boolean useIdentifiers = privacyDao.getUseIdentifiers();
				// Location is asked first and its dialog then leads to the device dialog; when
				// both were already granted, analytics is enabled and the main screen opens
				// directly.
				if (useLocation == null || !useLocation) {
					showPrivacyLocationDialog();

				} else if (useIdentifiers == null || !useIdentifiers) {
					showPrivacyDeviceDialog();

				} else {
					Analytics.setAnalyticsCollectionEnabled(true);
					startMeteoActivity();
				}
			}
		});

		WebView textWebView = (WebView) root.findViewById(com.ixdalio.meteocommon.R.id.privacy_text);

		textWebView.setBackgroundColor(Color.TRANSPARENT);
		textWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent;
				if ( url.equals("app:privacy") ) {
					intent = new Intent(SplashscreenActivity.this, PrivacyActivity.class);

				} else if ( url.equals("app:legal") ) {
					intent = AppUtil.getUrlIntent(getString(com.ixdalio.android.R.string.privacy_url));

				} else {
					intent = AppUtil.getUrlIntent(url);
				}

				startActivity(intent);

				return true;
			}
		});

		// The pixel size is divided by density because WebView font sizes are in CSS pixels; for
		// example, 42 px at density 3.0 gives 14.
		float scale = getResources().getDisplayMetrics().density;
		int textSizePx = getResources().getDimensionPixelSize(com.ixdalio.meteocommon.R.dimen.privacy_text);
		int textSizeRem = Math.round(textSizePx / scale);
		textWebView.getSettings().setDefaultFontSize(textSizeRem);

		// The HTML resource takes the full app name as its format argument.
		String html = getString(com.ixdalio.meteocommon.R.string.privacy_html, getString(R.string.app_name_complete));
		textWebView.loadData(html, "text/html; charset=UTF-8", null);
	}

	private void showPrivacyLocationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_DarkActionBar));

		String appName = getString(R.string.app_name);
		builder.setTitle(getString(com.ixdalio.meteocommon.R.string.privacy_location_title, appName));
		builder.setMessage(getString(com.ixdalio.meteocommon.R.string.privacy_location_text, appName));

		// Either answer is stored, and then the identifier dialog follows.
		builder.setNegativeButton(com.ixdalio.meteocommon.R.string.privacy_no, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				privacyDao.setUseLocation(false);
				showPrivacyDeviceDialog();
			}
		});

		builder.setPositiveButton(com.ixdalio.meteocommon.R.string.privacy_yes, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				privacyDao.setUseLocation(true);
				showPrivacyDeviceDialog();
			}
		});

		builder.show();
	}

	private void showPrivacyDeviceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_DarkActionBar));

		String appName = getString(R.string.app_name);
		builder.setTitle(getString(com.ixdalio.meteocommon.R.string.privacy_device_title, appName));
		builder.setMessage(getString(com.ixdalio.meteocommon.R.string.privacy_device_text, appName));

		// Each answer stores the identifier choice, sets analytics to match and then opens the
		// main screen.
		builder.setNegativeButton(com.ixdalio.meteocommon.R.string.privacy_no, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Analytics.setAnalyticsCollectionEnabled(false);
				privacyDao.setUseIdentifiers(false);
				startMeteoActivity();
			}
		});

		builder.setPositiveButton(com.ixdalio.meteocommon.R.string.privacy_yes, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Analytics.setAnalyticsCollectionEnabled(true);
				privacyDao.setUseIdentifiers(true);
				startMeteoActivity();
			}
		});

		builder.show();
	}

	/**
	 * Every path ends here, and it may run more than once (timeout, ad callbacks, onResume); only
	 * the first call opens the main screen, and finish() removes this screen so Back cannot return
	 * to it.
	 */
	private void startMeteoActivity() {
		if (isFinishing()) {
			return;
		}

		// Stopping the timer here prevents a second start from the timeout after another path has
		// already got here.
		if ( waitTimer != null ) {
			waitTimer.cancel();
		}

		interstitialCanceled = true;

		AdFactory.LOG = true;

		getResources().getBoolean(com.ixdalio.meteocommon.R.bool.isTablet);

		getResources().getBoolean(com.ixdalio.meteocommon.R.bool.mode_country);

		// At this point, either the privacy choice was already done, or it has just been done by the user,
		// so set collection state according to privacy setting
		Boolean useIdentifiers = privacyDao.getUseIdentifiers();
		// useIdentifiers may be null here if no choice was stored; the paid path has set collection
		// to false beforehand, and keeps it so.
		if (!hasPaid) {
			Analytics.setAnalyticsCollectionEnabled(useIdentifiers);
		}

		// finish() after starting the activity removes the splash from the back stack.
		Intent intent = new Intent(this, MeteoActivity.class);
		startActivity(intent);
		finish();
	}

}
