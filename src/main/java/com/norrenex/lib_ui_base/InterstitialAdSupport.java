package com.norrenex.lib_ui_base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps one interstitial ad loaded for a settings screen, and counts the screen's steps between
 * ads.
 */
public class InterstitialAdSupport {
    private static InterstitialAd m_InterstitialAd = null;
    private static boolean m_bLoading = false;
    private static boolean m_bLoadError = false;

    public static void CreateAd(Context context, String adUnitId) {
        m_bLoading = true;
        m_bLoadError = false;
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                m_InterstitialAd = interstitialAd;
                m_bLoading = false;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                m_InterstitialAd = null;
                m_bLoading = false;
                m_bLoadError = true;
            }
        });
    }

    /**
     * True when no ad is loaded or loading.
     */
    public static boolean IsNeedNew() {
        return m_InterstitialAd == null && !m_bLoading;
    }

    public static boolean IsLoadError() {
        return m_bLoadError;
    }

    /**
     * Hands over the loaded ad, which can show once; null when none is loaded.
     */
    public static InterstitialAd GetAd() {
        InterstitialAd ad = m_InterstitialAd;
        m_InterstitialAd = null;
        return ad;
    }

    public static int GetAdsStep(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void SetAdsStep(Context context, int step, String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, step);
        editor.apply();
    }
}
