// Stand-in for the Google User Messaging Platform SDK (written from its callers in this project, not from the SDK).
// The stand-in's user needs no consent: requestConsentInfoUpdate posts onConsentInfoUpdateSuccess;
// then no form is available, privacy options are NOT_REQUIRED (REQUIRED after a test's
// setPrivacyOptionsRequiredForTests(true)), ads may be requested and the consent status is
// NOT_REQUIRED. No IABTCF_* preference is written. loadConsentForm posts a load failure
// ("No available form"), showPrivacyOptionsForm posts a dismissal without error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private static boolean privacyOptionsRequired;

    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation() {

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             final OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            // Never fails, unlike the SDK, whose update can fail, e.g. offline; onFailure is never
            // called.
            post(new Runnable() {
                @Override
                public void run() {
                    onSuccess.onConsentInfoUpdateSuccess();
                }
            });
        }

        @Override
        public boolean canRequestAds() {
            // True even before any update; the SDK answers false until consent information has
            // been obtained.
            return true;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }

        @Override
        public int getConsentStatus() {
            return ConsentStatus.NOT_REQUIRED;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return privacyOptionsRequired ? PrivacyOptionsRequirementStatus.REQUIRED
                    : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
    };

    private UserMessagingPlatform() {}

    /** For tests: whether the consent answer says privacy options are required. */
    public static void setPrivacyOptionsRequiredForTests(boolean required) {
        privacyOptionsRequired = required;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       final OnConsentFormLoadFailureListener onFailure) {
        post(new Runnable() {
            @Override
            public void run() {
                onFailure.onConsentFormLoadFailure(new FormError(1, "No available form"));
            }
        });
    }

    public static void showPrivacyOptionsForm(Activity activity,
                                              final ConsentForm.OnConsentFormDismissedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(null);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
