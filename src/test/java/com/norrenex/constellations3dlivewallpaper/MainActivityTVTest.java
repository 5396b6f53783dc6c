/*
 * Robolectric tests of the TV launcher list: the row labels, and what each row starts when
 * clicked. clickRow builds a row view from the adapter, clicks it and reads the next intent
 * Robolectric recorded as started; null means nothing started. The screensaver row starts
 * something only when the package manager resolves the TV settings component, so the second test
 * registers a resolve entry for it before clicking.
 */
package com.norrenex.constellations3dlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrenex.constellations3dlivewallpaper.daydream.DaydreamPreview;
import com.norrenex.constellations3dlivewallpaper.prefs.LiveWallpaperTVPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTVTest {
    /**
     * The explicit component the screensaver row is expected to open; it resolves only once a
     * ResolveInfo for it is added to the shadow package manager.
     */
    private static final ComponentName SCREENSAVER_SETTINGS = new ComponentName("com.android.tv.settings",
            "com.android.tv.settings.device.display.daydream.DaydreamActivity");

    private static Intent clickRow(MainActivityTV activity, int position) {
        ListView list = activity.findViewById(R.id.mylist);
        // performItemClick runs the list's item click listener for that position; the row view is
        // a fresh one from the adapter, and the id argument is the position again.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // getNextStartedActivity removes the intent it returns, so each clickRow sees only the
        // activity its own click started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithThreeLabelledRowsThatStartTheirActions() {
        MainActivityTV activity = Robolectric.buildActivity(MainActivityTV.class).setup().get();
        ListView list = activity.findViewById(R.id.mylist);
        String[] labels = {"Preview", "Set screensaver", "Settings"};
        assertEquals(labels.length, list.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.label)).getText().toString());
        }

        // Row 0 is matched by the started component's class name, so any extras on the intent are
        // not checked.
        assertEquals(DaydreamPreview.class.getName(), clickRow(activity, 0).getComponent().getClassName());
        // no TV settings app here: nothing starts
        assertNull(clickRow(activity, 1));
        assertEquals(LiveWallpaperTVPreferenceActivity.class.getName(), clickRow(activity, 2).getComponent().getClassName());
    }

    @Test
    public void setScreensaverOpensTheTvSettingsScreensaverScreenWhereItIsPresent() {
        MainActivityTV activity = Robolectric.buildActivity(MainActivityTV.class).setup().get();
        ResolveInfo screensaverSettings = new ResolveInfo();
        screensaverSettings.activityInfo = new ActivityInfo();
        screensaverSettings.activityInfo.packageName = SCREENSAVER_SETTINGS.getPackageName();
        screensaverSettings.activityInfo.name = SCREENSAVER_SETTINGS.getClassName();
        // The entry is keyed by an ACTION_MAIN intent with the component set. Without it, row 1
        // starts nothing, as the first test shows.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).setComponent(SCREENSAVER_SETTINGS), screensaverSettings);

        // The whole ComponentName is compared, so both package and class must match the registered
        // entry.
        assertEquals(SCREENSAVER_SETTINGS, clickRow(activity, 1).getComponent());
    }
}
