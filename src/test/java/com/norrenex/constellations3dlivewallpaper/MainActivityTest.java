package com.norrenex.constellations3dlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.norrenex.constellations3dlivewallpaper.common.WpConst;
import com.norrenex.constellations3dlivewallpaper.gllivewallpaper.MainWallpaperService;
import com.norrenex.constellations3dlivewallpaper.prefs.LiveWallpaperPreferenceActivity;
import com.norrenex.lib_ui_base.BillingSupportDonation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Labels in position order; clickRow and assertRows index rows by these positions.
     */
    private static final String[] LABELS = {"Rate app", "Set wallpaper", "Settings", "Website", "More wallpapers"};
    private static final String APP_PAGE = "details?id=com.norrenex.constellations3dlivewallpaper";

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private void assertRows(int[] icons) {
        // setup() runs the activity's lifecycle on this test's controller, so assertRows must be
        // the only setup call in its test.
        ListView list = controller.setup().get().findViewById(R.id.mylist);
        assertEquals(LABELS.length, list.getAdapter().getCount());
        for (int i = 0; i < LABELS.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(LABELS[i], ((TextView) row.findViewById(R.id.label)).getText().toString());
            ImageView icon = row.findViewById(R.id.icon);
            // getCreatedFromResId gives the drawable resource the icon was loaded from, so the
            // check compares resources, not pixels.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    @Config(qualifiers = "notnight")
    public void opensWithFiveLabelledRowsWithTheDayIcons() {
        // With "notnight" the day icons, the _l drawables, are expected in row order.
        assertRows(new int[] {R.drawable.picto_like_l, R.drawable.picto_walp_l, R.drawable.picto_sett_l,
                R.drawable.picto_web_l, R.drawable.picto_more_l});
    }

    @Test
    @Config(qualifiers = "night")
    public void inNightModeTheRowsShowTheNightIcons() {
        // With "night" the _dc drawables are expected in the same row order.
        assertRows(new int[] {R.drawable.picto_like_dc, R.drawable.picto_walp_dc, R.drawable.picto_sett_dc,
                R.drawable.picto_web_dc, R.drawable.picto_more_dc});
    }

    private Intent clickRow(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.mylist);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The intent is removed from Robolectric's queue, so each click is read on its own.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static void assertSetWallpaper(Intent intent) {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The extra names the component the live wallpaper picker is asked to show; only its class
        // name is checked.
        ComponentName service = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(MainWallpaperService.class.getName(), service.getClassName());
    }

    @Test
    public void eachRowAndTheSplashImageStartTheirActionsWithTheWebStoreWhereNoStoreAppAnswers() {
        MainActivity activity = controller.setup().get();

        assertView("https://play.google.com/store/apps/" + APP_PAGE, clickRow(activity, 0));
        assertSetWallpaper(clickRow(activity, 1));
        assertEquals(LiveWallpaperPreferenceActivity.class.getName(), clickRow(activity, 2).getComponent().getClassName());
        assertView("https://www.norrenex.com", clickRow(activity, 3));
        assertView("https://play.google.com/store/search?q=pub:Norrenex", clickRow(activity, 4));

        // The splash image starts the same change-live-wallpaper intent as row 1.
        activity.findViewById(R.id.imageView).performClick();
        assertSetWallpaper(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateAndMoreOpenTheStoreAppWhereOneAnswers() {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Main";
        for (String uri : new String[] {"market://" + APP_PAGE, "market://search?q=pub:Norrenex"}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), store);
        }
        MainActivity activity = controller.setup().get();

        assertView("market://" + APP_PAGE, clickRow(activity, 0));
        assertView("market://search?q=pub:Norrenex", clickRow(activity, 4));
    }

    @Test
    public void theSplashImageHidesInLandscapeAndShowsAgainInPortrait() {
        View splash = controller.setup().get().findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, splash.getVisibility());

        // The splash view is looked up once, so these checks pass only if the activity changes
        // that same view on a configuration change.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, splash.getVisibility());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, splash.getVisibility());
    }

    @Test
    public void aDonationThatTheStoreReportsAsOwnedIsRestoredAtStart() {
        Context context = RuntimeEnvironment.getApplication();
        controller.setup();
        // The first start, with nothing owned, leaves no donation recorded.
        assertFalse(BillingSupportDonation.CheckForDonations(context, WpConst.DONATE_SETTINGS));

        // The owned product is a static test setting of BillingClient; clearing it in finally
        // keeps it from reaching other tests even if setup throws.
        BillingClient.setOwnedProductForTest(WpConst.SKU_DONATE);
        try {
            // A second activity is built so its start sees the owned SKU_DONATE; the check turning
            // true afterwards shows that start recorded the donation.
            Robolectric.buildActivity(MainActivity.class).setup();
        } finally {
            BillingClient.clearOwnedProductsForTest();
        }

        assertTrue(BillingSupportDonation.CheckForDonations(context, WpConst.DONATE_SETTINGS));
    }
}
