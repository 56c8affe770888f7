package com.tellalio.android.argus.premium;

/**
 * The parts of a store product id that tell its subscription period, e.g. the "1m" in
 * "com.fitnessbuddy.premium.caloriesbuddy.1m.10usd.int".
 */
public enum ProductSuffix {
    MONTHLY(".1m."),
    YEARLY(".1y.");

    private final String stringValue;

    ProductSuffix(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
