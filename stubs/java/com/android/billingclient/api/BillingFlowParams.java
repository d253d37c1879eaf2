// Stand-in for the Play Billing Library's billing flow parameters: the SKU to buy and its type.
package com.android.billingclient.api;

public class BillingFlowParams {
    final String sku;

    private BillingFlowParams(Builder builder) {
        sku = builder.sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String sku;

        public Builder setSku(String sku) { this.sku = sku; return this; }

        public Builder setType(String type) { return this; }

        public BillingFlowParams build() { return new BillingFlowParams(this); }
    }
}
