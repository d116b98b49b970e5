/*
 * Shows a swipeable pager of promoted apps. Four launch values (store, language, analyticsId, app)
 * come from the Intent on first creation and from the saved bundle after recreation.
 * onSaveInstanceState writes them back under the same keys. A MoreappsManager built from them
 * loads the content for the chosen language from preferences. That content goes to a pager
 * adapter, which also listens for page changes. The manager is cancelled only when the activity is
 * really finishing.
 */
package com.ixdalio.android.moreapps;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixdalio.android.R;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.ViewUtil;

public class MoreappsActivity extends FragmentActivity {
	
	private int store;
	private String language;
	private String analyticsId;
    private MoreappsManager manager;
    private Moreapps moreapps;
    private ViewPager mPager;
    private MoreappsPagerAdapter mPagerAdapter;
    private String app;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	if (MoreappsManager.LOG_MOREAPPS) {
			Log.e("IDMOBILE", "MoreappsActivity.onCreate");
		}

    	super.onCreate(savedInstanceState);

    	String valuesFolder = getString(R.string.values_folder);
    	if (MoreappsManager.LOG_MOREAPPS) {
			Log.v("IDMOBILE", "MoreappsActivity.onCreate: valuesFolder=" + valuesFolder);
		}
    	// Portrait is forced only when the values_folder string resource resolves to one of these
    	// four names; any other value leaves the orientation free.
    	if (valuesFolder.equals("values")
    			|| valuesFolder.equals("values-sw360dp")
    			|| valuesFolder.equals("values-sw400dp")
    			|| valuesFolder.equals("values-sw600dp")) {
    		if (MoreappsManager.LOG_MOREAPPS) {
				Log.w("IDMOBILE", "MoreappsActivity.onCreate: forcing portrait orientation");
			}
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}

        // A null bundle means a fresh launch, so the values come from the Intent, and a missing
        // store extra becomes 0. After recreation they come from the bundle, whose keys must match
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            store = intent.getIntExtra("store", 0);
            language = intent.getStringExtra("language");
            analyticsId = intent.getStringExtra("analyticsId");
            app = intent.getStringExtra("app");
        } else {
        	store = savedInstanceState.getInt("store");
            language = savedInstanceState.getString("language");
            analyticsId = savedInstanceState.getString("analyticsId");
            app = savedInstanceState.getString("app");
        }
        
        if (MoreappsManager.LOG_MOREAPPS) {
			Log.d("IDMOBILE", "MoreappsActivity.onCreate: store=" + store + " language=" + language + " analyticsId=" + analyticsId + " app=" + app);
		}
    	
        // Window features must be requested before setContentView, or Android rejects them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());
        setContentView(R.layout.moreapps_main);
        ViewUtil.applyWindowInsets(findViewById(R.id.pager));
		
		manager = new MoreappsManager(this, store, analyticsId);
        // The manager keeps its own default app unless the launcher supplied one.
        if (app != null) {
        	manager.setApp(app);
        }

        if (language == null) {
        	if (MoreappsManager.LOG_MOREAPPS) {
				Log.w("IDMOBILE", "MoreappsActivity.onCreate: language is not given in Intent, using locale from device configuration");
			}
        	// Falls back to the first two letters of the device locale, lowercased, for example
        	// fr_FR becomes fr.
        	language = getResources().getConfiguration().locale.toString().toLowerCase().substring(0, 2);
        }
        moreapps = manager.loadFromPreferences(language);
        
        // ViewPager and its adapters use support library fragments, so use getSupportFragmentManager.
        mPager = findViewById(R.id.pager);
        // The adapter receives the pager, the fragment manager and the loaded content, and is also
        // registered as the page change listener.
        mPagerAdapter = new MoreappsPagerAdapter(mPager, getSupportFragmentManager(), moreapps);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(mPagerAdapter);
        mPager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current one alive, so their fragments are
        // not rebuilt on every swipe.
        mPager.setOffscreenPageLimit(3);
        mPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        
        Analytics.getInstance(this).onPageView("moreapps");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
	    // These keys must stay identical to the ones read in onCreate, or a recreated activity
	    // loses its store, language, analytics id or app.
	    outState.putInt("store", store);
	    outState.putString("language", language);
	    outState.putString("analyticsId", analyticsId);
	    outState.putString("app", app);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			// Activity is really finished, not just a config change
			if (manager != null) {
				manager.cancel();
			}
		}
		super.onDestroy();
	}
}
