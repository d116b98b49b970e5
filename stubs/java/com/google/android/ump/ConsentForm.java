// Stand-in for the Google User Messaging Platform SDK (written from its callers in this project, not from the SDK).
// A consent form; the stand-in never has one to show.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
