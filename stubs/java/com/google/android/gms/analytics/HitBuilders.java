// Stand-in for the Google Analytics hit builders: each gathers a hit's type and fields in a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<String, String>();

        HitBuilder(String hitType) {
            // Keys here are plain words such as "hit", "category" and "transaction". The public
            // builders use Measurement Protocol keys such as "&t", "&ec" and "&ti", so code that
            // reads the built map by key finds other names with the real SDK.
            params.put("hit", hitType);
        }

        @SuppressWarnings("unchecked")
        T set(String name, Object value) {
            params.put(name, String.valueOf(value));
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() { super("event"); }

        public EventBuilder setCategory(String category) { return set("category", category); }

        public EventBuilder setAction(String action) { return set("action", action); }

        public EventBuilder setLabel(String label) { return set("label", label); }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder() { super("transaction"); }

        public TransactionBuilder setTransactionId(String transactionId) { return set("transaction", transactionId); }

        public TransactionBuilder setAffiliation(String affiliation) { return set("affiliation", affiliation); }

        public TransactionBuilder setRevenue(double revenue) { return set("revenue", revenue); }

        public TransactionBuilder setTax(double tax) { return set("tax", tax); }

        public TransactionBuilder setShipping(double shipping) { return set("shipping", shipping); }

        public TransactionBuilder setCurrencyCode(String currencyCode) { return set("currency", currencyCode); }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() { super("item"); }

        public ItemBuilder setTransactionId(String transactionId) { return set("transaction", transactionId); }

        public ItemBuilder setName(String name) { return set("name", name); }

        public ItemBuilder setSku(String sku) { return set("sku", sku); }

        public ItemBuilder setCategory(String category) { return set("category", category); }

        public ItemBuilder setPrice(double price) { return set("price", price); }

        public ItemBuilder setQuantity(long quantity) { return set("quantity", quantity); }

        public ItemBuilder setCurrencyCode(String currencyCode) { return set("currency", currencyCode); }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() { super("screenview"); }
    }
}
