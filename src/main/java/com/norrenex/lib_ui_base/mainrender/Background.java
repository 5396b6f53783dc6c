package com.norrenex.lib_ui_base.mainrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.provider.MediaStore;

import com.norrenex.lib_ui_base.R;
import com.norrenex.lib_ui_base.common.RawResourceReader;
import com.norrenex.lib_ui_base.common.ShaderHelper;
import com.norrenex.lib_ui_base.common.TextureHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Full-screen textured quad showing a wallpaper image. The image fills the screen and keeps its
 * aspect ratio because the texture coordinates are cropped.
 */
public class Background
{
    private final Context m_ActivityContext;
    private boolean m_bIsInited = false;

    private FloatBuffer m_BgVertexBuffer;

    /** How many bytes per float. */
    private final int m_iBytesPerFloat = 4;

    /** This will be used to pass in the transformation matrix. */
    private int mBgMVPMatrixHandle;

    /** This will be used to pass in the texture. */
    private int m_glBgTextureHandle;

    /** This will be used to pass in model position information. */
    private int mPositionHandle;

    /** This will be used to pass in model texture coordinate information. */
    private int mTextureCoordinateHandle;

    /** How many elements per vertex. */
    private final int mPositionDataSize = 2;

    /** How many elements per texture coordinate. */
    private final int mTextureCoordinateDataSize = 2;

    /** This is a handle to our texture data. */
    private int m_BgTextureDataHandle;

    private FloatBuffer m_BgTexCoordBuffer;

    private int m_BgShaderHandle;

    // X, Y
    private float[] bg_quad_v =
    {
        -1.0f, -1.0f,
        1.0f, -1.0f,
        1.0f,  1.0f,
        -1.0f,  1.0f
    };

    // S, T (or X, Y)
    // Texture coordinate data.
    // Because images have a Y axis pointing downward (values increase as you move down the image) while
    // OpenGL has a Y axis pointing upward, we adjust for that here by flipping the Y axis.
    private float[] bg_quad_t =
    {
        0.0f, 1.0f,
        1.0f, 1.0f,
        1.0f, 0.0f,
        0.0f, 0.0f,
    };

    private float m_fOpacity = 1.0f;

    private float[] mBgMVPMatrix = new float[16];

    private int m_iFaderUniform;

    public Background( Context ctx )
    {
        m_ActivityContext = ctx;
    }

