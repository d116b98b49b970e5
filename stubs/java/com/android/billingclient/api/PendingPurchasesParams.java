// Stand-in for the Google Play Billing library (written from its callers in this project, not from the library).
// Whether pending one-time purchases are accepted; the stand-in never makes a pending purchase.
package com.android.billingclient.api;

public class PendingPurchasesParams {

    private PendingPurchasesParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder enableOneTimeProducts() {
            return this;
        }

        /**
         * This builds without enableOneTimeProducts in this stub; the library's build throws.
         */
        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
