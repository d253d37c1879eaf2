// Stand-in for the price of an Amazon In-App Purchasing product: its value and currency.
package com.amazon.device.iap.model;

import java.math.BigDecimal;
import java.util.Currency;

public final class Price {
    private final BigDecimal value;
    private final Currency currency;

    public Price(BigDecimal value, Currency currency) {
        this.value = value;
        this.currency = currency;
    }

    public BigDecimal getValue() { return value; }

    public Currency getCurrency() { return currency; }
}
