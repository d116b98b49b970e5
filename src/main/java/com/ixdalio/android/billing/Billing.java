/*
 * Keeps a local record of Google Play purchases in SharedPreferences and offers paid-state, price
 * and trial lookups built from it. setup must be called first. It builds one BillingClient whose
 * listener stores a timestamp under BILLING_PREFIX plus the product id for each PURCHASED item,
 * acknowledges the item and tells the BillingListener. Once connected, it queries product details,
 * filling productDetailsHashMap, price and subsTrialPeriods, and queries owned purchases of both
 * types. The two owned-purchase callbacks each fill one paid list, and triggerListenerIfReady
 * reports the combined list through onBillingSetup once both are set. hasPaid and getPaidSkus read
 * back only the prefixed keys, purchase needs the details cached by setup, and destroy ends the
 * connection so that a later setup builds a new client.
 */
package com.ixdalio.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance owns a single BillingClient and shares the preference store, caches and paid lists
 * below across the asynchronous callbacks started by setup.
 */
public class Billing {

    /**
     * All log output here goes under this tag, including getPaidSkus, which writes the same string
     * literally.
     */
    public static final String TAG = "IDMOBILE";

    /**
     * Gates only the calls wrapped in if (LOG); many log calls in setup, the listeners and
     * purchase run regardless of it.
     */
    public static boolean LOG = false;

    /**
     * Prefix of the preference keys that hold a purchase timestamp in milliseconds;
     * onPurchasesUpdated and savePaidSku write them, hasPaid and getPaidSkus read them, so for
     * product pro the key is billing-v3_pro.
     */
    private static final String BILLING_PREFIX = "billing-v3_";
    private static final String BILLING_OLD_PREFIX = "billing_";

    /**
     * Period that hasPaid passes to getExpiration, so a recorded purchase counts as paid for one
     * year after its timestamp.
     */
    private static final String DEFAULT_PERIOD_ISO8601 = "P1Y";
    /**
     * Product ids given to setup; the setup-finished callback seeds a zero preference for each
     * one.
     */
    private List<String> inappSkus;
    /**
     * Also checked by areSubscriptionsSupported, which reports an error while this is still null
     * before setup.
     */
    private List<String> subsSkus;
    /**
     * Both sku lists joined for the product detail queries; each setup call appends to it, so
     * repeated calls add the same ids again.
     */
    private List<String> skuList = new ArrayList<>();
    /**
     * Starts as the constructor's Context and is replaced by the Activity passed to setup;
     * purchase casts it to Activity to launch the flow.
     */
    private Context context;
    /**
     * Single store for the seeded sku keys, the prefixed purchase timestamps and the purchase
     * times written by the owned-purchase queries.
     */
    private SharedPreferences preferences;
    // helper to Billing
    private BillingClient billingClient;
    /**
     * Receives onPurchase for each new PURCHASED item and onBillingSetup once with the owned
     * product ids.
     */
    private BillingListener billingListener;

    /**
     * Null until the inapp owned-purchase query answers; it is set to a fresh list even when that
     * query fails, so a non-null value only means the callback ran, and triggerListenerIfReady
     * uses it as a readiness flag.
     */
    List<String> paidOtSkus = null;
    /**
     * Same role as paidOtSkus for the subscription query.
     */
    List<String> paidSubsSkus = null;

    /**
     * Raw purchase list from the inapp query, stored as received before the response code is
     * checked.
     */
    List<Purchase> otPurchases ;
    /**
     * Raw purchase list from the subscription query, stored the same way.
     */
    List<Purchase> subsPurchases ;
    /**
     * Maps a product id to the label from formatBillingPeriod; filled only for subscription
     * products that have a zero-priced phase.
     */
    private Map<String, String> subsTrialPeriods = new HashMap<>();

    /**
     * Maps a product id to formatted price text; subscriptions get the price of their first paid
     * phase, inapp products the price of their one-time offer.
     */
    private HashMap<String, String> price = new HashMap<String, String>();

    /**
     * Maps a product id to the ProductDetails from both detail queries; purchase can only start a
     * flow for ids present here.
     */
    private HashMap<String, ProductDetails> productDetailsHashMap = new HashMap<>();

