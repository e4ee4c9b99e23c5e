// Stand-in for Google Play Billing's SkuDetailsParams: which products to look up (the type is not
// kept: the stand-in store lists every product asked for the same way).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private final List<String> skusList;

    private SkuDetailsParams(List<String> skusList) {
        this.skusList = skusList;
    }

    List<String> getSkusList() {
        return skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skusList = new ArrayList<>();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        /**
         * The library's build throws when the type or the product list is unset; this one never
         * does.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList);
        }
    }
}
