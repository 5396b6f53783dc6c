/*
 * Builds the live wallpaper's settings screen and handles what its entries trigger. onCreate runs
 * four overridable steps in a fixed order. Default values are seeded first. Next, the donation
 * check sets m_bShowAds, which selects the preference XML. Click listeners are attached last, once
 * the preferences exist. Most entries share one click counter listener, which is persisted through
 * InterstitialAdSupport. Image entries open the system document picker, and onActivityResult
 * copies the chosen image into a local file. It then stores that URI in the default
 * SharedPreferences and turns the matching switch on.
 */
package com.norrenex.constellations3dlivewallpaper.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.norrenex.constellations3dlivewallpaper.R;
import com.norrenex.constellations3dlivewallpaper.common.WpConst;
import com.norrenex.lib_ui_base.BillingSupportDonation;
import com.norrenex.lib_ui_base.InterstitialAdSupport;
import com.norrenex.lib_ui_base.common.FileUtil;

import remove.fucking.ads.RemoveFuckingAds;

public class LiveWallpaperPreferenceActivity extends PreferenceActivity
{

    /**
     * Both fields are set to this in onCreate, so inner listeners and subclasses can reach the
     * activity without qualified this references.
     */
    protected Context mContext;
    protected Activity mActivity = null;

    /**
     * Created only when m_bShowAds is still true after the donation check; otherwise it stays
     * null, so any use must be guarded by the same flag.
     */
    protected BillingSupportDonation m_billingDonation;

    protected InterstitialAd mInterstitialAd;
    /**
     * Local copy of the persisted click counter; it is reloaded from storage on each counted click
     * rather than trusted between clicks.
     */
    protected int iShowAdsStep = 0;
    protected boolean m_bShowAds = false;

    /**
     * The request codes must differ, because onActivityResult uses them to decide which stored key
     * and target file a picked image belongs to.
     */
    protected final int PICK_IMAGE_CODE = 1234;
    protected final int PICK_WALLP_CODE = 123456;

    protected Preference.OnPreferenceClickListener m_oclListener;
    protected Preference.OnPreferenceClickListener m_oclDefaultsListener;
    protected Preference.OnPreferenceClickListener m_oclPickListener;
    protected Preference.OnPreferenceClickListener m_oclPickWallpaperListener;
    protected Preference.OnPreferenceClickListener m_oclDonateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Assigned before the init steps, because every one of them reads mContext or mActivity.
        mContext = this;
        mActivity = this;

