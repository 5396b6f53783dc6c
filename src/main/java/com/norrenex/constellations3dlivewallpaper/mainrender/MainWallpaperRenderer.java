/*
 * Draws a live wallpaper of drifting dots in up to four depth layers, with lines joining nearby
 * dots and optional background and lock-screen images, using OpenGL ES 2.0 through GLSurfaceView.
 * onSurfaceCreated sets fixed GL state, then builds the shader programs, textures and star objects
 * in dots_Create and seeds them in dots_Init, which also reads every setting from
 * SharedPreferences. onSurfaceChanged sets the projection, seeds the stars again and loads the
 * images. Each onDrawFrame turns elapsed time into a step counted in 33 ms frames. Update then
 * advances camera, layer depths, dots and colours and refills the shared scratch arrays and the
 * per-layer buffers, and RenderScene chooses between the live scene and the static image.
 */
package com.norrenex.constellations3dlivewallpaper.mainrender;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norrenex.constellations3dlivewallpaper.R;
import com.norrenex.constellations3dlivewallpaper.common.WpConst;
import com.norrenex.lib_ui_base.common.FilteredRandomFloat;
import com.norrenex.lib_ui_base.common.RawResourceReader;
import com.norrenex.lib_ui_base.common.ShaderHelper;
import com.norrenex.lib_ui_base.common.TextureHelper;
import com.norrenex.lib_ui_base.mainrender.Background;
import com.norrenex.lib_ui_base.mainrender.Fader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The three Renderer callbacks drive everything. EnablePreviewMode and EnableDayDream are one-way
 * switches that RenderScene reads on every frame, and the dots_Get...ByIndex lookups are public
 * pure functions.
 */
