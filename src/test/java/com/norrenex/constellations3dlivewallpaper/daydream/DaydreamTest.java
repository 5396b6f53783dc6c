/*
 * Tests the daydream preview activity and the dream service, reading and writing private fields by
 * reflection. The first test checks that the preview's renderer runs in daydream mode and that a
 * click finishes the preview. attach gives a dream a PhoneWindow in its mWindow field, runs
 * onAttachedToWindow, adds the decor view to the window manager, then swaps the dream's mGlSurface
 * for a CountingView. The second test uses that to check that the view resumes once when dreaming
 * starts, and pauses once whether onDreamingStopped or onDetachedFromWindow comes first.
 */
package com.norrenex.constellations3dlivewallpaper.daydream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.content.Context;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;
import com.norrenex.constellations3dlivewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaydreamTest {
    @Test
    public void thePreviewShowsTheGlViewInDaydreamModeAndATapClosesIt() {
        DaydreamPreview preview = Robolectric.buildActivity(DaydreamPreview.class).setup().get();
        DaydreamGLSurfaceView view = preview.findViewById(R.id.gl_daydream_view);
        // The renderer is reached through the view's private mRendererAdapter and its mRenderer
        // field, so renaming either field breaks this test.
        Object adapter = getField(view, "mRendererAdapter");
        assertTrue((boolean) getField(getField(adapter, "mRenderer"), "m_bDayDreamOn"));

        view.performClick();

        assertTrue(preview.isFinishing());
    }

    /** Counts the service's pauses and resumes of its view. */
    static class CountingView extends DaydreamGLSurfaceView {
        /**
         * Counts of calls; both start at 0 for each new view.
         */
        int resumed;
        int paused;

        CountingView(Context context) {
            super(context, null);
        }

        @Override
        public void onResume() {
            resumed++;
            // super is still called so the view's own resume and pause logic runs as well.
            super.onResume();
        }

        @Override
        public void onPause() {
            paused++;
            super.onPause();
        }
    }

    /** Attaches the dream to a window as the system does, and counts what it does to its view. */
    private static CountingView attach(WaveDaydreamService dream) {
        PhoneWindow window = new PhoneWindow(dream);
        WindowManager windowManager = dream.getSystemService(WindowManager.class);
        window.setWindowManager(windowManager, null, "dream");
        // mWindow is set by reflection before onAttachedToWindow, so that call runs against this
        // window.
        setField(dream, "mWindow", window);
        dream.onAttachedToWindow();
        // Adding the decor view gives the dream's content a window that is really attached.
        windowManager.addView(window.getDecorView(), window.getAttributes());
        // Confirms mGlSurface is the view inflated into the window, so the swap below replaces the
        // view the dream uses.
        assertSame(dream.findViewById(R.id.gl_daydream_view), getField(dream, "mGlSurface"));
        CountingView view = new CountingView(dream);
        // From here on, the dream's calls on mGlSurface reach the counting view.
        setField(dream, "mGlSurface", view);
        return view;
    }

    @Test
    public void theDreamRunsItsViewFullScreenAndPausesItOnceWhicheverEndComesFirst() {
        WaveDaydreamService dream = Robolectric.setupService(WaveDaydreamService.class);
        CountingView view = attach(dream);

        dream.onDreamingStarted();
        assertFalse(dream.isInteractive());
        assertTrue(dream.isFullscreen());
        assertEquals(1, view.resumed);

        dream.onDreamingStopped();
        dream.onDetachedFromWindow();
        // Stopped, then detached: the later end adds no second pause.
        assertEquals(1, view.paused);

        dream = Robolectric.setupService(WaveDaydreamService.class);
        view = attach(dream);
        dream.onDreamingStarted();
        dream.onDetachedFromWindow();
        // The opposite order must also give exactly one pause.
        dream.onDreamingStopped();
        assertEquals(1, view.paused);
    }
}
