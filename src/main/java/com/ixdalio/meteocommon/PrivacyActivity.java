/*
 * Shows the privacy text in a transparent WebView and hands each link in it to another app instead
 * of navigating in place. Below the text, an opt-out checkbox tied to the stored option appears
 * only when the boolean resource allows it. A consent button that reopens the consent form appears
 * only when the application says one is needed. Otherwise each of them is hidden.
 */
package com.ixdalio.meteocommon;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixdalio.android.R;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ConsentHelper;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.dao.OptionDao;

/**
 * The privacy policy, with the choices only it offers: the opt-out (where the build offers it) and
 * the consent form (where the consent check asked for it).
 */
public class PrivacyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView because Android refuses window
		// features once the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());
		setContentView(R.layout.activity_privacy);
		ViewUtil.applyWindowInsets(findViewById(R.id.root));

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView text = (WebView) findViewById(R.id.text);
		text.setBackgroundColor(Color.TRANSPARENT);
		text.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.equals("app:legal")) {
					startActivity(AppUtil.getUrlIntent(getString(R.string.privacy_url)));
				} else if (!url.equals("app:privacy")) {
					startActivity(AppUtil.getUrlIntent(url));
				}
				return true;
			}
		});
		String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
		text.loadData(getString(R.string.privacy_html, appName), "text/html; charset=UTF-8", null);

		final OptionDao optionDao = new OptionDao(this);
		if (getResources().getBoolean(R.bool.optout_visibile)) {
			CheckBox optOut = (CheckBox) findViewById(R.id.checkbox_optout);
			// The stored value is applied before the listener is attached, so this first
			// setChecked does not write the option back.
			optOut.setChecked(optionDao.getOptOut());
			optOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					optionDao.saveOptOut(isChecked);
				}
			});
		} else {
			findViewById(R.id.optout_layout).setVisibility(View.GONE);
		}

		View consentButton = findViewById(R.id.button);
		if (((MeteoCommonApplication) getApplication()).needConsentButton()) {
			consentButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new ConsentHelper(PrivacyActivity.this, null, (ConsentHelper.OnNext) null).showConsentForm();
				}
			});
		} else {
			consentButton.setVisibility(View.GONE);
		}
	}
}