    /**
     * Loads the image at wallpaperUri, crops it to the cx by cy screen, and builds the texture,
     * quad buffers and shader. It makes GL calls, so the GL context must be current.
     */
    public void Init(final int cx, final int cy, String wallpaperUri) {
        try {
            // Only the first successful call does any work. Later calls keep that texture and crop
            // even if cx, cy or wallpaperUri differ.
            if (!m_bIsInited) {

                // A null or unreadable URI ends in the catch below. m_bIsInited then stays false,
                // Draw draws nothing, and a later Init can try again.
                Uri uri = Uri.parse(wallpaperUri);
                File pictureFile = new File(uri.getPath());
                String imgPath = pictureFile.getAbsolutePath();
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(m_ActivityContext.getContentResolver(), uri);
                Bitmap orientedBitmap = TextureHelper.modifyOrientation( bitmap, imgPath );

                int iHeight = orientedBitmap.getHeight();
                int iWidth = orientedBitmap.getWidth();

                final float fScreenWidthOverHeight = (float) cx / (float) cy;
                final float fBgImageWidthOverHeight = (float) iWidth / (float) iHeight;

                // Crop the texture coordinates so the image keeps its aspect ratio on screen
                if (fScreenWidthOverHeight >= fBgImageWidthOverHeight) {
                    // The screen is at least as wide as the image, so the image fills the width
                    // and only cy*iWidth/cx of its rows show. T is narrowed to 0.5 plus or minus
                    // half that fraction. The bottom vertices (indices 1 and 3) take the larger T
                    // to keep the Y flip. With equal aspect ratios fStep is 0.5 and the full 0..1
                    // range is kept.
                    final float fDifference = (float) cy / ((float) cx / (float) iWidth);
                    final float fStep = (fDifference / 2.0f) / iHeight;

                    bg_quad_t[1] = 0.5f + fStep;
                    bg_quad_t[3] = 0.5f + fStep;

                    bg_quad_t[5] = 0.5f - fStep;
                    bg_quad_t[7] = 0.5f - fStep;
                } else {
                    // The screen is narrower than the image, so only cx*iHeight/cy columns show.
                    // For a 1080x1920 screen and a 1000x1000 image that is 562.5 columns, fStep is
                    // 0.28125, and S runs from 0.21875 to 0.78125.
                    final float fDifference = (float) cx / ((float) cy / (float) iHeight);
                    final float fStep = (fDifference / 2.0f) / iWidth;

                    bg_quad_t[0] = 0.5f - fStep;
                    bg_quad_t[6] = 0.5f - fStep;

                    bg_quad_t[2] = 0.5f + fStep;
                    bg_quad_t[4] = 0.5f + fStep;
                }


                final float[] mBgViewMatrix = new float[16];
                final float[] mProjectionMatrix = new float[16];
                final float[] mBgModelMatrix = new float[16];

                // Use some identity matrices;
                Matrix.setIdentityM(mBgModelMatrix, 0);

                Matrix.setIdentityM(mBgViewMatrix, 0);

                Matrix.setIdentityM(mProjectionMatrix, 0);

                // All three matrices are identity, so the MVP is identity and the quad's -1..1
                // corners map straight onto the whole viewport.
                Matrix.multiplyMM(mBgMVPMatrix, 0, mProjectionMatrix, 0, mBgViewMatrix, 0);
                Matrix.multiplyMM(mBgMVPMatrix, 0, mBgModelMatrix, 0, mBgMVPMatrix, 0);


                // load background texture
                m_BgTextureDataHandle = TextureHelper.loadTexture(orientedBitmap);

                // init Vertex Buffer for background
                m_BgVertexBuffer = ByteBuffer.allocateDirect( bg_quad_v.length * m_iBytesPerFloat ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
                m_BgTexCoordBuffer = ByteBuffer.allocateDirect( bg_quad_t.length * m_iBytesPerFloat ).order( ByteOrder.nativeOrder() ).asFloatBuffer();

                // Rewind after put so GL reads from the first element.
                m_BgVertexBuffer.put( bg_quad_v ).position( 0 );
                m_BgTexCoordBuffer.put( bg_quad_t ).position( 0 );

                // init vertex/fragment shaders for background rendering
                final String vertexBgShader = RawResourceReader.readTextFileFromRawResource( m_ActivityContext, R.raw.bg_vertex_shader );
                final String fragmentBgShader = RawResourceReader.readTextFileFromRawResource( m_ActivityContext, R.raw.bg_fragment_shader );

                final int vertexBgShaderHandle = ShaderHelper.compileShader( GLES20.GL_VERTEX_SHADER, vertexBgShader );
                final int fragmentBgShaderHandle = ShaderHelper.compileShader( GLES20.GL_FRAGMENT_SHADER, fragmentBgShader );

                m_BgShaderHandle = ShaderHelper.createAndLinkProgram( vertexBgShaderHandle, fragmentBgShaderHandle, new String[] { "a_Position", "a_TexCoordinate" } );

                // Both bitmaps are released only after the texture has been built from
                // orientedBitmap. Nothing later reads them.
                bitmap.recycle();
                orientedBitmap.recycle();

                m_bIsInited = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing until Init has succeeded. Shader locations are looked up every frame, and the
     * quad is drawn as a 4-vertex triangle fan covering the screen.
     */
    public void Draw()
    {
        if( !m_bIsInited )
            return;

        GLES20.glUseProgram(m_BgShaderHandle);

        mBgMVPMatrixHandle = GLES20.glGetUniformLocation( m_BgShaderHandle, "u_MVPMatrix" );
        m_glBgTextureHandle = GLES20.glGetUniformLocation( m_BgShaderHandle, "u_Texture" );
        mPositionHandle = GLES20.glGetAttribLocation( m_BgShaderHandle, "a_Position" );
        mTextureCoordinateHandle = GLES20.glGetAttribLocation( m_BgShaderHandle, "a_TexCoordinate" );

        m_iFaderUniform    = GLES20.glGetUniformLocation( m_BgShaderHandle, "u_Fader" );

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );

        // Bind the texture to this unit.
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_BgTextureDataHandle );

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i( m_glBgTextureHandle, 0 );



        // Draw Triangles
        m_BgVertexBuffer.position( 0 );
        GLES20.glVertexAttribPointer( mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false,
                0, m_BgVertexBuffer );
        GLES20.glEnableVertexAttribArray( mPositionHandle );

        m_BgTexCoordBuffer.position( 0 );
        GLES20.glVertexAttribPointer( mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false,
                0, m_BgTexCoordBuffer );
        GLES20.glEnableVertexAttribArray( mTextureCoordinateHandle );

        GLES20.glUniformMatrix4fv( mBgMVPMatrixHandle, 1, false, mBgMVPMatrix, 0 );

        GLES20.glUniform1f( m_iFaderUniform, m_fOpacity );

        GLES20.glDrawArrays( GLES20.GL_TRIANGLE_FAN, 0, 4 );
        GLES20.glDisableVertexAttribArray( mTextureCoordinateHandle );

    }

    /**
     * The custom value stays in effect for every Draw until ResetOpacity sets it back to 1.
     */
    public void SetCustomOpacity(final float fOpac)
    {
        m_fOpacity = fOpac;
    }

    public void ResetOpacity()
    {
        m_fOpacity = 1.0f;
    }


}
