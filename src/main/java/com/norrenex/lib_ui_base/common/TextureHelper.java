package com.norrenex.lib_ui_base.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;

/**
 * Loads bitmaps into GL textures. A texture that GL cannot create is logged and gives the handle 0.
 */
public class TextureHelper {
    private static int createTexture() {
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        if (textureHandle[0] == 0) {
            Log.e("Error:", "TextureHelper: no texture handle");
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
        return textureHandle[0];
    }

    /**
     * Sets the filters and the wrap of the bound texture, on both axes.
     */
    private static void setParameters(int minFilter, int magFilter, int wrap) {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
    }

    /**
     * Loads one texture whose mip levels are the given drawables, from the full size down.
     *
     * @param bLinear      linear filtering, else nearest
     * @param bClampToEdge clamped edges, else repeated
     */
    public static int loadTexture(final Context context, final int[] mipLevels, boolean bLinear, boolean bClampToEdge) {
        final int handle = createTexture();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        for (int level = 0; level < mipLevels.length; level++) {
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), mipLevels[level], options);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, level, bitmap, 0);
            bitmap.recycle();
        }
        setParameters(bLinear ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_NEAREST_MIPMAP_NEAREST,
                bLinear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST,
                bClampToEdge ? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT);
        return handle;
    }

    /**
     * Loads the bitmap as a texture without mip levels. The bitmap is left to the caller.
     */
    public static int loadTexture(final Bitmap bitmap) {
        final int handle = createTexture();
        setParameters(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return handle;
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the image file at path. An upright image
     * comes back as it is; a turned one as a new bitmap.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String path) throws IOException {
        final Matrix matrix = new Matrix();
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