public class MainWallpaperRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "MainWallpaperRenderer";

    //FIELDS
    int background_color_idx=WpConst.COLOR_BG_IDX_BLACK;
    /**
     * Derived from background_color_idx in dots_ReadSettings and applied as the GL clear colour on
     * every frame, so a new setting shows once dots_Init runs again.
     */
    int background_color=Color.parseColor("#FF000000");
    /**
     * Indexes a row of m_Colors. Any value from m_iScrMaxColors upward, such as
     * COLOR_MODE_DYNAMIC, switches dots_UpdateColorArray to blending between two palette rows. Its
     * starting value only matters for the change test in dots_ReadSettings.
     */
    int dot_color_idx=WpConst.COLOR_DOT_IDX_BLUE;
    int dot_size_idx=4;
    /**
     * Radius handed to each ShiningStar. It is also the margin that keeps the starting positions
     * at least one radius inside the world rectangle.
     */
    float dot_size=1.0f;
    int dot_speed_idx=3;
    float dot_speed=0.5f;
    int sparkle_size_idx=3;
    float sparkle_size=1.0f;
    int sparkle_power_idx=3;
    /**
     * Scales the dot brightness in dots_UpdateVertexArrayOneLayer. dots_ReadSettings always sets
     * it through index 3, so it stays at 1.0.
     */
    float sparkle_power=1.0f;
    private final Context mActivityContext;

    /**
     * Image id of the background. The value "0" means no image, and onSurfaceChanged then skips
     * loading even when m_bUseBackground is true.
     */
    private String m_sBackground = "0";
    /**
     * Set from the stored flag, or forced true when the surface width changes. When true,
     * onSurfaceChanged builds a new Background and writes the stored flag back to false.
     */
    private boolean m_bBackgroundChanged=false;
    private boolean m_bUseBackground=false;
    private String m_sWallpaper = "0";
    private boolean m_bWallpaperChanged=false;
    private boolean m_bUseWallpaper=false;
    /**
     * Last width seen by onSurfaceChanged. onSurfaceCreated zeroes it so that the next size change
     * reloads both images into the new context.
     */
    private int m_iPrevWidth=0;
    boolean mClearScreen=true;
    int screen_width=1280,screen_height=720;
    /**
     * Marker meaning that an integer preference has never been stored. Each slider read checks it
     * before adding its offset.
     */
    private final int m_iScrDefValue = -1000;
    /**
     * Row count of m_Colors. A dot_color_idx below it selects a fixed row, and any higher value
     * selects dynamic blending.
     */
    private final int m_iScrMaxColors = 14;
    /**
     * Upper bound, inclusive, of the rows that getRandomColorColoredIdx can pick for dynamic mode.
     */
    private final int m_iScrMaxColoredColors = 10;
    private final float m_fScrColorStepPauseMinValue = 1.0f;
    private final float m_fScrColorStepPauseDefValue = 3.0f;
    /**
     * Length of one colour cycle in step units. The first m_fScrColorStepPause units hold the
     * current colour and the last unit cross-fades to the next one.
     */
    private float m_fScrMaxColorStep = 4.0f;
    private float m_fScrColorStepPause = m_fScrColorStepPauseDefValue;
    private final int COLOR_MODE_DYNAMIC = 14;
    /**
     * Dynamic-mode palette rows: the current one, the fade target, and the one before current. The
     * previous row is kept so the next pick differs from both.
     */
    private int m_iCurColor = 1;
    private int m_iNextColor = 1;
    private int m_iPrevColor = 1;
    /**
     * Set by dots_Init. onDrawFrame reads it before Update clears it, so the first frame after any
     * init gets a step of 1.0, and Update runs the warm-up loop once.
     */
    private boolean m_bFirstUpdate=true;
    private long m_lCurTime=0;
    /**
     * Millisecond timestamp of the last frame; 0 marks that none has been taken yet.
     */
    private long m_lPrevTime=0;
    private Random rand = new Random();
    /**
     * starsRenderFrame draws nothing until dots_Init has run at least once.
     */
    private boolean m_bWallpaperInited = false;
    /**
     * Grows by 0.01 per nominal frame and wraps to 0 after passing m_fScrMaxColorStep; see
     * updateColors.
     */
    private float m_fColorStep=0.f;
    private final int m_iBytesPerFloat = 4;
    /**
     * Each dot is a quad of two triangles, six vertices. That gives per-dot strides of 18 floats
     * of position, 12 of texture coordinates and 24 of each colour.
     */
    private final int m_iVertInStar = 6;
    /**
     * Vertex counts returned by dots_UpdateLineArraysOneLayer, two per segment. A count of zero
     * makes dots_drawOneLineLayer skip its layer.
     */
    private int m_iLineVertsCount_L1 = 0;
    private int m_iLineVertsCount_L2 = 0;
    private int m_iLineVertsCount_L3 = 0;
    private int m_iLineVertsCount_L4 = 0;
    /**
     * Texture coordinates never change, so they are built once. The buffer is a client-side Java
     * buffer, not a GL object, so it stays valid across a new EGL context and the flag is never
     * cleared.
     */
    private boolean m_bTexCoordReady = false;
    private float m_fScale = 500.0f;
    private float m_fZScale = 4.0f;
    /**
     * Four quad corners of X, Y, Z, U, V. Every corner has the same X of 500×0.001 = 0.5, so in
     * the dot vertex array only the U, V pair differs between the corners of a dot.
     */
    private float[] m_fVertexData = {
            // X, Y, Z, U, V
            m_fScale*0.001f, m_fScale*-0.001f, m_fZScale*0.001f, 0.0f, 0.0f,
            m_fScale*0.001f, m_fScale*0.001f, m_fZScale*0.001f, 0.0f, 1.0f,
            m_fScale*0.001f, m_fScale*0.001f, m_fZScale*0.001f, 1.0f, 1.0f,

            m_fScale*0.001f, m_fScale*-0.001f, m_fZScale*0.001f, 1.0f, 0.0f,
    };
    /**
     * Two triangles, corners 0,1,2 and 2,3,0, expanded in place of an index buffer by the vertex
     * and texture loops.
     */
    private int[] m_iIndexData = {0, 1, 2, 2, 3, 0};
    /**
     * Uploaded as the shader's u_Offset vec4. For lines, slots 0 to 2 hold dot 0's colour; for
     * dots, slot 0 holds the pass value 1, 4 or 2; in both, slot 3 holds the layer depth.
     */
    private float[] m_Offset;
    private boolean m_bPreviewMode = false;
    private boolean m_bIsLockScreen = false;
    /**
     * Frames since a lock-state change, driving the fade to the static image in RenderScene. The
     * value 100 marks that no fade is running, and Update sets any count above 10 to 100.
     */
    private int m_iFirstFrames = 0;
    private boolean m_bDayDreamOn = false;
    /**
     * Per-dot colour factor. Entry 0 is pinned to 1.0 because the line pass takes its colour from
     * dot 0.
     */
    private float[] m_fBrightness;

    /**
     * Random source handed to every ShiningStar for its sparkle timing, direction and start
     * position.
     */
    private FilteredRandomFloat m_Rand;
    /**
     * Palette of m_iScrMaxColors RGB rows with components in 0 to 1, filled by dots_InitColors2.
     */
    private float[][] m_Colors;
    /**
     * Depth at which a layer wraps back to 0. It is also the reference for the fade-out band, the
     * line widening and the dot shrink.
     */
    float m_fNearPlane = 0.9f;
    /**
     * Angle in radians that turns the view's up vector. It keeps growing without wrapping, and
     * only its sine and cosine are used.
     */
    float m_fCamAngle = 0.0f;
    int m_iCameraSpeedIdx = 4;
    /**
     * Depth added to every active layer per nominal 33 ms frame; 0 for the camera-speed index 10.
     */
    float m_fCameraSpeed = 0.002f;
    /**
     * Radians added to m_fCamAngle per nominal frame; a negative value turns the other way.
     */
    float m_fCamRotationSpeed = 0.004f;
    float m_fLineWidth = 3.0f;
    /**
     * Longest distance at which two dots are joined. It is compared against doubled world
     * coordinates, the same space the dots are drawn in.
     */
    float m_fMaxRadius = WpConst.LINE_LENGTH_DEFAULT; //max distance for linking particles
    /**
     * Width of the band just inside m_fMaxRadius over which a line's alpha falls linearly to 0.
     */
    float m_fFaderDist = 15.0f;
    float m_fMaxAlpha = 0.6f;
    float m_fMaxSparkleTicks = WpConst.DOT_DEF_SPARKLE_TICKS;
    /**
     * Number of active layers. Only layers 1 to this count are moved and drawn, though all four
     * are always refilled.
     */
    int m_iLayersCount = 4;
    /**
     * Active dots per layer, kept between DOT_MIN_COUNT and DOT_MAX_COUNT. Only this prefix of
     * each array is simulated, joined and drawn.
     */
    private int iDotsCount = WpConst.DOT_DEF_COUNT;
    private boolean mDotsCreated = false;
    /**
     * One star array per depth layer, created in dots_Create and seeded in dots_InitOneLayer.
     */
    ShiningStar[] mDotsArray_L1,
            mDotsArray_L2,
            mDotsArray_L3,
            mDotsArray_L4;

    /**
     * Store the model matrix. This matrix is used to move models from object space to world space.
     */
    private float[] mModelMatrix = new float[16];

    /**
     * Store the view matrix. This can be thought of as our camera. This matrix transforms world space to eye space;
     * it positions things relative to our eye.
     */
    private float[] mViewMatrix = new float[16];

    /**
     * Filled by Matrix.frustumM in onSurfaceChanged and multiplied in on every frame by
     * starsRenderFrame.
     */
    private float[] mProjectionMatrix = new float[16];

    /**
     * Allocate storage for the final combined matrix. This will be passed into the shader program.
     */
    private float[] mMVPMatrix = new float[16];

    /**
     * Program handles
     */
    private int m_ShaderHandle;
    private int m_LineShaderHandle;
    /**
     * The line and dot programs share these location fields, so starsRenderFrame queries them
     * again after each glUseProgram.
     */
    private int mMVPMatrixHandle;
    private int mPositionHandle;
    private int mColorHandle;
    private int mColor2Handle;
    private int mTextureCoordinateHandle;
    private int mOffsetHandle;
    private int m_glTextureHandle;

    /**
     * How many elements per vertex.
     */
    private final int mPositionDataSize = 3;
    /**
     * Both a_Color and a_Color2 take four floats per vertex.
     */
    private final int mColorDataSize = 4;
    private final int mTextureCoordinateDataSize = 2;

    /**
     * Rebuilt in onSurfaceCreated so that it belongs to the current GL context. It draws last,
     * with the MVP matrix from starsRenderFrame.
     */
    private Fader m_Fader;
    /**
     * m_Background is drawn behind the live scene and m_Wallpaper is the static image shown
     * outside the lock screen. Both are replaced when their image must be reloaded.
     */
    private Background m_Background;
    private Background m_Wallpaper;

    /**
     * Layer depths in 0 to m_fNearPlane, and the per-layer alpha computed from them every frame.
     */
    private final float[] m_fLayersZ = new float[4];
    private final float[] m_fLayersAlpha = new float[4];

    /**
     * One scratch array shared by the four layers. Each layer's result is copied into its own
     * buffer before the next layer overwrites the array, and only the first count vertices of each
     * buffer are drawn.
     */
    private final float[] m_fLineVertexArray = new float[30000];
    /**
     * 36000/20 is 1800 floats, which holds 100 dots at 18 position floats each.
     */
    private final float[] m_fVertexArray = new float[36000/20];
    /**
     * 1200 floats, which is 100 dots at 12 texture floats each.
     */
    private final float[] m_fTexCoordArray = new float[24000/20];
    /**
     * 2400 floats, which is 100 dots at 24 colour floats each; the same size holds the a_Color2
     * data.
     */
    private final float[] m_fColorArray = new float[48000/20];
    private final float[] m_fColor2Array = new float[48000/20];

    private final FloatBuffer m_LineVertexBuffer_L1;
    private final FloatBuffer m_LineVertexBuffer_L2;
    private final FloatBuffer m_LineVertexBuffer_L3;
    private final FloatBuffer m_LineVertexBuffer_L4;

    /**
     * Texture coordinates and dot colours are the same for every layer, so only layer 1 owns those
     * buffers. Layers 2 to 4 own just their positions and a_Color2 data.
     */
    private final FloatBuffer m_VertexBuffer_L1;
    private final FloatBuffer m_TexCoordBuffer_L1;
    private final FloatBuffer m_ColorBuffer_L1;
    private final FloatBuffer m_Color2Buffer_L1;

    private final FloatBuffer m_VertexBuffer_L2;
    private final FloatBuffer m_Color2Buffer_L2;
    private final FloatBuffer m_VertexBuffer_L3;
    private final FloatBuffer m_Color2Buffer_L3;
    private final FloatBuffer m_VertexBuffer_L4;
    private final FloatBuffer m_Color2Buffer_L4;
    private int m_DotTextureDataHandle;
    private int m_DotFlashTextureDataHandle;

    /**
     * Initialize the model data.
     */
    public MainWallpaperRenderer(final Context activityContext) {
        mActivityContext = activityContext;

        // These GL-backed helpers are built before any context exists. onSurfaceCreated replaces
        // the Fader, and onSurfaceChanged replaces the images when they need loading.
        m_Fader = new Fader(mActivityContext,WpConst.FADER_SCALE);
        m_Background = new Background(mActivityContext);
        m_Wallpaper = new Background(mActivityContext);

        // Initialize the buffers.
        m_LineVertexBuffer_L1 = ByteBuffer.allocateDirect(m_fLineVertexArray.length * m_iBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        m_LineVertexBuffer_L2 = ByteBuffer.allocateDirect(m_fLineVertexArray.length * m_iBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        m_LineVertexBuffer_L3 = ByteBuffer.allocateDirect(m_fLineVertexArray.length * m_iBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        m_LineVertexBuffer_L4 = ByteBuffer.allocateDirect(m_fLineVertexArray.length * m_iBytesPerFloat)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        // Direct native-order buffers that glVertexAttribPointer can read. They are sized from the
        // scratch arrays once here and refilled on every frame.
        m_VertexBuffer_L1 = ByteBuffer.allocateDirect(m_fVertexArray.length * m_iBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        m_TexCoordBuffer_L1 = ByteBuffer.allocateDirect(m_fTexCoordArray.length * m_iBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        m_ColorBuffer_L1 = ByteBuffer.allocateDirect(m_fColorArray.length * m_iBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        m_Color2Buffer_L1 = ByteBuffer.allocateDirect(m_fColor2Array.length * m_iBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();

        m_VertexBuffer_L2 = ByteBuffer.allocateDirect(m_fVertexArray.length * m_iBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        m_Color2Buffer_L2 = ByteBuffer.allocateDirect(m_fColor2Array.length * m_iBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();

        m_VertexBuffer_L3 = ByteBuffer.allocateDirect(m_fVertexArray.length * m_iBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        m_Color2Buffer_L3 = ByteBuffer.allocateDirect(m_fColor2Array.length * m_iBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();

        m_VertexBuffer_L4 = ByteBuffer.allocateDirect(m_fVertexArray.length * m_iBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        m_Color2Buffer_L4 = ByteBuffer.allocateDirect(m_fColor2Array.length * m_iBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
    /**
     * Preview keeps RenderScene on the live scene and stops onSurfaceChanged from clearing the
     * stored image-changed flags.
     */
    public void EnablePreviewMode(){
        m_bPreviewMode=true;
    }
    /**
     * Daydream keeps RenderScene on the live scene, as preview does.
     */
    public void EnableDayDream(){
        m_bDayDreamOn=true;
    }
    /**
     * Reports whether KeyguardManager says input is restricted by the lock screen. Any exception,
     * such as a missing service, is logged and reported as unlocked.
     */
    private boolean IsLockScreen(Context context){
        boolean result=false;
        try {
            KeyguardManager myKM = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            if(myKM.inKeyguardRestrictedInputMode()) {
                //it is locked
                result=true;
            } else {
                //it is not locked
                result=false;
            }
        }catch (Exception ex){
            Log.e("Error:", "IsLockScreen() FAIL");
            ex.printStackTrace();
        }
        return result;
    }
    /**
     * Runs on each onSurfaceCreated, which clears mDotsCreated because a new EGL context holds
     * none of the earlier programs and textures. Only indices 0..99 of the 101-slot arrays are
     * filled.
     */
    void dots_Create() {
        if(!mDotsCreated) {

            // A new random source is made each time the objects are rebuilt, so star seeds do not
            // carry over from the last context.
            m_Rand = new FilteredRandomFloat();

            mDotsArray_L1 = new ShiningStar[WpConst.DOT_MAX_COUNT+1];
            mDotsArray_L2 = new ShiningStar[WpConst.DOT_MAX_COUNT+1];
            mDotsArray_L3 = new ShiningStar[WpConst.DOT_MAX_COUNT+1];
            mDotsArray_L4 = new ShiningStar[WpConst.DOT_MAX_COUNT+1];

            for (int i=0;i<WpConst.DOT_MAX_COUNT;i++) {
                mDotsArray_L1[i] = new ShiningStar();
                mDotsArray_L2[i] = new ShiningStar();
                mDotsArray_L3[i] = new ShiningStar();
                mDotsArray_L4[i] = new ShiningStar();
            }

            //GL
            final String vertexShader = RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.star_vertex_shader);
            final String fragmentShader = RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.star_fragment_shader);

            // Sources come from raw resources. The attribute names are given to the link helper,
            // while the draw code still looks up locations by name on every frame.
            final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
            final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
            m_ShaderHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle,
                    new String[]{"a_Position", "a_Color", "a_Color2", "a_TexCoordinate"});

            final String vertexLineShader = RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.line_vertex_shader);
            final String fragmentLineShader = RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.line_fragment_shader);

            final int vertexLineShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexLineShader);
            final int fragmentLineShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentLineShader);
            m_LineShaderHandle = ShaderHelper.createAndLinkProgram(vertexLineShaderHandle, fragmentLineShaderHandle,
                    new String[]{"a_Position"});


            // Each texture is loaded from nine images, one per mip level, for the plain dot and
            // for the flash.
            m_DotTextureDataHandle = TextureHelper.loadTexture(mActivityContext, new int[] {
                    R.drawable.dot_mip_0,
                    R.drawable.dot_mip_1,
                    R.drawable.dot_mip_2,
                    R.drawable.dot_mip_3,
                    R.drawable.dot_mip_4,
                    R.drawable.dot_mip_5,
                    R.drawable.dot_mip_6,
                    R.drawable.dot_mip_7,
                    R.drawable.dot_mip_8
            }, true,true);

            m_DotFlashTextureDataHandle = TextureHelper.loadTexture(mActivityContext, new int[] {
                    R.drawable.dot_flash_mip_0,
                    R.drawable.dot_flash_mip_1,
                    R.drawable.dot_flash_mip_2,
                    R.drawable.dot_flash_mip_3,
                    R.drawable.dot_flash_mip_4,
                    R.drawable.dot_flash_mip_5,
                    R.drawable.dot_flash_mip_6,
                    R.drawable.dot_flash_mip_7,
                    R.drawable.dot_flash_mip_8
            }, true,true);

            // Starting values of the shared u_Offset vector; every slot is overwritten before any
            // draw uses it.
            m_Offset= new float[4];
            m_Offset[0]=2.0f;
            m_Offset[1]=0.0f;
            m_Offset[2]=0.0f;
            m_Offset[3]=0.0f;
            m_fBrightness = new float[WpConst.DOT_MAX_COUNT];
            // The palette rows are filled only in dots_Init, so dots_Create must run before it.
            m_Colors = new float[m_iScrMaxColors][3];
            mDotsCreated = true;
        }
    }
    /**
     * Seeds every slot up to DOT_MAX_COUNT, not just the active count, so a later count change
     * finds seeded stars. Width and Height are world units from dots_Init.
     */
    void dots_InitOneLayer (ShiningStar[]arr,float Width, float Height){
        for (int i=0;i<WpConst.DOT_MAX_COUNT;i++) {
            arr[i].SetSparkleMaxTicks(m_fMaxSparkleTicks);
            arr[i].GenerateSparkleTime(m_Rand);
            arr[i].GenerateDirection(m_Rand);
            arr[i].SetMaxScale(WpConst.DOT_SCALE_MAX);
            arr[i].SetRadius(dot_size);
            // Keeps the start position at least one radius inside each edge. For example, with
            // Width 100, dot_size 1.0 and a draw of 0.5, X = 0.5 × 98 + 1 = 50.
            float _X= m_Rand.NextFloat()*(Width-dot_size*2.0f)+dot_size;
            float _Y= m_Rand.NextFloat()*(Height-2.0f*dot_size)+dot_size;
            arr[i].SetPosX(_X);
            arr[i].SetPosY(_Y);
            arr[i].SetSpeed(dot_speed);
            arr[i].SetScreenSize(Width,Height);
        }
    }
    /**
     * Spreads the active layers evenly in depth starting from 0; with 4 layers they sit at 0, 0.2,
     * 0.4 and 0.6. Inactive layers are parked near 0.77. For a count outside 1 to 4, only layer 0
     * is reset.
     */
    void dots_InitLayersZ() {
        m_fLayersZ[0] = 0.0f;
        switch (m_iLayersCount) {
            case 1:
                m_fLayersZ[1] = 0.771f;
                m_fLayersZ[2] = 0.772f;
                m_fLayersZ[3] = 0.773f;
                break;
            case 2:
                m_fLayersZ[1] = 0.4f;
                m_fLayersZ[2] = 0.771f;
                m_fLayersZ[3] = 0.772f;
                break;
            case 3:
                m_fLayersZ[1] = 0.3f;
                m_fLayersZ[2] = 0.6f;
                m_fLayersZ[3] = 0.771f;
                break;
            case 4:
                m_fLayersZ[1] = 0.2f;
                m_fLayersZ[2] = 0.4f;
                m_fLayersZ[3] = 0.6f;
                break;
            default:
                break;
        }
    }
    /**
     * Runs from both onSurfaceCreated and onSurfaceChanged. Each call reads the settings again,
     * reseeds all stars, colours and brightness, restarts the layer depths and requests a new
     * warm-up.
     */
    void dots_Init(int screen_width,int screen_height) {
        m_bFirstUpdate=true;
        // A zero size falls back to the display size, since no surface size may be known yet.
        if(screen_width==0 || screen_height==0) {
            this.screen_width = Resources.getSystem().getDisplayMetrics().widthPixels;
            this.screen_height = Resources.getSystem().getDisplayMetrics().heightPixels;
        }else{
            this.screen_width=screen_width;
            this.screen_height=screen_height;
        }

        // Settings must be read before seeding, because dot size, speed and sparkle ticks feed
        // dots_InitOneLayer.
        dots_ReadSettings();

        // the shorter side is 100 units, the longer one keeps the screen aspect ratio
        float Width = WpConst.SCREEN_SIZE_MULTIPLIER;
        float Height = WpConst.SCREEN_SIZE_MULTIPLIER;
        // The shorter side keeps the base value and the longer one is scaled by the aspect ratio.
        // For 1080×1920 portrait, Height = base × 1920 / 1080, about 1.78 × base.
        if (this.screen_width < this.screen_height) {
            Height*=this.screen_height;
            Height/=this.screen_width;
        } else {
            Width*=this.screen_width;
            Width/=this.screen_height;
        }
        dots_InitOneLayer(mDotsArray_L1,Width,Height);
        dots_InitOneLayer(mDotsArray_L2,Width,Height);
        dots_InitOneLayer(mDotsArray_L3,Width,Height);
        dots_InitOneLayer(mDotsArray_L4,Width,Height);
        dots_InitColors2();
        dots_InitBrightness();
        dots_InitLayersZ();
        m_bWallpaperInited = true;
    }
    /**
     * Reads every user setting into fields. setDefaultValues with false writes the XML defaults
     * only on the first run, so an existing choice is not overwritten.
     */
    private void dots_ReadSettings(){
        PreferenceManager.setDefaultValues(mActivityContext, R.xml.preferences, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivityContext);

        m_bUseBackground = prefs.getBoolean("key_sstore_constell3d_use_background_scheme", false);
        m_sBackground = prefs.getString("key_sstore_constell3d_background_image_scheme", "0");
        m_bBackgroundChanged = prefs.getBoolean("key_sstore_constell3d_background_changed_scheme", false);

        m_bUseWallpaper = prefs.getBoolean("key_sstore_constell3d_use_lockscreen_scheme", false);
        m_sWallpaper = prefs.getString("key_sstore_constell3d_lockscreen_image_scheme", "0");
        m_bWallpaperChanged = prefs.getBoolean("key_sstore_constell3d_lockscreen_changed_scheme", false);

        // The image id "0" turns the static image off whatever the use flag says.
        if("0".equals(m_sWallpaper)){
            m_bUseWallpaper=false;
        }

        // List preferences are stored as numeric strings and parsed here, so each must hold an
        // integer.
        int fg_color_idx = Integer.parseInt(prefs.getString("key_sstore_constell3d_colors_scheme","4"));
        // The dynamic palette is reseeded only when the colour choice has just changed to dynamic,
        // so a size change does not restart a running colour cycle. Setting the previous row equal
        // to the current one leaves only the current row excluded.
        boolean fg_color_changed = (dot_color_idx != fg_color_idx);
        dot_color_idx = fg_color_idx;
        if(dot_color_idx==COLOR_MODE_DYNAMIC) {
            if(fg_color_changed){
                m_iCurColor=getRandomColorColoredIdx();
                m_iPrevColor=m_iCurColor;
                m_iNextColor=generateNextColorIdx(m_iCurColor,m_iPrevColor);
            }
        }
        // The default "9" maps to opaque black in dots_GetColorByIndexBG.
        background_color_idx =  Integer.parseInt(prefs.getString("key_sstore_constell3d_colors_background","9"));
        background_color = dots_GetColorByIndexBG(background_color_idx);

        m_iCameraSpeedIdx =  Integer.parseInt(prefs.getString("key_sstore_constell3d_camera_speed","4"));
        m_fCameraSpeed = dots_GetCameraSpeedByIndex(m_iCameraSpeedIdx);

        dot_size_idx =  Integer.parseInt(prefs.getString("key_sstore_constell3d_dots_size","4"));
        dot_size = dots_GetSizeByIndex(dot_size_idx);

        dot_speed_idx =  Integer.parseInt(prefs.getString("key_sstore_constell3d_dots_speed","3"));
        dot_speed = dots_GetSpeedByIndex(dot_speed_idx);

        sparkle_size_idx = Integer.parseInt(prefs.getString("key_sstore_constell3d_sparkle_size", "3"));
        sparkle_size = dots_GetFlashSizeByIndex(sparkle_size_idx);

        // Sparkle power has no setting; index 3 always gives 1.0.
        sparkle_power_idx = 3;
        sparkle_power = dots_GetFlashPowerByIndex(sparkle_power_idx);

        m_fMaxSparkleTicks = Integer.parseInt(prefs.getString("key_sstore_constell3d_sparkle_count", "400"));

        m_fLineWidth = Integer.parseInt(prefs.getString("key_sstore_constell3d_line_thickness", "3"));

        m_iLayersCount = Integer.parseInt(prefs.getString("key_sstore_constell3d_layers_count", "4"));


        // An unset slider gives a pause of 3.0; otherwise the pause is 1.0 plus the stored value.
        // For a stored 2, the pause is 3.0 and the cycle 4.0, which at 0.01 per 33 ms frame is 400
        // frames, about 13.2 s, the last 3.3 s of it fading.
        int scr_color_step_pause = prefs.getInt("key_sstore_constell3d_dynamic_interval_scheme",m_iScrDefValue);
        if(m_iScrDefValue==scr_color_step_pause){
            m_fScrColorStepPause=m_fScrColorStepPauseDefValue;
        }else{
            m_fScrColorStepPause=m_fScrColorStepPauseMinValue+scr_color_step_pause;
        }
        m_fScrMaxColorStep=m_fScrColorStepPause+1.0f;


        // The stored slider value is an offset above DOT_MIN_COUNT, and the result is then clamped
        // to the allowed range.
        int scr_dots_count = prefs.getInt("key_sstore_constell3d_count_scheme",m_iScrDefValue);
        if(m_iScrDefValue==scr_dots_count){
            iDotsCount=WpConst.DOT_DEF_COUNT;
        }else{
            iDotsCount=WpConst.DOT_MIN_COUNT+scr_dots_count;
        }
        if(iDotsCount>WpConst.DOT_MAX_COUNT){
            iDotsCount=WpConst.DOT_MAX_COUNT;
        }
        if(iDotsCount<WpConst.DOT_MIN_COUNT){
            iDotsCount=WpConst.DOT_MIN_COUNT;
        }

        // The stored slider value minus 20 gives a signed speed. A stored 25 gives 5, or 0.005 rad
        // per frame, if within the limits. The default branch takes CAMERA_ROTATION_DEFAULT as
        // already signed.
        int scr_cam_angle = prefs.getInt("key_sstore_constell3d_camera_rotation",m_iScrDefValue);
        if(m_iScrDefValue==scr_cam_angle){
            scr_cam_angle=WpConst.CAMERA_ROTATION_DEFAULT;
        }else{
            scr_cam_angle-=20;
        }
        if(scr_cam_angle>WpConst.CAMERA_ROTATION_MAX){
            scr_cam_angle=WpConst.CAMERA_ROTATION_MAX;
        }
        if(scr_cam_angle<WpConst.CAMERA_ROTATION_MIN){
            scr_cam_angle=WpConst.CAMERA_ROTATION_MIN;
        }
        m_fCamRotationSpeed=0.001f*scr_cam_angle;


        // The stored slider value is an offset above LINE_LENGTH_MIN, and the result is clamped to
        // the line-length limits.
        int scr_max_radius = prefs.getInt("key_sstore_constell3d_line_length",m_iScrDefValue);
        if(m_iScrDefValue==scr_max_radius){
            m_fMaxRadius=WpConst.LINE_LENGTH_DEFAULT;
        }else{
            m_fMaxRadius=scr_max_radius+WpConst.LINE_LENGTH_MIN;
        }
        if(m_fMaxRadius>WpConst.LINE_LENGTH_MAX){
            m_fMaxRadius=WpConst.LINE_LENGTH_MAX;
        }
        if(m_fMaxRadius<WpConst.LINE_LENGTH_MIN){
            m_fMaxRadius=WpConst.LINE_LENGTH_MIN;
        }
    }
    /**
     * Rejection sampling over rows 0 to 10. It refuses the current and previous rows and the
     * adjacent pairs 0/1, 2/3 and 6/7 in either order. At most three of the eleven rows are
     * refused, so each draw has at least an 8-in-11 chance to succeed.
     */
    private int generateNextColorIdx(int iCrtColor,int iPrevColor){
        int iNewColor;
        boolean bValid;
        while(true)
        {
            iNewColor=getRandomColorColoredIdx();
            bValid=true;
            // Example: with current 2 and previous 5, the rows 2, 5 and 3 are refused.
            if((iNewColor==iCrtColor)||(iNewColor==iPrevColor))bValid=false;
            if((iCrtColor==0)&&(iNewColor==1))bValid=false;
            if((iCrtColor==1)&&(iNewColor==0))bValid=false;
            if((iCrtColor==2)&&(iNewColor==3))bValid=false;
            if((iCrtColor==3)&&(iNewColor==2))bValid=false;
            if((iCrtColor==6)&&(iNewColor==7))bValid=false;
            if((iCrtColor==7)&&(iNewColor==6))bValid=false;
            if(bValid){
                break;
            }
        }
        return iNewColor;
    }
    /**
     * nextInt(11) yields 0 to 10, so rows 11 to 13 are never chosen for dynamic mode.
     */
    int getRandomColorColoredIdx(){
        int idx;
        idx = rand.nextInt(m_iScrMaxColoredColors+1);
        if(idx>m_iScrMaxColoredColors){
            idx=m_iScrMaxColoredColors;
        }
        return idx;
    }
    /**
     * Mirrors only the active dots, at the moment their layer wraps back to depth 0.
     */
    private void dots_InverseOneLayer (ShiningStar[]arr){
        for (int i=0;i<iDotsCount;i++){
            arr[i].InverseAxis();
        }
    }
    /**
     * Each star's Update is given its index and the whole active prefix, so it can see the others.
     * Its positions then advance by the same step.
     */
    private void dots_UpdateOneLayer(ShiningStar[]arr,double deltaTime) {
        for (int i=0;i<iDotsCount;i++){
            arr[i].Update(i,arr,iDotsCount,(float) deltaTime);
            arr[i].UpdatePositions((float)deltaTime);
        }
    }
    private void dots_UpdateCamAngle(double deltaTime) {
        m_fCamAngle += m_fCamRotationSpeed * deltaTime;
    }
    /**
     * Order matters: depth moves first, since it may wrap and mirror a layer, and the layer alpha
     * is then computed from the new depths. Inactive layers neither move nor change depth.
     */
    private void dots_Update(double deltaTime,boolean bUpdateColors) {
        dots_UpdateCamAngle(deltaTime);
        dots_UpdateZPos(deltaTime);
        dots_UpdateLayersAlpha();
        dots_UpdateOneLayer(mDotsArray_L1,deltaTime);
        if(m_iLayersCount>=2) {
            dots_UpdateOneLayer(mDotsArray_L2, deltaTime);
        }
        if(m_iLayersCount>=3) {
            dots_UpdateOneLayer(mDotsArray_L3, deltaTime);
        }
        if(m_iLayersCount>=4) {
            dots_UpdateOneLayer(mDotsArray_L4, deltaTime);
        }
        // The warm-up passes false, so the colour cycle starts from a fresh step after it.
        if(bUpdateColors) {
            updateColors(deltaTime);
        }
    }
    /**
     * Colours must be filled before lines, because the line pass copies this frame's dot 0 colour
     * into m_Offset.
     */
    private void dots_UpdateRenderArrays() {
        dots_UpdateVertexArray();
        dots_UpdateTexCoordArray();
        dots_UpdateColorArray();
        dots_UpdateLineArrays();
    }
    /**
     * Tests each pair of active dots once and writes a segment for every pair closer than
     * m_fMaxRadius. Each vertex is stored as x, y and an alpha, not a depth. Returns the number of
     * vertices written; 0 when fewer than two dots are active.
     */
    private int dots_UpdateLineArraysOneLayer(float alpha0,ShiningStar[]arr, FloatBuffer lineVertexBuffer,float[] vertexArray) {
        int idx=0;
        float tempX,tempY,alpha;
        float sparkle0;
        float dx,dy,r;
        float tempX_2,tempY_2;
        float sparkle0_2;
        // Comparing squared distances keeps the square root to the pairs that pass.
        float rMax2=m_fMaxRadius*m_fMaxRadius;
        for (int i=0;i<iDotsCount-1;i++) {
            // Positions are doubled just as in the dot arrays, so the lines meet the dot centres.
            tempX=arr[i].GetPosXWorld()*2.0f;
            tempY=arr[i].GetPosYWorld()*2.0f;
            sparkle0=arr[i].GetScale();
            for (int j = i + 1; j < iDotsCount; j++) {
                tempX_2=arr[j].GetPosXWorld()*2.0f;
                tempY_2=arr[j].GetPosYWorld()*2.0f;
                sparkle0_2=arr[j].GetScale();

                dx= tempX_2-tempX;
                dy= tempY_2-tempY;
                r=dx*dx+dy*dy;
                if (r<rMax2){
                    r=(float) Math.sqrt(r);
                    // Example: for a pair at m_fMaxRadius − 5 with a band of 15, alpha = 0.6 ×
                    // 5/15 = 0.2, before the layer alpha and each end's sparkle scale are applied.
                    if(r<m_fMaxRadius-m_fFaderDist){
                        alpha=m_fMaxAlpha;
                    }else{
                        alpha=m_fMaxAlpha*(m_fMaxRadius-r)/m_fFaderDist;
                    }
                    alpha*=alpha0;
                    vertexArray[idx * 3+0]=tempX;
                    vertexArray[idx * 3+1]=tempY;
                    // A sparkling end can push alpha × scale above 1, so it is capped at 1.0.
                    vertexArray[idx * 3+2]=alpha*sparkle0;
                    if(vertexArray[idx * 3+2]>1.0f){
                        vertexArray[idx * 3+2]=1.0f;
                    }
                    idx++;
                    vertexArray[idx * 3+0]=tempX_2;
                    vertexArray[idx * 3+1]=tempY_2;
                    vertexArray[idx * 3+2]=alpha*sparkle0_2;
                    if(vertexArray[idx * 3+2]>1.0f){
                        vertexArray[idx * 3+2]=1.0f;
                    }
                    idx++;
                }
            }
        }
        // put copies the whole scratch array, stale tail included. Only the first idx vertices are
        // drawn, and the position is rewound for glVertexAttribPointer.
        lineVertexBuffer.put(vertexArray).position(0);
        // Lines take the colour of dot 0, whose brightness is pinned at 1.0. m_fColorArray must
        // already hold this frame's colours.
        m_Offset[0]=m_fColorArray[0];
        m_Offset[1]=m_fColorArray[1];
        m_Offset[2]=m_fColorArray[2];
        return idx;
    }

    /**
     * Layers fade in over depth 0 to 0.1 after a wrap, and fade out over the last 0.05 before the
     * near plane. For example, z = 0.05 gives 0.5, and z = 0.88 gives 1 − 0.03 × 20 = 0.4. With
     * the camera stopped, every active layer stays at 1.0.
     */
    private void dots_UpdateLayersAlpha(){
        for(int i=0;i<m_iLayersCount;++i) {
            m_fLayersAlpha[i]=1.0f;
            if(m_iCameraSpeedIdx==WpConst.CAMERA_SPEED_IDX_NONE){
                continue;
            }else{
                if(m_fLayersZ[i]<0.1f){
                    m_fLayersAlpha[i]=10.0f*m_fLayersZ[i];
                }else if(m_fLayersZ[i]>m_fNearPlane-0.05f){
                    m_fLayersAlpha[i]=1.0f-(m_fLayersZ[i]-(m_fNearPlane-0.05f))*20.0f;
                }
            }
        }
    }
    /**
     * All four layers are rebuilt whatever the layer count; starsRenderFrame skips the inactive
     * ones.
     */
    private void dots_UpdateLineArrays() {
        m_iLineVertsCount_L1 = dots_UpdateLineArraysOneLayer(m_fLayersAlpha[0],mDotsArray_L1,m_LineVertexBuffer_L1,m_fLineVertexArray);
        m_iLineVertsCount_L2 = dots_UpdateLineArraysOneLayer(m_fLayersAlpha[1],mDotsArray_L2,m_LineVertexBuffer_L2,m_fLineVertexArray);
        m_iLineVertsCount_L3 = dots_UpdateLineArraysOneLayer(m_fLayersAlpha[2],mDotsArray_L3,m_LineVertexBuffer_L3,m_fLineVertexArray);
        m_iLineVertsCount_L4 = dots_UpdateLineArraysOneLayer(m_fLayersAlpha[3],mDotsArray_L4,m_LineVertexBuffer_L4,m_fLineVertexArray);
    }
    /**
     * Fills six identical vertices per active dot: position (0.5, x, y) and an a_Color2 tuple of
     * sparkle term, brightness, size and layer alpha. The scratch arrays are shared, so they are
     * copied into this layer's buffers at the end.
     */
    private void dots_UpdateVertexArrayOneLayer(float layerZ, float alpha, ShiningStar[]arr, FloatBuffer vertexBuffer, FloatBuffer color2Buffer){
        float tempX,tempY;
        float brightness;
        float curScale;
        // The scale falls with depth: 1.0 at z = 0, 0.667 at z = 0.45 and 0.5 at z = 0.9.
        float perspectiveZScale= 1.0f / (1.0f + (layerZ / m_fNearPlane) * 1.0f);
        for (int i=0;i<iDotsCount;i++) {
            tempX=arr[i].GetPosXWorld()*2.0f;
            tempY=arr[i].GetPosYWorld()*2.0f;
            for (int j = 0; j < m_iVertInStar; j++) {
                // Example: a star scale of 4.0 gives curScale 1.75 and 12.8 × 3.0625 = 39.2, below
                // the floor of 128.
                curScale=0.5f*(arr[i].GetScale()-0.5f);
                brightness=0.1f*(128.0f*curScale*curScale);
                brightness*=sparkle_power;
                int max_brightness=(int)Math.min(128.0f*sparkle_power,128.0f);
                // Math.max makes max_brightness a floor, so at power 1.0 the value is at least
                // 128/255, about 0.502. It rises above that only when the star scale exceeds about
                // 6.8.
                brightness = Math.max(brightness,max_brightness)/255.0f;
                //main coordinates
                m_fVertexArray[i*18+j*3+0] = m_fVertexData[m_iIndexData[j]*5+0];
                // The first component, 0.5, comes from the shared X column, so x and y go into the
                // second and third slots.
                m_fVertexArray[i*18+j*3+1] = tempX;
                m_fVertexArray[i*18+j*3+2] = tempY;

                m_fColor2Array[i*24+j*4+0] = 0.5f*(arr[i].GetScale()-0.75f)*sparkle_size;
                m_fColor2Array[i*24+j*4+1] = brightness;
                // The size term is 10 × scale × radius × depth factor. For scale 1, radius 1.0 and
                // z = 0, it is 10.
                m_fColor2Array[i*24+j*4+2] = 10.0f*arr[i].GetScale()*arr[i].GetRadius()*perspectiveZScale;
                m_fColor2Array[i*24+j*4+3] = alpha;
            }
        }
        vertexBuffer.put(m_fVertexArray).position(0);
        color2Buffer.put(m_fColor2Array).position(0);
    }
    private void dots_UpdateVertexArray() {
        dots_UpdateVertexArrayOneLayer(m_fLayersZ[0],m_fLayersAlpha[0],mDotsArray_L1,m_VertexBuffer_L1,m_Color2Buffer_L1);
        dots_UpdateVertexArrayOneLayer(m_fLayersZ[1],m_fLayersAlpha[1],mDotsArray_L2,m_VertexBuffer_L2,m_Color2Buffer_L2);
        dots_UpdateVertexArrayOneLayer(m_fLayersZ[2],m_fLayersAlpha[2],mDotsArray_L3,m_VertexBuffer_L3,m_Color2Buffer_L3);
        dots_UpdateVertexArrayOneLayer(m_fLayersZ[3],m_fLayersAlpha[3],mDotsArray_L4,m_VertexBuffer_L4,m_Color2Buffer_L4);
    }

    /**
     * For j = 0 to 5, the indices 0,1,2,2,3,0 give the UVs (0,0), (0,1), (1,1), (1,1), (1,0),
     * (0,0), repeated for every slot.
     */
    private void dots_UpdateTexCoordArray() {
        if(m_bTexCoordReady){
            return;
        }
        for (int i=0;i<WpConst.DOT_MAX_COUNT;i++)
        {
            for (int j=0;j<m_iVertInStar;j++){
                m_fTexCoordArray[i*12+j*2+0] = m_fVertexData[m_iIndexData[j]*5+3];
                m_fTexCoordArray[i*12+j*2+1] = m_fVertexData[m_iIndexData[j]*5+4];
            }
        }
        m_TexCoordBuffer_L1.put(m_fTexCoordArray).position(0);
        m_bTexCoordReady = true;
    }
    /**
     * Fills every slot up to DOT_MAX_COUNT, with one colour per dot scaled by its brightness. All
     * layers share this one buffer.
     */
    private void dots_UpdateColorArray() {
        for (int i=0;i<WpConst.DOT_MAX_COUNT;i++) {
            for (int j=0;j<m_iVertInStar;j++){
                if(dot_color_idx<m_iScrMaxColors) {
                    m_fColorArray[i*24+j*4+0] = m_Colors[dot_color_idx][0] * m_fBrightness[i];
                    m_fColorArray[i*24+j*4+1] = m_Colors[dot_color_idx][1] * m_fBrightness[i];
                    m_fColorArray[i*24+j*4+2] = m_Colors[dot_color_idx][2] * m_fBrightness[i];
                    m_fColorArray[i*24+j*4+3] = 1.0f;
                }else{//dynamic colors.
                    // updateColors resets the step once it passes pause + 1, so this value stays
                    // in 0 to 1. For a pause of 3 and a step of 3.25, it gives 75 % of the current
                    // row and 25 % of the next.
                    float tempStep = m_fColorStep-m_fScrColorStepPause;
                    if(tempStep<0.0f){
                        tempStep=0.0f;
                    }
                    float tempPinc=tempStep;
                    float tempPdec=1.0f-tempPinc;
                    m_fColorArray[i*24+j*4+0] = (tempPdec*m_Colors[m_iCurColor][0]+tempPinc*m_Colors[m_iNextColor][0]) * m_fBrightness[i];
                    m_fColorArray[i*24+j*4+1] = (tempPdec*m_Colors[m_iCurColor][1]+tempPinc*m_Colors[m_iNextColor][1]) * m_fBrightness[i];
                    m_fColorArray[i*24+j*4+2] = (tempPdec*m_Colors[m_iCurColor][2]+tempPinc*m_Colors[m_iNextColor][2]) * m_fBrightness[i];
                    m_fColorArray[i*24+j*4+3] = 1.0f;
                }
            }
        }
        m_ColorBuffer_L1.put(m_fColorArray).position(0);
    }
    /**
     * Fills rows 0 to 8 of m_Colors. dots_Init fills the palette with dots_InitColors2 instead.
     */
    private void dots_InitColors() {
        //RGB
        m_Colors[0][0] = 139f / 255f;
        m_Colors[0][1] = 255f / 255f;
        m_Colors[0][2] = 74f / 255f;

        m_Colors[1][0] = 254f / 255f;
        m_Colors[1][1] = 32f / 255f;
        m_Colors[1][2] = 32f / 255f;

        m_Colors[2][0] = 57f / 255f;
        m_Colors[2][1] = 200f / 255f;
        m_Colors[2][2] = 241f / 255f;

        m_Colors[3][0] = 255f / 255f;
        m_Colors[3][1] = 255f / 255f;
        m_Colors[3][2] = 80f / 255f;

        m_Colors[4][0] = 198f / 255f;
        m_Colors[4][1] = 130f / 255f;
        m_Colors[4][2] = 255f / 255f;

        m_Colors[5][0] = 253f / 255f;
        m_Colors[5][1] = 159f / 255f;
        m_Colors[5][2] = 86f / 255f;

        m_Colors[6][0] = 255f / 255f;
        m_Colors[6][1] = 255f / 255f;
        m_Colors[6][2] = 255f / 255f;

        m_Colors[7][0] = 153f / 255f;
        m_Colors[7][1] = 153f / 255f;
        m_Colors[7][2] = 153f / 255f;

        m_Colors[8][0] = 0 / 255f;
        m_Colors[8][1] = 0 / 255f;
        m_Colors[8][2] = 0 / 255f;
    }
    /**
     * Row numbers match the values of the colour preference. The 14 rows match m_iScrMaxColors,
     * and rows 11 to 13 are reachable only as fixed choices.
     */
    private void dots_InitColors2() {
        //RGB
        m_Colors[0][0] = 59f / 255f;
        m_Colors[0][1] = 254f / 255f;
        m_Colors[0][2] = 80f / 255f;

        m_Colors[1][0] = 0f / 255f;
        m_Colors[1][1] = 160f / 255f;
        m_Colors[1][2] = 0f / 255f;

        m_Colors[2][0] = 254f / 255f;
        m_Colors[2][1] = 32f / 255f;
        m_Colors[2][2] = 32f / 255f;

        m_Colors[3][0] = 160f / 255f;
        m_Colors[3][1] = 16f / 255f;
        m_Colors[3][2] = 16f / 255f;

        m_Colors[4][0] = 9f / 255f;
        m_Colors[4][1] = 200f / 255f;
        m_Colors[4][2] = 241f / 255f;

        m_Colors[5][0] = 48f / 255f;
        m_Colors[5][1] = 48f / 255f;
        m_Colors[5][2] = 255f / 255f;

        m_Colors[6][0] = 255f / 255f;
        m_Colors[6][1] = 223f / 255f;
        m_Colors[6][2] = 0f / 255f;

        m_Colors[7][0] = 156f / 255f;
        m_Colors[7][1] = 135f / 255f;
        m_Colors[7][2] = 3f / 255f;

        m_Colors[8][0] = 255f / 255f;
        m_Colors[8][1] = 16f / 255f;
        m_Colors[8][2] = 196f / 255f;

        m_Colors[9][0] = 187f / 255f;
        m_Colors[9][1] = 50f / 255f;
        m_Colors[9][2] = 255f / 255f;

        m_Colors[10][0] = 253f / 255f;
        m_Colors[10][1] = 159f / 255f;
        m_Colors[10][2] = 86f / 255f;

        m_Colors[11][0] = 255f / 255f;
        m_Colors[11][1] = 255f / 255f;
        m_Colors[11][2] = 255f / 255f;

        m_Colors[12][0] = 153f / 255f;
        m_Colors[12][1] = 153f / 255f;
        m_Colors[12][2] = 153f / 255f;

        m_Colors[13][0] = 0f / 255f;
        m_Colors[13][1] = 0f / 255f;
        m_Colors[13][2] = 0f / 255f;
    }
    /**
     * Each dot gets a factor in 0.7 to 1.0, drawn again on every dots_Init.
     */
    private void dots_InitBrightness() {
        for(int i=0;i<WpConst.DOT_MAX_COUNT;i++) {
            m_fBrightness[i]=0.7f+0.3f*rand.nextFloat();
        }
        // Dot 0 keeps full brightness, because its colour also becomes the line colour.
        m_fBrightness[0]=1.0f;
    }
    /**
     * When the step passes the cycle length, the fade target becomes current and a new target is
     * drawn. The old current row is kept as previous so the draw avoids it.
     */
    private void updateColors(double deltaTime) {
        m_fColorStep+=0.01f*deltaTime;
        if(m_fColorStep>m_fScrMaxColorStep) {
            m_fColorStep=0.0f;
            m_iPrevColor=m_iCurColor;
            m_iCurColor=m_iNextColor;
            m_iNextColor=generateNextColorIdx(m_iCurColor,m_iPrevColor);
        }
    }
    /**
     * Additive blending (SRC_ALPHA, ONE) brightens the picture over an image or a dark clear
     * colour. Standard alpha blending is used on the white background, where adding would
     * saturate, and for black dots, which adding would leave invisible.
     */
    private void SetBlendSettings(){
            if(m_bUseBackground){
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            }else {
                //check active colors
                if (background_color_idx == WpConst.COLOR_BG_IDX_WHITE){
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                }else {
                    if(dot_color_idx==WpConst.COLOR_DOT_IDX_BLACK) {
                        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    }else{
                        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                    }
                }
            }
    }
    /**
     * Draw order: image behind, stars with the chosen blend, then the Fader with standard
     * blending. The Fader uses the MVP matrix that starsRenderFrame has just computed.
     */
    private void RenderLiveWallpaper(){
        if(m_bUseBackground) {
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            m_Background.Draw();
        }
        // The background draw switched the blend function, so it must be chosen again for the
        // stars.
        SetBlendSettings();
        starsRenderFrame();
        PostRender();
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        m_Fader.Draw(mMVPMatrix);
    }
    /**
     * The image is drawn with standard blending so that a partial opacity shows the live scene
     * beneath.
     */
    private void RenderStaticWallpaper(){
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        m_Wallpaper.Draw();
        m_Fader.Draw(mMVPMatrix);
    }
    /**
     * The static image is used only when it is enabled and neither preview nor daydream is on, and
     * then only while unlocked. During the first four frames after a change, the image fades in
     * over the live scene.
     */
    private void RenderScene(){
        if(m_bUseWallpaper && !m_bPreviewMode && !m_bDayDreamOn) {
            if (m_bIsLockScreen) {
                //render live wallpaper
                RenderLiveWallpaper();
            } else {
                //render static wallpaper with fading
                if (m_iFirstFrames < 5) {
                    // Update increments the count before this runs, so the opacities are 0.2, 0.4,
                    // 0.6 and 0.8 for frames 1 to 4; from frame 5 the image is drawn alone at full
                    // opacity.
                    RenderLiveWallpaper();
                    m_Wallpaper.SetCustomOpacity((float) m_iFirstFrames / 5.0f);
                    RenderStaticWallpaper();
                } else {
                    m_Wallpaper.ResetOpacity();
                    RenderStaticWallpaper();
                }
            }
        }else{
            //render for preview mode
            RenderLiveWallpaper();
        }
    }
    /**
     * Draws one layer's segments with the line program, which must already be in use. A count of
     * zero skips the layer.
     */
    private void dots_drawOneLineLayer(int vertsCount,float layerZ, FloatBuffer linesVBO){
        if (vertsCount <= 0) {
            return;
        }
        // Lines widen with depth: 1× at z = 0, 2× at 0.45 and 3× at 0.9. With a base of 3 that is
        // 3 to 9, and GL may clamp the result to its supported range.
        float perspectiveLineWidth = 1.0f + (layerZ / m_fNearPlane) * 2.0f;
        float curLineWidth = perspectiveLineWidth * m_fLineWidth;
        GLES20.glLineWidth(curLineWidth);
        // Slots 0 to 2 still hold dot 0's colour from the line update; only the depth slot changes
        // per layer.
        m_Offset[3]=layerZ;
        GLES20.glUniform4fv(mOffsetHandle, 1, m_Offset, 0);
        linesVBO.position(0);
        GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false,
                0, linesVBO);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertsCount);
    }
    /**
     * Draws three passes over the same quads: the plain dot texture with pass value 1, a flash
     * with value 4 that is skipped on white and gray backgrounds, and the flash again with value
     * 2. The colour and texture attributes are bound once by starsRenderFrame.
     */
    private void dots_drawOneDotsLayer(float layerZ,FloatBuffer vertexBuffer, FloatBuffer color2Buffer) {
        // Set before the first upload, so all three passes carry this layer's depth.
        m_Offset[3]=layerZ;
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false,
                0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        color2Buffer.position(0);
        GLES20.glVertexAttribPointer(mColor2Handle, mColorDataSize, GLES20.GL_FLOAT, false,
                0, color2Buffer);
        GLES20.glEnableVertexAttribArray(mColor2Handle);

        m_Offset[0]=1.0f;
        GLES20.glUniform4fv(mOffsetHandle, 1, m_Offset, 0);
        //Set dot
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_DotTextureDataHandle);
        // Set the sampler to texture unit 0
        GLES20.glUniform1i(m_glTextureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, iDotsCount*m_iVertInStar);

        // The white and gray backgrounds skip this flash pass and get only the coloured one.
        if(background_color_idx!=WpConst.COLOR_BG_IDX_WHITE && background_color_idx!=WpConst.COLOR_BG_IDX_GRAY) {
            //sun rays white
            m_Offset[0] = 4.0f;
            GLES20.glUniform4fv(mOffsetHandle, 1, m_Offset, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_DotFlashTextureDataHandle);
            // Set the sampler to texture unit 0
            GLES20.glUniform1i(m_glTextureHandle, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, iDotsCount * m_iVertInStar);
        }

        //Sun rays colored
        m_Offset[0]=2.0f;
        // After this upload slot 0 is left at 2; the next line update writes the colour back into
        // it.
        GLES20.glUniform4fv(mOffsetHandle, 1, m_Offset, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_DotFlashTextureDataHandle);
        // Set the sampler to texture unit 0
        GLES20.glUniform1i(m_glTextureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, iDotsCount*m_iVertInStar);
    }
    /**
     * Builds the MVP matrix, then draws the lines of every active layer before any dots, so dots
     * sit on top. It returns at once until dots_Init has run.
     */
    private void starsRenderFrame() {
        if(!m_bWallpaperInited){
            return;
        }

        // The up vector turns in the Y–Z plane: angle 0 gives (0,1,0) and π/2 gives (0,0,1).
        float camY = (float) Math.cos(m_fCamAngle);
        float camZ = (float) Math.sin(m_fCamAngle);

        // The eye at z = 1 looks at the origin. This replaces the view set in onSurfaceCreated.
        Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, camY, camZ, 0.0f);

        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.translateM(mModelMatrix, 0, 0.0f, 0.0f, 0.0f);
        // This multiplies the view matrix by the model matrix, and stores the result in the MVP matrix
        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        // Gives MVP = projection × view × model, with the model left as the identity.
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);

        // lines rendering !!!!
        GLES20.glUseProgram(m_LineShaderHandle);

        // Set program handles for line drawing.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(m_LineShaderHandle, "u_MVPMatrix");
        // Locations must be looked up for the line program, because the shared fields still hold
        // the dot program's from the last frame.
        mOffsetHandle = GLES20.glGetUniformLocation(m_LineShaderHandle, "u_Offset");
        mPositionHandle = GLES20.glGetAttribLocation(m_LineShaderHandle, "a_Position");

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        dots_drawOneLineLayer(m_iLineVertsCount_L1,m_fLayersZ[0],m_LineVertexBuffer_L1);
        if(m_iLayersCount>=2) {
            dots_drawOneLineLayer(m_iLineVertsCount_L2, m_fLayersZ[1], m_LineVertexBuffer_L2);
        }
        if(m_iLayersCount>=3) {
            dots_drawOneLineLayer(m_iLineVertsCount_L3, m_fLayersZ[2], m_LineVertexBuffer_L3);
        }
        if(m_iLayersCount>=4) {
            dots_drawOneLineLayer(m_iLineVertsCount_L4, m_fLayersZ[3], m_LineVertexBuffer_L4);
        }
        // end lines rendering !!!

        // Pass in the combined matrix.
        GLES20.glUseProgram(m_ShaderHandle);

        // Set program handles for dot drawing.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(m_ShaderHandle, "u_MVPMatrix");
        // The locations are looked up again, now for the dot program.
        mOffsetHandle = GLES20.glGetUniformLocation(m_ShaderHandle, "u_Offset");
        m_glTextureHandle = GLES20.glGetUniformLocation(m_ShaderHandle, "u_Texture");
        mPositionHandle = GLES20.glGetAttribLocation(m_ShaderHandle, "a_Position");
        mColorHandle = GLES20.glGetAttribLocation(m_ShaderHandle, "a_Color");
        mColor2Handle = GLES20.glGetAttribLocation(m_ShaderHandle, "a_Color2");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(m_ShaderHandle, "a_TexCoordinate");

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

        // One colour and one texture-coordinate buffer serve every dot layer, so they are bound
        // once before the layer loop.
        m_ColorBuffer_L1.position(0);
        GLES20.glVertexAttribPointer(mColorHandle, mColorDataSize, GLES20.GL_FLOAT, false,
                0, m_ColorBuffer_L1);
        GLES20.glEnableVertexAttribArray(mColorHandle);

        m_TexCoordBuffer_L1.position(0);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false,
                0, m_TexCoordBuffer_L1);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

        dots_drawOneDotsLayer(m_fLayersZ[0],m_VertexBuffer_L1,m_Color2Buffer_L1);
        if(m_iLayersCount>=2) {
            dots_drawOneDotsLayer(m_fLayersZ[1], m_VertexBuffer_L2, m_Color2Buffer_L2);
        }
        if(m_iLayersCount>=3) {
            dots_drawOneDotsLayer(m_fLayersZ[2], m_VertexBuffer_L3, m_Color2Buffer_L3);
        }
        if(m_iLayersCount>=4) {
            dots_drawOneDotsLayer(m_fLayersZ[3], m_VertexBuffer_L4, m_Color2Buffer_L4);
        }

        // The position attribute stays enabled, since the Fader and image draws that follow may
        // set their own arrays.
        GLES20.glDisableVertexAttribArray(mColorHandle);
        GLES20.glDisableVertexAttribArray(mColor2Handle);
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }
    /**
     * Moves every active layer toward the near plane. At the default 0.002 per frame a layer takes
     * 450 frames, about 14.9 s, to go from 0 to 0.9. A layer that passes the plane restarts at 0
     * with its dots mirrored.
     */
    private void dots_UpdateZPos(double deltaTime){
        if(m_iCameraSpeedIdx==WpConst.CAMERA_SPEED_IDX_NONE){
            return;
        }
        float dZ = (float) (m_fCameraSpeed * deltaTime);
        for(int i=0;i<m_iLayersCount;++i) {
            m_fLayersZ[i] += dZ;
            if (m_fLayersZ[i] > m_fNearPlane) {
                m_fLayersZ[i] = 0.0f;
                if(i==0) dots_InverseOneLayer(mDotsArray_L1);
                if(i==1) dots_InverseOneLayer(mDotsArray_L2);
                if(i==2) dots_InverseOneLayer(mDotsArray_L3);
                if(i==3) dots_InverseOneLayer(mDotsArray_L4);
            }
        }
    }
    /**
     * @param offset frame time
     */
    private void Update(double offset) {
        // The counter advances on every frame; RenderScene reads it after this increment.
        m_iFirstFrames++;

        if(m_bFirstUpdate){
            m_bFirstUpdate = false;

            // Checked once per init. When unlocked, the count is set to 100, so no fade runs.
            m_bIsLockScreen = IsLockScreen(mActivityContext);
            if(!m_bIsLockScreen){
                m_iFirstFrames = 100;
            }

            //empty cycle for better start
            // Warm-up: 100 steps of 2.0 advance the scene 200 nominal frames before the first
            // draw. At the default camera speed of 0.002 this moves each layer 0.4 in depth.
            // Colours are not stepped here.
            for (int i = 0; i < 100; i++) {
                dots_Update(2.0, false);
            }
            // The warm-up skips colours, yet the step restarts here so the colour cycle always
            // begins from its hold phase.
            m_fColorStep=0.0f;
            m_Fader.Reset();
        }
        // Leaving the lock screen restarts the count at 0, so the static image fades in. Entering
        // it sets the count to 100.
        boolean bValue = IsLockScreen(mActivityContext);
        if(bValue != m_bIsLockScreen){
            if(m_bIsLockScreen ){
                m_iFirstFrames = 0;
            }else {
                m_iFirstFrames = 100;
            }

            m_bIsLockScreen = bValue;
        }

        // Past frame 10 the count is held at 100, so it never climbs again until the next lock
        // change.
        if(m_iFirstFrames > 10){
            m_iFirstFrames = 100;
        }
        m_Fader.Update(offset);
        dots_Update(offset,true);
        // The render arrays must be filled after dots_Update, so the draw shows this frame's
        // positions, depths and colours.
        dots_UpdateRenderArrays();
    }
    /**
     * Depth testing and depth writes are off, so draw order alone decides what covers what, and
     * blending is on for every pass.
     */
    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // Method called every time when surface is created.
        SetGLClearColor();
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // disable z-buffer writing
        // render without z testing
        GLES20.glDepthMask(false);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        // The surface may come with a new EGL context, which holds none of the last one's programs,
        // textures and buffers: build the stars' and the fader's again, and reload both images on
        // the size change that follows.
        mDotsCreated = false;
        m_Fader = new Fader(mActivityContext,WpConst.FADER_SCALE);
        m_iPrevWidth = 0;
        dots_Create();
        // This init uses the last known size, or the display size when none is known yet;
        // onSurfaceChanged seeds again with the real size.
        dots_Init(screen_width, screen_height);
    }
    /**
     * Converts each 0–255 channel to 0–1 and forces alpha to 1. The black background gives (0, 0,
     * 0, 1).
     */
    private void SetGLClearColor(){
        GLES20.glClearColor((float)(Color.red(background_color))/255, (float)(Color.green(background_color))/255, (float)(Color.blue(background_color))/255, 1f);
    }
    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        // A size change also fixes the fade state: locked sets the count to 0, unlocked sets it to
        // 100.
        m_bIsLockScreen = IsLockScreen(mActivityContext);
        if(m_bIsLockScreen){
            m_iFirstFrames = 0;
        }else {
            m_iFirstFrames = 100;
        }

        // Method called when surface changed (e.g. orientation changed).
        GLES20.glViewport(0, 0, width, height);

        final float ratio;
        final float left;
        final float right;
        final float bottom;
        final float top;
        final float near;
        final float far;

        // The shorter screen side spans ±1 at the near plane, 0.01 away, which widens to ±100 at
        // distance 1, where the eye set in starsRenderFrame sees the origin.
        if(width > height) {

            // Landscape
            ratio    = (float) width / height;
            near =  0.01f;
            far = 10.f;
            left   = -ratio;
            right  = ratio;
            bottom = -1.0f;
            top    = 1.0f;
        }
        else {
            // Portrait
            ratio    = (float) height / width;
            near =  0.01f;
            far = 10.f;
            left = -1.0f;
            right = 1.0f;
            bottom = -ratio;
            top = ratio;
        }

        Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near, far);
        // Each size change reads the settings again and reseeds every star.
        dots_Init(width, height);
        // A new width forces both images to reload at the new size.
        if(m_iPrevWidth!=width){
            m_iPrevWidth=width;
            m_bBackgroundChanged=true;
            m_bWallpaperChanged=true;
        }
        // Init runs on every size change. A new Background object is made only when the image
        // changed, and the stored flag is cleared outside preview mode.
        if(!"0".equals(m_sBackground) && m_bUseBackground) {
            if(m_bBackgroundChanged){
                m_Background=new Background(mActivityContext);
                m_bBackgroundChanged=false;
                if(!m_bPreviewMode) {
                    PreferenceManager.setDefaultValues(mActivityContext, R.xml.preferences, false);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("key_sstore_constell3d_background_changed_scheme", false);
                    editor.apply();
                }
                // Garbage collection is requested after dropping the old image's object.
                FreeMemory();
            }
            m_Background.Init(width,height,m_sBackground);
        }
        if(!"0".equals(m_sWallpaper) && m_bUseWallpaper) {
            if(m_bWallpaperChanged){
                m_Wallpaper=new Background(mActivityContext);
                m_bWallpaperChanged=false;
                if(!m_bPreviewMode) {
                    PreferenceManager.setDefaultValues(mActivityContext, R.xml.preferences, false);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("key_sstore_constell3d_lockscreen_changed_scheme", false);
                    editor.apply();
                }
                FreeMemory();
            }
            m_Wallpaper.Init(width,height,m_sWallpaper);
        }
    }
    /**
     * Only requests finalization and collection; the runtime decides whether any memory is freed.
     */
    private void FreeMemory(){
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }
    /**
     * Clears, advances the simulation and draws, in that order, on every frame.
     */
    @Override
    public void onDrawFrame(GL10 glUnused) {
        // Millisecond clock from nanoTime; the step is measured in frames of 33 ms, so 50 ms gives
        // about 1.52.
        m_lCurTime=System.nanoTime() / 1000000;
        double deltaTime;
        if(m_bFirstUpdate){
            m_lPrevTime=0;
        }
        // The first frame after init and any clock that did not move forward get a step of exactly
        // 1.0.
        if((m_lPrevTime==0) || (m_lCurTime<=m_lPrevTime)){
            deltaTime=1.0;
        }else {
            deltaTime = (double)(m_lCurTime-m_lPrevTime)/33.0;
        }
        m_lPrevTime=m_lCurTime;
        // The clear colour is set again on every frame, because dots_Init may have read a new
        // background.
        SetGLClearColor();
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        Update(deltaTime);
        RenderScene();
    }
    /**
     * Maps indices 1 to 9 to opaque colours. Any other index, including 10 to 13 and the dynamic
     * mode, keeps the opaque black start value.
     */
    private int dots_GetColorByIndex(int idx){
        int color=Color.argb(255,
                0,
                0,
                0
        );
        switch (idx){
            case 1:
                color=Color.argb(255,
                        139,
                        255,
                        74
                );
                break;
            case 2:
                color=Color.argb(255,
                        254,
                        32,
                        32
                );
                break;
            case 3:
                color=Color.argb(255,
                        57,
                        200,
                        241
                );
                break;
            case 4:
                color=Color.argb(255,
                        255,
                        255,
                        128
                );
                break;
            case 5:
                color=Color.argb(255,
                        198,
                        130,
                        255
                );
                break;
            case 6:
                color=Color.argb(255,
                        253,
                        159,
                        118
                );
                break;
            case 7:
                color=Color.argb(255,
                        255,
                        255,
                        255
                );
                break;
            case 8:
                color=Color.argb(255,
                        153,
                        153,
                        153
                );
                break;
            case 9:
                color=Color.argb(255,
                        0,
                        0,
                        0
                );
                break;
            case 10:
                break;
            case 11:
                break;
            case 12:
                break;
            case 13:
                break;
            case COLOR_MODE_DYNAMIC:
                break;
            default:break;
        }
        return color;
    }
    /**
     * Maps the background index to an opaque clear colour. Indices 1 to 9 have entries, and any
     * other index keeps the opaque black start value.
     */
    private int dots_GetColorByIndexBG(int idx){
        int color=Color.argb(255,
                0,
                0,
                0
        );
        switch (idx){
            case 1:
                color=Color.argb(255,
                        41,
                        76,
                        22
                );
                break;
            case 2:
                color=Color.argb(255,
                        76,
                        10,
                        10
                );
                break;
            case 3:
                color=Color.argb(255,
                        3,
                        60,
                        72
                );
                break;
            case 4:
                color=Color.argb(255,
                        76,
                        66,
                        0
                );
                break;
            case 5:
                color=Color.argb(255,
                        56,
                        15,
                        76
                );
                break;
            case 6:
                color=Color.argb(255,
                        75,
                        38,
                        2
                );
                break;
            case 7:
                color=Color.argb(255,
                        255,
                        255,
                        255
                );
                break;
            case 8:
                color=Color.argb(255,
                        61,
                        61,
                        61
                );
                break;
            case 9:
                color=Color.argb(255,
                        0,
                        0,
                        0
                );
                break;
            case 10:
                break;
            case 11:
                break;
            case 12:
                break;
            case 13:
                break;
            default:break;
        }
        return color;
    }
    /**
     * Called between the stars and the Fader in RenderLiveWallpaper; it does nothing.
     */
    private void PostRender(){
    }
    /**
     * Returns the depth added per frame. Index 10 stops movement, and any index not listed falls
     * back to 0.002, the value of index 4.
     */
    public float dots_GetCameraSpeedByIndex(int idx){
        float val=0.002f;
        switch (idx){
            case 10://none
                val=0.0f;
                break;
            case 5://very slow
                val=0.001f;
                break;
            case 4://slow
                val=0.002f;
                break;
            case 3://normal
                val=0.004f;
                break;
            case 2://fast
                val=0.008f;
                break;
            case 1://very fast
                val=0.012f;
                break;
        }
        return val;
    }
    /**
     * Unlisted indices fall back to 1.0, the value of index 3.
     */
    public float dots_GetFlashPowerByIndex(int idx){
        float val=1.0f;//normal;
        switch (idx){
            case 5://very small
                val=0.25f;
                break;
            case 4://small
                val=0.6f;
                break;
            case 3://medium
                val=1.0f;
                break;
            case 2://big
                val=1.5f;
                break;
            case 1://very big
                val=2.0f;
                break;
        }
        return val;
    }
    /**
     * Unlisted indices fall back to 1.0, which is not one of the listed values.
     */
    public float dots_GetFlashSizeByIndex(int idx){
        float val=1.0f;//normal;
        switch (idx){
            case 5://very small
                val=0.25f;
                break;
            case 4://small
                val=0.4f;
                break;
            case 3://medium
                val=0.8f;
                break;
            case 2://big
                val=1.2f;
                break;
            case 1://very big
                val=1.7f;
                break;
        }
        return val;
    }
    /**
     * Unlisted indices fall back to 1.5, between index 3's 1.6 and index 4's 1.0.
     */
    public float dots_GetSizeByIndex(int idx){
        float val=1.5f;//medium;
        switch (idx){
            case 5://very small
                val=0.7f;
                break;
            case 4://small
                val=1.0f;
                break;
            case 3://medium
                val=1.6f;
                break;
            case 2://large
                val=2.6f;
                break;
            case 1://very large
                val=4.0f;
                break;
        }
        return val;
    }
    /**
     * Unlisted indices fall back to 0.5, faster than the fastest listed speed of 0.4.
     */
    public float dots_GetSpeedByIndex(int idx){
        float val=0.5f;//medium;
        switch (idx){
            case 5://very slow
                val=0.03f;
                break;
            case 4://slow
                val=0.07f;
                break;
            case 3://medium
                val=0.12f;
                break;
            case 2://fast
                val=0.2f;
                break;
            case 1://very fast
                val=0.4f;
                break;
        }
        return val;
    }

}
