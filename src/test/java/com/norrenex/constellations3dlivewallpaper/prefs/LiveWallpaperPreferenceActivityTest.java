/*
 * Robolectric tests that drive the phone preference screen the way a user does: they click its
 * list rows, answer its dialogs and feed results back to its picker requests. Then they check what
 * ended up in the application's default SharedPreferences. The test and the activity share those
 * preferences, so values seeded with commit before start() are what the screen opens with. The key
 * prefix, the key lists and click are also used by the TV screen's tests.
 */
package com.norrenex.constellations3dlivewallpaper.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.norrenex.constellations3dlivewallpaper.TestImages;
import com.norrenex.constellations3dlivewallpaper.mainrender.MainWallpaperRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperPreferenceActivityTest {
    /**
     * Every stored key is this prefix plus a short name, so the lists and helpers below hold only
     * the short names.
     */
    static final String PREFIX = "key_sstore_constell3d_";
    static final String[] SETTINGS = {"colors_scheme", "dynamic_interval_scheme", "colors_background", "count_scheme",
            "layers_count", "camera_speed", "camera_rotation", "dots_size", "dots_speed", "sparkle_size",
            "sparkle_count", "line_length", "line_thickness", "defaults_scheme"};
    static final String[] IMAGE_SETTINGS = {"use_background_scheme", "background_image_scheme",
            "use_lockscreen_scheme", "lockscreen_image_scheme"};

    /**
     * This is the same default store the activity writes to, so reading it shows what a user's
     * change stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private LiveWallpaperPreferenceActivity start() {
        // setup() runs the activity through create, start and resume, so its preference list
        // exists before a test clicks it.
        return Robolectric.buildActivity(LiveWallpaperPreferenceActivity.class).setup().get();
    }

    /** Clicks the preference's row in the screen's list, as a user does. */
    static void click(Activity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && (PREFIX + key).equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                // Idling the main looper runs the work the click posted, such as showing a dialog
                // or starting the picker, before the caller checks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing row fails the test loudly instead of letting a click silently do nothing.
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void opensWithEverySettingAndAStoredChangeReachesTheRenderer() {
        LiveWallpaperPreferenceActivity activity = start();
        for (String key : SETTINGS) assertNotNull(key, activity.findPreference(PREFIX + key));
        for (String key : IMAGE_SETTINGS) assertNotNull(key, activity.findPreference(PREFIX + key));
        // The donate row must be absent from this screen.
        assertNull(activity.findPreference(PREFIX + "donate_scheme"));

        ((ListPreference) activity.findPreference(PREFIX + "layers_count")).setValue("2");
        SeekBarPreference count = (SeekBarPreference) activity.findPreference(PREFIX + "count_scheme");
        SeekBar bar = new SeekBar(activity);
        // The start, change and stop calls stand in for a user's drag on the slider, ending at 25.
        count.onStartTrackingTouch(bar);
        count.onProgressChanged(bar, 25, true);
        count.onStopTrackingTouch(bar);

        assertEquals("2", prefs.getString(PREFIX + "layers_count", null));
        assertEquals(25, prefs.getInt(PREFIX + "count_scheme", 0));
        // The renderer reads the stored settings when its surface is set up, and the GL arguments
        // are passed as null. Its private fields are read by reflection. The test expects 35 dots
        // for the stored count of 25 on a 1080 by 1920 surface.
        MainWallpaperRenderer renderer = new MainWallpaperRenderer(activity);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        assertEquals(35, (int) getField(renderer, "iDotsCount"));
        assertEquals(2, (int) getField(renderer, "m_iLayersCount"));
    }

    private AlertDialog askForDefaults(LiveWallpaperPreferenceActivity activity) {
        click(activity, "defaults_scheme");
        // The reset row must open a dialog, and the latest one shown is taken as that dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void resetAsksAndYesWritesTheDefaultsAndRecreatesTheScreen() {
        // Values that differ from the defaults are seeded first, so a reset that writes nothing
        // would fail the checks below.
        prefs.edit().putInt(PREFIX + "count_scheme", 5).putString(PREFIX + "line_thickness", "1").commit();
        LiveWallpaperPreferenceActivity activity = start();

        askForDefaults(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the work posted by the Yes button runs before the store is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(60, prefs.getInt(PREFIX + "count_scheme", 0));
        assertEquals("3", prefs.getString(PREFIX + "line_thickness", null));
        assertEquals("4", prefs.getString(PREFIX + "colors_scheme", null));
        assertEquals(24, prefs.getInt(PREFIX + "camera_rotation", 0));
        // A destroyed activity shows the screen was recreated to show the new values.
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void resetAnsweredNoChangesNothing() {
        prefs.edit().putInt(PREFIX + "count_scheme", 5).commit();
        LiveWallpaperPreferenceActivity activity = start();

        askForDefaults(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No resets the seeded 5 to nothing, and the screen stays open.
        assertEquals(5, prefs.getInt(PREFIX + "count_scheme", 0));
        assertFalse(activity.isDestroyed());
    }

    /** Checks an image setting: its click opens the picker; a cancelled pick keeps nothing; a picked one is copied. */
    private void pickImage(String pickKey, String switchKey, String imageKey, String changedKey, String fileName,
                           int requestCode) throws Exception {
        LiveWallpaperPreferenceActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        click(activity, pickKey);
        // The click must start exactly this picker request. Its intent wraps the
        // ACTION_OPEN_DOCUMENT request for any image in EXTRA_INTENT.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        Intent openDocument = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, openDocument.getAction());
        assertEquals("image/*", openDocument.getType());

        // A cancelled pick must store no image and leave the switch off.
        shadow.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(prefs.getString(PREFIX + imageKey, null));
        assertFalse(((SwitchPreference) activity.findPreference(PREFIX + switchKey)).isChecked());

        // A real 64 by 32 PNG is written so that its byte length can be compared with the copy's.
        Uri picked = TestImages.writePng(activity, "picked.png", 64, 32);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The copy goes under the app's own files directory with a fixed name for each setting.
        // The store keeps the copy's file Uri, not the picked Uri, and sets a changed flag.
        File copy = new File(activity.getFilesDir(), fileName);
        assertEquals(new File(picked.getPath()).length(), copy.length());
        assertEquals(Uri.fromFile(copy).toString(), prefs.getString(PREFIX + imageKey, null));
        assertTrue(prefs.getBoolean(PREFIX + changedKey, false));
        assertTrue(((SwitchPreference) activity.findPreference(PREFIX + switchKey)).isChecked());
    }

    @Test
    public void aPickedBackgroundImageIsCopiedStoredAndSwitchedOn() throws Exception {
        // The background image uses request code 1234 and its own copy file.
        pickImage("background_image_scheme", "use_background_scheme", "background_image_scheme",
                "background_changed_scheme", "Constell3dBgImage.png", 1234);
    }

    @Test
    public void aPickedLockScreenImageIsCopiedStoredAndSwitchedOn() throws Exception {
        // The lock screen image uses request code 123456, so the two results cannot be confused.
        pickImage("lockscreen_image_scheme", "use_lockscreen_scheme", "lockscreen_image_scheme",
                "lockscreen_changed_scheme", "Constell3dWlpImage.png", 123456);
    }

    @Test
    public void switchingAnImageOnWithNoImageStoredOpensThePicker() {
        LiveWallpaperPreferenceActivity activity = start();

        // With no image stored, turning a switch on must start the picker with the request code
        // that matches that switch.
        click(activity, "use_background_scheme");
        assertEquals(1234, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        click(activity, "use_lockscreen_scheme");
        assertEquals(123456, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
