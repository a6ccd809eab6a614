// Stand-in for Google Play in-app billing, which is not rebuilt here: what the store tells of a
// product. The stand-in store has no price list, so price and description stay empty.
package com.android.vending.billing;

public class SkuDetails {
    private final String type;
    private final String price;
    private final String description;

    public SkuDetails(String type, String price, String description) {
        this.type = type;
        this.price = price;
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
