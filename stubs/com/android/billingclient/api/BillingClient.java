// Stand-in for Google Play Billing (BillingClient, API 4.0.0 names): there is no store here, so it
// answers unpaid. startConnection reports OK; the store lists each product asked for, priced
// "not for sale here" (PremiumBillingManager checks the purchases only once its product is listed);
// queryPurchasesAsync answers the purchases a test recorded (none by default); launchBillingFlow
// answers BILLING_UNAVAILABLE; acknowledgePurchase marks a recorded purchase acknowledged.
// Every listener is called on the calling thread, before the method returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Response codes of {@link BillingResult#getResponseCode()}. */
    public @interface BillingResponseCode {
        /**
         * Only four of the library's response codes exist here, with the library's values.
         */
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    /** Purchases the store knows of; only tests put any here. */
    private static final List<Purchase> recordedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, while the library's build throws unless this was called, so leaving
         * the call out passes tests but fails on a device.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!connected) {
            listener.onSkuDetailsResponse(disconnected(), new ArrayList<SkuDetails>());
            return;
        }
        List<SkuDetails> listed = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            listed.add(new SkuDetails("not for sale here"));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), listed);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        if (!connected) {
            listener.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>());
            return;
        }
        List<Purchase> purchases;
        synchronized (recordedPurchases) {
            purchases = new ArrayList<>(recordedPurchases);
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return disconnected();
        }
        // nothing can be bought here, so the purchases listener is never told of a purchase
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }

    /**
     * Acknowledging changes the Purchase objects that a test or an earlier query already holds; a
     * library Purchase is a fixed snapshot, so there only a new queryPurchasesAsync shows the
     * acknowledgement.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        if (!connected) {
            listener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        Purchase found = null;
        synchronized (recordedPurchases) {
            for (Purchase purchase : recordedPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.markAcknowledged();
                    found = purchase;
                }
            }
        }
        if (found == null) {
            listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED));
        } else {
            listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
        }
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * Test hook (not part of the real API; only tests call it, never src/main): records a purchase
     * that queryPurchasesAsync answers from now on.
     */
    public static void addTestPurchase(Purchase purchase) {
        synchronized (recordedPurchases) {
            recordedPurchases.add(purchase);
        }
    }

    /** Test hook (not part of the real API; only tests call it): forgets every recorded purchase. */
    public static void clearTestPurchases() {
        synchronized (recordedPurchases) {
            recordedPurchases.clear();
        }
    }
}
