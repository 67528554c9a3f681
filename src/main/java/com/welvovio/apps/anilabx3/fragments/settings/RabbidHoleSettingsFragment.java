package com.welvovio.apps.anilabx3.fragments.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class RabbidHoleSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflate only after super.onCreate, which sets up the preference manager this call needs.
        addPreferencesFromResource(2132082702);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true accepts every change, so the new value is always stored.
        return true;
    }
}
