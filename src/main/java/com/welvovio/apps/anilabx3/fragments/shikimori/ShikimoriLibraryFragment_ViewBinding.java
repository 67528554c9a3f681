/*
 * The constructor looks up five views under the source view and stores each in the fragment's
 * field of the same role. unbind sets those same five fields back to null, so the fragment holds
 * no views once its layout is gone. The target reference also serves as the "still bound" flag,
 * which makes a second unbind call throw instead of passing silently.
 */
package com.welvovio.apps.anilabx3.fragments.shikimori;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvovio.apps.anilabx3.R;

import tr.xip.errorview.ErrorView;

/**
 * Fills ShikimoriLibraryFragment's view fields from the inflated layout. Each lookup fails with an
 * exception naming the field if the id is missing or has the wrong view type.
 */
public class ShikimoriLibraryFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by the first unbind; null therefore means the bindings are
   * already gone.
   */
  public ShikimoriLibraryFragment target;

  public ShikimoriLibraryFragment_ViewBinding(ShikimoriLibraryFragment target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecycler'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", TextView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.ProgressBar, "field 'mProgress'", ProgressBar.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.SwipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local before the field is cleared, so the fragment's fields can
    // still be nulled through it.
    ShikimoriLibraryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.mEmptyView = null;
    target.mErrorView = null;
    target.mProgress = null;
    target.mRefreshLayout = null;
  }
}
