/*
 * Fills the activity's toolbar field from the layout when built and clears it on unbind. Unbind
 * works once only: the first call nulls target, so a second call throws IllegalStateException.
 */
package com.welvovio.apps.anilabx3.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvovio.apps.anilabx3.R;

/**
 * Fills PreferenceActivity's toolbar field from its layout.
 */
public class PreferenceActivity_ViewBinding implements Unbinder {
  public PreferenceActivity target;

  public PreferenceActivity_ViewBinding(PreferenceActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    PreferenceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
