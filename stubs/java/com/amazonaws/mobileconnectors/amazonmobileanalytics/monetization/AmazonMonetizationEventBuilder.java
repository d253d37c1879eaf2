// Stand-in for the AWS Mobile Analytics SDK's monetization event builder
// (com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization), which can't be had here.
// Letter names as in the SDK build the code uses: a(client) starts a builder, e(productId),
// d(formattedPrice) and b(quantity) fill it, a() builds the purchase event.
package com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

public class AmazonMonetizationEventBuilder {
    private final EventClient client;
    private String productId;
    private String formattedPrice;
    private double quantity;

    private AmazonMonetizationEventBuilder(EventClient client) {
        this.client = client;
    }

    public static AmazonMonetizationEventBuilder a(EventClient client) {
        return new AmazonMonetizationEventBuilder(client);
    }

    public AmazonMonetizationEventBuilder e(String productId) {
        this.productId = productId;
        return this;
    }

    public AmazonMonetizationEventBuilder d(String formattedPrice) {
        this.formattedPrice = formattedPrice;
        return this;
    }

    public AmazonMonetizationEventBuilder b(double quantity) {
        this.quantity = quantity;
        return this;
    }

    public AnalyticsEvent a() {
        return client.b("_monetization.purchase").a("_product_id", productId).a("_item_price_formatted", formattedPrice).b("_quantity", quantity);
    }
}
