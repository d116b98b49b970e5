/*
 * Optionally wraps a subclass's content view in a DoubleSlideHolder that carries a left menu list,
 * an optional right menu list and a title bar with two menu buttons. It also supplies shared
 * helpers for a progress dialog, toasts, alerts, store and web links, and the rating prompt.
 * setWrapContentView and setMaxDrawerWidth must be called before setContentView, because
 * setContentView reads those fields when it builds the views. Menu, title and button setters work
 * only after a wrapped setContentView has created their views. The handler, dialog and toast made
 * in onCreate are shared by every method that posts UI work, and the country value is pushed into
 * each MenuListAdapter.
 */
package com.ixdalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.R;

import java.util.List;

public abstract class DoubleSideMenuActivity extends FragmentActivity {
	
	private static final boolean LOG = false;
	
	/**
	 * Non-null only after setContentView ran with wrapping on; several methods test it for null to
	 * tell the wrapped layout from the plain one.
	 */
	private DoubleSlideHolder doubleSlideHolder;
	private ListView leftMenuList;
	private ImageView leftMenuButton;
	
	private ListView rightMenuList;
	private ImageView rightMenuButton;
	
	private LinearLayout titleLayout;
	private View titleView;
	/**
	 * Id of the TextView inside titleView that setTitle writes into; while it is null, setTitle
	 * throws in wrapped mode.
	 */
	private Integer textViewResourceId;
	
	/**
	 * Read by the two-argument setContentView, so changing it afterwards has no effect on the
	 * current layout.
	 */
	private boolean wrapContentView = false;
	private boolean hasRightMenu = true;
	/**
	 * Upper bound in pixels applied to both drawer widths; zero or a negative value means no
	 * bound.
	 */
	private int maxDrawerWidth = -1; 
	/**
	 * Last value given to setCountry, copied into each MenuListAdapter attached afterwards so late
	 * adapters match early ones.
	 */
	private String country = null;
	
	protected Toast mToast;
	private Dialog mProgressDial;
	/**
	 * Records the last requested state at once, even though the real show or dismiss runs later on
	 * the handler.
	 */
	private volatile boolean mShowProgressDial;
	
	protected Handler mHandler;
	
	/**
	 * Only passed to a holder built after it is set; setting it after setContentView does not
	 * reach the existing holder.
	 */
	private DoubleSlideHolder.OnSlideListener onSlideListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each object is created only if absent; a Handler built here binds to the main looper, so
		// posted runnables run on the UI thread.
		if (mHandler == null)
			mHandler = new Handler();
		if (mProgressDial == null)
			mProgressDial = new ProgressBarDialog(this);
		if (mToast == null)
			mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		
		// A window feature must be requested before any content is set, which is why this is done
		// here ahead of the subclass's setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, true);
        final View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	protected void onDestroy() {
		// The queued dismiss reads mProgressDial when it runs, and the field is dropped only when
		// the activity is finishing.
		setShowProgressDialog(false);
		if (isFinishing())
			mProgressDial = null;
		
		super.onDestroy();
	}
	
	@Override
	public void setContentView(int layoutResID) {
	    // Inflating with a null root skips the XML root's layout params; the view then goes
	    // through the View overload so resource layouts are wrapped too.
	    View view = getLayoutInflater().inflate(layoutResID, null, false);
	    setContentView(view);
	}
	
	@Override
	public void setContentView(View view) {
	    setContentView(view, null);
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		setContentView(view, params, wrapContentView);
	}
	
