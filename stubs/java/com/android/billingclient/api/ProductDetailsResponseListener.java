// Stand-in for the Google Play Billing library (written from its callers in this project, not from the library).
// Receives the details of the products asked for.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
