package com.norrenex.constellations3dlivewallpaper.daydream;

import android.content.Context;
import android.service.dreams.DreamService;

import com.norrenex.constellations3dlivewallpaper.R;

public class WaveDaydreamService extends DreamService {

    private Context mContext;
    private DaydreamGLSurfaceView mGlSurface;
    private boolean m_bIsDreaming = false;

    @Override
    public void onAttachedToWindow()
    {
        // Called when attached to Window
        // RenderView is created at this point
        setContentView(R.layout.daydream);
        this.mContext = this.getApplicationContext();
        // The layout must hold a DaydreamGLSurfaceView with this id.
        mGlSurface = findViewById(R.id.gl_daydream_view);
    }

    @Override
    public void onDreamingStarted() {
        // Called by the system, initializing of non interactive processes here
        // Just run the render process
        setInteractive(false);
        setFullscreen(true);
        // Relies on onAttachedToWindow having already set mGlSurface.
        mGlSurface.onResume();
        m_bIsDreaming = true;
    }

    @Override
    public void onDreamingStopped() {
        // The flag ensures onPause runs only once, whether stopping or detaching comes first.
        if(!m_bIsDreaming) return;
        if (mGlSurface != null) {
            mGlSurface.onPause();
            m_bIsDreaming = false;
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        if (m_bIsDreaming && mGlSurface != null) {
            mGlSurface.onPause();
            m_bIsDreaming = false;
        }
        // After this, a late onDreamingStopped returns early because the flag is already false.
        mContext = null;
        mGlSurface = null;
    }

}
