/*
 * Draws a flat square of half-width m_fScale through a shader that takes an opacity uniform, and
 * fades that opacity over time. Init reads and links the shaders and uploads the square's vertices
 * and indices into GPU buffers; Draw calls Init itself on first use, so its first call issues GL
 * setup calls too. Update lowers the stored opacity with elapsed time, and once it falls below
 * zero Draw returns early until Reset puts it back to 0.9. SetCustomFade sets an opacity that Draw
 * uses for one frame only.
 */
package com.norrenex.lib_ui_base.mainrender;

import android.content.Context;
import android.opengl.GLES20;

import com.norrenex.lib_ui_base.R;
import com.norrenex.lib_ui_base.common.RawResourceReader;
import com.norrenex.lib_ui_base.common.ShaderHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Fader
{
    private final Context m_ActivityContext;

    private boolean m_bIsInited = false;

    private int m_ShaderHandle;

    private FloatBuffer m_VertexBuffer;
    private ShortBuffer m_IndexBuffer;          // short
    float m_fScale;

    /**
     * Each holds one buffer name from glGenBuffers; while either is zero, Init uploads nothing and
     * Draw draws nothing.
     */
    final int[] m_VBO = new int[1];
    final int[] m_IBO = new int[1];

    private int m_iIndexCount;

    private float m_fFaderOpacity = 0.9f;
    private float m_fCustomFaderOpacity = 0.9f;
    /**
     * Set by SetCustomFade and cleared by the next Draw that reaches the uniform upload.
     */
    private boolean m_bCustomFade = false;

    /** This will be used to pass in the transformation matrix. */
    private int mvpMatrixUniform;

    /** This will be used to pass in model position information. */
    private int positionAttribute;

    private int m_iFaderUniform;


    public Fader(final Context ctx, float fScale)
    {
        m_ActivityContext = ctx;
        m_fScale = fScale;
    }

    public void Init()
    {
        if( !m_bIsInited )
        {
            final String vertexShader = RawResourceReader.readTextFileFromRawResource( m_ActivityContext, R.raw.fader_vertex_shader );
            final String fragmentShader = RawResourceReader.readTextFileFromRawResource( m_ActivityContext, R.raw.fader_fragment_shader );

            final int vertexShaderHandle = ShaderHelper.compileShader( GLES20.GL_VERTEX_SHADER, vertexShader );
            final int fragmentShaderHandle = ShaderHelper.compileShader( GLES20.GL_FRAGMENT_SHADER, fragmentShader );

            // Binds "a_Position" as the only attribute, matching the three-float positions Draw
            // feeds from the VBO.
            m_ShaderHandle = ShaderHelper.createAndLinkProgram( vertexShaderHandle, fragmentShaderHandle, new String[] { "a_Position" } );

            // Corners at (±m_fScale, ±m_fScale, 0); with m_fScale 1 and an identity matrix the
            // square spans -1..1 on both axes.
            float[] v =
                    {
                            m_fScale,      m_fScale,     0.0f,
                            m_fScale,     -m_fScale,    0.0f,
                            -m_fScale,     -m_fScale,    0.0f,
                            -m_fScale,     m_fScale,     0.0f
                    };

            // Two triangles sharing the diagonal from corner 0 to corner 2, making up the whole
            // square.
            short[] i =
                    {
                            0, 1, 2,
                            2, 3, 0
                    };

            m_iIndexCount = i.length;

            // init buffers
            ByteBuffer byteBuffer_Vertex = ByteBuffer.allocateDirect( v.length * 4 );
            byteBuffer_Vertex.order( ByteOrder.nativeOrder() );
            m_VertexBuffer = byteBuffer_Vertex.asFloatBuffer();
            m_VertexBuffer.put( v );
            m_VertexBuffer.position(0);

            ByteBuffer byteBuffer_Index = ByteBuffer.allocateDirect( i.length * 2 );
            byteBuffer_Index.order(ByteOrder.nativeOrder());
            m_IndexBuffer = byteBuffer_Index.asShortBuffer();
            m_IndexBuffer.put( i );
            m_IndexBuffer.position(0);

            // Generate VBO Ids and load the VBOs with data
            GLES20.glGenBuffers( 1, m_VBO, 0 );
            GLES20.glGenBuffers( 1, m_IBO, 0 );

            // m_bIsInited is set below even when this upload is skipped, so Init never tries
            // again.
            if( m_VBO[0] > 0 && m_IBO[0] > 0 )
            {
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, m_VBO[0] );
                // Sizes are in bytes: 12 floats × 4 = 48 for vertices, 6 shorts × 2 = 12 for
                // indices.
                GLES20.glBufferData( GLES20.GL_ARRAY_BUFFER,
                        m_VertexBuffer.capacity() * 4,
                        m_VertexBuffer,
                        GLES20.GL_STATIC_DRAW);

                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, m_IBO[0] );
                GLES20.glBufferData( GLES20.GL_ELEMENT_ARRAY_BUFFER,
                        m_IndexBuffer.capacity() * 2,
                        m_IndexBuffer,
                        GLES20.GL_STATIC_DRAW);

                // Unbind buffers
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );
                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, 0 );
            }

            m_bIsInited = true;
        }
    }

    public void Draw(float[] mvpMatrix)
    {
        if( !m_bIsInited )
        {
            Init();
        }

        // Stops only below zero, not at zero; a pending custom fade still draws after the timed
        // fade has ended.
        if(m_bCustomFade == false && m_fFaderOpacity < 0)
            return;

        GLES20.glUseProgram( m_ShaderHandle );

        mvpMatrixUniform = GLES20.glGetUniformLocation(m_ShaderHandle, "u_MVPMatrix");
        m_iFaderUniform = GLES20.glGetUniformLocation(m_ShaderHandle, "u_Fader");
        positionAttribute = GLES20.glGetAttribLocation(m_ShaderHandle, "a_Position");

        GLES20.glUniformMatrix4fv(mvpMatrixUniform, 1, false, mvpMatrix, 0);

        if(m_bCustomFade)
        {
            GLES20.glUniform1f(m_iFaderUniform, m_fCustomFaderOpacity);
            m_bCustomFade = false;
        }
        else {
            GLES20.glUniform1f(m_iFaderUniform, m_fFaderOpacity);
        }

        // Binds no texture to unit 0, replacing any texture a previous draw left bound there.
        GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );

        if( m_VBO[0] > 0 && m_IBO[0] > 0 )
        {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_VBO[0]);
            // With a VBO bound, the last argument is a byte offset into it; stride 12 is three
            // floats per vertex.
            GLES20.glVertexAttribPointer( positionAttribute, 3, GLES20.GL_FLOAT, false, 3 * 4, 0 );
            GLES20.glEnableVertexAttribArray( positionAttribute );

            GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, m_IBO[0] );
            // The last argument is a byte offset into the bound index buffer.
            GLES20.glDrawElements( GLES20.GL_TRIANGLES, m_iIndexCount, GLES20.GL_UNSIGNED_SHORT, 0 );

            // unbind buffers
            GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );
            GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, 0 );
        }

    }

    /**
     * Subtracts dt × 0.075 while opacity is above zero, so the full 0.9 takes dt summing to 12; a
     * step can go below zero, e.g. 0.01 with dt 1 gives -0.065, after which it stops changing.
     */
    public void Update(final double dt)
    {
        if( m_fFaderOpacity > 0.0f)
            m_fFaderOpacity -= (float) (dt * 0.075f);
    }

    public void Reset()
    {
        m_fFaderOpacity = 0.9f;
    }

    /**
     * Applies only to the next drawn frame; it leaves the timed opacity unchanged.
     */
    public void SetCustomFade(final float opac)
    {
        m_fCustomFaderOpacity = opac;
        m_bCustomFade = true;
    }
}
