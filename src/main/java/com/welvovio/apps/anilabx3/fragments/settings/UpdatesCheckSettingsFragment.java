/*
 * Shows the update-check settings screen from an XML preference resource. Whenever the user picks
 * a new update frequency, it reschedules the update check with that value.
 */
package com.welvovio.apps.anilabx3.fragments.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.services.UpdateServiceReceiver;

public class UpdatesCheckSettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_updates_check);

        // The lambda sends this preference's changes to onUpdateFrequencyChange, not to this
        // class's own onPreferenceChange.
        findPreference("update_frequency_pref")
                .setOnPreferenceChangeListener((preference, newValue) -> onUpdateFrequencyChange(preference, newValue));
    }

    /**
     * Casts newValue to String, so the preference must hold string values; returning true lets the
     * new value be saved.
     */
    private static boolean onUpdateFrequencyChange(Preference pref, Object newValue) {
        UpdateServiceReceiver.scheduleUpdateWithFrequency(AniLabXApplication.getContext(), (String) newValue, false, true, UpdateServiceReceiver.libraryType);
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts any value without side effects.
        return true;
    }
}
