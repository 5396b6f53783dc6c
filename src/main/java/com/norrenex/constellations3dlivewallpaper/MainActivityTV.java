/*
 * Shows the TV launcher screen: a three-row menu to preview the daydream, open the system
 * screensaver settings, or open this app's TV settings. onCreate sets the TV layout, applies TV
 * preference defaults, records the configuration and builds the menu. Row order in CreateListMenu
 * must match the index switches in the adapter and click listener. Launch failures are caught so a
 * missing target activity does not crash the screen.
 */
package com.norrenex.constellations3dlivewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrenex.constellations3dlivewallpaper.daydream.DaydreamPreview;
import com.norrenex.constellations3dlivewallpaper.prefs.LiveWallpaperTVPreferenceActivity;
import com.norrenex.lib_ui_base.MainActivitySupport;
import com.norrenex.lib_ui_base.common.ListUtility;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTV extends Activity {
    private Configuration m_newConfig;

    private void onStartButton() {
        // Any failure starting the preview activity is silently ignored.
        try {
            startActivity(new Intent(this, DaydreamPreview.class));
        } catch (Exception e) {}
    }

    private void onSetWallpaperButton() {
        // Targets the TV settings screensaver screen by explicit package and class; if it does not
        // resolve, nothing happens, and only a thrown exception falls back to the general settings
        // screen.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(
                    "com.android.tv.settings",
                    "com.android.tv.settings.device.display.daydream.DaydreamActivity");
            if (intentAvailable(intent)) {
                startActivity(intent);
            }
        } catch (Exception e) {
            try {
                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            } catch (Exception ee) {}
        }
    }

    private void onSettingsButton() {
        MainActivitySupport.onSettingsButton(this, LiveWallpaperTVPreferenceActivity.class);
    }

    /**
     * True when at least one activity matches the intent; flags 0 means no extra match filtering.
     */
    private boolean intentAvailable(Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return !(list.isEmpty());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Keeps the stored configuration current after a change.
        m_newConfig = newConfig;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tv);
        // With readAgain false, TV defaults are written only if they have not been applied before,
        // so user choices are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferencestv, false);
        m_newConfig = getResources().getConfiguration();
        CreateListMenu();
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
            // Two view types by index parity, so a recycled row view comes only from a row of the
            // same parity.
            return position % 2;
        }

        public class ViewHolder {
            public ImageView icon;
            public TextView label;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Inflates a row only when no recycled view is offered, caching its views in a holder
            // kept in the tag.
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

            // Icons always come from the dark set and are chosen by row index alone.
            switch (position) {
                case 0:
                    holder.icon.setImageResource(R.drawable.picto_walp_dc);
                    break;
                case 1:
                    holder.icon.setImageResource(R.drawable.picto_web_dc);
                    break;
                case 2:
                    holder.icon.setImageResource(R.drawable.picto_sett_dc);
                    break;
            }
            return rowView;
        }
    }

    private Model get(String s) {
        return new Model(s);
    }

    private void CreateListMenu() {

        final ListView listview = findViewById(R.id.mylist);

        // Fixed row order that both switches depend on: 0 preview, 1 set screensaver, 2 settings.
        List<Model> list = new ArrayList<>();
        list.add(get(getResources().getString(R.string.btn_btnPreview)));
        list.add(get(getResources().getString(R.string.btn_btnSetScreensaver)));
        list.add(get(getResources().getString(R.string.btn_btnSettings)));

        final StableArrayAdapter adapter = new StableArrayAdapter(this, R.layout.rowlayout, list);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                switch (position) {
                    case 0:
                        onStartButton();
                        break;
                    case 1:
                        onSetWallpaperButton();
                        break;
                    case 2:
                        onSettingsButton();
                        break;
                }
            }
        });

        // Called once the adapter is attached, passing the populated list view.
        ListUtility.setListViewHeightBasedOnChildren(listview);
    }
}
