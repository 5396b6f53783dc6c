package com.norrenex.constellations3dlivewallpaper.gllivewallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A live wallpaper service whose engine runs a GLSurfaceView.Renderer on a GL thread of its own.
 */
public abstract class GLWallpaperService extends WallpaperService {

    public class GLEngine extends Engine {
        private GLThread m_GLThread;
        private int m_iContextClientVersion = 0;

        /**
         * Must come before setRenderer; 0 asks EGL for its default version.
         */
        public void setEGLContextClientVersion(int version) {
            m_iContextClientVersion = version;
        }

        /**
         * Starts the GL thread that runs the renderer.
         */
        public void setRenderer(GLSurfaceView.Renderer renderer) {
            m_GLThread = new GLThread(renderer, new ES2ConfigChooser(), new DefaultContextFactory(),
                    new DefaultWindowSurfaceFactory(), m_iContextClientVersion);
            m_GLThread.start();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            m_GLThread.setPaused(!visible);
            super.onVisibilityChanged(visible);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            m_GLThread.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            m_GLThread.onWindowResize(width, height);
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            m_GLThread.surfaceDestroyed();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            m_GLThread.requestExitAndWait();
        }
    }

    /**
     * Draws frames continuously while it has a sized surface and is not paused. Paused or without
     * a surface it lets go of its EGL surface and context, so that the renderer's
     * onSurfaceCreated and onSurfaceChanged run again when it draws next.
     */
    private static class GLThread extends Thread {
        private final GLSurfaceView.Renderer m_Renderer;
        private final EGLConfigChooser m_ConfigChooser;
        private final EGLContextFactory m_ContextFactory;
        private final EGLWindowSurfaceFactory m_SurfaceFactory;
        private final int m_iContextClientVersion;

        // Guarded by this.
        private boolean m_bExit = false;
        private boolean m_bPaused = false;
        private boolean m_bHasSurface = false;
        private boolean m_bSizeChanged = false;
        private boolean m_bEglAlive = false;
        private int m_iWidth = 0;
        private int m_iHeight = 0;
        private SurfaceHolder m_Holder;

        // Used on the GL thread only.
        private EGL10 m_Egl;
        private EGLDisplay m_Display;
        private EGLConfig m_Config;
        private EGLContext m_Context;
        private EGLSurface m_Surface;
        private GL10 m_Gl;

        GLThread(GLSurfaceView.Renderer renderer, EGLConfigChooser configChooser, EGLContextFactory contextFactory,
                 EGLWindowSurfaceFactory surfaceFactory, int contextClientVersion) {
            super("GLWallpaperThread");
            m_Renderer = renderer;
            m_ConfigChooser = configChooser;
            m_ContextFactory = contextFactory;
            m_SurfaceFactory = surfaceFactory;
            m_iContextClientVersion = contextClientVersion;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    boolean bSizeChanged;
                    int width;
                    int height;
                    SurfaceHolder holder;
                    synchronized (this) {
                        while (!m_bExit && (m_bPaused || !m_bHasSurface || m_iWidth == 0 || m_iHeight == 0)) {
                            if (m_bPaused || !m_bHasSurface) {
                                releaseEgl();
                            }
                            wait();
                        }
                        if (m_bExit) {
                            break;
                        }
                        bSizeChanged = m_bSizeChanged;
                        m_bSizeChanged = false;
                        width = m_iWidth;
                        height = m_iHeight;
                        holder = m_Holder;
                    }
                    if (m_Egl == null) {
                        startEgl(holder);
                        m_Renderer.onSurfaceCreated(m_Gl, m_Config);
                        bSizeChanged = true;
                    }
                    if (bSizeChanged) {
                        m_Renderer.onSurfaceChanged(m_Gl, width, height);
                    }
                    m_Renderer.onDrawFrame(m_Gl);
                    m_Egl.eglSwapBuffers(m_Display, m_Surface);
                }
            } catch (InterruptedException e) {
                // ends the thread
            } finally {
                synchronized (this) {
                    releaseEgl();
                }
            }
        }

        private void startEgl(SurfaceHolder holder) {
            m_Egl = (EGL10) EGLContext.getEGL();
            m_Display = m_Egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            m_Egl.eglInitialize(m_Display, new int[2]);
            m_Config = m_ConfigChooser.chooseConfig(m_Egl, m_Display);
            m_Context = m_ContextFactory.createContext(m_Egl, m_Display, m_Config, m_iContextClientVersion);
            m_Surface = m_SurfaceFactory.createWindowSurface(m_Egl, m_Display, m_Config, holder);
            m_Egl.eglMakeCurrent(m_Display, m_Surface, m_Surface, m_Context);
            m_Gl = (GL10) m_Context.getGL();
            synchronized (this) {
                m_bEglAlive = true;
            }
        }

        /**
         * Called with the lock held.
         */
        private void releaseEgl() {
            if (m_Egl != null) {
                m_Egl.eglMakeCurrent(m_Display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                m_SurfaceFactory.destroySurface(m_Egl, m_Display, m_Surface);
                m_ContextFactory.destroyContext(m_Egl, m_Display, m_Context);
                m_Egl.eglTerminate(m_Display);
                m_Egl = null;
            }
            m_bEglAlive = false;
            notifyAll();
        }

        synchronized void setPaused(boolean paused) {
            m_bPaused = paused;
            notifyAll();
        }

        synchronized void surfaceCreated(SurfaceHolder holder) {
            m_Holder = holder;
            m_bHasSurface = true;
            notifyAll();
        }

        synchronized void onWindowResize(int width, int height) {
            m_iWidth = width;
            m_iHeight = height;
            m_bSizeChanged = true;
            notifyAll();
        }

        /**
         * Returns once the thread has let go of its EGL surface.
         */
        synchronized void surfaceDestroyed() {
            m_bHasSurface = false;
            notifyAll();
            while (m_bEglAlive && isAlive()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        void requestExitAndWait() {
            synchronized (this) {
                m_bExit = true;
                notifyAll();
            }
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
