package com.norrenex.constellations3dlivewallpaper.daydream;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norrenex.constellations3dlivewallpaper.R;

/**
 * Shows the daydream layout as a normal activity; tapping the GL view closes it.
 */
public class DaydreamPreview extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is using the layout defined in layout/daydream.xml
        setContentView(R.layout.daydream);

        // Finish this activity when it gets clicked
        findViewById(R.id.gl_daydream_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish(); // Just close
            }
        });
    }
}
