/*
 * Declares how an EGL context is created for a requested client version and later destroyed, so
 * DefaultContextFactory or another implementation can supply it.
 */
package com.norrenex.constellations3dlivewallpaper.gllivewallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * It is used to create Android-like GLSurface.
 */
interface EGLContextFactory {
    EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig, int contextVersion);
    void destroyContext(EGL10 egl, EGLDisplay display,
                        EGLContext context);
}
