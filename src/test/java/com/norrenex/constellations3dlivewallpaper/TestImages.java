package com.norrenex.constellations3dlivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a plain image, as a user's picked picture, into the cache folder. Robolectric's bitmaps
 * take their size from the hint given for the image's Uri.
 */
public final class TestImages {
    public static Uri writePng(Context context, String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
        return uri;
    }
}
