package com.norrenex.lib_ui_base.common;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class RawResourceReader {
    /**
     * Reads a raw resource as text, one line after another; a failed read gives what was read.
     */
    public static String readTextFileFromRawResource(final Context context, final int resourceId) {
        StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(resourceId), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e("Error:", "readTextFileFromRawResource() FAIL");
        }
        return body.toString();
    }
}
