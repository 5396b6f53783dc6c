package com.norrenex.constellations3dlivewallpaper.gllivewallpaper;

import android.view.SurfaceHolder;

import com.norrenex.constellations3dlivewallpaper.mainrender.MainWallpaperRenderer;

/**
 * The live wallpaper: each engine draws the star scene with a MainWallpaperRenderer.
 */
public class MainWallpaperService extends GLWallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new MainEngine();
    }

    class MainEngine extends GLEngine {
        MainWallpaperRenderer m_Renderer;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            m_Renderer = new MainWallpaperRenderer(MainWallpaperService.this);
            if (isPreview()) {
                m_Renderer.EnablePreviewMode();
            }
            setEGLContextClientVersion(2);
            setRenderer(m_Renderer);
        }
    }
}
