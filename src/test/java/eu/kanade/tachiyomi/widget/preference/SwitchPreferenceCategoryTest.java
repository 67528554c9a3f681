/*
 * Walks one SwitchPreferenceCategory through attaching, showing again and direct onCheckedChanged
 * calls, checking that its checked state follows the stored boolean, holds when the change
 * listener refuses, and is written back when no listener is set. All steps share one manager,
 * screen and preferences, so their order matters.
 */
package eu.kanade.tachiyomi.widget.preference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchPreferenceCategoryTest {

    @Test
    public void keepsItsCheckedStateUnlessTheListenerRefuses() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager manager = new PreferenceManager(context);
        PreferenceScreen screen = manager.createPreferenceScreen(context);
        SwitchPreferenceCategory category = new SwitchPreferenceCategory(context, null);
        category.setKey("downloads_section");
        SharedPreferences prefs = manager.getSharedPreferences();
        // Stored before attaching, so attaching has a value to load.
        prefs.edit().putBoolean("downloads_section", true).commit();
        // A screen that is shown attaches its rows: attaching offers the stored state, which nothing refuses here
        screen.addPreference(category);
        screen.onAttached();
        assertTrue(category.isChecked());
        // Shown again, the stored state stays
        screen.onAttached();
        assertTrue(category.isChecked());
        assertTrue(prefs.getBoolean("downloads_section", false));
        assertTrue(category.isEnabled());

        // A CheckBox on no screen plays the row's switch, and the category's callback is called
        // directly as a toggle would.
        CheckBox button = new CheckBox(context);
        category.setOnPreferenceChangeListener((preference, value) -> false);
        category.onCheckedChanged(button, false);
        // The refusal puts the button, unchecked so far, back to the category's checked state.
        assertTrue(button.isChecked());
        assertTrue(category.isChecked());

        category.setOnPreferenceChangeListener(null);
        category.onCheckedChanged(button, false);
        assertFalse(category.isChecked());
        assertFalse(prefs.getBoolean("downloads_section", true));
    }
}
