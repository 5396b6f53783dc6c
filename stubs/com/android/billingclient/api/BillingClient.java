// Stand-in for Google Play Billing, which no registry serves: a store where nothing is paid.
// It connects at once, reports as owned only what a test's own call to setOwnedProductForTest
// gave it, and refuses every purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private static final List<String> s_OwnedProducts = new ArrayList<>();

    /** For tests only: the store reports the product as owned. */
    public static void setOwnedProductForTest(String productId) {
        s_OwnedProducts.add(productId);
    }

    /** For tests only: the store owns nothing again. */
    public static void clearOwnedProductsForTest() {
        s_OwnedProducts.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (String productId : s_OwnedProducts) {
            purchases.add(new Purchase(productId));
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }
}