    /**
     * Only stores the context and preference store; no billing connection exists until setup runs.
     */
    public Billing(Context context) {
        this.context = context;
        preferences = PreferencesUtil.getPreferences(context);
    }
    /**
     * Maps an ISO 8601 billing period to a trial label, and an unrecognised period such as P2W
     * keeps the default Free trial. P1W and P7D both give 7-day trial. A null argument throws,
     * because a switch on a String dereferences it.
     */
    public static String formatBillingPeriod(String billingPeriod) {
        String trialDescription = "Free trial";

        switch (billingPeriod) {
            case "P14D":
                trialDescription = "14-day trial";
                break;
            case "P1M":
                trialDescription = "1-month trial";
                break;
            case "P1D":
                trialDescription = "1-day trial";
                break;
            case "P1W":
            case "P7D":
                trialDescription = "7-day trial";
                break;
            case "P3D":
                trialDescription = "3-days trial";
                break;
        }

        return trialDescription;
    }
    /**
     * Returns null when the subscription detail query has not answered yet, or found no
     * zero-priced phase for sku.
     */
    public String getTrialPeriod(String sku) {
        return subsTrialPeriods.get(sku);
    }

    /**
     * Must run before purchase, getPrice or getTrialPeriod return useful data. The lists and
     * listener are replaced on every call, but the client is built and connected only while
     * billingClient is null, so a second call before destroy starts no new connection or queries.
     */
    public void setup( final Activity context, final List<String> inappSkus, List<String> subsSkus, BillingListener billingListener) {
        if (LOG) Log.i(TAG, "Billing.setup: inapp=" + inappSkus + " subs=" + subsSkus);
        this.inappSkus = inappSkus;
        this.subsSkus = subsSkus;
        skuList.addAll(inappSkus);
        skuList.addAll(subsSkus);
        this.billingListener = billingListener;
        this.context = context;

        if(billingClient == null){
            billingClient = BillingClient.newBuilder(context)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                            Log.i(TAG, "Billing.onPurchasesUpdated reponsecode -> " + billingResult.getResponseCode() + " list -> " + list);
                            // Only a successful result that carries a list does anything; any
                            // other response code leaves this callback without changes.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && list != null) {
                                // This Handler is bound to the looper of the thread running this
                                // callback, so each onPurchase is delivered on that thread after
                                // the loop ends.
                                Handler handler = new Handler();
                                for (final Purchase purchase : list) {
                                    // Pending purchases are skipped: nothing is stored,
                                    // acknowledged or reported until a later update gives
                                    // PURCHASED.
                                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                        Log.i(TAG, "Billing.onPurchasesUpdated.purchase: not purchased yet " + purchase.getProducts().get(0) + " state -> " + purchase.getPurchaseState());
                                        continue;
                                    }
                                    // Only the first product id of a purchase is recorded, with
                                    // the current time rather than the purchase time, under the
                                    // prefixed key that hasPaid reads.
                                    Log.i(TAG, "Billing.onPurchasesUpdated.purchase: BUY " + BILLING_PREFIX + purchase.getProducts().get(0));
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putLong(BILLING_PREFIX + purchase.getProducts().get(0), System.currentTimeMillis());
                                    // commit writes synchronously and returns false on failure,
                                    // which is reported to Analytics before apply is called on the
                                    // same editor.
                                    if (!editor.commit()) {
                                        Log.e(TAG, "Billing.onPurchasesUpdated: Exception saving purchase");
                                        Analytics.getInstance(Billing.this.context).onError("billing_commit");
                                        editor.apply();
                                    }

                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        // Play requires PURCHASED items to be acknowledged; the
                                        // response is only logged, so a failed acknowledgement is
                                        // not retried in this callback.
                                        if (!purchase.isAcknowledged()) {
                                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                    AcknowledgePurchaseParams.newBuilder()
                                                            .setPurchaseToken(purchase.getPurchaseToken())
                                                            .build();
                                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                                @Override
                                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                    Log.i(TAG, "Purchase acknowledged, response code: " + billingResult.getResponseCode());

                                                }
                                            });
                                        }
                                    }

                                    // onPurchase is posted rather than called directly, so the
                                    // listener runs after this callback returns and receives the
                                    // first product id.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            billingListener.onPurchase(purchase.getProducts().get(0));
                                        }
                                    });
                                }
                            }
                        }
                    })
                    // pendingPurchases for managing items that require payment steps outside the Billing Library before they can enter the PURCHASED state
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();

            // Every step that needs the service runs inside onBillingSetupFinished, so none of the
            // queries start before the connection attempt completes.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // The body below runs whatever response code the setup result carries.
                    Log.d(TAG, "Billing.onBillingSetupFinished: result -> " + billingResult);

                    // Each sku id, without the prefix, is seeded with 0 only when its key is
                    // absent, so existing values such as stored purchase times are left unchanged.
                    SharedPreferences.Editor editor = preferences.edit();
                    boolean save = false;
                    for (String inFrapSku : Billing.this.inappSkus) {
                        if (!preferences.contains(inFrapSku)) {
                            editor.putLong(inFrapSku, 0);
                            save = true;
                        }
                    }
                    for (String subSku : Billing.this.subsSkus) {
                        if (!preferences.contains(subSku)) {
                            editor.putLong(subSku, 0);
                            save = true;
                        }
                    }


                    // The editor is committed only when at least one key was added.
                    if (save && !editor.commit()) {
                        Log.e(TAG, "Billing.onBillingSetupFinished: error committing preferences");
                        Analytics.getInstance(Billing.this.context).onError("billing_commit");
                        editor.apply();
                    }

                    List<QueryProductDetailsParams.Product> inAppProductList = new ArrayList<>();
                    List<QueryProductDetailsParams.Product> subscriptionProductList = new ArrayList<>();

                    for(String skuName: skuList){

                        // prodType is used only in the log line below; the routing is done by the
                        // same test at the next branch.
                        String prodType = skuName.contains("sub") ?
                                "subs": "inapp";

                        Log.d(TAG, "Billing.onBillingSetupFinished.Product: Sku Name -> " +
                                skuName + " ProductType -> " + prodType);

                        // An id counts as a subscription when it contains sub, case-sensitive; for
                        // example, pro_sub_yearly goes to the subs list and pro_unlock to the
                        // inapp list.
                        if(skuName.contains("sub")){
                            subscriptionProductList.add(QueryProductDetailsParams.Product.
                                    newBuilder().setProductId(skuName).setProductType("subs")
                                    .build());
                        }
                        else{
                            inAppProductList.add(QueryProductDetailsParams.Product.
                                    newBuilder().setProductId(skuName).setProductType("inapp")
                                    .build());
                        }

                    }
                    QueryProductDetailsParams subscriptionParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(subscriptionProductList)
                                    .build();

                    QueryProductDetailsParams inappParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(inAppProductList)
                                    .build();
                    // Query for subs
                    billingClient.queryProductDetailsAsync(subscriptionParams,
                            new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
                            // Each returned product is cached by id for purchase, and subscription
                            // ids also get a price and trial label.
                            List<ProductDetails> productDetailsList = result.getProductDetailsList();
                            Log.d(TAG, "Billing.subs.onProductDetailsResponse: responseCode: " + billingResult);
                            for (ProductDetails productDetails : productDetailsList) {
                                // process returned productDetails
                                String sku_Name = productDetails.getProductId();
                                Log.d(TAG, "Billing.subs.onProductDetailsResponse: SKU " +sku_Name +
                                        " productDetails:" + productDetails);
                                // keep product details by product id to launch the purchase flow later
                                productDetailsHashMap.put(sku_Name, productDetails);

                                if (sku_Name.contains("sub")) {
                                    String prodPrice = null;

                                    // Get the list of subscription offers available for the product.
                                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                                    // the price is the first non-free pricing phase
                                    if (subscriptionOfferDetailsList != null) {
                                        // Offers are scanned in order, and the first phase with a
                                        // positive price wins. For example, phases [free P1W, 4.99
                                        // P1Y] give 4.99, and the inner and outer breaks stop at
                                        // that first match.
                                        for (ProductDetails.SubscriptionOfferDetails offerDetails : subscriptionOfferDetailsList) {
                                            for (ProductDetails.PricingPhase pricingPhase : offerDetails.getPricingPhases().getPricingPhaseList()) {
                                                if (pricingPhase.getPriceAmountMicros() > 0) {
                                                    prodPrice = pricingPhase.getFormattedPrice();
                                                    break;
                                                }
                                            }
                                            if (prodPrice != null) {
                                                break;
                                            }
                                        }
                                    }

                                    // When there is no paid phase, no price is stored and getPrice
                                    // returns null for this id.
                                    if (prodPrice != null) {
                                        Billing.this.price.put(sku_Name, prodPrice);
                                    }

                                    if (subscriptionOfferDetailsList != null) {
                                        // Find the trial period if it exists
                                        boolean found = false;
                                        // found stops the outer loop after the first offer with a
                                        // zero-priced phase, so one trial label is kept per
                                        // product; with the example phases above it is 7-day
                                        // trial.
                                        for (int i = 0; i < subscriptionOfferDetailsList.size() && !found; i++) {
                                            List<ProductDetails.PricingPhase> pricingPhases = subscriptionOfferDetailsList.get(i).getPricingPhases().getPricingPhaseList();
                                            for (int j = 0; j < pricingPhases.size(); j++) {
                                                ProductDetails.PricingPhase pricingPhase = pricingPhases.get(j);
                                                // If a pricing phase has a price amount of 0, it is a trial period
                                                if (pricingPhase.getPriceAmountMicros() == 0) {
                                                    String isoPeriod = pricingPhase.getBillingPeriod();
                                                    String trialPeriod = Billing.formatBillingPeriod(isoPeriod);
                                                    Billing.this.subsTrialPeriods.put(sku_Name, trialPeriod);
                                                    Log.d(TAG, "Billing.subs.onProductDetailsResponse: isoPeriod:" + isoPeriod);
                                                    found = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            Log.d(TAG, "Billing.subs.onProductDetailsResponse: price:" + Billing.this.price);
                        }
                    });
                    //Query for inapp
                    billingClient.queryProductDetailsAsync(inappParams,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
                                    // Each returned product is cached by id and priced from its
                                    // one-time offer.
                                    List<ProductDetails> productDetailsList = result.getProductDetailsList();
                                    Log.d(TAG, "Billing.inapp.onProductDetailsResponse: responseCode: " + billingResult);
                                    for (ProductDetails productDetails : productDetailsList) {
                                        String sku_Name = productDetails.getProductId();
                                        Log.d(TAG, "Billing.inapp.onProductDetailsResponse: SKU " +sku_Name);
                                        // keep product details by product id to launch the purchase flow later
                                        productDetailsHashMap.put(sku_Name, productDetails);
                                        // Every product returned here is treated as having a
                                        // one-time offer, whose formatted price becomes its
                                        // getPrice value.
                                        Billing.this.price.put(sku_Name, productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());

                                    }
                                }
                            });


                    // Check Undelivered Purchases - otPurchases & subsPurchases

                    // Fetch inapp returns one time products that are successfully bought but not consumed

                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                            (BillingResult billingResult1, List<Purchase> purchaseList) -> {
                                // Set before the result is checked, so a failed query still
                                // completes its half of triggerListenerIfReady, with an empty
                                // list.
                                paidOtSkus = new ArrayList<String>();
                                otPurchases = purchaseList;

                                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {

                                    SharedPreferences.Editor purchaseEditor = preferences.edit();

                                    boolean savePurchases = false;
                                    for (Purchase purchase : purchaseList) {
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            // Stores the purchase time under the bare product id,
                                            // the same key seeded with 0 above, not under
                                            // BILLING_PREFIX; only the first product id of each
                                            // purchase is used.
                                            purchaseEditor.putLong(purchase.getProducts().get(0), purchase.getPurchaseTime());
                                            savePurchases = true;
                                            paidOtSkus.add(purchase.getProducts().get(0));
                                            Log.i(TAG, "Billing.setup: INAPP Purchase valid: " + purchase.getProducts().get(0));
                                        }
                                    }


                                    if (savePurchases && !purchaseEditor.commit()) {
                                        Log.e(TAG, "Billing.onQueryPurchasesResponse: error committing preferences");
                                        Analytics.getInstance(Billing.this.context).onError("billing_commit");
                                        purchaseEditor.apply();
                                    }
                                }
                                // Called from both owned-purchase callbacks, so the report goes
                                // out from whichever finishes last.
                                triggerListenerIfReady();
                            }
                    );

                    // Fetch subs returns the subscriptions currently owned

                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                            (BillingResult billingResult1, List<Purchase> purchaseList) -> {
                                // Same handling as the inapp query, here for the subscriptions
                                // currently owned; the check below reads subsPurchases, just
                                // assigned from purchaseList.
                                paidSubsSkus = new ArrayList<String>();
                                subsPurchases = purchaseList;

                                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && subsPurchases != null) {

                                    SharedPreferences.Editor purchaseEditor = preferences.edit();

                                    boolean savePurchases = false;
                                    for (Purchase purchase : subsPurchases) {
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            purchaseEditor.putLong(purchase.getProducts().get(0), purchase.getPurchaseTime());
                                            savePurchases = true;
                                            paidSubsSkus.add(purchase.getProducts().get(0));
                                            Log.i(TAG, "Billing.setup: SUBS Purchase valid: " + purchase.getProducts().get(0));
                                        }
                                    }


                                    if (savePurchases && !purchaseEditor.commit()) {
                                        Log.e(TAG, "Billing.setup: Exception saving purchases");
                                        // Commit failures here are reported as config_commit
                                        // rather than billing_commit.
                                        Analytics.getInstance( Billing.this.context ).onError(
                                                "config_commit");
                                        purchaseEditor.apply();
                                    }
                                }
                                triggerListenerIfReady();
                            }
                    );
                }

                // Disconnection is ignored; billingClient stays non-null, so setup will not
                // reconnect until destroy clears it.
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * Does nothing until both query callbacks have set their list. It then joins them, inapp
     * first, and posts onBillingSetup to the main looper, so the listener runs on the main thread
     * whatever thread the query callbacks use; for example, paidOtSkus [a] and paidSubsSkus
     * [s_sub] give [a, s_sub].
     */
    private void triggerListenerIfReady()
    {
        if( paidOtSkus != null && paidSubsSkus != null )
        {
            Log.d( TAG, "Billing.triggerListenerIfReady: billingListener: " + billingListener.getClass().getPackage().getName() );

            // A new list is built, so later replacement of the fields does not change what the
            // posted callback delivers.
            List<String> paidSkus = new ArrayList<>() ;
            paidSkus.addAll(paidOtSkus) ;
            paidSkus.addAll(paidSubsSkus) ;
            Handler handler = new Handler( Looper.getMainLooper() ) ;
            handler.post( new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d( TAG, "Billing.triggerListenerIfReady: calling billingListener.onBillingSetup on main thread" );
                    billingListener.onBillingSetup(paidSkus) ;
                }
            }) ;
        }
    }

    /**
     * Returns true whenever subsSkus has at least one entry, since each entry is found in its own
     * list. An empty list gives false, and a null list before setup is reported to Analytics and
     * also gives false.
     */
    public boolean areSubscriptionsSupported() {
        if( subsSkus == null )
        {
            Analytics.getInstance( context ).onError("billing-skudetailsmap-null");
        }
        else {
            for (String currentSku : subsSkus) {
                if (subsSkus.contains(currentSku)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds the period to time with Calendar in the default time zone. Only the single character
     * after P is parsed as the count, and only W and M use it; any other unit adds exactly one
     * year, so P3M adds three months, P1Y one year and P2Y also one year.
     */
    private long getExpiration(long time, String iso8601Duration) {
        // A non-digit at index 1 throws NumberFormatException.
        int duration = Integer.parseInt(iso8601Duration.substring(1, 2));
        String typeString = iso8601Duration.substring(2);
        Calendar purchaseDate = Calendar.getInstance();
        purchaseDate.setTimeInMillis(time);
        if (typeString.equals("W")) {
            purchaseDate.add(Calendar.WEEK_OF_YEAR, duration);
        } else if (typeString.equals("M")) {
            purchaseDate.add(Calendar.MONTH, duration);
        } else {
            // default type is Year
            purchaseDate.add(Calendar.YEAR, 1);
        }
        return purchaseDate.getTimeInMillis();
    }

    /**
     * Reads the timestamp under BILLING_PREFIX plus paidSku, and a missing key or 0 means unpaid.
     * A positive time counts as paid until one year after it, so a purchase stored 30 days ago is
     * still paid and one stored 400 days ago is not. The loop only logs every prefixed key.
     */
    public boolean hasPaid(String paidSku) {
        final String key = BILLING_PREFIX + paidSku;
        Map<String,?> keys = preferences.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()){
            if( entry.getKey().startsWith( BILLING_PREFIX ) ) {
                Log.d(TAG, "Billing.hasPaid: prefix buy object " + entry.getKey());
            }
        }

        Log.d(TAG, "Billing.hasPaid: key: " + key);

        long time = preferences.getLong(key, 0);
        if (time > 0) {
            long expiration = getExpiration(time, DEFAULT_PERIOD_ISO8601);
            boolean paid = expiration > System.currentTimeMillis();
            if( LOG ) Log.d(TAG, "Billing.hasPaid: sku=" + paidSku + " paid=" + paid );
            return paid;
        } else {
            if( LOG ) Log.d(TAG, "Billing.hasPaid: sku=" + paidSku + " paid=false" );
            return false;
        }
    }

    /**
     * Returns the prefixed keys themselves, such as billing-v3_pro rather than pro, in the map's
     * iteration order and without any expiry check. Purchase times that the owned-purchase queries
     * write under bare ids are not included.
     */
    public List<String> getPaidSkus() {
        List<String> paidSkus = new ArrayList<>();
        Map<String,?> keys = preferences.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()){

            if( entry.getKey().startsWith( BILLING_PREFIX ) ) {
                Log.d("IDMOBILE", "PayedSKU " + entry.getKey());
                paidSkus.add(entry.getKey());
            }
        }

        // Log the caller
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Element 3 of the trace is logged as the caller; the length check avoids an out-of-range
        // index on a short trace.
        if (stackTraceElements.length > 3) {
            StackTraceElement caller = stackTraceElements[3];
            Log.d("IDMOBILE", "getPaidSkus() called from: " + caller.getClassName() + "." + caller.getMethodName() + " at " + caller.getLineNumber());
        }
        return paidSkus;
    }

    /**
     * Same prefixed-key write as onPurchasesUpdated, using the current time, so hasPaid treats sku
     * as paid for a year from now.
     */
    private void savePaidSku(String sku) {
        if( LOG ) Log.i(TAG, "Billing.savePaidSku: sku=" + sku);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(BILLING_PREFIX + sku, System.currentTimeMillis());
        if (!editor.commit()) {
            Log.e(TAG, "Billing.savePaidSku: Exception saving sku");
            Analytics.getInstance( context ).onError("billing_commit");
            editor.apply();
        }
    }

    public void migrate() {
    }

    /**
     * Ends the connection and clears billingClient so that a later setup builds and connects a new
     * client; the cached details, prices and paid lists are kept.
     */
    public void destroy() {
        if (billingClient != null) {
            if( LOG ) Log.i(TAG, "Billing.destroy: ending billingClient connection");
            billingClient.endConnection();
            // better clean up billingService
            billingClient = null;
        }
    }

    /**
     * Null until the detail query for skuString has answered, and also for a subscription without
     * a paid phase.
     */
    public String getPrice(String skuString) {
        if( LOG ) Log.i(TAG, "Billing.getPrice: sku:" + skuString + " price.get(sku):" + price.get(skuString) );
        return price.get(skuString) ;
    }

    /**
     * Returns true only when Play accepted the launch of the flow; the outcome of the purchase
     * itself arrives later in onPurchasesUpdated. Returns false without launching when no details
     * were cached for skuName.
     */
    public boolean purchase(Activity activity, String skuName) {
        boolean buy = false;
        //Based on skuName, determine the product Type
        String productType = skuName.toLowerCase().contains("sub") ?
                "subs" : "inapp";

        Log.d(TAG, "Billing.purchase: productDetailsHashMap contains SKU "
                + productDetailsHashMap.containsKey(skuName)
                + " value=" + productDetailsHashMap.get(skuName)
                + " with sku |" + skuName + "|");ProductDetails productDetails = productDetailsHashMap.get(skuName);
        Log.d(TAG, "Billing.purchase: productDetails=" + productDetails);

        if(productDetails == null){
            return buy;
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

        if (productType.equals("subs")) {
            // if this is a subscription, we must have a subscriptionOfferDetail object
            // not really sure how to handle the case where there are several offerDetails
            // for google play, it looks like we always have at least one, let's take the first one in the list
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build()
            );
        }
        else
        {
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
        }

        // One product per flow; it is launched on the context field, the Activity stored by setup,
        // and the activity argument is not passed to launchBillingFlow.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
       // Handle the result.
        BillingResult billingResult = billingClient.launchBillingFlow((Activity) context, billingFlowParams);

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            buy = true;
        }
        return buy;
    }

    /**
     * True only when resultCode is 0, the value of BillingClient.BillingResponseCode.OK; context
     * is not read.
     */
    public static boolean  hasInappBilling(Context context, int resultCode) {
        return (resultCode == 0);
    }

}
