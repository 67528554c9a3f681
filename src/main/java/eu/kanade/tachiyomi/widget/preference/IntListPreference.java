/*
 * A list preference whose string entries are stored as ints. persistString parses the chosen value
 * and saves it as an int, and getPersistedString turns the stored int back into text.
 */
package eu.kanade.tachiyomi.widget.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import kotlin.jvm.internal.Intrinsics;

public final class IntListPreference extends ListPreference {
    public IntListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    // The value is stored as an int; -2147483647 marks a missing value
    @Override
    public String getPersistedString(String defaultReturnValue) {
        int persistedInt = getPersistedInt(-2147483647);
        return persistedInt != -2147483647 ? String.valueOf(persistedInt) : defaultReturnValue;
    }

    @Override
    public boolean persistString(String value) {
        // A null value stores nothing and returns false; text that is not an integer makes
        // parseInt throw NumberFormatException.
        return value != null && persistInt(Integer.parseInt(value));
    }
}
