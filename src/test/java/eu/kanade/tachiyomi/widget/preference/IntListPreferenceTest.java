/*
 * Checks that IntListPreference stores its chosen entry value as an int and shows it again on a
 * new preference; attach builds a screen holding one two-entry row under the key columns for
 * whichever manager it is given.
 */
package eu.kanade.tachiyomi.widget.preference;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntListPreferenceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private IntListPreference attach(PreferenceManager manager) {
        PreferenceScreen screen = manager.createPreferenceScreen(context);
        IntListPreference list = new IntListPreference(context, null);
        list.setKey("columns");
        list.setEntries(new CharSequence[]{"Two", "Five"});
        list.setEntryValues(new CharSequence[]{"2", "5"});
        screen.addPreference(list);
        return list;
    }

    @Test
    public void keepsItsValueAsAnInt() {
        PreferenceManager manager = new PreferenceManager(context);
        attach(manager).setValue("5");
        // getInt would throw on a string stored under the key, so this also proves the stored
        // type.
        assertEquals(5, manager.getSharedPreferences().getInt("columns", 0));
        // The next screen's row reads the int back as its value
        IntListPreference again = attach(new PreferenceManager(context));
        assertEquals("5", again.getValue());
        // The stored 5 maps back through the entry values to its label.
        assertEquals("Five", again.getEntry());
    }
}
