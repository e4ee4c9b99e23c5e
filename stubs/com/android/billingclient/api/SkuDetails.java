// Stand-in for Google Play Billing's SkuDetails: a product the store lists. The stand-in store
// lists none, so nothing outside this package creates one.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** The formatted price, e.g. "$4.99". */
    public String getPrice() {
        return price;
    }
}
