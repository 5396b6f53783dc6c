/*
 * Compiles GLSL shader sources and links a vertex and a fragment shader into a program, through
 * GLES20 calls that need a current GL context on the calling thread. Handles from compileShader
 * are meant to be passed to createAndLinkProgram. Both methods log a failure, delete the object
 * that failed and return 0, so callers check for 0 before using a handle. Attribute locations are
 * bound between attaching and linking, because bindings take effect only when the program links.
 */
package com.norrenex.lib_ui_base.common;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles and links GLSL programs. A failure is logged and gives the handle 0, which GL treats as
 * no shader or program.
 */
public class ShaderHelper {
    private static final String TAG = "ShaderHelper";

    /**
     * @param shaderType GLES20.GL_VERTEX_SHADER or GLES20.GL_FRAGMENT_SHADER
     */
    public static int compileShader(final int shaderType, final String shaderSource) {
        // glCreateShader returns 0 when it cannot make a shader, for example with no current
        // context or a bad type; the compile steps are then skipped.
        int shaderHandle = GLES20.glCreateShader(shaderType);
        if (shaderHandle != 0) {
            GLES20.glShaderSource(shaderHandle, shaderSource);
            GLES20.glCompileShader(shaderHandle);
            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            // A status of 0 is GL_FALSE. The info log is read before the delete because the log
            // belongs to the shader object.
            if (compileStatus[0] == 0) {
                Log.e(TAG, "Error compiling shader: " + GLES20.glGetShaderInfoLog(shaderHandle));
                GLES20.glDeleteShader(shaderHandle);
                shaderHandle = 0;
            }
        }
        // This check also runs after a failed compile, so a compile error logs two lines.
        if (shaderHandle == 0) {
            Log.e(TAG, "Error creating shader.");
        }
        return shaderHandle;
    }

    /**
     * Links the two shaders, binding each attribute name to its index in the array.
     */
    public static int createAndLinkProgram(final int vertexShaderHandle, final int fragmentShaderHandle,
                                           final String[] attributes) {
        int programHandle = GLES20.glCreateProgram();
        if (programHandle != 0) {
            GLES20.glAttachShader(programHandle, vertexShaderHandle);
            GLES20.glAttachShader(programHandle, fragmentShaderHandle);
            if (attributes != null) {
                for (int i = 0; i < attributes.length; i++) {
                    // The index in the array becomes the location: with {"a_Position", "a_Color"},
                    // a_Position gets 0 and a_Color gets 1. A binding made after glLinkProgram
                    // would only apply at the next link.
                    GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
                }
            }
            GLES20.glLinkProgram(programHandle);
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] == 0) {
                // The log is read before glDeleteProgram, while the program object still exists.
                Log.e(TAG, "Error linking program: " + GLES20.glGetProgramInfoLog(programHandle));
                GLES20.glDeleteProgram(programHandle);
                programHandle = 0;
            }
        }
        if (programHandle == 0) {
            Log.e(TAG, "Error creating program.");
        }
        return programHandle;
    }
}
