/*
 * Settings screen variant that switches to a TV layout when the device reports television UI mode.
 * The mode is detected once, before the base onCreate runs its init steps, and each overridden
 * step checks the stored flag. On TV it loads the TV preference XML, forces ads and billing off,
 * and wires only the defaults entry, with no confirmation dialog. Elsewhere every step defers to
 * the base activity.
 */
package com.norrenex.constellations3dlivewallpaper.prefs;

import android.app.UiModeManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norrenex.constellations3dlivewallpaper.R;

public final class LiveWallpaperTVPreferenceActivity extends LiveWallpaperPreferenceActivity
{
    /**
     * Read by the overridden init steps that the base onCreate calls, so it must be set before
     * super.onCreate.
     */
    private boolean m_bIsTVMode = false;

    /**
     * Returns false if the UI mode service fails, so such devices fall back to the regular layout.
     */
    private boolean checkTVMode()
    {
        boolean bIsTVMode = false;

        try
        {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            int myUIMode = uiModeManager.getCurrentModeType();

            if (myUIMode == Configuration.UI_MODE_TYPE_TELEVISION)
            {
                bIsTVMode = true;
            }
        }
        catch (Exception e)
        {
            Log.e("Error:", "checkTVMode() FAIL");
        }

        return bIsTVMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Detection and setTheme happen before super.onCreate, because the theme must be set
        // before any views are built.
        m_bIsTVMode = checkTVMode();

        if (m_bIsTVMode)
        {
            setTheme(R.style.Theme_ConstellationsTVLiveWallpaper);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initDefaultValues()
    {
        if (!m_bIsTVMode)
        {
            super.initDefaultValues();
        }
        else
        {
            PreferenceManager.setDefaultValues(mContext, R.xml.preferencestv, false);
        }
    }

    @Override
    protected void initBillingAndAds()
    {
        if (!m_bIsTVMode)
        {
            super.initBillingAndAds();
        }
        else
        {
            // Forcing the flag off here means no billing helper is created, and no ad or donation
            // code is set up on TV.
            m_bShowAds = false;
        }
    }

    @Override
    protected void setPreferencesFromResource()
    {
        if (!m_bIsTVMode)
        {
            super.setPreferencesFromResource();
        }
        else
        {
            // Only the TV XML is loaded, so preferences that exist just in the regular XML are not
            // on this screen.
            addPreferencesFromResource(R.xml.preferencestv);
        }
    }

    @Override
    protected void initListeners()
    {
        if (!m_bIsTVMode)
        {
            super.initListeners();
        }
        else
        {
            // On TV the reset is applied directly, with no yes/no dialog; failures are logged and
            // the click is still reported as handled.
            m_oclDefaultsListener = new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference ch)
                {
                    try
                    {
                        setDefaultSettings();
                    }
                    catch (Exception e)
                    {
                        Log.e("Error:", "oclDefaultsListener() FAIL");
                    }

                    return true;
                }
            };

            Preference pref = findPreference("key_sstore_constell3d_defaults_scheme");

            if (pref != null)
            {
                pref.setOnPreferenceClickListener(m_oclDefaultsListener);
            }
        }
    }

    /**
     * Matches the base defaults except for line thickness, which is "2" instead of "3"; the
     * activity is recreated afterwards so the TV screen reloads the values.
     */
    @Override
    protected void setDefaultSettings()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt("key_sstore_constell3d_count_scheme", 60);
        editor.putString("key_sstore_constell3d_layers_count", "4");
        editor.putString("key_sstore_constell3d_colors_scheme", "4");
        editor.putString("key_sstore_constell3d_colors_background", "9");
        editor.putString("key_sstore_constell3d_camera_speed", "4");
        editor.putInt("key_sstore_constell3d_camera_rotation", 24);
        editor.putString("key_sstore_constell3d_dots_size", "4");
        editor.putString("key_sstore_constell3d_dots_speed", "3");
        editor.putString("key_sstore_constell3d_sparkle_size", "3");
        editor.putString("key_sstore_constell3d_sparkle_count", "400");
        editor.putInt("key_sstore_constell3d_line_length", 15);
        editor.putString("key_sstore_constell3d_line_thickness", "2");
        editor.putInt("key_sstore_constell3d_dynamic_interval_scheme", 2);
        editor.apply();

        mActivity.recreate();
    }
}
