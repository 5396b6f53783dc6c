/*
 * Shows the main wallpaper scene in a view by wrapping the main renderer in an inner adapter that
 * switches it into daydream mode and forwards each GL callback to it. The constructor builds the
 * adapter, requests an OpenGL ES 2 context, installs the renderer and then sets rendererSet, which
 * the adapter checks before drawing each frame. The lifecycle and measure overrides only delegate
 * to the base view.
 */
package com.norrenex.constellations3dlivewallpaper.daydream;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.norrenex.constellations3dlivewallpaper.mainrender.MainWallpaperRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DaydreamGLSurfaceView extends GLSurfaceView {

    private static final String TAG = "previewGLSurfaceView()";
    private final Context context;
    private TVRendererAdapter mRendererAdapter;
    public boolean rendererSet = false;

    public DaydreamGLSurfaceView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        mRendererAdapter = new TVRendererAdapter(new MainWallpaperRenderer(this.context));

        // This must come before setRenderer, because GLSurfaceView rejects a client version change
        // once a renderer is installed.
        setEGLContextClientVersion(2);

        setRenderer(mRendererAdapter);
        rendererSet = true;

    }

    /**
     * @param widthMeasureSpec width spec
     * @param heightMeasureSpec heigth spec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
    }

    private class TVRendererAdapter implements GLSurfaceView.Renderer {
        private MainWallpaperRenderer mRenderer;

        /**
         * Daydream mode is switched on when the renderer is wrapped, before any GL callback can
         * reach it.
         */
        public TVRendererAdapter(MainWallpaperRenderer renderer) {
            mRenderer = renderer;
            mRenderer.EnableDayDream();
        }

        /**
         * A replacement renderer also gets daydream mode enabled, so the adapter never forwards to
         * one without it.
         */
        public void setRenderer(MainWallpaperRenderer renderer) {
            mRenderer = renderer;
            mRenderer.EnableDayDream();
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            mRenderer.onSurfaceCreated(gl, config);
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mRenderer.onSurfaceChanged(gl, width, height);
        }

        public void onDrawFrame(GL10 gl) {
            // Frames are drawn only after the constructor has set the flag, while surface creation
            // and resize are always forwarded.
            if (rendererSet)
            mRenderer.onDrawFrame(gl);
        }
    }
}
