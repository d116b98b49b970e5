/*
 * Runs a consent check through Google's User Messaging Platform, then hands control back to the
 * caller through a continuation. The constructor reads the IAB TCF values from the app preferences
 * and records the current CMP SDK ID. It also maintains a separate expiry for the stored TC
 * string. checkConsent requests fresh consent info, and its callbacks either load the form or
 * finish. loadConsentForm shows the form again while consent stays REQUIRED. Each finishing path
 * goes through cleanupAndNext, which releases held references and calls the OnNext or Runnable
 * continuation.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.analytics.Analytics;

public class ConsentHelper {

    /**
     * Continuation taken by the non-deprecated constructor. It receives whether a privacy options
     * entry point is required, which stays false unless a consent info update succeeded.
     */
    public interface OnNext {

        void onNext(boolean needConsentButton);
    }

    private Activity activity;
    /**
     * Optional; run just before each showing of a REQUIRED consent form, so the caller can prepare
     * its screen. Null skips it.
     */
    private Runnable layout;
    private Runnable next;
    private OnNext onNext;
    private boolean needConsentButton;
    /**
     * CMP SDK ID as stored before checkConsent, or -1 if absent. Compared after the update to
     * detect that a different CMP wrote the TCF data.
     */
    private int lastCmpSdkId;
    private ConsentInformation consentInformation;

    /**
     * @deprecated
     * Use {@link ConsentHelper#ConsentHelper(Activity, Runnable, OnNext)} instead.
     */
    @Deprecated
    public ConsentHelper(Activity activity, Runnable layout, Runnable next) {
        this.activity = activity;
        this.layout = layout;
        this.next = next;
        // Runs in the constructor so that lastCmpSdkId holds the value from before checkConsent,
        // when the UMP SDK may rewrite the TCF preferences.
        this.checkTcfStringExpiration();
    }

    public ConsentHelper(Activity activity, Runnable layout, OnNext onNext) {
        this.activity = activity;
        this.layout = layout;
        this.onNext = onNext;
        this.checkTcfStringExpiration();
    }

    /**
     * Keeps an expireTCF timestamp beside the standard TCF keys. An expired timestamp removes
     * IABTCF_TCString and pushes the expiry 390 days ahead. A missing timestamp (0) only sets the
     * expiry. A future timestamp leaves everything untouched. Each changing branch reports its own
     * analytics event.
     */
    private void checkTcfStringExpiration() {
        SharedPreferences preferences = PreferencesUtil.getPreferences(activity);
        lastCmpSdkId = preferences.getInt("IABTCF_CmpSdkID", -1);
        int cmpSdkVersion = preferences.getInt("IABTCF_CmpSdkVersion", -1);
        int policyVersion = preferences.getInt("IABTCF_PolicyVersion", -1);
        if (AdFactory.LOG) Log.d("IDMOBILE", "TCFInfo CMP SDK ID: " + lastCmpSdkId);
        if (AdFactory.LOG) Log.d("IDMOBILE", "TCFInfo CMP SDK Version: " + cmpSdkVersion);
        if (AdFactory.LOG) Log.d("IDMOBILE", "TCFInfo TCF Policy Version: " + policyVersion);
        long currentTime = System.currentTimeMillis();
        long expiration = preferences.getLong("expireTCF", 0L);
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "expiration:" + expiration + " currentTime:" + currentTime);
        }
        // Example: a stored expiry in the past at current time T gives a new expiry of T +
        // 33696000000 ms and drops the TC string. A negative stored value matches neither branch
        // and is kept.
        if (expiration > 0L && expiration < currentTime) {
            Log.d("IDMOBILE", "TCF string expired");
            SharedPreferences.Editor editor = preferences.edit();
            // 13 months of 30 days
            editor.putLong("expireTCF", (currentTime + 33696000000L));
            editor.remove("IABTCF_TCString");
            // commit writes synchronously and returns false if the write failed. apply then queues
            // the same edits for an asynchronous write, whose outcome is not reported.
            if (!editor.commit()) {
                editor.apply();
            }
            Analytics.getInstance(activity).onEvent("tcf-string-expired");
        } else if (expiration == 0L) {
            Log.d("IDMOBILE", "No TCF string");
            SharedPreferences.Editor editor = preferences.edit();
            // 13 months of 30 days
            editor.putLong("expireTCF", (currentTime + 33696000000L));
            if (!editor.commit()) {
                editor.apply();
            }
            Analytics.getInstance(activity).onEvent("tcf-string-setup");
        }
    }

    /**
     * Starts the asynchronous flow with default request parameters. The success or failure
     * listener decides between loadConsentForm and going straight to cleanupAndNext.
     */
    public void checkConsent() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "ConsentHelper.checkConsent");

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId(AppUtil.getAndroidDeviceIdFromAndroidId(activity))
                .build();
        final ConsentRequestParameters paramsWithoutDebug = new ConsentRequestParameters
                .Builder()
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        consentInformation.requestConsentInfoUpdate(activity, paramsWithoutDebug,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if (AdFactory.LOG) Log.i("IDMOBILE", "ConsentHelper.onConsentInfoUpdateSuccess: consentInformation=" + consentInformation);
                        if (AdFactory.LOG) Log.d("IDMOBILE", "ConsentHelper.onConsentInfoUpdateSuccess: canRequestAd:" + consentInformation.canRequestAds());
                        needConsentButton = (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
                        if (AdFactory.LOG) Log.d("IDMOBILE", "ConsentHelper.onConsentInfoUpdateSuccess: needConsentButton:" + needConsentButton);

                        // A form is loaded when UMP reports one available. When it does not, a
                        // form is still loaded if the CMP SDK ID in preferences differs from the
                        // one read at construction; for example, -1 before and 300 now counts as a
                        // change. Only an unchanged ID finishes without a form.
                        if (consentInformation.isConsentFormAvailable()) {
                            Analytics.getInstance(activity).onEvent("tcf-info-available");
                            loadConsentForm();
                        } else {
                            int newCmpSdkId = PreferencesUtil.getPreferences(activity).getInt("IABTCF_CmpSdkID", -1);
                            if (newCmpSdkId != lastCmpSdkId) {
                                Analytics.getInstance(activity).onEvent("tcf-sdk-changed");
                                loadConsentForm();
                            } else {
                                Analytics.getInstance(activity).onEvent("tcf-info-nothingnew");
                                cleanupAndNext();
                            }
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // A failed update still finishes the flow, so the caller's continuation
                        // runs with needConsentButton unchanged.
                        Log.e("IDMOBILE", "ConsentHelper.onConsentInfoUpdateFailure: code=" + formError.getErrorCode() + " message=" + formError.getMessage());
                        //noinspection deprecation
                        Analytics.getInstance(activity).onError("tcf-info-failed");
                        cleanupAndNext();
                    }
                });

    }

    /**
     * Opens the privacy options form for the current activity field. Dismissal only logs; this
     * method neither changes helper state nor calls the continuation.
     */
    public void showConsentForm() {
        UserMessagingPlatform.showPrivacyOptionsForm(
                activity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        if (AdFactory.LOG) Log.d("IDMOBILE", "ConsentHelper.onConsentFormDismissed");
                    }
                });
    }


    /**
     * Loads a form and branches on the consent status at load time. REQUIRED shows the form and,
     * on dismissal, calls this method again, so the form reappears until the status leaves
     * REQUIRED or loading fails. Other statuses and load failures record an analytics event and
     * finish through cleanupAndNext.
     */
    private void loadConsentForm() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "ConsentHelper.loadConsentForm");

        UserMessagingPlatform.loadConsentForm(
                activity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        if (AdFactory.LOG) Log.i("IDMOBILE", "ConsentHelper.onConsentFormLoadSuccess");

                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            if (AdFactory.LOG) Log.d("IDMOBILE", "ConsentHelper.onConsentFormLoadSuccess: REQUIRED");
                            Analytics.getInstance(activity).onEvent("tcf-loaded-required");
                            if (layout != null) {
                                layout.run();
                            }
                            consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError loadAndShowError) {
                                        if (loadAndShowError != null && AdFactory.LOG) {
                                            Log.i("IDMOBILE", "ConsentHelper.onConsentFormDismissed: code=" + loadAndShowError.getErrorCode() + " message=" + loadAndShowError.getMessage());
                                        }
                                        // Reloading instead of finishing rechecks the status,
                                        // since dismissal alone does not tell whether consent was
                                        // given.
                                        loadConsentForm();
                                    }
                            });
                        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                            if (AdFactory.LOG) Log.d("IDMOBILE", "ConsentHelper.onConsentFormLoadSuccess: UNKNOWN");
                            Analytics.getInstance(activity).onEvent("tcf-loaded-unknown");
                            cleanupAndNext();
                        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            if (AdFactory.LOG) Log.d("IDMOBILE", "ConsentHelper.onConsentFormLoadSuccess: NOT_REQUIRED");
                            Analytics.getInstance(activity).onEvent("tcf-loaded-notrequired");
                            cleanupAndNext();
                        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED){
                            if (AdFactory.LOG) Log.d("IDMOBILE", "ConsentHelper.onConsentFormLoadSuccess: OBTAINED");
                            Analytics.getInstance(activity).onEvent("tcf-loaded-obtained");
                            cleanupAndNext();
                        } else {
                            if (AdFactory.LOG) Log.d("IDMOBILE", "ConsentHelper.onConsentFormLoadSuccess: undocumented, status=" + consentInformation.getConsentStatus());
                            // The status is an int, so an unlisted value such as 4 yields the
                            // event name tcf-loaded-undocumented-4.
                            int status = consentInformation.getConsentStatus();
                            Analytics.getInstance(activity).onEvent("tcf-loaded-undocumented-" + status);
                            cleanupAndNext();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.e("IDMOBILE", "ConsentHelper.onConsentFormLoadFailure: code=" + formError.getErrorCode() + " message=" + formError.getMessage());
                        // Turns the error message into an event-name suffix: "Form unavailable
                        // (x)" becomes "form_unavailable__x_", because each space and parenthesis
                        // becomes an underscore.
                        String message = formError.getMessage().toLowerCase().replace(" ", "_").replace("(", "_").replace(")", "_");
                        Analytics.getInstance(activity).onError("tcf-load-failed-" + message);
                        cleanupAndNext();
                    }
                }
        );
    }

    /**
     * canRequestAds is logged before consentInformation is cleared. The activity, consent info and
     * layout are then released before the continuation runs. onNext takes precedence over next,
     * and both are cleared after it returns.
     */
    private void cleanupAndNext() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "ConsentHelper.cleanupAndNext: canRequestAd:" + consentInformation.canRequestAds());
        activity = null;
        consentInformation = null;
        layout = null;
        if (onNext != null) {
            onNext.onNext(needConsentButton);
        } else {
            next.run();
        }
        onNext = null;
        next = null;
    }

}
