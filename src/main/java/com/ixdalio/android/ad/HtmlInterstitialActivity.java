/*
 * Shows an HTML string full-screen in a transparent WebView centred in a RelativeLayout, with no
 * title bar. The HTML, refresh and scale strings come from the launching intent's extras on a
 * fresh start, or from the saved bundle on re-creation, and are written back to that bundle on
 * save. The WebView is paused and resumed with the activity and destroyed only when the activity
 * is finishing.
 */
package com.ixdalio.android.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixdalio.android.util.ViewUtil;

public class HtmlInterstitialActivity extends Activity {

	private String htmlString = null;
	private String refresh = null;
	private String scale = null;
	
	private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below; Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());
		// A null bundle means a fresh launch; otherwise the values come from the keys
		// onSaveInstanceState wrote.
		if (savedInstanceState == null) {
			if (AdFactory.LOG) Log.e("IDMOBILE","HtmlInterstitialActivity.onCreate: new instance");
			Intent i = getIntent();
			if (i != null) {
				htmlString = i.getStringExtra("htmlstring");
				refresh = i.getStringExtra("refresh");
				scale = i.getStringExtra("scale");
			}
		} else {
			if (AdFactory.LOG) Log.e("IDMOBILE","HtmlInterstitialActivity.onCreate: re-creation");
			// restored
			htmlString = savedInstanceState.getString("htmlstring");
			refresh = savedInstanceState.getString("refresh");
			scale = savedInstanceState.getString("scale");
		}
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// WRAP_CONTENT with CENTER_IN_PARENT centres the page, and the transparent background lets
		// the layout show around it.
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		if (AdFactory.LOG) Log.d("IDMOBILE","HtmlInterstitialActivity.onCreate: htmlString="+htmlString);
		
		webview = new WebView(this);
		webview.setLayoutParams(params);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.loadData(htmlString, "text/html", "UTF-8");

		layout.addView(webview);
		setContentView(layout);
		// Insets are applied once the layout is the content view.
		ViewUtil.applyWindowInsets(layout);
	}

	@Override
	protected void onPause() {
		if (webview != null)
			webview.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (webview != null)
			webview.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// When the activity is destroyed for re-creation rather than finishing, the WebView is not
		// destroyed here.
		if (isFinishing()) {
			if (webview != null)
				webview.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (AdFactory.LOG) Log.d("IDMOBILE","HtmlInterstitialActivity.onSaveInstanceState: htmlString="+htmlString);
		// These keys must match the ones read in onCreate and onRestoreInstanceState.
		outState.putString("htmlstring", htmlString);
		outState.putString("refresh", refresh);
		outState.putString("scale", scale);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so the WebView already holds the page and is not reloaded from
		// these values.
		htmlString = savedInstanceState.getString("htmlstring");
		refresh = savedInstanceState.getString("refresh");
		scale = savedInstanceState.getString("scale");
		if (AdFactory.LOG) Log.d("IDMOBILE","HtmlInterstitialActivity.onRestoreInstanceState: htmlString="+htmlString);
	}
}
