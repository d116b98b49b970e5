/*
 * Wraps a cascade of interstitial ad networks behind one InterstitialAd. load() builds a single
 * fallback listener and asks the factory for an ad from the first network. Each load failure moves
 * to the next network and replaces the inner ad, until the last one fails and the combo settles in
 * a failed state. show() only records the wish to show; the ad appears once it is loaded and the
 * host is not paused, optionally after a countdown dialog whose timer thread posts label updates
 * and the final show through a Handler. pause() and resume() gate every display step, and resume()
 * replays a pending show from whatever state was reached.
 */
package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

/**
 * Drives a small state machine held in state, doShow and paused; every public entry point and
 * every listener callback reads those three fields to decide the next step.
 */
public class ComboInterstitialAd extends InterstitialAd {

    private Activity activity;
    private AdFactory factory;
    private AudioManager myAudioManager; 
    /**
     * -1 means no mute is pending; a value of zero or more is the music volume saved by _muteSound
     * and waiting to be restored.
     */
    private int volumeBeforeMute = -1;

    /**
     * Length of the countdown dialog; 4000 ms is labelled as 4 seconds, since (4000 + 999) / 1000
     * = 4 in integer division.
     */
    private static final long DELAY_MILLIS = 4000;
    /**
     * Poll interval of the countdown thread, so the button label is refreshed about every 300 ms.
     */
    private static final long SLEEP_MILLIS = 300;

    private AlertDialog alert = null;
    private InterstitialAd innerInterstitialAd = null;
    private Thread timer = null;
    private List<AdNetwork> cascade = null;
    private Location location = null;
    private String language = null;
    /**
     * Starts at -1 so that the first getNextAdNetwork call moves it to index 0; destroy() puts it
     * back to -1.
     */
    private int currentCascadeIndex = -1;
    private AdListener fallbackListener = null;
    private AdNetwork currentNetwork = null;
    /**
     * Holds one of the STATE_ constants: CREATED to LOADING, then LOADED or FAILED, then LOADED to
     * SHOWING_ALERT (dialog mode) and SHOWN; destroy() sets DESTROYED from any state.
     */
    private int state;
    private static final int STATE_CREATED = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_LOADED = 3;
    private static final int STATE_SHOWING_ALERT = 4;
    private static final int STATE_SHOWN = 5;
    private static final int STATE_DESTROYED = 9;
    /**
     * Set by every show() call and cleared by destroy(), by the final load failure, or by an
     * interrupt of the countdown thread; it marks a show request still to be honoured.
     */
    private boolean doShow = false;
    private boolean paused = false;
    /**
     * Wall-clock deadline for the countdown; show() and resume() compare against it to decide
     * between reopening the dialog and showing the ad.
     */
    private long timeToShow = 0L;
    /**
     * With the value false, show() and resume() go from STATE_LOADED straight to
     * doShowInterstitial and the countdown dialog is skipped.
     */
    private boolean showAlertBeforeAd = false;

    public ComboInterstitialAd(Activity activity, AdFactory factory, List<AdNetwork> cascade, Location location, String language) {
        super(activity);
        state = STATE_CREATED;
        this.activity = activity;
        this.factory = factory;
        // The list kept is the one the factory returns for interstitials, which may differ from
        // the caller's list; it may be empty.
        this.cascade = factory.getImplementedCascade(AdType.INTERSTITIAL, cascade);
        if (AdFactory.LOG) Log.d("IDMOBILE", this + ".new: implemented cascade=" + this.cascade);
        this.location = location;
        this.language = language;
    }

    /**
     * Advances the index but stops at the last entry, so calls past the end keep returning the
     * last network; with three networks the index goes -1, 0, 1, 2, 2. It returns null for a null
     * or empty cascade.
     */
    private AdNetwork getNextAdNetwork() {
        if (cascade == null || cascade.size() == 0) return null;
        if (currentCascadeIndex < cascade.size() - 1) {
            currentCascadeIndex++;
        }
        if (AdFactory.LOG) Log.d("IDMOBILE", this + ".getNextAdNetwork: currentNetwork=" + currentNetwork + ", returns " + cascade.get(currentCascadeIndex));
        return cascade.get(currentCascadeIndex);
    }