	public void setContentView(View view, ViewGroup.LayoutParams params, boolean wrapContentView) {
		
		if (wrapContentView) {
			
			// A new holder is built on every call, so an earlier holder and its menu lists are
			// replaced.
			doubleSlideHolder = new DoubleSlideHolder(this);
			
			doubleSlideHolder.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			
			// Touch interception is off; within this class the drawers open only through
			// toggleLeft, toggleRight and close.
			doubleSlideHolder.setEnabled(false);
			doubleSlideHolder.setAllowInterceptTouch(false);
			doubleSlideHolder.setRedrawDuringSlide(false);
			
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			
			int buttonSize = getResources().getDimensionPixelSize(R.dimen.menu_button);
			// The drawer leaves one button width of the main view showing: a 1080 px screen with a
			// 144 px button gives 936, and a maxDrawerWidth of 800 lowers that to 800.
			int drawerWidth = width - buttonSize;
			if (maxDrawerWidth > 0 && drawerWidth > maxDrawerWidth)
				drawerWidth = maxDrawerWidth;
			
			leftMenuList = new ListView(this);
			leftMenuList.setLayoutParams(new LayoutParams(drawerWidth, LayoutParams.FILL_PARENT));
			
			LinearLayout content = new LinearLayout(this);
			content.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			content.setBackgroundColor(getResources().getColor(R.color.title_background));
			content.setOrientation(LinearLayout.VERTICAL);
			
			titleLayout = new LinearLayout(this);
			// The bar is one button size tall and each button is one button size wide, so both
			// buttons are square.
			titleLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, buttonSize));
			titleLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			leftMenuButton = new ImageView(this);
			leftMenuButton.setLayoutParams(new LayoutParams(buttonSize, LayoutParams.FILL_PARENT));
			leftMenuButton.setBackgroundResource(R.drawable.btmenu);
			leftMenuButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickOnLeftMenuButton(v);
				}
			});
			
			titleView = new View(this);
			// Weight 1 lets the title take all space left between the two buttons.
			titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f));
			
			
			titleLayout.addView(leftMenuButton);
			titleLayout.addView(titleView);
			
			rightMenuButton = new ImageView(this);
			rightMenuButton.setLayoutParams(new LayoutParams(buttonSize, LayoutParams.FILL_PARENT));
			rightMenuButton.setBackgroundResource(R.drawable.btmenu);
			rightMenuButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickOnRightMenuButton(v);
				}
			});
			titleLayout.addView(rightMenuButton);
			
			// Without a right menu the button is removed from layout, and rightMenuList is not
			// created below.
			if (!hasRightMenu)
				rightMenuButton.setVisibility(View.GONE);
			
			content.addView(titleLayout);
			// Without params the view gets the LinearLayout's default child params.
			if (params == null)
				content.addView(view);
			else
				content.addView(view, params);
			
			doubleSlideHolder.setLeftMenu(leftMenuList);
			
			if (hasRightMenu) {
				rightMenuList = new ListView(this);
				rightMenuList.setLayoutParams(new LayoutParams(drawerWidth, LayoutParams.FILL_PARENT));
				doubleSlideHolder.setRightMenu(rightMenuList);
			}
			
			doubleSlideHolder.setMainView(content);
			
			if (onSlideListener != null)
				doubleSlideHolder.setOnSlideListener(onSlideListener);
	        
	        // Insets are applied to the holder, so the whole wrapper, title bar included, is inset
	        // as one.
	        ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());
	        super.setContentView(doubleSlideHolder);
	        ViewUtil.applyWindowInsets(doubleSlideHolder);
		}
		else {
			// The plain path clears the holder, so methods that check it treat the drawers as
			// absent.
			doubleSlideHolder = null;
			ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());
			if (params == null) {
				super.setContentView(view);
			}
			else {
				super.setContentView(view, params);
			}
			ViewUtil.applyWindowInsets(view);
		}
		
	}
	
	/**
	 * Called when a key has been pressed.
	 * 
	 * @param keyCode
	 *            Code of the key that has been pressed
	 * @param event
	 *            Event associated
	 * @return true if the event has been handled
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open drawer and is consumed; if nothing was closed it falls through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && doubleSlideHolder != null && doubleSlideHolder.isOpened())
			if (close())
				return true;
		// The menu key is consumed in wrapped mode and always acts on the left drawer.
		if (keyCode == KeyEvent.KEYCODE_MENU && doubleSlideHolder != null) {
			toggleLeft();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void setMaxDrawerWidth(int pixels) {
		this.maxDrawerWidth = pixels;
	}
	
	/**
	 * The ratio is of the current screen width: 1080 px times 0.8 rounds to 864.
	 */
	public void setMaxDrawerWidth(float ratio) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.maxDrawerWidth = Math.round(metrics.widthPixels * ratio);
	}
	
	/**
	 * One flag sets both fields: true gives both drawers, false gives no wrapping and no right
	 * menu.
	 */
	public void setWrapContentView(boolean wrapContentView) {
		this.wrapContentView = wrapContentView;
		this.hasRightMenu = wrapContentView;
	}
	
	public void setWrapContentView(boolean wrapContentView, boolean hasRightMenu) {
		this.wrapContentView = wrapContentView;
		this.hasRightMenu = hasRightMenu;
	}
	
	public void setOnSlideListener(DoubleSlideHolder.OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}
	
	/**
	 * leftMenuList exists only after a wrapped setContentView; the adapter must be a
	 * MenuListAdapter whose items are MenuListItem objects, and each click goes to the item
	 * itself.
	 */
	public void setLeftSideMenu(final ListAdapter adapter) {
		leftMenuList.setAdapter(adapter);
		leftMenuList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuListItem item = (MenuListItem)adapter.getItem(position);
				item.onItemClick(parent, view, position, id);
			}
			
		});
		leftMenuList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				MenuListItem item = (MenuListItem)adapter.getItem(position);
				return item.onItemLongClick(parent, view, position, id);
			}
			
		});
		
		((MenuListAdapter)adapter).setCountry(country);
	}
	
	/**
	 * Needs rightMenuList, which is built only when hasRightMenu was true at setContentView time.
	 */
	public void setRightSideMenu(final ListAdapter adapter) {
		rightMenuList.setAdapter(adapter);
		rightMenuList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuListItem item = (MenuListItem)adapter.getItem(position);
				item.onItemClick(parent, view, position, id);
			}
			
		});
		rightMenuList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				MenuListItem item = (MenuListItem)adapter.getItem(position);
				return item.onItemLongClick(parent, view, position, id);
			}
			
		});
		
		((MenuListAdapter)adapter).setCountry(country);
	}

	/**
	 * Updates adapters already attached, while the stored field covers adapters attached later.
	 */
	public void setCountry(String country) {
		this.country = country;
		if (rightMenuList != null && rightMenuList.getAdapter() != null)
			((MenuListAdapter)rightMenuList.getAdapter()).setCountry(country);
		if (leftMenuList != null && leftMenuList.getAdapter() != null)
			((MenuListAdapter)leftMenuList.getAdapter()).setCountry(country);
	}
	
	public void onClickOnLeftMenuButton(View emittingButton) {
		toggleLeft();
	}
	
	public void toggleLeft() {
		// Any open drawer is closed first, so pressing left while the right one is open closes it
		// instead of switching sides.
		if (doubleSlideHolder.isOpened())
			doubleSlideHolder.close();
		else {
			// The list is reset to its top before it is shown.
			if (!doubleSlideHolder.isLeftOpened())
				leftMenuList.scrollTo(0, 0);
			doubleSlideHolder.toggleLeft();
		}
	}
	
	public void onClickOnRightMenuButton(View emittingButton) {
		toggleRight();
	}
	
	public void toggleRight() {
		if (doubleSlideHolder.isOpened())
			doubleSlideHolder.close();
		else {
			if (!doubleSlideHolder.isRightOpened())
				rightMenuList.scrollTo(0, 0);
			doubleSlideHolder.toggleRight();
		}
	}
	
	public ListAdapter getLeftMenuAdapter() {
		if (leftMenuList == null)
			return null;
		return leftMenuList.getAdapter();
	}
	
	public ListAdapter getRightMenuAdapter() {
		if (rightMenuList == null)
			return null;
		return rightMenuList.getAdapter();
	}
	
	public ListView getLeftMenuListView() {
		return leftMenuList;
	}
	
	public ListView getRightMenuListView() {
		return rightMenuList;
	}
	
	public DoubleSlideHolder getSlideHolder() {
		return doubleSlideHolder;
	}
	
	public boolean isOpened() {
		if (doubleSlideHolder == null)
			return false;
		return doubleSlideHolder.isOpened();
	}
	
	public boolean isClosed() {
		return !isOpened();
	}
	
	/**
	 * Returns true only when a drawer was open and has been closed; the keyboard is hidden first.
	 */
	public boolean close() {
		if (doubleSlideHolder != null && doubleSlideHolder.isOpened()) {
			hideKeyboard();
			doubleSlideHolder.close();
			return true;
		}
		return false;
	}
	
	public void setTitleViewResourceId(int textViewResourceId) {
		this.textViewResourceId = textViewResourceId;
	}

	/**
	 * The new view takes the old title view's position (index 1 in the built bar, between the
	 * buttons); it is first detached from its current parent, which is cast to LinearLayout.
	 */
	public void setTitleView(View view) {
		int index = titleLayout.indexOfChild(titleView);
		LinearLayout parent = (LinearLayout)view.getParent();
		if (parent != null)
			parent.removeView(view);
		titleLayout.removeView(titleView);
		parent = (LinearLayout)view.getParent();
		titleView = view;
		titleLayout.addView(titleView, index);
	}
	
	public void setTitleView(View view, int textViewResourceId) {
		setTitleViewResourceId(textViewResourceId);
		setTitleView(view);
	}
	
	public abstract void showHelpDialog(int id);
	
	public abstract boolean onCancelProgressDialog();
	
	@Override
	public void setTitle(final CharSequence title) {
		// In the plain layout the window title is used; in wrapped mode the text goes to the
		// TextView found by textViewResourceId, set through post so the change runs on its UI
		// thread.
		if (doubleSlideHolder == null) {
			super.setTitle(title);
		} 
		else if (textViewResourceId != null) {
			final TextView textView = (TextView)titleView.findViewById(textViewResourceId);
			textView.post(new Runnable() {
				
				@Override
				public void run() {
					textView.setText(title);
				}
			});
		}
		else {
			throw new IllegalStateException("You must call setTitleViewResourceId(int textViewResourceId) or setTitleView(View view, int textViewResourceId) before calling setTitle");
		}
	}
	
	public void setLeftMenuButtonBackgroundResource(int id) {
		leftMenuButton.setBackgroundResource(id);
	}
	
	public void setRightMenuButtonBackgroundResource(int id) {
		rightMenuButton.setBackgroundResource(id);
	}
	
	/**
	 * Replaces the right button's click action and shows it, even when it was hidden because no
	 * right menu was built.
	 */
	public void setRightMenuButtonBackgroundResource(int id, OnClickListener l) {
		rightMenuButton.setBackgroundResource(id);
		rightMenuButton.setOnClickListener(l);
		rightMenuButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uses the token of the content root, so it works whichever view holds focus.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = findViewById(android.R.id.content);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
    public Dialog getProgressDialog() {
        return mProgressDial;
    }

    /**
     * Synchronized with isProgressDialVisible; the flag is updated at once, and the show or
     * dismiss is posted so it runs on the UI thread.
     */
    synchronized public void setShowProgressDialog(boolean show) {
    	
    	Runnable runnable; 
    	if (show) {
    		runnable = new Runnable() {
				@Override
				public void run() {
					// Showing is skipped when the activity is finishing or the dialog has been
					// dropped.
					if (mProgressDial != null && !isFinishing())
						mProgressDial.show();					
				}
    			
    		};
    	}
    	else {
    		runnable = new Runnable() {
				@Override
				public void run() {
					if (mProgressDial != null) {
						try {
							// dismiss can throw IllegalArgumentException; it is logged and dropped
							// so the caller is not interrupted.
							mProgressDial.dismiss();
						}
						catch (IllegalArgumentException e) {
							Log.e("IDMOBILE", "DoubleSideMenuActivity.setShowProgressDialog: IllegalArgumentException dismissing progress dialog");
						}
					}
				}
    		};
    	}
    	
    	if (mHandler == null) {
        	Log.w("IDMOBILE", "DoubleSideMenuActivity.setShowProgressDialog: handler is null");
    	}
    	else {
    		mHandler.post(runnable);
    	}
    	
    	mShowProgressDial = show;
    	
    }
    
    synchronized public boolean isProgressDialVisible() {
        return mShowProgressDial;
    }

	public abstract List<MenuListItem> getGoogleMenuItems();

	public abstract List<MenuListItem> getAmazonMenuItems();

	public abstract List<MenuListItem> getSamsungMenuItems();

	public abstract List<MenuListItem> getHuaweiMenuItems();

	/**
	 * Huawei, Amazon and Samsung map to their lists, and any other value, including the Google
	 * store code, returns the Google list.
	 */
	public final List<MenuListItem> getLocalizedMenuItems(int store) {
		switch (store) {
			case AppUtil.HUAWEI_STORE:
				return getHuaweiMenuItems();
			case AppUtil.AMAZON_STORE:
				return getAmazonMenuItems();
			case AppUtil.SAMSUNG_STORE:
				return getSamsungMenuItems();
			default:
				return getGoogleMenuItems();
		}
	}

	protected Intent getAppIntent(int store, String app) {
		return AppUtil.getAppIntent(store, app);
	}
	
	/**
	 * If no activity handles the store intent, a second intent built with store -1 is started; the
	 * event name joins the app value, so app X logs "show-app-X".
	 */
	public void showApp(int store, String app) {
		Intent intent = getAppIntent(store, app);
		getSlideHolder().close();
		try {
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			Intent fallbackIntent = getAppIntent(-1, app);
			startActivity(fallbackIntent);
		}
		Analytics.getInstance(this).onEvent("show-app-" + app);
	}
	
	/**
	 * One shared Toast is reused, so a new message replaces the shown text instead of stacking.
	 */
	public void showToast(final String mess) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mToast.setText(mess);
				mToast.show();
			}
		});
	}
	
	public void showAlert(int titleId, int messId, final Runnable onDismiss) {
    	String title = getString(titleId);
    	String text = getString(messId);
		showAlert(title, text, onDismiss);
	}
	
	/**
	 * The early return and the second isFinishing check are both needed, since the activity may
	 * start finishing between posting and running.
	 */
	public void showAlert(final String title, final String mess, final Runnable onDismiss) {
        
    	if (isFinishing()) {
    		return;
    	}
    	
    	// Any progress dialog is dismissed so it does not sit over the alert.
    	setShowProgressDialog(false);
    	
    	if (mHandler == null) {
        	Log.w("IDMOBILE", "DoubleSideMenuActivity.showAlert: handler is null");
    	}
    	else {
    		mHandler.post(new Runnable() {
				
				@Override
				public void run() {
			    	if (!isFinishing()) {
			    		new AlertDialog.Builder(DoubleSideMenuActivity.this)
			        	.setTitle(title)
			        	.setMessage(mess)
			        	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// onDismiss runs only from the OK button.
								if (onDismiss != null) {
									onDismiss.run();
								}
								
							}
						}).create().show();
			    	}	
				}
			});
    	}
	}
	
	/**
	 * finish() runs after OK only when the flag is true.
	 */
	public void showAlert(final String title, final String mess, final boolean finish) {
		showAlert(title, mess, new Runnable() {
			
			@Override
			public void run() {
				if (finish)
					finish();
			}
		});
	}
	
	/**
	 * The prompt is marked as never to be shown again before the store is opened; the store -1
	 * fallback mirrors showApp.
	 */
	public void rate(int store, String source) {
		RatingDao ratingDao = new RatingDao(DoubleSideMenuActivity.this);
		ratingDao.saveRatingCount(RatingDao.RATING_NOMORE);
		
		Intent intent = getAppIntent(store, getPackageName());
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Intent fallbackIntent = getAppIntent(-1, getPackageName());
			startActivity(fallbackIntent);
		}
        Analytics.getInstance(DoubleSideMenuActivity.this).onEvent("rate", source);
        getSlideHolder().close();
	}
	
	public void showUrl(String url) {

		Intent intent = AppUtil.getUrlIntent(url);
		getSlideHolder().close();
		startActivity(intent);
        Analytics.getInstance(DoubleSideMenuActivity.this).onEvent("show-url", url);
	}
	
	/**
	 * Accept and decline store RATING_NOMORE, while "later" and cancelling by back or outside
	 * touch store RATING_LATER.
	 */
	public void showRateDial(final int store) {
		final RatingDao ratingDao = new RatingDao(this);
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				new AlertDialog.Builder(DoubleSideMenuActivity.this)
		    	.setTitle(R.string.rating_title)
		    	.setMessage(R.string.rating_text)
		    	.setPositiveButton(R.string.rating_accept, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			ratingDao.saveRatingCount(RatingDao.RATING_NOMORE);
		    			try {
		    				// Exceptions from rate, including a failed fallback start, are
		    				// swallowed so the dialog click never crashes.
		    				rate(store, "dialog");
		    			}
		    			catch (Exception e) {
		    				
		    			}
		    		}
		    	})
		        .setNeutralButton(R.string.rating_later, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		        		ratingDao.saveRatingCount(RatingDao.RATING_LATER);
		            }
		        })
		    	.setNegativeButton(R.string.rating_cancel, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			ratingDao.saveRatingCount(RatingDao.RATING_NOMORE);
		    		}
		    	})
		    	.setOnCancelListener(new OnCancelListener() {
		    		@Override
		    		public void onCancel(DialogInterface dialog) {
		    			ratingDao.saveRatingCount(RatingDao.RATING_LATER);
		    		}
		    	}).create().show();
			}
		});
	}

	/**
	 * Ads are removed from each attached menu adapter, then an open drawer is closed.
	 */
	public void removeADS() {
		if (AdFactory.LOG)
			Log.i("IDMOBILE", "DoubleSideMenuActivity.removeADS: getLeftMenuAdapter=" + getLeftMenuAdapter() + " getRightMenuAdapter=" + getRightMenuAdapter());
		if (getLeftMenuAdapter() != null)
			((MenuListAdapter)getLeftMenuAdapter()).removeADS();
		if (getRightMenuAdapter() != null)
			((MenuListAdapter)getRightMenuAdapter()).removeADS();
		close();
	}
	
}
