/*
 * Wraps a WebView with JavaScript and zoom enabled. It loads http and https links itself, hands
 * other schemes to another app and reports loading through an optional progress view. progressView
 * may be an Activity (window progress feature), a ProgressBar of that exact class, or a Dialog;
 * other types make setProgressView, isProgressShowing and dismissProgress throw
 * IllegalStateException. The chrome client forwards progress while the indicator shows, and the
 * view client keeps loading and interrupted current and shows or dismisses the indicator.
 * Cancelling a Dialog indicator calls stopLoading, which marks the load interrupted.
 */
package com.ixdalio.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class SimpleWebView extends WebView {

	private static final boolean LOG = false;

	private int maxProgress = 100;

	public SimpleWebView(Context context) {
		super(context);
		init();
	}

	public SimpleWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SimpleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private class SimpleChromeClient extends WebChromeClient {

		/**
		 * isProgressShowing is always true for an Activity, so an activity receives every progress
		 * update.
		 */
		public void onProgressChanged(WebView view, int progress) {
			if (isProgressShowing()) {
				setProgress(progress);
			}
		}
	}
	
	/**
	 * Set when a load starts; onPageFinished clears it unless that finish belongs to a page
	 * replaced by a newly followed link.
	 */
	boolean loading = false;
	private boolean interrupted = false;
	
	private void init() {

		getSettings().setJavaScriptEnabled(true);
		getSettings().setBuiltInZoomControls(true);

		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
	    
		setWebChromeClient(new SimpleChromeClient());

		setWebViewClient(new WebViewClient() {

			// Marks a link followed while a page was still loading, so the abandoned page's finish
			// keeps loading and the indicator on.
			boolean redirect = false;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri newUri = Uri.parse(url);
				String scheme = newUri.getScheme();
				if (scheme.equalsIgnoreCase("http")
						|| scheme.equalsIgnoreCase("https")) {
					if (loading) {
						redirect = true;
					}
					loading = true;
					if (!isProgressShowing()) {
						showProgress();
					}

					view.loadUrl(url);
				} else {
					// Non-web schemes are handed over to another application; with none installed
					// the link does nothing.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				}

				// True stops the WebView from loading the URL itself: the web branch already
				// called loadUrl, and other schemes are never loaded here.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading = true;
				// Each new page start clears an earlier stopLoading mark.
				interrupted = false;
				
				if (!isProgressShowing()) {
					showProgress();
				}
			}

			// Trace: link B followed while A loads sets redirect; A's finish keeps loading true
			// and clears redirect; B's finish then sets loading false and dismisses the indicator.
			public void onPageFinished(WebView view, String url) {
				if (!redirect) {
					loading = false;
				}
				if (!loading && !redirect) {
					if (isProgressShowing()) {
						dismissProgress();
					}
				} else {
					redirect = false;
				}
			}

		});
	}
	
	public boolean isLoading() {
		return loading;
	}

	/**
	 * Also reached when the user cancels a Dialog indicator.
	 */
	@Override
	public void stopLoading() {
		interrupted  = true;
		super.stopLoading();
	}

	public boolean isInterrupted() {
		return interrupted;
	}
	
	public void showProgress() {
		// Any Activity passes, but ProgressBar is checked by exact class, so a subclass of it falls
		// to the Dialog test and throws.
		if (progressView != null && !(progressView instanceof Activity)) {
			if (progressView.getClass() == ProgressBar.class) {
				((ProgressBar)progressView).setVisibility(ProgressBar.VISIBLE);
			} else {
				if (progressView instanceof Dialog) {
					((Dialog)progressView).show();
				} else {
					throw new IllegalStateException("Unsupported class for progressView: "+progressView.getClass().getName());
				}
			}
		}
	}
	
	public void setMaxProgress(int max) {
		this.maxProgress = max;
	}
	
	/**
	 * An Activity counts as always showing, so onPageStarted never calls showProgress for it;
	 * setProgress turns its bar on instead.
	 */
	public boolean isProgressShowing() {
		if (progressView == null) {
			return false;
		}
		if (progressView instanceof Activity) {
			return true;
		}			
		if (progressView.getClass() == ProgressBar.class) {
			return ((ProgressBar)progressView).isShown();
		} 
		if (progressView instanceof Dialog) {
			return ((Dialog)progressView).isShowing();
		} 

		throw new IllegalStateException("Unsupported class for progressView: "+progressView.getClass().getName());
	}

	private Object progressView;
	public void setProgressView(Object view) {
		progressView = view;
		// null, an Activity or an exact ProgressBar needs no set-up; only a Dialog gets the cancel
		// hook.
		if (progressView == null || progressView instanceof Activity || progressView.getClass() == ProgressBar.class) {
			return;
		}
		
		if (progressView instanceof Dialog) {
			Dialog d = (Dialog)progressView;
			// A cancelable dialog can be dismissed by the back key, which then stops the page load
			// rather than leaving it running unseen.
			d.setCancelable(true);
			d.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					stopLoading();
				}
			});
		} else {
			throw new IllegalStateException("Unsupported class for progressView: "+progressView.getClass().getName());
		}
	}
	
	/**
	 * progress runs from 0 to 100: a bar or dialog gets it scaled to maxProgress, an activity gets
	 * it multiplied by maxProgress (its range 0 to 10000 at the default 100); a ProgressDialog
	 * subclass gets no progress updates.
	 */
	private void setProgress(int progress) {
		if (progressView != null) {
			if (progressView instanceof Activity) {
				((Activity)progressView).setProgress(progress * maxProgress);
				try {
					((Activity) progressView).getWindow().requestFeature(Window.FEATURE_PROGRESS);
				} catch (AndroidRuntimeException e) {
					// Too late once the activity has its content: its progress then shows only if
					// it requested the feature itself before.
				}
				((Activity) progressView).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
			} else if (progressView.getClass() == ProgressBar.class) {
				((ProgressBar)progressView).setProgress(progress * maxProgress / 100);
			} else if (progressView.getClass() == ProgressDialog.class) {
				((ProgressDialog)progressView).setProgress(progress * maxProgress / 100);
			}
		}
	}
	
	/**
	 * Mirrors showProgress: an Activity turns its window progress off, an exact ProgressBar
	 * becomes GONE, a Dialog is dismissed.
	 */
	private void dismissProgress() {
		if (progressView != null) {
			if (progressView instanceof Activity) {
				((Activity) progressView).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
			} else if (progressView.getClass() == ProgressBar.class) {
				((ProgressBar)progressView).setVisibility(ProgressBar.GONE);
			} else {
				if (progressView instanceof Dialog) {
					((Dialog)progressView).dismiss();
				} else {
					throw new IllegalStateException("Unsupported class for progressView: "+progressView.getClass().getName());
				}				
			}
		}
	}
	
}
