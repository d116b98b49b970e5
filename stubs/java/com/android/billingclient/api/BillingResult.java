// Stand-in for the Google Play Billing library (written from its callers in this project, not from the library).
// The response code of a billing call.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + "}";
    }
}
