// Stand-in for Google Play in-app billing, which is not rebuilt here: a product as the market
// dialog lists it. Type and description are taken but not kept, since nothing reads them.
package com.android.vending.billing;

public class SkuDetailsLight {
    private final String sku;
    private final String price;
    private final String title;

    public SkuDetailsLight(String sku, String type, String price, String title, String description) {
        this.sku = sku;
        this.price = price;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
