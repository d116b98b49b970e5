// Stand-in for the Google Play Billing library (written from its callers in this project, not from the library).
// A store that knows the app's two products and where the user owns nothing:
// - "otadsfree", one-time ("inapp"), 2,99 €; "subadsfree", subscription ("subs"), one offer with a
//   free first week (P1W at 0) then 1,99 € a year (P1Y);
// - startConnection posts onBillingSetupFinished(OK); queryProductDetailsAsync posts (OK, the known
//   products asked for); queryPurchasesAsync posts (OK, an empty list); acknowledgePurchase posts OK;
// - launchBillingFlow returns OK, then the flow ends unpaid: onPurchasesUpdated(USER_CANCELED, null)
//   is posted.
// Only a test's own call to grantPurchasesForTests(ids) changes this (nothing in the app, no start
// and no setting calls it): the granted products are then returned as PURCHASED by
// queryPurchasesAsync, and a purchase flow for one of them ends with onPurchasesUpdated(OK, [it]).
// Every callback runs on the main looper, posted, never inside the call.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    private static final List<ProductDetails> CATALOGUE = Arrays.asList(
            new ProductDetails("otadsfree", "inapp",
                    new ProductDetails.OneTimePurchaseOfferDetails("2,99 €"), null),
            new ProductDetails("subadsfree", "subs", null, Collections.singletonList(
                    new ProductDetails.SubscriptionOfferDetails("subadsfree-offer-trial", Arrays.asList(
                            new ProductDetails.PricingPhase(0L, "0,00 €", "P1W"),
                            new ProductDetails.PricingPhase(1990000L, "1,99 €", "P1Y"))))));

    /** Products a test granted, by id; empty unless grantPurchasesForTests was called. */
    private static final Map<String, Purchase> granted = new LinkedHashMap<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * Test hook, off by default: from now on the user owns exactly these products (no argument:
     * nothing again).
     */
    public static synchronized void grantPurchasesForTests(String... productIds) {
        granted.clear();
        long now = System.currentTimeMillis();
        for (String id : productIds) {
            granted.put(id, new Purchase(id, now));
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Build checks nothing in this stub. The library's build throws IllegalArgumentException
         * when no listener is set or pending purchases are not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static class BillingResponseCode {

        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            for (ProductDetails details : CATALOGUE) {
                if (details.getProductId().equals(product.productId) && details.productType.equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        handler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK),
                new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : granted.values()) {
                if (typeOf(purchase.getProducts().get(0)).equals(params.productType)) {
                    owned.add(purchase);
                }
            }
        }
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        synchronized (BillingClient.class) {
            for (Purchase purchase : granted.values()) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.setAcknowledged();
                }
            }
        }
        handler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.isEmpty() ? null
                : params.productDetailsParamsList.get(0).productDetails.getProductId();
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = granted.get(productId);
        }
        if (purchasesUpdatedListener != null) {
            handler.post(() -> {
                if (purchase != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                            Collections.singletonList(purchase));
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                }
            });
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * This does nothing in this stub, so the client keeps answering. In the library, a client is
     * closed for good after endConnection.
     */
    public void endConnection() {}

    private static String typeOf(String productId) {
        for (ProductDetails details : CATALOGUE) {
            if (details.getProductId().equals(productId)) {
                return details.productType;
            }
        }
        return "inapp";
    }
}