        // The order matters: initBillingAndAds decides m_bShowAds, setPreferencesFromResource
        // picks the XML from it, and initListeners needs those preferences to exist for
        // findPreference to return anything.
        initDefaultValues();
        initBillingAndAds();
        setPreferencesFromResource();
        initListeners();
    }

    protected void initDefaultValues()
    {
        // Passing false writes XML defaults only for keys that have never been set, so user
        // choices survive each launch.
        PreferenceManager.setDefaultValues(mContext, R.xml.preferences, false);
    }

    protected void setPreferencesFromResource()
    {
        // The two XML resources differ by ads mode; keys missing from the loaded one make
        // findPreference return null, which initListeners tolerates.
        if (m_bShowAds)
        {
            addPreferencesFromResource(R.xml.preferences);
        }
        else
        {
            addPreferencesFromResource(R.xml.preferencesdon);
        }
    }

    protected void initBillingAndAds()
    {
        // A recorded donation under this key turns ads off before any billing or ad objects are
        // created.
        if (BillingSupportDonation.CheckForDonations(getApplicationContext(), "SSTORE_CONSTELL3D_DONATE_VALUE"))
        {
            m_bShowAds = false;
        }

        if (m_bShowAds)
        {
            m_billingDonation = new BillingSupportDonation();
            m_billingDonation.SetErrorMessage(R.string.billing_error_message);
            // The two SKU strings and the storage key are passed through to the billing helper;
            // the same key is checked again on each counted click.
            m_billingDonation.Init(this, "sku_constellations3d_donate_noads", "sku_constellations3d_donate", "SSTORE_CONSTELL3D_DONATE_VALUE");
        }

        if (m_bShowAds)
        {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) { }
            });

            // Prepares an interstitial up front so one may be ready by the time the click counter
            // reaches its threshold.
            InterstitialAdSupport.CreateAd(mContext, "0");
        }
    }

    protected void initListeners()
    {
        // Counts setting clicks across launches; returns true so the preference's own click
        // handling is treated as done.
        m_oclListener = new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference ch)
            {
                if (m_bShowAds)
                {
                    // Rechecked on every click so a donation made during this session stops
                    // further counting at once.
                    if (BillingSupportDonation.CheckForDonations(getApplicationContext(), "SSTORE_CONSTELL3D_DONATE_VALUE"))
                    {
                        m_bShowAds = false;
                    }
                    else
                    {
                        // Requests a fresh ad only when the helper reports it needs one or the
                        // last load failed, avoiding repeated loads.
                        if (InterstitialAdSupport.IsNeedNew() || InterstitialAdSupport.IsLoadError())
                        {
                            InterstitialAdSupport.CreateAd(mContext, "0");
                        }

                        iShowAdsStep = InterstitialAdSupport.GetAdsStep(mContext, WpConst.ADS_STEP_SETTINGS);

                        iShowAdsStep++;

                        // Example: a stored step of 4 becomes 5; if 5 is a multiple of
                        // ADS_STEP_VALUE, an ad is looked up at this point.
                        if ((iShowAdsStep % WpConst.ADS_STEP_VALUE) == 0)
                        {
                            mInterstitialAd = InterstitialAdSupport.GetAd();
                            if (mInterstitialAd != null)
                            {
                                RemoveFuckingAds.a();
                            }
                            else
                            {
                                // With no ad ready the step is rolled back, so the stored value
                                // stays just below the threshold and the next click tries again.
                                --iShowAdsStep;
                            }
                        }

                        // Saved in every branch, so the count carries over to later clicks and
                        // later launches.
                        InterstitialAdSupport.SetAdsStep(mContext, iShowAdsStep, WpConst.ADS_STEP_SETTINGS);
                    }
                }

                return true;
            }
        };

        // Asks for confirmation before resetting; only the positive button calls
        // setDefaultSettings, and the negative button leaves all values unchanged.
        m_oclDefaultsListener = new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference ch)
            {
                try
                {
                    DialogInterface.OnClickListener dcl = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    setDefaultSettings();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder
                        .setMessage(R.string.defaults_yes_no_title)
                        .setPositiveButton(R.string.defaults_yes_btn_title, dcl)
                        .setNegativeButton(R.string.defaults_no_btn_title, dcl)
                        .show();
                }
                catch (Exception e)
                {
                    // Any failure while building or showing the dialog is only logged, and the
                    // click is still reported as handled.
                    Log.e("Error:", "oclDefaultsListener() FAIL");
                }

                return true;
            }
        };

        // Counts the click, then opens the picker for the background image; the result comes back
        // to onActivityResult under PICK_IMAGE_CODE.
        m_oclPickListener = new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference ch)
            {
                m_oclListener.onPreferenceClick(ch);

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("image/*");
                // Local-only, openable documents are requested so the returned URI can be opened
                // as a stream and granted persistable read access.
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                try
                {
                    startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE_CODE);
                }
                catch (Exception ex)
                {
                    // If launching through the chooser throws, the plain intent is started with
                    // the same request code, so the result path is identical.
                    startActivityForResult(intent, PICK_IMAGE_CODE);
                }

                return true;
            }
        };

        // Same flow as the background picker, but tagged PICK_WALLP_CODE so the result is stored
        // under the lockscreen keys.
        m_oclPickWallpaperListener = new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference ch)
            {
                m_oclListener.onPreferenceClick(ch);

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                try
                {
                    startActivityForResult(Intent.createChooser(intent, null), PICK_WALLP_CODE);
                }
                catch (Exception ex)
                {
                    startActivityForResult(intent, PICK_WALLP_CODE);
                }

                return true;
            }
        };

        // Starts the donation flow through the billing helper; any exception, including a null
        // helper, is logged and the click still counts as handled.
        m_oclDonateListener = new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference ch)
            {
                try
                {
                    m_billingDonation.LaunchDonationAndRestartActivity(mActivity);
                }
                catch (Exception e)
                {
                    Log.e("Error:", "oclDonateListener() FAIL");
                }

                return true;
            }
        };

        Preference pref = findPreference("key_sstore_constell3d_defaults_scheme");

        if (pref != null)
        {
            pref.setOnPreferenceClickListener(m_oclDefaultsListener);
        }

        // The cast assumes these keys are declared as SeekBarPreference in the loaded XML; any
        // other type would throw ClassCastException here.
        SeekBarPreference pSeekBar = (SeekBarPreference) findPreference("key_sstore_constell3d_count_scheme");

        if (pSeekBar != null)
        {
            pSeekBar.setOnPreferenceClickListener(m_oclListener);
        }

        pSeekBar = (SeekBarPreference) findPreference("key_sstore_constell3d_camera_rotation");

        if (pSeekBar != null)
        {
            pSeekBar.setOnPreferenceClickListener(m_oclListener);
        }

        pSeekBar = (SeekBarPreference) findPreference("key_sstore_constell3d_line_length");

        if (pSeekBar != null)
        {
            pSeekBar.setOnPreferenceClickListener(m_oclListener);
        }

        pSeekBar = (SeekBarPreference) findPreference("key_sstore_constell3d_dynamic_interval_scheme");

        if (pSeekBar != null)
        {
            pSeekBar.setOnPreferenceClickListener(m_oclListener);
        }

        pref = findPreference("key_sstore_constell3d_colors_scheme");

        if (pref != null)
        {
            pref.setOnPreferenceClickListener(m_oclListener);
        }

        pref = findPreference("key_sstore_constell3d_colors_background");

        if (pref != null)
        {
            pref.setOnPreferenceClickListener(m_oclListener);
        }

        pref = findPreference("key_sstore_constell3d_dots_size");

        if (pref != null)
        {
            pref.setOnPreferenceClickListener(m_oclListener);
        }

        pref = findPreference("key_sstore_constell3d_dots_speed");

        if (pref != null)
        {
            pref.setOnPreferenceClickListener(m_oclListener);
        }

        pref = findPreference("key_sstore_constell3d_sparkle_size");

        if (pref != null)
        {
            pref.setOnPreferenceClickListener(m_oclListener);
        }

        pref = findPreference("key_sstore_constell3d_sparkle_count");

        if (pref != null)
        {
            pref.setOnPreferenceClickListener(m_oclListener);
        }

        pref = findPreference("key_sstore_constell3d_line_thickness");

        if (pref != null)
        {
            pref.setOnPreferenceClickListener(m_oclListener);
        }

        pref = findPreference("key_sstore_constell3d_layers_count");

        if (pref != null)
        {
            pref.setOnPreferenceClickListener(m_oclListener);
        }

        pref = findPreference("key_sstore_constell3d_camera_speed");

        if (pref != null)
        {
            pref.setOnPreferenceClickListener(m_oclListener);
        }

        pref = findPreference("key_sstore_constell3d_donate_scheme");

        // Attached only in ads mode, because m_billingDonation exists only then.
        if ((pref != null) && m_bShowAds)
        {
            pref.setOnPreferenceClickListener(m_oclDonateListener);
        }

        pref = findPreference("key_sstore_constell3d_background_image_scheme");

        if (pref != null)
        {
            pref.setOnPreferenceClickListener(m_oclPickListener);
        }

        pref = findPreference("key_sstore_constell3d_lockscreen_image_scheme");

        if (pref != null)
        {
            pref.setOnPreferenceClickListener(m_oclPickWallpaperListener);
        }

        SwitchPreference pSwitchPref = (SwitchPreference) findPreference("key_sstore_constell3d_use_background_scheme");

        if (pSwitchPref != null)
        {
            // Turning the switch on with no stored image ("0" is the fallback when the key is
            // absent) opens the picker; returning true lets the switch turn on even if the user
            // then cancels the picker.
            pSwitchPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    if ((Boolean) newValue)
                    {
                        // Seeds any missing XML defaults before reading, so the lookup sees a
                        // declared default rather than only the hardcoded "0".
                        PreferenceManager.setDefaultValues(mContext, R.xml.preferences, false);
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                        String szImagePath = sharedPref.getString("key_sstore_constell3d_background_image_scheme", "0");

                        // No image chosen yet: open the picker
                        if ("0".equals(szImagePath))
                        {
                            m_oclPickListener.onPreferenceClick(preference);
                        }
                    }

                    return true;
                }
            });
        }

        pSwitchPref = (SwitchPreference) findPreference("key_sstore_constell3d_use_lockscreen_scheme");

        if (pSwitchPref != null)
        {
            // Lockscreen counterpart of the background switch: it checks the lockscreen image key
            // and opens the PICK_WALLP_CODE picker.
            pSwitchPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    if ((Boolean) newValue)
                    {
                        PreferenceManager.setDefaultValues(mContext, R.xml.preferences, false);
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                        String szImagePath = sharedPref.getString("key_sstore_constell3d_lockscreen_image_scheme", "0");

                        // No image chosen yet: open the picker
                        if ("0".equals(szImagePath))
                        {
                            m_oclPickWallpaperListener.onPreferenceClick(preference);
                        }
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Overwrites the listed keys with fixed values and recreates the activity so the widgets
     * reload them. Int keys are the seek bars and string keys are list values; writing another
     * type would make later typed reads throw ClassCastException. The image keys and switches are
     * left as they are.
     */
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
        editor.putString("key_sstore_constell3d_line_thickness", "3");
        editor.putInt("key_sstore_constell3d_dynamic_interval_scheme", 2);
        // apply() writes asynchronously, but the in-memory SharedPreferences already hold the new
        // values when recreate() reloads the screen.
        editor.apply();

        mActivity.recreate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Only the two picker request codes are handled, and only on RESULT_OK; a cancelled pick
        // leaves the stored image and the switch unchanged.
        if (requestCode == PICK_IMAGE_CODE || requestCode == PICK_WALLP_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (resultData == null)
                {
                    return;
                }

                Uri uri = resultData.getData();
                // Persisting read access keeps the picked document readable after this activity is
                // gone; failure is caught and does not stop the copy.
                takeUriPermission(uri);

                if (requestCode == PICK_IMAGE_CODE)
                {
                    // The stored URI is that of the local copy, not the picked document; if
                    // copying fails the result is null and nothing is written.
                    uri = copyBackgroundImage(uri);

                    if (uri != null)
                    {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("key_sstore_constell3d_background_image_scheme", uri.toString());
                        // The changed flag is set with the new URI so code reading these
                        // preferences can tell that a new image was chosen.
                        editor.putBoolean("key_sstore_constell3d_background_changed_scheme", true);
                        editor.apply();

                        Preference pref = findPreference("key_sstore_constell3d_use_background_scheme");

                        if (pref != null)
                        {
                            ((SwitchPreference) pref).setChecked(true);
                        }
                    }
                }
                else if (requestCode == PICK_WALLP_CODE)
                {
                    uri = copyWallpaperImage(uri);

                    if (uri != null)
                    {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("key_sstore_constell3d_lockscreen_image_scheme", uri.toString());
                        editor.putBoolean("key_sstore_constell3d_lockscreen_changed_scheme", true);
                        editor.apply();

                        Preference pref = findPreference("key_sstore_constell3d_use_lockscreen_scheme");

                        if (pref != null)
                        {
                            ((SwitchPreference) pref).setChecked(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Some providers do not offer persistable grants; the resulting exception is printed and
     * ignored.
     */
    private void takeUriPermission(Uri uri)
    {
        try
        {
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies the picked image through FileUtil.from under a fixed background filename; returns
     * null if the copy throws.
     */
    private Uri copyBackgroundImage(Uri uri)
    {
        Uri fileUri = null;
        String szFilename = "Constell3dBgImage.png";

        try
        {
            fileUri = FileUtil.from(this, szFilename, uri);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return fileUri;
    }

    /**
     * Same as copyBackgroundImage but uses a separate fixed filename, so the lockscreen image is
     * kept apart from the background image.
     */
    private Uri copyWallpaperImage(Uri uri)
    {
        Uri fileUri = null;
        String szFilename = "Constell3dWlpImage.png";

        try
        {
            fileUri = FileUtil.from(this, szFilename, uri);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return fileUri;
    }
}
