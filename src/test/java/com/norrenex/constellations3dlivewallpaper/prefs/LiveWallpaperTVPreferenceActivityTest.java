/*
 * Robolectric tests for the TV preference screen, using the phone test's key prefix, key lists and
 * click helper. In TV mode the screen is expected to leave out the image settings. It should store
 * the TV defaults as soon as it opens and reset without asking. Outside TV mode the same activity
 * should show the phone settings and ask before a reset.
 */
package com.norrenex.constellations3dlivewallpaper.prefs;

import static com.norrenex.constellations3dlivewallpaper.prefs.LiveWallpaperPreferenceActivityTest.IMAGE_SETTINGS;
import static com.norrenex.constellations3dlivewallpaper.prefs.LiveWallpaperPreferenceActivityTest.PREFIX;
import static com.norrenex.constellations3dlivewallpaper.prefs.LiveWallpaperPreferenceActivityTest.SETTINGS;
import static com.norrenex.constellations3dlivewallpaper.prefs.LiveWallpaperPreferenceActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTVPreferenceActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private LiveWallpaperTVPreferenceActivity start() {
        return Robolectric.buildActivity(LiveWallpaperTVPreferenceActivity.class).setup().get();
    }

    @Test
    public void onTvItShowsTheTvSettingsAndResetsToTheTvDefaultsAtOnce() {
        // The UI mode must be set to television before start(), because the tests expect the
        // screen to pick its layout when it is created.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        prefs.edit().putInt(PREFIX + "count_scheme", 5).commit();
        LiveWallpaperTVPreferenceActivity activity = start();
        for (String key : SETTINGS) assertNotNull(key, activity.findPreference(PREFIX + key));
        for (String key : IMAGE_SETTINGS) assertNull(key, activity.findPreference(PREFIX + key));
        assertNull(activity.findPreference(PREFIX + "donate_scheme"));
        // Nothing seeded line_thickness, so the "2" must have been written when the screen opened.
        assertEquals("2", prefs.getString(PREFIX + "line_thickness", null));

        click(activity, "defaults_scheme");

        // No dialog is shown: the reset takes effect at once with the TV defaults, keeping
        // thickness at "2" instead of the phone's "3".
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(60, prefs.getInt(PREFIX + "count_scheme", 0));
        assertEquals("2", prefs.getString(PREFIX + "line_thickness", null));
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void offTvItShowsThePhoneSettings() {
        // Without the mode change the screen runs in its non-TV mode, so the image settings are
        // present.
        LiveWallpaperTVPreferenceActivity activity = start();
        for (String key : IMAGE_SETTINGS) assertNotNull(key, activity.findPreference(PREFIX + key));

        click(activity, "defaults_scheme");

        // Off TV, the reset asks first through the same dialog as the phone screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
