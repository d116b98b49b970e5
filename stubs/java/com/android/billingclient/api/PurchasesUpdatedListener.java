// Stand-in for the Google Play Billing library (written from its callers in this project, not from the library).
// Told of the end of a purchase flow (and of purchases made elsewhere: never with the stand-in).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
