// Stand-in for Google Play Billing's SkuDetails: a product the store lists. Only the stand-in
// BillingClient creates them (none can be bought here).
package com.android.billingclient.api;

public class SkuDetails {
    /**
     * Only the price is kept; the library's SkuDetails also carries the product id, title and
     * type.
     */
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    /** The formatted price, e.g. "$4.99". */
    public String getPrice() {
        return price;
    }
}
