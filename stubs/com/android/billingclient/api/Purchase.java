// Stand-in for Google Play Billing's Purchase: one purchase of the stand-in store. Only tests
// create them (through the public constructor) and record them with BillingClient.addTestPurchase.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {

    /** Values of {@link #getPurchaseState()}. */
    public @interface PurchaseState {
        /**
         * Only PURCHASED exists here; the library also has pending and unspecified states.
         */
        int PURCHASED = 1;
    }

    private final String sku;
    private final long purchaseTime;
    private final String purchaseToken;
    private final int purchaseState;
    private volatile boolean acknowledged;

    /**
     * Test hook (not the real API's constructor; only tests call it, never src/main).
     *
     * @param sku           the product id bought, e.g. "wp_premium.1yr"
     * @param purchaseTime  when it was bought, in milliseconds since the epoch
     * @param purchaseToken the token that identifies the purchase (acknowledgePurchase matches it)
     * @param purchaseState one of {@link PurchaseState}
     */
    public Purchase(String sku, long purchaseTime, String purchaseToken, int purchaseState) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void markAcknowledged() {
        acknowledged = true;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }
}
