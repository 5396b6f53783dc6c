/*
 * Shows the phone launcher screen: a splash image plus a list menu whose rows open rating,
 * wallpaper picking, settings, the website and more wallpapers, mostly through MainActivitySupport
 * helpers. onCreate sets the layout, preference defaults, the current configuration, the donation
 * billing helper, then the splash and menu, in that order. The stored configuration is shared with
 * the list adapter, which reads its night-mode bits to pick dark or light icons as rows are bound.
 * Row order in CreateListMenu must match the index switches in both the adapter and the click
 * listener.
 */
package com.norrenex.constellations3dlivewallpaper;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrenex.constellations3dlivewallpaper.gllivewallpaper.MainWallpaperService;
import com.norrenex.constellations3dlivewallpaper.prefs.LiveWallpaperPreferenceActivity;
import com.norrenex.lib_ui_base.BillingSupportDonation;
import com.norrenex.lib_ui_base.MainActivitySupport;
import com.norrenex.lib_ui_base.common.ListUtility;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Latest configuration, seeded in onCreate and replaced on each configuration change; read for
     * splash orientation and row icon theme.
     */
    private Configuration m_newConfig;
    private BillingSupportDonation m_billingDonation;

    private void onLikeButton() {
        MainActivitySupport.onLikeButton(this);
    }

    private void onSetWallpaperButton() {
        MainActivitySupport.onSetWallpaperButton(this, MainWallpaperService.class);
    }

    private void onSettingsButton() {
        MainActivitySupport.onSettingsButton(this, LiveWallpaperPreferenceActivity.class);
    }

    private void onWebsiteButton() {
        MainActivitySupport.onWebsiteButton(this);
    }

    private void onMoreButton() {
        MainActivitySupport.onMoreButton(MainActivity.this);
    }

    /**
     * Failures while launching the donation flow are logged and swallowed so a billing problem
     * does not crash the activity.
     */
    private void onDonateButton() {
        try {
            m_billingDonation.LaunchDonation(MainActivity.this);
        } catch (Exception e) {
            Log.e("Error:", "onDonateButton() FAIL");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Stored before anything else so rows bound after this call pick icons for the new night
        // mode.
        m_newConfig = newConfig;
        ImageView splashImage = findViewById(R.id.imageView);
        if (splashImage!=null) MainActivitySupport.onConfigurationChanged_SplashImage(newConfig, splashImage);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initSplashScreen and CreateListMenu look up views
        // in it.
        SetMainLayout();
        // With readAgain false, defaults from the XML are written only if they have not been
        // applied before, so user choices are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // Must be set before initSplashScreen, which reads its orientation.
        m_newConfig = getResources().getConfiguration();
        m_billingDonation = new BillingSupportDonation();
        m_billingDonation.SetErrorMessage(R.string.billing_error_message);
        // The three string arguments are passed to the billing helper unchanged.
        m_billingDonation.Init(this, "sku_constellations3d_donate_noads",
                "sku_constellations3d_donate", "SSTORE_CONSTELL3D_DONATE_VALUE");
        initSplashScreen();
        CreateListMenu();
    }

    /**
     * If inflating the main layout throws, the alternate layout is used instead; both are expected
     * to contain the list, while the splash image may be absent, which is why splash code checks
     * for null.
     */
    private void SetMainLayout() {
        try {
            setContentView(R.layout.activity_main);
        } catch (Exception e) {
            setContentView(R.layout.activity_main_no_pano);
        }
    }

    private void initSplashScreen() {
        ImageView splashImage = findViewById(R.id.imageView);
        if (splashImage!=null) {
            splashImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSetWallpaperButton();
                }
            });
            // Only the starting orientation is handled here; later rotations go through
            // onConfigurationChanged.
            if (m_newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) splashImage.setVisibility(View.GONE);
        }
    }

    private class StableArrayAdapter extends ArrayAdapter<Model> {

        private final Context context;
        private final List<Model> values;

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  List<Model> values) {
            super(context, textViewResourceId, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position % 2;
        }

        public class ViewHolder {
            public ImageView icon;
            public TextView label;
        }

        /**
         * Errors from loading the drawable are logged, and the row keeps whatever icon its
         * recycled view already had.
         */
        private void onSetImageResource(ViewHolder v,int id) {
            try {
                v.icon.setImageResource(id);
            } catch (Exception e) {
                Log.e("Error:", "onSetImageResource() FAIL: ");
                e.printStackTrace();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A row is inflated only when no recycled view is offered; the holder stored in its
            // tag saves repeated findViewById calls on reuse.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.rowlayout, parent, false);
                // configure view holder
                TextView label = rowView.findViewById(R.id.label);
                ImageView icon = rowView.findViewById(R.id.icon);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.label = label;
                viewHolder.icon = icon;
                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            String s = values.get(position).getName();

            holder.label.setText(s);
            // pick the dark or light icon set to match the night mode
            switch (m_newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:
                    switch (position) {
                        case 0:
                            onSetImageResource(holder,R.drawable.picto_like_dc);
                            break;
                        case 1:
                            onSetImageResource(holder,R.drawable.picto_walp_dc);
                            break;
                        case 2:
                            onSetImageResource(holder,R.drawable.picto_sett_dc);
                            break;
                        case 3:
                            onSetImageResource(holder,R.drawable.picto_web_dc);
                            break;
                        case 4:
                            onSetImageResource(holder,R.drawable.picto_more_dc);
                            break;
                        case 5:
                            onSetImageResource(holder,R.drawable.picto_donate_dc);
                            break;
                    }
                    break;

                case Configuration.UI_MODE_NIGHT_NO:
                    switch (position) {
                        case 0:
                            onSetImageResource(holder,R.drawable.picto_like_l);
                            break;
                        case 1:
                            onSetImageResource(holder,R.drawable.picto_walp_l);
                            break;
                        case 2:
                            onSetImageResource(holder,R.drawable.picto_sett_l);
                            break;
                        case 3:
                            onSetImageResource(holder,R.drawable.picto_web_l);
                            break;
                        case 4:
                            onSetImageResource(holder,R.drawable.picto_more_l);
                            break;
                        case 5:
                            onSetImageResource(holder,R.drawable.picto_donate_l);
                            break;
                    }
            }

            return rowView;
        }
    }

    private Model get(String s) {
        return new Model(s);
    }

    private void CreateListMenu() {

        // Rows are built from string resources in a fixed order that the click switch and the
        // adapter's icon switch rely on: 0 rate, 1 set wallpaper, 2 settings, 3 website, 4 more.
        final ListView listview = findViewById(R.id.mylist);

        List<Model> list = new ArrayList<>();
        list.add(get(getResources().getString(R.string.btn_btnRateApp)));
        list.add(get(getResources().getString(R.string.btn_btnSetWallpaper)));
        list.add(get(getResources().getString(R.string.btn_btnSettings)));
        list.add(get(getResources().getString(R.string.btn_btnWebsite)));
        list.add(get(getResources().getString(R.string.btn_btnMoreWallpapers)));

        final StableArrayAdapter adapter = new StableArrayAdapter(this, R.layout.rowlayout, list);
        listview.setAdapter(adapter);

        // Clicks dispatch by row index, so reordering the list requires changing this switch and
        // the icon switches together.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                switch (position) {
                    case 0:
                        onLikeButton();
                        break;
                    case 1:
                        onSetWallpaperButton();
                        break;
                    case 2:
                        onSettingsButton();
                        break;
                    case 3:
                        onWebsiteButton();
                        break;
                    case 4:
                        onMoreButton();
                        break;
                    case 5:
                        onDonateButton();
                        break;
                }
            }
        });

        // Called once the adapter is attached, passing the fully populated list view.
        ListUtility.setListViewHeightBasedOnChildren(listview);
    }
}
