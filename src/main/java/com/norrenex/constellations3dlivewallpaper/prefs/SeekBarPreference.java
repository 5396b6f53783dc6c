package com.norrenex.constellations3dlivewallpaper.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference that stores an int from 0 to android:max, set with a SeekBar under its title. The
 * click listener that the screen sets runs once the user lets go of the bar.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int m_iMax;
    private int m_iValue = 0;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_iMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setValue(restorePersistedValue ? getPersistedInt(m_iValue) : (Integer) defaultValue);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(parent));
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(m_iMax);
        layout.addView(seekBar);
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) ((ViewGroup) view).getChildAt(1);
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(m_iValue);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Stores the value when the change listener allows it.
     */
    public void setValue(int value) {
        if (callChangeListener(value)) {
            m_iValue = value;
            persistInt(m_iValue);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            setValue(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        OnPreferenceClickListener listener = getOnPreferenceClickListener();
        if (listener != null) {
            listener.onPreferenceClick(this);
        }
    }
}
