package com.norrenex.constellations3dlivewallpaper.gllivewallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * It is used to create Android-like GLSurface.
 */
class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {

    /**
     * Blocks the caller until EGL returns a surface other than EGL_NO_SURFACE, retrying every
     * 10 ms, with no retry limit.
     */
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
                                          EGLConfig config, Object nativeWindow) {
        EGLSurface result = null;
        boolean loss = true;

        // Retry until a window surface is created
        do {
            try {
                try {
                    // Any Throwable is swallowed, and the loop simply tries again.
                    result =  egl.eglCreateWindowSurface(display, config, nativeWindow, null);
                } catch (Throwable t) {
                    // creation failed, try again after a short pause
                } finally {
                    if (result != null && result != EGL10.EGL_NO_SURFACE) {
                        loss = false;
                    }
                }

                if (loss) {
                    // An interrupt only cuts this pause short; the loop keeps retrying.
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                // we ignore it
            }
        } while (loss);

        return result;
    }



    public void destroySurface(EGL10 egl, EGLDisplay display,
                               EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
