// Stand-in for the Google Play Billing library (written from its callers in this project, not from the library).
// The details of the products asked for that the store knows (never null).
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsResult {

    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
