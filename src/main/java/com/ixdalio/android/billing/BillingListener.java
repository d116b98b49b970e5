/*
 * Billing callbacks: setup with the owned product ids, and each purchase.
 */
package com.ixdalio.android.billing;

import java.util.List;

public interface BillingListener {
	void onBillingSetup(List<String> ownedSkus);
	void onPurchase(String sku);
}
