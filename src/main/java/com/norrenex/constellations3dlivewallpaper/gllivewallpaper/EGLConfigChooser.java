package com.norrenex.constellations3dlivewallpaper.gllivewallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * It is used to create Android-like GLSurface.
 */
interface EGLConfigChooser {


    /**
     * Picks one EGLConfig for a display that has already been obtained.
     */
    EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
