/*
 * Builds a legacy preference screen by inflating the rabbid_hole_settings XML resource when the
 * fragment is created.
 */
package com.welvovio.apps.anilabx3.fragments.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.welvovio.apps.anilabx3.R;

public class RabbidHoleSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which sets up the fragment's preference manager that
        // inflation needs.
        addPreferencesFromResource(R.xml.rabbid_hole_settings);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true accepts any new value, so it is stored unchanged.
        return true;
    }
}
