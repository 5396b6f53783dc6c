package com.norrenex.lib_ui_base;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * The actions of a launcher screen's rows. A start that fails is only logged.
 */
public class MainActivitySupport {
    private static final String WEBSITE_URL = "https://www.norrenex.com";
    private static final String MARKET_APP = "market://details?id=";
    private static final String STORE_APP_PAGE = "https://play.google.com/store/apps/details?id=";
    private static final String MARKET_MORE = "market://search?q=pub:Norrenex";
    private static final String STORE_MORE_PAGE = "https://play.google.com/store/search?q=pub:Norrenex";

    /**
     * Opens the store app at marketUri, or the web page where no store app answers.
     */
    private static void openStore(Activity activity, String marketUri, String webUri) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
        if (market.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(activity, market);
        } else {
            startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }

    private static boolean startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e("Error:", "startActivity() FAIL: " + intent);
            return false;
        }
    }

    public static void onLikeButton(Activity activity) {
        String packageName = activity.getPackageName();
        openStore(activity, MARKET_APP + packageName, STORE_APP_PAGE + packageName);
    }

    /**
     * Opens the system's preview of the given live wallpaper service, or the live wallpaper
     * chooser where that fails.
     */
    public static void onSetWallpaperButton(Activity activity, Class<?> service) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, service));
        if (!startActivity(activity, intent)) {
            startActivity(activity, new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        }
    }

    public static void onSettingsButton(Activity activity, Class<?> settings) {
        startActivity(activity, new Intent(activity, settings));
    }

    public static void onWebsiteButton(Activity activity) {
        startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(WEBSITE_URL)));
    }

    public static void onMoreButton(Activity activity) {
        openStore(activity, MARKET_MORE, STORE_MORE_PAGE);
    }

    /**
     * The splash image shows in portrait only.
     */
    public static void onConfigurationChanged_SplashImage(Configuration newConfig, ImageView splashImage) {
        splashImage.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
    }
}
