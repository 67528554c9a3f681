/*
 * Exposes the platform switch row under the app's package, with the constructor that preference
 * XML inflation calls.
 */
package com.welvovio.apps.anilabx3.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings screens' on/off row.
 */
public class SwitchPreference extends android.preference.SwitchPreference {

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
