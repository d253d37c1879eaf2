// Stand-in for the Play Billing Library's SKU details query: the SKUs and their type.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final List<String> skus;
    final String type;

    private SkuDetailsParams(Builder builder) {
        skus = builder.skus;
        type = builder.type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus;
        private String type;

        public Builder setSkusList(List<String> skus) { this.skus = skus; return this; }

        public Builder setType(String type) { this.type = type; return this; }

        public SkuDetailsParams build() { return new SkuDetailsParams(this); }
    }
}
