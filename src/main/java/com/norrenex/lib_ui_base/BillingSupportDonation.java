package com.norrenex.lib_ui_base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * A donation bought through the store, saved in the default SharedPreferences once the store
 * reports it as owned.
 */
public class BillingSupportDonation implements PurchasesUpdatedListener {
    /** The value saved under the prefs key for a donation; the app reads it as DONATE_VALUE. */
    private static final long DONATION_VALUE = 100;

    private BillingClient m_BillingClient;
    private Activity m_Activity;
    private int m_iErrorMessage;
    private String m_sSkuNoAds;
    private String m_sSku;
    private String m_sPrefsKey;
    private boolean m_bRestartAfterPurchase = false;

    public void SetErrorMessage(int stringId) {
        m_iErrorMessage = stringId;
    }

    /**
     * Connects to the store and saves a donation that it reports as owned.
     */
    public void Init(Activity activity, String skuNoAds, String sku, String prefsKey) {
        m_Activity = activity;
        m_sSkuNoAds = skuNoAds;
        m_sSku = sku;
        m_sPrefsKey = prefsKey;
        m_BillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        m_BillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    m_BillingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP,
                            (result, purchases) -> savePurchases(result, purchases));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void LaunchDonation(Activity activity) {
        launch(activity, false);
    }

    /**
     * As LaunchDonation, and the activity is recreated once the donation is bought.
     */
    public void LaunchDonationAndRestartActivity(Activity activity) {
        launch(activity, true);
    }

    private void launch(Activity activity, boolean bRestart) {
        m_Activity = activity;
        m_bRestartAfterPurchase = bRestart;
        BillingResult result = m_BillingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setProductId(m_sSkuNoAds).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            showError();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (savePurchases(billingResult, purchases)) {
            if (m_bRestartAfterPurchase) {
                m_Activity.recreate();
            }
        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            showError();
        }
    }

    /**
     * @return true when the purchases hold one of the donation's products, which is then saved
     */
    private boolean savePurchases(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            List<String> products = purchase.getProducts();
            if (products.contains(m_sSkuNoAds) || products.contains(m_sSku)) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(m_Activity).edit();
                editor.putLong(m_sPrefsKey, DONATION_VALUE);
                editor.apply();
                return true;
            }
        }
        return false;
    }

    private void showError() {
        try {
            Toast.makeText(m_Activity, m_iErrorMessage, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("Error:", "BillingSupportDonation.showError() FAIL");
        }
    }

    /**
     * True when a donation is saved under prefsKey.
     */
    public static boolean CheckForDonations(Context context, String prefsKey) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(prefsKey, 0) == DONATION_VALUE;
    }
}
