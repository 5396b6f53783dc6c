/*
 * Checks that MainWallpaperService's engine makes its renderer in preview mode exactly when the
 * engine is marked as a preview. createEngine gets the engine from onCreateEngine, puts an object
 * of WallpaperService's IWallpaperEngineWrapper class carrying mIsPreview into the engine's
 * mIWallpaperEngine field, and only then calls onCreate, so the flag is in place when the renderer
 * is made. The After method destroys whichever engine createEngine made last.
 */
package com.norrenex.constellations3dlivewallpaper.gllivewallpaper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainWallpaperServiceTest {
    private MainWallpaperService.MainEngine engine;

    /**
     * Creates the engine as the system does when it attaches a wallpaper; the attachment, which
     * Robolectric lacks, is only the part that answers isPreview().
     */
    private MainWallpaperService.MainEngine createEngine(boolean preview) throws Exception {
        MainWallpaperService service = Robolectric.setupService(MainWallpaperService.class);
        engine = (MainWallpaperService.MainEngine) service.onCreateEngine();
        // sun.misc.Unsafe.allocateInstance makes the wrapper without running a constructor, so
        // only the fields set below have values.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        Object attachment = unsafe.allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        // isPreview() answers from this field of the wrapper the engine holds.
        setField(attachment, "mIsPreview", preview);
        setField(engine, "mIWallpaperEngine", attachment);
        // onCreate must come after the field is set; called earlier, the engine would read no
        // attachment.
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    @After
    public void destroyEngine() {
        // engine stays null if createEngine threw before onCreateEngine returned.
        if (engine != null) engine.onDestroy();
    }

    @Test
    public void engineDrawsWithARendererInPreviewModeOnlyWhenAPreview() throws Exception {
        assertTrue((boolean) getField(createEngine(true).m_Renderer, "m_bPreviewMode"));
        // The first engine is destroyed here because the next createEngine overwrites the field,
        // and the After method destroys only the second.
        engine.onDestroy();
        assertFalse((boolean) getField(createEngine(false).m_Renderer, "m_bPreviewMode"));
    }
}
