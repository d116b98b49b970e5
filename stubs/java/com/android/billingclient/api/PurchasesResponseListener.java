// Stand-in for the Google Play Billing library (written from its callers in this project, not from the library).
// Receives the products the user owns.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
