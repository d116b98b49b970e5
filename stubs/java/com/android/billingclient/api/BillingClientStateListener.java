// Stand-in for the Google Play Billing library (written from its callers in this project, not from the library).
// Told when the connection to the store is up (or lost: never with the stand-in).
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