    @Override
    public AdNetwork getAdNetwork() {
        // Before any inner ad exists the combo reports itself as COMBO; afterwards it reports the
        // network of the inner ad currently held.
        if (innerInterstitialAd == null) {
            return AdNetwork.COMBO;
        } else {
            return innerInterstitialAd.getAdNetwork();
        }
    }

    @Override
    public void load() {
        if (AdFactory.LOG) Log.d("IDMOBILE", this + ".load: state=" + state + " doShow=" + doShow + " paused=" + paused);
        // Only the first call acts; any later call, including after a failure or destroy(), is
        // only logged, so a combo cannot be reloaded.
        if (state == STATE_CREATED ) {
            state = STATE_LOADING;
            // One listener is shared by every inner ad built for this combo; it forwards events to
            // the combo's own listener and moves the cascade on failure.
            fallbackListener = new AdListener() {

                @Override
                public void onAdSkipped(final Ad ad) {
                    if (AdFactory.LOG) Log.d("IDMOBILE", ComboInterstitialAd.this + ".onAdSkipped: state=" + state + " doShow=" + doShow + " paused=" + paused);
                    // Forwards the skip first, then restores the music if _muteSound had muted it.
                    listener.onAdSkipped(ad);
                    _unmuteSound();
                }
                
                @Override
                public void onAdLoaded(final Ad ad) {
                    if (AdFactory.LOG) Log.i("IDMOBILE", ComboInterstitialAd.this + ".onAdLoaded: state=" + state + " doShow=" + doShow + " paused=" + paused);
                    // A load event arriving while no inner ad is held is only logged, and the
                    // state stays LOADING.
                    if (innerInterstitialAd == null) {
                        if (AdFactory.LOG) Log.e("IDMOBILE", ComboInterstitialAd.this + ".onAdLoaded: innerInterstitialAd is null, cascade=" + cascade + " currentCascadeIndex=" + currentCascadeIndex);
                    } else {
                        state = STATE_LOADED;
                        // A show() made during loading left doShow set, so the ad is shown here as
                        // soon as it loads; show() then takes its STATE_LOADED branch.
                        if (doShow && !paused) {
                            // Music is muted before the interstitial appears and restored when
                            // it is dismissed (onAdSkipped or onAdEnded); an ad shown without
                            // this mute leaves the music as it is.
                            _muteSound();
                            show();
                        }
                        if (listener != null) {
                            if (AdFactory.LOG) Log.i("IDMOBILE", ComboInterstitialAd.this + ".onAdLoaded: triggering listener, state=" + state + " doShow=" + doShow + " paused=" + paused);
                            listener.onAdLoaded(ad);
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(final int error, final String message) {
                    if (AdFactory.LOG) Log.e("IDMOBILE", ComboInterstitialAd.this + ".onAdFailedToLoad: state=" + state + " doShow=" + doShow + " paused=" + paused);
                    // destroy() nulls these fields, so a late failure from an old inner ad ends
                    // here without touching the cascade.
                    if (cascade == null || activity == null) return; // this inner ad has been destroyed
                    // The index is checked before advancing: with networks A, B, C a failure at
                    // index 0 moves to B, while a failure at index 2 sets FAILED.
                    if (currentCascadeIndex < cascade.size() - 1) {
                        currentNetwork = getNextAdNetwork();
                        setInnerInterstitial();
                    } else {
                        state = STATE_FAILED;
                        // Clearing doShow makes later resume() calls do nothing for this combo.
                        doShow = false;
                        if (AdFactory.LOG) Log.e("IDMOBILE", ComboInterstitialAd.this + ".onAdFailedToLoad: no more network to try");
                        Analytics.getInstance(activity).onEvent("combo-interstitial-failed");
                    }
                }

                @Override
                public void onAdEnded(final Ad ad) {
                 if (AdFactory.LOG) Log.d("IDMOBILE", ComboInterstitialAd.this + ".onAdEnded: state=" + state + " doShow=" + doShow + " paused=" + paused);
                    listener.onAdEnded(ad);
                    _unmuteSound();
                };
             
            };
            // currentNetwork is null after construction, so the first network is picked here; for
            // an empty cascade it stays null and the factory is asked with a null network.
            if (currentNetwork == null) {
                currentNetwork = getNextAdNetwork();
            }
            setInnerInterstitial();
        } else {
            if (AdFactory.LOG) Log.e("IDMOBILE", this + ".load: doing nothing, state is not STATE_CREATED");
        }
    }

    /**
     * Creates the inner ad for currentNetwork, destroying the previous one only when the network
     * differs, and then loads it. If the factory returns null, the combo's listener gets failure
     * code 0, no load starts, and the state stays LOADING.
     */
    private void setInnerInterstitial() {
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".setInnerInterstitial: currentNetwork=" + currentNetwork + " state=" + state + " doShow=" + doShow + " paused=" + paused);
        if (innerInterstitialAd == null) {
            innerInterstitialAd = factory.getNewInterstital(activity, currentNetwork, true, location, language, fallbackListener);
            if (innerInterstitialAd == null && listener != null) {
                listener.onAdFailedToLoad(0, "no interstitial");
            }
        } else {
            // When the cascade is already at its last entry the network is unchanged, so the
            // existing inner ad is loaded again instead of being recreated.
            if (innerInterstitialAd.getAdNetwork() != currentNetwork) {
                innerInterstitialAd.destroy();
                innerInterstitialAd = factory.getNewInterstital(activity, currentNetwork, true, location, language, fallbackListener);
                // As on the first creation, a network the factory has no ad for is reported.
                if (innerInterstitialAd == null && listener != null) {
                    listener.onAdFailedToLoad(0, "no interstitial");
                }
            }
        }
        if (innerInterstitialAd != null) {
            innerInterstitialAd.load();
        }
    }

    @Override
    public void show() {
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".show: innerInterstitialAd=" + innerInterstitialAd + " state=" + state + " doShow=" + doShow + " paused=" + paused);
        // doShow is set before the state is checked, so a request made in CREATED or LOADING is
        // remembered and acted on later by onAdLoaded or resume().
        doShow = true;
        switch (state) {
            case STATE_CREATED:
                if (AdFactory.LOG) Log.v("IDMOBILE", this + ".show: STATE_CREATED, load has not been called (should have)");
                break;
            case STATE_LOADING:
                if (AdFactory.LOG) Log.v("IDMOBILE", this + ".show: STATE_LOADING, doing nothing (show will be triggered when loaded)");
                break;
            case STATE_FAILED:
                if (AdFactory.LOG) Log.v("IDMOBILE", this + ".show: STATE_FAILED, doing nothing");
                break;
            case STATE_LOADED:
                // While paused the state stays LOADED and doShow stays set, so resume() shows the
                // ad later.
                if (paused) {
                    if (AdFactory.LOG) Log.v("IDMOBILE", this + ".show: STATE_LOADED, not showing alert cause paused");
                } else {
                    if (showAlertBeforeAd) {
                        if (AdFactory.LOG) Log.v("IDMOBILE", this + ".show: STATE_LOADED, showing alert");
                        doShowAlert();
                    } else {
                        if (AdFactory.LOG) Log.v("IDMOBILE", this + ".show: STATE_LOADED, showing interstitial directly");
                        doShowInterstitial();
                    }
                }
                break;
            case STATE_SHOWING_ALERT:
                // In this state with no dialog open, pause() dismissed it; the dialog is reopened
                // if the deadline is still ahead, otherwise the ad is shown at once.
                if (alert == null && activity != null && innerInterstitialAd != null && !paused) {
                    if (showAlertBeforeAd) {
                        if (System.currentTimeMillis() < timeToShow) {
                            if (AdFactory.LOG) Log.v("IDMOBILE", this + ".show: STATE_SHOWING_ALERT, showing alert cause not currently shown");
                            doShowAlert();
                        } else {
                            if (AdFactory.LOG) Log.v("IDMOBILE", this + ".show: STATE_SHOWING_ALERT, showing interstitial cause time passed and alert not currently shown");
                            doShowInterstitial();
                        }
                    } else {
                        if (AdFactory.LOG) Log.v("IDMOBILE", this + ".show: STATE_SHOWING_ALERT, showing interstitial directly");
                        doShowInterstitial();
                    }
                } else {
                    if (AdFactory.LOG) Log.v("IDMOBILE", this + ".show: STATE_SHOWING_ALERT, not showing alert cause paused, shown or not ready");
                }
                break;
            case STATE_SHOWN:
                if (AdFactory.LOG) Log.e("IDMOBILE", this + ".show: STATE_SHOWN, not showing");
                break;
                
            case STATE_DESTROYED:
                if (AdFactory.LOG) Log.e("IDMOBILE", this + ".show: STATE_DESTROYED, not showing");
                break;
                
        }
    }

    /**
     * Builds and opens the countdown dialog. Its button, a cancel, or the deadline reached by the
     * timer thread each lead to doShowInterstitial. Every call restarts the countdown from the
     * full delay.
     */
    private void doShowAlert() {
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".doShowAlert: state=" + state + " doShow=" + doShow + " paused=" + paused);
        if (paused) {
            if (AdFactory.LOG) Log.i("IDMOBILE", this + ".doShowAlert: doing nothing cause paused");
        } else {
            state = STATE_SHOWING_ALERT;
            // The deadline is reset on each call, so a dialog reopened after a pause counts the
            // whole 4 seconds again.
            timeToShow = System.currentTimeMillis() + DELAY_MILLIS;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_interstitial, null, false);
            Button button = (Button) layout.findViewById(R.id.button_positive);
            // The string's '#' is replaced by the rounded-up number of seconds, 4 for the first
            // label.
            button.setText(activity.getString(R.string.show_xs).replace("#", String.valueOf((DELAY_MILLIS + 999) / 1000)));
            button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (AdFactory.LOG) Log.i("IDMOBILE", ComboInterstitialAd.this + ".onClick: dismissing alert, state=" + state + " doShow=" + doShow + " paused=" + paused);
                    // The reference is cleared before showing so that doShowInterstitial finds no
                    // dialog left to dismiss.
                    if (alert != null) {
                        if (alert.isShowing()) {
                            alert.dismiss();
                        }
                        alert = null;
                    }
                    if (doShow && !paused) {
                        doShowInterstitial();
                    }
                }
            });
            builder.setView(layout);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    if (AdFactory.LOG) Log.i("IDMOBILE", ComboInterstitialAd.this + ".onCancel: dismissing alert, state=" + state + " doShow=" + doShow + " paused=" + paused);
                    if (alert != null) {
                        if (alert.isShowing()) {
                            alert.dismiss();
                        }
                        alert = null;
                    }
                    if (doShow && !paused) {
                        doShowInterstitial();
                    }
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {
                    if (AdFactory.LOG) Log.i("IDMOBILE", ComboInterstitialAd.this + ".onDismiss: state=" + state + " doShow=" + doShow + " paused=" + paused);
                    // Only drops the reference; dismissals made by pause(), destroy() or
                    // doShowInterstitial also end up here.
                    alert = null;
                }
            });
            alert = builder.create();
            // The Handler binds to the looper of the thread running doShowAlert, so the timer's
            // posted work runs there, where the button and dialog may be touched.
            final Handler handler = new Handler();
            timer = new Thread(new Runnable() {
                
                public void run() {
                    // The loop ends on pause, on a cleared doShow, or when the deadline passes,
                    // checked every SLEEP_MILLIS.
                    while (doShow && !paused && System.currentTimeMillis() < timeToShow) {
                        try {
                            Thread.sleep(SLEEP_MILLIS);
                        } catch (InterruptedException e) {
                            if (AdFactory.LOG) Log.e("IDMOBILE", ComboInterstitialAd.this + ".doShowAlert: InterruptedException state=" + state + " doShow=" + doShow + " paused=" + paused, e);
                            // Clearing doShow ends the loop and stops the final show from being
                            // posted.
                            doShow = false;
                        }
                        handler.post(new Runnable() {
                            
                            public void run() {
                                long millisLeft = timeToShow - System.currentTimeMillis();
                                int seconds = 0;
                                if (millisLeft > 0) {
                                    // millisLeft / 1000 is long division, so floor changes
                                    // nothing: 2500 ms gives 2 + 1 = 3, exactly 1000 ms gives 2,
                                    // and zero or less gives 0.
                                    seconds = (int) Math.floor(millisLeft / 1000) + 1;
                                }
                                if (activity != null && button != null) {
                                    if (AdFactory.LOG) Log.e("IDMOBILE", ComboInterstitialAd.this + ".doShowAlert: setting text, seconds=" + seconds);
                                    button.setText(activity.getString(R.string.show_xs).replace("#", String.valueOf(seconds)));
                                }
                            }
                        });
                    }
                    // The condition is checked again inside the posted task, since a pause or
                    // destroy may arrive between posting and running.
                    if (doShow && !paused) {
                        handler.post(new Runnable() {
                            
                            public void run() {
                                if (doShow && !paused) {
                                    doShowInterstitial();
                                }
                            }
                        });
                    }
                }
            });
            // If a pause came while building, the dialog and thread are left unstarted; the state
            // is already SHOWING_ALERT, so resume() builds a new dialog.
            if (doShow && !paused) {
                if (AdFactory.LOG) Log.v("IDMOBILE", this + ".doShowAlert: showing alert, state=" + state + " doShow=" + doShow + " paused=" + paused);
                alert.show();
                timer.start();
            } else {
                // wait for the next resume
            }
        }
    }

    /**
     * Dismisses any open dialog, then shows the inner ad only in the state that matches the mode:
     * SHOWING_ALERT with the dialog, LOADED without it. Any other state is only logged. Once
     * shown, the state is SHOWN, so later show() calls are ignored.
     */
    private void doShowInterstitial() {
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".doShowInterstitial: state=" + state + " doShow=" + doShow + " paused=" + paused);
        if (paused) {
            if (AdFactory.LOG) Log.i("IDMOBILE", this + ".doShowInterstitial: doing nothing cause paused");
        } else {
            if (alert != null && alert.isShowing()) {
                if (AdFactory.LOG) Log.i("IDMOBILE", this + ".doShowInterstitial: dismissing alert");
                alert.dismiss();
            }
            alert = null;
            if (innerInterstitialAd == null) {
                if (AdFactory.LOG) Log.i("IDMOBILE", this + ".doShowInterstitial: doing nothing cause innerInterstitialAd is null");
            } else {
                if (showAlertBeforeAd && state == STATE_SHOWING_ALERT) {
                    if (AdFactory.LOG) Log.i("IDMOBILE", this + ".doShowInterstitial: showing interstitial cause showAlertBeforeAd and STATE_SHOWING_ALERT");
                    if (AdFactory.LOG) Log.d("IDMOBILE", "SHOW INTER HERE3");
                    innerInterstitialAd.show();
                    state = STATE_SHOWN;
                } else if (!showAlertBeforeAd && state == STATE_LOADED) {
                    if (AdFactory.LOG) Log.i("IDMOBILE", this + ".doShowInterstitial: showing interstitial cause !showAlertBeforeAd and STATE_LOADED");
                    if (AdFactory.LOG) Log.d("IDMOBILE", "SHOW INTER HERE2");
                    innerInterstitialAd.show();
                    state = STATE_SHOWN;
                } else {
                    if (AdFactory.LOG) Log.i("IDMOBILE", this + ".doShowInterstitial: other, state=" + state);
                }
            }
        }
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".destroy: state=" + state + " doShow=" + doShow + " paused=" + paused);
        // doShow is cleared first so a running countdown loop stops and any posted show finds
        // nothing to do.
        doShow = false;
        state = STATE_DESTROYED;
        if (alert != null) {
            if (alert.isShowing()) {
                if (AdFactory.LOG) Log.i("IDMOBILE", this + ".destroy: dismissing alert");
                alert.dismiss();
            }
            alert = null;
        }
        if (innerInterstitialAd != null) {
            innerInterstitialAd.destroy();
            innerInterstitialAd = null;
        }
        // fallbackListener checks the nulled activity and cascade to ignore failures arriving
        // after destroy.
        activity = null;
        factory = null;
        cascade = null;
        location = null;
        language = null;
        currentCascadeIndex = -1;
        fallbackListener = null;
        currentNetwork = null;
    }

    @Override
    public void resume() {
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".resume: state=" + state + " doShow=" + doShow + " paused=" + paused);
        // paused is cleared even when nothing is pending, so a later show() can act at once.
        paused = false;
        if (doShow) {
            switch (state) {
                case STATE_CREATED:
                    if (AdFactory.LOG) Log.v("IDMOBILE", this + ".resume: STATE_CREATED, loading");
                    // A show() made before load() is carried out here: load starts, and onAdLoaded
                    // shows the ad because doShow is set.
                    load();
                    break;
                case STATE_LOADING:
                    if (AdFactory.LOG) Log.v("IDMOBILE", this + ".resume: STATE_LOADING, doing nothing (show will be triggered when loaded)");
                    break;
                case STATE_LOADED:
                    if (AdFactory.LOG) Log.v("IDMOBILE", this + ".resume: STATE_LOADED, showAlertBeforeAd=" + showAlertBeforeAd);
                    if (showAlertBeforeAd) {
                        doShowAlert();
                    } else {
                        doShowInterstitial();
                    }
                    break;
                case STATE_SHOWING_ALERT:
                    // Same choice as in show(), except it does not check showAlertBeforeAd and
                    // goes by the deadline alone.
                    if (alert == null && activity != null && innerInterstitialAd != null) {
                        if (System.currentTimeMillis() < timeToShow) {
                            if (AdFactory.LOG) Log.v("IDMOBILE", this + ".resume: STATE_SHOWING_ALERT, showing alert cause not currently shown");
                            doShowAlert();
                        } else {
                            if (AdFactory.LOG) Log.v("IDMOBILE", this + ".resume: STATE_SHOWING_ALERT, showing interstitial cause time passed");
                            doShowInterstitial();
                        }
                    } else {
                        if (AdFactory.LOG) Log.v("IDMOBILE", this + ".resume: STATE_SHOWING_ALERT, not showing alert cause paused, shown or not ready");
                    }
                    break;
                case STATE_SHOWN:
                    if (AdFactory.LOG) Log.e("IDMOBILE", this + ".resume: STATE_SHOWN => doing noting, innerInterstitialAd=" + innerInterstitialAd);
                    // After the ad is shown, resume is only passed on to the inner ad.
                    if (innerInterstitialAd != null) {
                        innerInterstitialAd.resume();
                    }
                    break;
                    
                case STATE_DESTROYED:
                    if (AdFactory.LOG) Log.e("IDMOBILE", this + ".resume: STATE_DESTROYED, not showing");
                    break;
                    
            }
        } else {
            if (AdFactory.LOG) Log.i("IDMOBILE", this + ".resume: doing nothing cause show not called");
        }
    }

    @Override
    public void pause() {
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".pause: state=" + state + " doShow=" + doShow + " paused=" + paused);
        // The countdown loop sees paused and exits without showing, and the state stays
        // SHOWING_ALERT so that resume() can reopen the dialog.
        paused = true;
        if (alert != null) {
            if (alert.isShowing()) {
                if (AdFactory.LOG) Log.i("IDMOBILE", this + ".pause: dismissing alert");
                alert.dismiss();
            }
            alert = null;
        }
        if (innerInterstitialAd != null) {
            // The inner ad gets the pause as well, whatever state the combo is in.
            innerInterstitialAd.pause();
        }
    }
    
    @Override
    public String toString() {
        // Gives every log line a short identity per instance, so interleaved logs from several
        // combos can be told apart.
        return this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    }
    
    /**
     * Undoes only a mute made by _muteSound, back to the volume it found, with the audio manager
     * it used, so it may also run after destroy().
     */
    private void _unmuteSound() {
        if (volumeBeforeMute < 0) return;
        myAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBeforeMute, 0);
        // Resetting the marker means a second skip or end event restores nothing, and a later mute
        // saves a fresh volume.
        volumeBeforeMute = -1;
        Log.d("IDMOBILE", "_unmuteSound");
    }
    
    /**
     * Saves the current music volume into volumeBeforeMute, then mutes the stream and sets it to 0
     * with no flags; it needs a non-null activity to reach the audio service.
     */
    private void _muteSound() {

        myAudioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
    
        volumeBeforeMute = myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        myAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        
        Log.d("IDMOBILE", "muteSound");
    }


}
