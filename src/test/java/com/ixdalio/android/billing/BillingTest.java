/*
 * Checks which products Billing reports as owned after setup, given one one-time product and one
 * subscription. The store is checked once with nothing bought and once with one purchase granted.
 */
package com.ixdalio.android.billing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @After
    public void ungrant() {
        // Called with no products after each test, so a purchase granted in one test is not seen
        // by the next.
        BillingClient.grantPurchasesForTests();
    }

    private List<String> ownedAfterSetup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Collects every onBillingSetup call, so that their number can be checked as well as their
        // content.
        final List<List<String>> reports = new ArrayList<>();
        new Billing(activity).setup(activity, Arrays.asList("otadsfree"), Arrays.asList("subadsfree"),
                new BillingListener() {
                    @Override
                    public void onBillingSetup(List<String> ownedSkus) {
                        reports.add(ownedSkus);
                    }

                    @Override
                    public void onPurchase(String sku) {}
                });
        // Runs the queued setup work, so the callback has fired before the checks.
        ShadowLooper.idleMainLooper();
        // Setup must report exactly once.
        assertEquals(1, reports.size());
        return reports.get(0);
    }

    /** With nothing bought the setup reports an empty owned list. */
    @Test
    public void unpaidUserOwnsNothing() {
        assertEquals(Collections.emptyList(), ownedAfterSetup());
    }

    /** A product the store reports as purchased is reported as owned. */
    @Test
    public void purchasedProductIsOwned() {
        BillingClient.grantPurchasesForTests("otadsfree");
        assertEquals(Collections.singletonList("otadsfree"), ownedAfterSetup());
    }
}
