// Stand-in for the Google Play Billing library (written from its callers in this project, not from the library).
// Told when a purchase was acknowledged.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
