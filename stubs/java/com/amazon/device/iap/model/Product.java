// Stand-in for an Amazon In-App Purchasing product: its SKU and price.
package com.amazon.device.iap.model;

public final class Product {
    private final String sku;
    private final Price price;

    public Product(String sku, Price price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() { return sku; }

    public Price getPrice() { return price; }
}
