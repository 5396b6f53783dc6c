/*
 * Drives MainWallpaperRenderer through its GL callbacks with null GL arguments and checks its
 * private state by reflection. startRenderer calls onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame in the order a GL thread uses; repeating the created and changed pair plays the
 * surface being made again when the wallpaper is shown. Settings go into the default
 * SharedPreferences with commit() before the renderer starts, so they are stored when it reads
 * them. The tests cover star motion and line linking, settings and their clamping, dynamic colour
 * changes, rebuilt GL handles, background cropping and the lock-screen image fade.
 */
package com.norrenex.constellations3dlivewallpaper.mainrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norrenex.constellations3dlivewallpaper.TestImages;
import com.norrenex.lib_ui_base.mainrender.Background;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;

@RunWith(RobolectricTestRunner.class)
public class MainWallpaperRendererTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Drives the renderer as its GL thread does: surface created, changed to a size, one frame. */
    static MainWallpaperRenderer startRenderer(Context context, int width, int height) {
        MainWallpaperRenderer renderer = new MainWallpaperRenderer(context);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        renderer.onDrawFrame(null);
        return renderer;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The pairs among the first count stars that lie within maxRadius, as the renderer scales them. */
    private static int pairsWithin(ShiningStar[] layer, int count, float maxRadius) {
        // Each unordered pair is counted once, because j starts above i.
        int pairs = 0;
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                // The factor 2 scales world offsets as the renderer does: stars at world x 0 and
                // 10 with equal y give dx = 20, and 400 < 35 × 35 = 1225 counts them; at 0 and 20,
                // dx = 40 and 1600 does not.
                float dx = 2.0f * (layer[i].GetPosXWorld() - layer[j].GetPosXWorld());
                float dy = 2.0f * (layer[i].GetPosYWorld() - layer[j].GetPosYWorld());
                // The comparison is strict, so a pair exactly at maxRadius is not linked.
                if (dx * dx + dy * dy < maxRadius * maxRadius) pairs++;
            }
        }
        return pairs;
    }

    @Test
    public void framesMoveTheStarsAndLinkThoseWithinTheLineLength() {
        MainWallpaperRenderer renderer = startRenderer(context, 1080, 1920);
        ShiningStar star = renderer.mDotsArray_L1[0];
        float x = star.GetPosXWorld();
        float y = star.GetPosYWorld();

        renderer.onDrawFrame(null);

        // At least one coordinate of the first star must change over one more frame.
        assertTrue(x != star.GetPosXWorld() || y != star.GetPosYWorld());
        assertEquals(70, (int) getField(renderer, "iDotsCount"));
        // 35 is the line radius with no setting stored, and 70 the star count.
        int pairs = pairsWithin(renderer.mDotsArray_L1, 70, 35.0f);
        assertTrue(pairs > 0);
        // Each linked pair adds two vertices, one line segment.
        assertEquals(2 * pairs, (int) getField(renderer, "m_iLineVertsCount_L1"));
        // every star stays on the 100 by 177.8 screen
        for (int i = 0; i < 70; i++) {
            assertTrue(Math.abs(renderer.mDotsArray_L1[i].GetPosXWorld()) <= 50.0f);
            // 100 × 1920 / 1080 / 2 ≈ 88.9, half the portrait screen height in world units.
            assertTrue(Math.abs(renderer.mDotsArray_L1[i].GetPosYWorld()) <= 100.0f * 1920 / 1080 / 2);
        }
    }

    @Test
    public void storedSettingsShapeTheScene() {
        prefs().edit()
                .putInt("key_sstore_constell3d_count_scheme", 25)
                .putString("key_sstore_constell3d_layers_count", "2")
                .putInt("key_sstore_constell3d_line_length", 40)
                .putString("key_sstore_constell3d_camera_speed", "10")
                .putInt("key_sstore_constell3d_camera_rotation", 30)
                .putString("key_sstore_constell3d_colors_scheme", "5")
                .commit();

        // Landscape size; the scene checks below do not depend on orientation.
        MainWallpaperRenderer renderer = startRenderer(context, 1920, 1080);
        // The angle is read before one more frame, so its rise shows the camera turning each
        // frame.
        float angle = (float) getField(renderer, "m_fCamAngle");
        renderer.onDrawFrame(null);

        // Count 25 gives 35 stars and line length 40 a radius of 60, against 70 and 35 with
        // nothing stored.
        assertEquals(35, (int) getField(renderer, "iDotsCount"));
        assertEquals(60.0f, renderer.m_fMaxRadius, 0.0f);
        // The line count is checked against pairs among the 35 stars using the stored radius of
        // 60.
        assertEquals(2 * pairsWithin(renderer.mDotsArray_L1, 35, 60.0f), (int) getField(renderer, "m_iLineVertsCount_L1"));
        assertEquals(2, renderer.m_iLayersCount);
        // no camera speed: the layers keep their depths and stay opaque
        float[] layersZ = getField(renderer, "m_fLayersZ");
        assertEquals(0.0f, layersZ[0], 0.0f);
        assertEquals(0.4f, layersZ[1], 0.0f);
        assertEquals(1.0f, ((float[]) getField(renderer, "m_fLayersAlpha"))[0], 0.0f);
        // a stored rotation of 30 turns the camera by 0.01 a nominal frame
        assertEquals(0.01f, renderer.m_fCamRotationSpeed, 1e-6f);
        assertTrue((float) getField(renderer, "m_fCamAngle") > angle);
        // the first star, whose colour the lines take, has the fixed colour at full brightness
        float[][] colors = getField(renderer, "m_Colors");
        float[] starColors = getField(renderer, "m_fColorArray");
        for (int channel = 0; channel < 3; channel++) {
            // Index 5 of m_Colors matches the stored colour scheme "5"; only the red, green and
            // blue channels are compared.
            assertEquals(colors[5][channel], starColors[channel], 1e-6f);
        }
    }

    @Test
    public void settingsOutOfRangeAreClamped() {
        prefs().edit()
                .putInt("key_sstore_constell3d_count_scheme", 500)
                .putInt("key_sstore_constell3d_line_length", -50)
                .putInt("key_sstore_constell3d_camera_rotation", 100)
                .commit();

        MainWallpaperRenderer renderer = startRenderer(context, 1080, 1920);

        // A count of 500 is capped at 100 stars.
        assertEquals(100, (int) getField(renderer, "iDotsCount"));
        // A negative line length of -50 is raised to a radius of 20.
        assertEquals(20.0f, renderer.m_fMaxRadius, 0.0f);
        // A rotation of 100 is capped at 0.02, twice the 0.01 that 30 gives.
        assertEquals(0.02f, renderer.m_fCamRotationSpeed, 1e-6f);
    }

    @Test
    public void dynamicColoursMoveOnToTheNextColourAfterTheHold() {
        prefs().edit()
                .putString("key_sstore_constell3d_colors_scheme", "14")
                .putInt("key_sstore_constell3d_dynamic_interval_scheme", 0)
                .commit();
        MainWallpaperRenderer renderer = startRenderer(context, 1080, 1920);
        int current = getField(renderer, "m_iCurColor");
        int next = getField(renderer, "m_iNextColor");
        // The renderer starts with a chosen next colour that differs from the current one.
        assertNotEquals(current, next);

        // The loop is capped at 100000 frames, so a renderer that never switches fails the checks
        // instead of hanging.
        for (int frame = 0; frame < 100000 && current == (int) getField(renderer, "m_iCurColor"); frame++) {
            renderer.onDrawFrame(null);
        }

        assertEquals(next, (int) getField(renderer, "m_iCurColor"));
        // After the switch, the old current colour becomes the previous one.
        assertEquals(current, (int) getField(renderer, "m_iPrevColor"));
        int newNext = getField(renderer, "m_iNextColor");
        // The new next colour differs from both the new current and the previous one.
        assertNotEquals(next, newNext);
        assertNotEquals(current, newNext);
    }

    @Test
    public void aChangedSettingAppliesOnceTheWallpaperIsHiddenAndShownAgain() {
        MainWallpaperRenderer renderer = startRenderer(context, 1080, 1920);
        prefs().edit().putInt("key_sstore_constell3d_count_scheme", 25).commit();
        renderer.onDrawFrame(null);
        // A frame alone does not reread the setting: the count stays at the default 70.
        assertEquals(70, (int) getField(renderer, "iDotsCount"));

        // shown again, the GL thread makes a new EGL surface and context
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);

        // After the created and changed pair, the stored 25 takes effect as 35 stars.
        assertEquals(35, (int) getField(renderer, "iDotsCount"));
    }

    @Test
    public void shownAgainInANewContextItBuildsItsProgramsAndTexturesThere() throws Exception {
        // A 200 by 100 background image is enabled so the m_Background texture is built as well.
        prefs().edit()
                .putBoolean("key_sstore_constell3d_use_background_scheme", true)
                .putString("key_sstore_constell3d_background_image_scheme",
                        TestImages.writePng(context, "bg.png", 200, 100).toString())
                .commit();
        MainWallpaperRenderer renderer = startRenderer(context, 1080, 1920);
        // Program and texture handles are read from the first context and compared after the
        // renderer is started again.
        String[] handles = {"m_ShaderHandle", "m_LineShaderHandle", "m_DotTextureDataHandle", "m_DotFlashTextureDataHandle"};
        int[] before = new int[handles.length];
        for (int i = 0; i < handles.length; i++) before[i] = getField(renderer, handles[i]);
        int faderProgram = getField(getField(renderer, "m_Fader"), "m_ShaderHandle");
        int imageTexture = getField(getField(renderer, "m_Background"), "m_BgTextureDataHandle");

        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);

        // The field name is the failure message; each handle must differ from the one made in the
        // first context.
        for (int i = 0; i < handles.length; i++) assertNotEquals(handles[i], before[i], (int) getField(renderer, handles[i]));
        assertNotEquals(faderProgram, (int) getField(getField(renderer, "m_Fader"), "m_ShaderHandle"));
        assertNotEquals(imageTexture, (int) getField(getField(renderer, "m_Background"), "m_BgTextureDataHandle"));
    }

    @Test
    public void aStoredZeroMeansNoLockScreenImage() {
        // as read back from the stored file: equal to "0", not the same string
        prefs().edit()
                .putBoolean("key_sstore_constell3d_use_lockscreen_scheme", true)
                .putString("key_sstore_constell3d_lockscreen_image_scheme", new String("0"))
                .commit();

        MainWallpaperRenderer renderer = startRenderer(context, 1080, 1920);

        // Even with the lock-screen flag on, a stored "0" leaves the renderer without a
        // lock-screen image.
        assertFalse((boolean) getField(renderer, "m_bUseWallpaper"));
    }

    @Test
    public void aBackgroundImageIsCroppedToTheScreensAspect() throws Exception {
        // The changed flag marks a new background image for the running wallpaper to load.
        prefs().edit()
                .putBoolean("key_sstore_constell3d_use_background_scheme", true)
                .putString("key_sstore_constell3d_background_image_scheme",
                        TestImages.writePng(context, "bg.png", 200, 100).toString())
                .putBoolean("key_sstore_constell3d_background_changed_scheme", true)
                .commit();

        MainWallpaperRenderer renderer = startRenderer(context, 1080, 1920);

        Background background = getField(renderer, "m_Background");
        assertTrue((boolean) getField(background, "m_bIsInited"));
        // 1080 / (1920 / 100) = 56.25 of the 200 columns show, centred
        float[] texCoords = getField(background, "bg_quad_t");
        // (200 − 56.25) / 2 = 71.875 columns are cut on each side, so u runs from 71.875 / 200 =
        // 0.359375 to 128.125 / 200 = 0.640625.
        assertEquals(0.359375f, texCoords[0], 1e-6f);
        assertEquals(0.640625f, texCoords[2], 1e-6f);
        // v runs from 1 to 0, so the full image height is kept.
        assertEquals(1.0f, texCoords[1], 0.0f);
        assertEquals(0.0f, texCoords[5], 0.0f);
        // the running wallpaper has taken the new image
        assertFalse(prefs().getBoolean("key_sstore_constell3d_background_changed_scheme", true));
    }

    @Test
    public void theLockScreenShowsTheLiveSceneAndTheStaticImageFadesInOnceUnlocked() throws Exception {
        prefs().edit()
                .putBoolean("key_sstore_constell3d_use_lockscreen_scheme", true)
                .putString("key_sstore_constell3d_lockscreen_image_scheme",
                        TestImages.writePng(context, "lock.png", 100, 200).toString())
                .commit();
        ShadowKeyguardManager keyguard = shadowOf(context.getSystemService(KeyguardManager.class));
        // Restricted input mode makes the keyguard report the screen as locked.
        keyguard.setinRestrictedInputMode(true);

        MainWallpaperRenderer renderer = startRenderer(context, 1080, 1920);
        Background staticImage = getField(renderer, "m_Wallpaper");
        // The lock-screen image is built as the renderer starts.
        assertTrue((boolean) getField(staticImage, "m_bIsInited"));
        renderer.onDrawFrame(null);
        assertTrue((boolean) getField(renderer, "m_bIsLockScreen"));
        // While the screen is locked, the image's opacity stays at 1.
        assertEquals(1.0f, (float) getField(staticImage, "m_fOpacity"), 0.0f);

        // Once unlocked, the opacity starts again at 0 and rises by 0.2 each frame, reaching 1 on
        // the sixth frame.
        keyguard.setinRestrictedInputMode(false);
        float[] fadeIn = {0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f};
        for (float opacity : fadeIn) {
            renderer.onDrawFrame(null);
            assertEquals(opacity, (float) getField(staticImage, "m_fOpacity"), 1e-6f);
        }
    }
}
