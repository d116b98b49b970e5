// Stand-in for the Google Play Billing library (written from its callers in this project, not from the library).
// A product the user owns; the stand-in makes them only for products a test granted.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    private final String productId;
    private final long purchaseTime;
    private boolean acknowledged;

    Purchase(String productId, long purchaseTime) {
        this.productId = productId;
        this.purchaseTime = purchaseTime;
    }

    /**
     * This is always PURCHASED in this stub; the library can also give PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged() {
        acknowledged = true;
    }

    public String getPurchaseToken() {
        return "stand-in-token-" + productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase{" + productId + " acknowledged=" + acknowledged + "}";
    }

    public static class PurchaseState {

        public static final int PURCHASED = 1;
    }
}
