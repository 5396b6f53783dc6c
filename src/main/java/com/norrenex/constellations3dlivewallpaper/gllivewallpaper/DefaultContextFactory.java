/*
 * Creates EGL contexts with no shared context and destroys them again. When the requested version
 * is nonzero, it goes in as an attribute list; when it is 0, no attributes are passed.
 */
package com.norrenex.constellations3dlivewallpaper.gllivewallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * It is used to create Android-like GLSurface.
 */
class DefaultContextFactory implements EGLContextFactory {
    private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config, int contextVersion) {
        // Key, value, terminator: version 2 gives {EGL_CONTEXT_CLIENT_VERSION, 2, EGL_NONE}.
        int[] egl_context_version = { EGL_CONTEXT_CLIENT_VERSION, contextVersion, EGL10.EGL_NONE };
        return  egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                contextVersion != 0 ? egl_context_version : null);
    }

    public void destroyContext(EGL10 egl, EGLDisplay display,
                               EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
