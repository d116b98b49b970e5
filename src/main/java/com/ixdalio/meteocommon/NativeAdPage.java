package com.ixdalio.meteocommon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.meteocommon.views.Page;

/**
 * Pager page that shows one native ad together with optional previous and next buttons.
 * onCreateView reuses the slot's cached ad view from AdViewManager, or creates and caches one, and
 * moves it into a newly inflated root. Showing and hiding the page resumes and pauses that slot's
 * view. refreshPadding turns the title, buttons and bottom-space flags into view visibilities, and
 * runs again when a load fails or refresh is called.
 */
public class NativeAdPage extends Page {
	
	private static final boolean LOG = false;

	private final AdViewManager adViewManager;
	private final BaseActivity activity;
	private NativeAdPageListener listener;
	private boolean closeButtonsVisible = true;
	private boolean adTitleVisible = true;
	private boolean hasPadding = true;
	
	/**
	 * The viewType argument is accepted but not stored.
	 */
	public NativeAdPage(BaseActivity activity, AdViewManager adViewManager, int viewType) {
		this.activity = activity;
		this.adViewManager = adViewManager;
	}
	
	public NativeAdPage(BaseActivity activity, AdViewManager adViewManager, NativeAdPageListener listener) {
		this(activity, adViewManager, 0);
		this.listener = listener;
	}
	
	public NativeAdPage(BaseActivity activity, AdViewManager adViewManager, int viewType, NativeAdPageListener listener) {
		this(activity, adViewManager, viewType);
		this.listener = listener;
	}
	
	public void setCloseButtonsVisible(boolean visible) {
		closeButtonsVisible = visible;
	}
	
	public void setAdTitleVisible(boolean visible) {
		adTitleVisible = visible;
	}
	
	public void setHasPadding(boolean hasPadding) {
		this.hasPadding = hasPadding;
	}
		
	public void setRefreshDone() {
		
	}
	
	public void setViewType(int type) {
		
	}
	
	public void startAnimations(View contentView, int pos, int id) {
		
	}
	
	public void stopAnimations(View contentView, int pos, int id) {
		
	}
	
	/**
	 * Null checks guard the manager here, although onCreateView relies on it being set.
	 */
	public void showPage(View contentView, int pos, int id) {
		if (adViewManager != null) {
			adViewManager.resume(pos, id);
		}
	}
	
	public void hidePage(View contentView, int pos, int id) {
		if (adViewManager != null) {
			adViewManager.pause(pos, id);
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, int pos, int id, boolean isMainPage) {
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.ad_page, container, false);
		root.setBackgroundColor(activity.getResources().getColor(R.color.native_ad_background));
		
		// add ad view
		NativeAdView adView = adViewManager.getSwipeAdView(pos, id);
		if (adView == null) {
			adView = adViewManager.getNewNativeAdView(pos, id);
			// The listener is attached only to a newly created view. A reused view keeps the
			// listener from the page that created it.
			adView.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded(Ad ad) {
					
				}
				
				@Override
				public void onAdSkipped(Ad ad) {
					
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode, String errorMsg) {
					// A failed load forces the title and buttons back on, overriding the setters.
					adTitleVisible = true;
					closeButtonsVisible = true;
					// A page recreated since then shows the cached ad view in its own root.
					NativeAdView shown = adViewManager.getSwipeAdView(pos, id);
					refreshPadding(shown != null && shown.getParent() != null ? (ViewGroup) shown.getParent().getParent() : root);
				}
				
				@Override
				public void onAdEnded(Ad ad) {
					
				}
			});
			adViewManager.setSwipeAdView(adView, pos, id);
		} else {
			// need to remove from parent
			if (adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}
		}
		final ViewGroup adLayout = (ViewGroup) root.findViewById(R.id.ad_layout);
		adLayout.addView(adView);
		
		// Without a listener the buttons layout is hidden here, and refreshPadding keeps it so.
		if (listener == null) {
			final View buttonsLayout = root.findViewById(R.id.buttons_layout);
			buttonsLayout.setVisibility(View.GONE);
		} else {
			final View previousButton = root.findViewById(R.id.previous_button);
			previousButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClickOnPrevious();
					}
				}
			});
			final View nextButton = root.findViewById(R.id.next_button);
			nextButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClickOnNext();
					}
				}
			});
		}
		
		// remove space at bottom for ad page
		refreshPadding(root);
		
		return root;
	}
	
	/**
	 * A hidden title becomes INVISIBLE when padding is on, so it still takes space, and GONE when
	 * padding is off. For example, adTitleVisible false with hasPadding true gives INVISIBLE.
	 * Buttons need both the flag and a listener. The bottom space follows hasPadding.
	 */
	private void refreshPadding(ViewGroup root) {
		int titleVisibility;
		if (!adTitleVisible) {
			if (hasPadding) {
				titleVisibility = View.INVISIBLE;
			} else {
				titleVisibility = View.GONE;
			}
		} else {
			titleVisibility = View.VISIBLE;
		}
		final View adTitle = root.findViewById(R.id.ad_title);
		adTitle.setVisibility(titleVisibility);
		
		root.findViewById(R.id.buttons_layout).setVisibility(closeButtonsVisible && listener != null?View.VISIBLE:View.GONE);
		root.findViewById(R.id.bottom_space).setVisibility(hasPadding?View.VISIBLE:View.GONE);
	}
	
	/**
	 * contentView must be the root returned by onCreateView, because the ids are looked up inside
	 * it.
	 */
	public void refresh(View contentView, int pos, int id) {
		refreshPadding((ViewGroup) contentView);
	}
	
	public void onDestroyView(View contentView, int pos, int id) {
	}
	
	public interface NativeAdPageListener {
		
		void onClickOnPrevious();

		void onClickOnNext();
		
	}
	
}
