/*
 * A preference category header that acts as a switch. Each change from the CompoundButton is first
 * offered to the change listener. If the listener rejects it, the button is flipped back; if it
 * accepts, setChecked stores and persists the state. On attach, the stored boolean is offered to
 * the listener in the same way. The header always reports itself enabled and never asks dependents
 * to disable.
 */
package eu.kanade.tachiyomi.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.preference.PreferenceCategory;

import kotlin.jvm.internal.Intrinsics;

import eu.kanade.tachiyomi.R;

public final class SwitchPreferenceCategory extends PreferenceCategory implements CompoundButton.OnCheckedChangeListener {
    /**
     * checked is the current switch state; initialized records whether setChecked has run at least
     * once.
     */
    public boolean checked;
    public boolean initialized;

    public SwitchPreferenceCategory(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.attr.switchPreferenceCompatStyle);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    public Object onGetDefaultValue(TypedArray typedArray, int index) {
        Intrinsics.checkParameterIsNotNull(typedArray, "a");
        // Reads the XML default as a boolean, false when the attribute is absent.
        return typedArray.getBoolean(index, false);
    }

    public final boolean isChecked() {
        return this.checked;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkParameterIsNotNull(compoundButton, "buttonView");
        if (!callChangeListener(isChecked)) {
            // A rejected change leaves the stored state untouched and only puts the button back
            // where it was.
            compoundButton.setChecked(!isChecked);
        } else {
            setChecked(isChecked);
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Each attach offers the stored state (the current one when none is stored) to the change
        // listener and applies it only if accepted.
        boolean persisted = getPersistedBoolean(isChecked());
        if (callChangeListener(persisted)) {
            setChecked(persisted);
        }
    }

    // Persists the state on first call or on change; dependents are notified only on change
    public final void setChecked(boolean checked) {
        boolean changed = this.checked != checked;
        // The first call persists even an unchanged value, e.g. setChecked(false) on a fresh
        // instance writes false but skips notifications.
        if (!changed && this.initialized) {
            return;
        }
        this.checked = checked;
        this.initialized = true;
        persistBoolean(checked);
        if (changed) {
            // Tells dependents to stay enabled, since shouldDisableDependents is always false,
            // then refreshes this preference's view.
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    @Override
    public boolean shouldDisableDependents() {
        return false;
    }
}
