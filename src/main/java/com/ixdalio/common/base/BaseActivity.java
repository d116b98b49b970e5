package com.ixdalio.common.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.common.utils.AppUtils;

/**
 * Base for the app's activities: sets up window insets on every setContentView overload, holds the
 * shared preferences from onStart, and shows toasts, alerts and a loading dialog that can be
 * called from any thread through mHandler or runOnUiThread.
 */
public class BaseActivity extends Activity {

	protected String mLoadingMessage = "loading";
	protected String mErrorMessage = "error";
	protected String mAppName = "appname";
	
	// flag for showing a dialog
	private static boolean mShowDialog = false;
	
	// progress dialog
	private ProgressDialog mProgressDial = null;
    
    // handler for the dialogs
    protected Handler mHandler;

    // toast
    private Toast m_toast;
    
    // time the loading dialog was shown
    private long mLoadingStartTime;

    // shared settings
    private SharedPreferences mSettings;
    /**
     * Created again in each onStart, so getPreferences and getEditor return null before the first
     * onStart.
     */
    private SharedPreferences.Editor mSettingsEdit;

    // iconId
    private static int mIconId;

    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());
		// create the hanlder
		mHandler = new Handler();
		// inint the toast
		m_toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
	}

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ViewUtil.applyWindowInsets(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // When setting via layout resource, we get the inflated root view from content's first child
        View rootView = ((ViewGroup) getWindow().findViewById(android.R.id.content)).getChildAt(0);
        ViewUtil.applyWindowInsets(rootView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ViewUtil.applyWindowInsets(view);
    }

    @Override
	public void onStart() {
    	super.onStart();
    	// Loaded here and not in onCreate, so both the preferences and the editor are fresh each
    	// time the activity comes back to the foreground.
    	mSettings = PreferencesUtil.getPreferences(this);
    	mSettingsEdit = mSettings.edit();
    }
    
    public void setIconAppId(int appIconId) {
    	mIconId = appIconId;
    }
    
    public SharedPreferences getPreferences() {
    	return mSettings;
    }

    public SharedPreferences.Editor getEditor() {
    	return mSettingsEdit;
    }
    
    @Override
    public void onDestroy() {
    	// Cleared before super.onDestroy so that runnables still queued by showMessage or
    	// showAlert see null and do nothing.
    	mProgressDial = null;
 		m_toast = null;
		mHandler = null;
    	super.onDestroy();
    }
    
    /**
     * processes the callback notifier
     * 
     * @param tag tag of the message sent
     * @param message message
     */
    public void callBackNotifier(String tag, String message) {
    }

    /**
     * Show the toast with the message
     * 
     * @param mess message to show
     */
    public void showMessage(final String mess) {
    	// Both are null before onCreate and after onDestroy; the message is then dropped.
    	if (mHandler != null && m_toast != null) {
        	mHandler.post(new Runnable() {
    	        public void run() {
    	        	// Checked again because the activity may be destroyed between post and run.
    	        	if (m_toast != null) {
    		        	m_toast.setText(mess);
    		        	m_toast.show();
    	        	}
    	        }
    	    });
        }
    }

    /**
     * Show the alert dialog with the message and the given titles
     * 
     * @param title title of the dialog
     * @param mess message of the dialog
     */
    public synchronized void showAlert(final String title, final String mess) {
    	if(mShowDialog) {
    		return;
    	}
    	// if we have the handler
        if(mHandler != null) {
        	// Set only when an alert is posted, so one asked for without a handler blocks nothing.
        	mShowDialog = true;
        	mHandler.post(new Runnable() {
    	        public void run() {
    	        	// Nothing is shown once the activity is finishing; the flag is cleared so later
    	        	// alerts still show.
    	        	if (isFinishing()) {
    	        		mShowDialog = false;
    	        		return;
    	        	}
    	            // create the dialog
    	        	final AlertDialog dial = mIconId > 0 ?
    	        			(new AlertDialog.Builder(BaseActivity.this))
    	        				.setTitle(AppUtils.URLDecode(title))
    	        				.setIcon(mIconId)
    	        				.setMessage(AppUtils.URLDecode(mess))
    	        				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	        			
    	        			public void onClick(DialogInterface dialog, int whichButton) {
    	        				mShowDialog = false;
    	        			}
    	        		}).create() :
    	        		(new AlertDialog.Builder(BaseActivity.this))
    		    	        .setTitle(AppUtils.URLDecode(title))
    		    	        .setMessage(AppUtils.URLDecode(mess))
    		    	        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		    	        	// onclick listener
    		    				public void onClick(DialogInterface dialog, int whichButton) {
    		    					mShowDialog = false;
    		    				}
    		    			}).create();
    	        			
    	            // show the dialog
    	            dial.show();
    	            // Watchdog: polls once a second and closes the dialog after about 30000 ms if
    	            // OK was not pressed, so the static flag cannot stay set for good.
    	            new Thread() {
    	            	public void run() {
    	            		long lTime = System.currentTimeMillis();
    	            		while(mShowDialog) {
    	            			if(System.currentTimeMillis() - lTime >= 30000) {
    	            				break;
    	            			}
    	            			try { Thread.sleep(1000); } catch (Exception e) {}
    	            		}
    	            		if(mShowDialog) {
    	            			try {
	    	            			// Cleared before dismiss, so the flag is reset even if dismiss
	    	            			// throws on a window that is already gone.
	    	            			mShowDialog = false;
	   	            				dial.dismiss();
    	            			} catch (Exception e) {}
    	            		}
    	            	}
    	            }.start();
    	        }
    	    });
        }
    }

	/**
	 * Despite its name this shows a toast, not a dialog.
	 */
	public synchronized void showAlertNoBlock(String message) {
		showMessage(message);
	}

	/**
     * Show a dialog with the title and the message
     * the message is URL - decoded
     * 
     * @param title title of the dialog
     * @param message message to show
     * @param listener listener of the OK button
     */
    public synchronized void showMessage(final String title, final String message, final DialogInterface.OnClickListener listener) {
    	
        // Unlike showAlert, the title is used as is, only the message is URL-decoded, and
        // mShowDialog is neither checked nor set.
        // The dialog is created and shown on the UI thread, so a worker thread may call this.
        final AlertDialog.Builder alertBuilder = 
		        new AlertDialog.Builder(BaseActivity.this)
		        .setTitle(title)
		        .setMessage(AppUtils.URLDecode(message))
		        .setPositiveButton("OK", listener);
    	runOnUiThread(new Runnable() {
			public void run() {
				alertBuilder.create().show();
			}
		});
    }

    /**
     * Show a dialog with the message and close the activity
     * 
     * @param title title of the dialog
     * @param message message to show
     */
    public synchronized void showMessageAndFinish(final String title, final String message) {
    	showMessage(title, message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}});
    }
    
    /**
     * Show a dialog with the message and close the activity
     * the message is URL - decoded
     *  
     * @param mess message to show
     */
    public synchronized void showAlertAndExit(final String mess) {
    	if(mShowDialog) {
    		return;
    	}
    	if(mHandler != null) {
    		mShowDialog = true;
	    	mHandler.post(new Runnable() {
		        public void run() {
		        	if (isFinishing()) {
		        		mShowDialog = false;
		        		return;
		        	}
		            // create the dialog
		        	final AlertDialog dial = mIconId > 0 ?
		        			(new AlertDialog.Builder(BaseActivity.this))
		        				.setIcon(mIconId)
		        		        .setTitle(AppUtils.URLDecode(mErrorMessage))
		        		        .setMessage(AppUtils.URLDecode(mess))
		        		        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        						public void onClick(DialogInterface dialog, int whichButton) {
		        							mShowDialog = false;
		        							// Reset before leaving, so alerts still work if the
		        							// activity is not really finished.
		        							cleanAndExit();
		        				}}).create()
			        		 :
			        		(new AlertDialog.Builder(BaseActivity.this))
			        			.setTitle(AppUtils.URLDecode(mErrorMessage))
			        			.setMessage(AppUtils.URLDecode(mess))
			        			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        						public void onClick(DialogInterface dialog, int whichButton) {
			        							mShowDialog = false;
			        							cleanAndExit();
			        						}}).create();
		        			
		            // show the dialog
		            dial.show();
		        }
		    });
    	}
    }
    
    // whether the loading dialog is shown
    public boolean isLoadingVisible() {
    	return mProgressDial != null;
    }
    
    public void showLoading() {
		// Taken before the dialog is posted, so the 10000 ms timeout counts from the call, not
		// from when the dialog appears.
		mLoadingStartTime = System.currentTimeMillis();
    	runOnUiThread(new Runnable() {
			public void run() {
		    	try {
		    		// A dialog still shown by an earlier call is closed before it is replaced.
		    		if (mProgressDial != null) {
		    			mProgressDial.dismiss();
		    		}
			    	mProgressDial = ProgressDialog.show(BaseActivity.this, "", mLoadingMessage, true);
			    	mProgressDial.show();
		    	} catch (Exception e) {}
			}
		});
    	
    	// Start a thread to control the timeout
    	new Thread() {
			public void run() {
				// The dialog is created on the UI thread after this thread starts, so if
				// mProgressDial is still null on the first check the loop ends at once and no
				// timeout applies.
				while(mProgressDial != null) {					
					try {
						if (System.currentTimeMillis() - mLoadingStartTime > 10000) {
							removeLoading();
							break;
						}
						Thread.sleep(1000);
					} catch (Exception e) {
						continue;
					}
				}
			}
    		
    	}.start();
    		
    }
    
    // remove loading
    public void removeLoading() {
    	// Runs on the UI thread; calling it when no dialog is shown does nothing.
    	runOnUiThread(new Runnable() {
			public void run() {
		    	if(mProgressDial != null) {
			    	try {
			    		mProgressDial.dismiss();
			    		mProgressDial = null;
			    	} catch (Exception e) {}
		    	}
			}
		});
    }

    public void cleanAndExit() {
    	finish();
    }
    
}
