/*
 * Connects a SectionedFragment's five view fields to views found by id under a given root view,
 * and later clears them. The constructor must run before those fields are used, and unbind
 * releases them once.
 */
package com.welvovio.apps.anilabx3.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvovio.apps.anilabx3.R;

import tr.xip.errorview.ErrorView;

public class SectionedFragment_ViewBinding implements Unbinder {
  private SectionedFragment target;

  public SectionedFragment_ViewBinding(SectionedFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from source or the view has a
    // different class, so the inflated layout must contain all five views.
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.empty_history, "field 'errorLayout'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.mSectionProgress = Utils.findRequiredViewAsType(source, R.id.fragment_sectioned_progress, "field 'mSectionProgress'", ProgressBar.class);
    target.mSectionRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sectioned_refresh, "field 'mSectionRefreshLayout'", SwipeRefreshLayout.class);
    target.mSectionedErrorView = Utils.findRequiredViewAsType(source, R.id.fragment_sectioned_error_view, "field 'mSectionedErrorView'", ErrorView.class);
  }

  @Override
  public void unbind() {
    SectionedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before nulling the fields makes any second unbind fail the check
    // above.
    this.target = null;

    target.errorLayout = null;
    target.recyclerView = null;
    target.mSectionProgress = null;
    target.mSectionRefreshLayout = null;
    target.mSectionedErrorView = null;
  }
}
