// Stand-in for Google Play in-app billing, which is not rebuilt here. The store answers at once,
// on the calling thread. A purchase answers unpaid, as a failure, unless a test has called
// setStorePays(true); a paid purchase is owned by the store as a whole until it is consumed.
// No key is checked.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static boolean storePays = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String key) {
    }

    /** For tests only: whether the purchases that follow are paid. */
    public static void setStorePays(boolean pays) {
        storePays = pays;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        // With querySkuDetails set, the library also fetches details for the skus already owned.
        // This stub adds details only for moreSkus, while still listing every owned purchase.
        Inventory inventory = new Inventory();
        inventory.purchases.putAll(owned);
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inventory.skuDetails.put(sku, new SkuDetails("inapp", "", ""));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        if (!storePays) {
            listener.onIabPurchaseFinished(new IabResult(false, "User canceled."), null);
            return;
        }
        Purchase purchase = new Purchase(sku);
        owned.put(sku, purchase);
        listener.onIabPurchaseFinished(new IabResult(true, "Success"), purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean consumed = owned.remove(purchase.getSku()) != null;
        listener.onConsumeFinished(purchase, new IabResult(consumed, consumed ? "Successful consume of sku "
                + purchase.getSku() : "Item not owned: " + purchase.getSku()));
    }

    /** The stand-in holds no connection to the store, so there is nothing to release. */
    public void dispose() {
    }
}
