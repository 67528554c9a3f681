/*
 * Assigns the fragment's five view fields from the inflated layout and clears them again. The
 * constructor looks up each field by id in source and casts it to its type, and unbind then sets
 * every field back to null. The constructor must run before the fragment touches these views, and
 * unbind may be called only once.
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

public class ShikimoriAchievementsFragment_ViewBinding implements Unbinder {
  public ShikimoriAchievementsFragment target;

  public ShikimoriAchievementsFragment_ViewBinding(ShikimoriAchievementsFragment target, View source) {
    this.target = target;

    // A view that is missing from the layout or has a different type makes this lookup fail, so
    // the constructor never returns with only some fields set.
    target.mAchievementsErrorView = Utils.findRequiredViewAsType(source, R.id.error, "field 'mAchievementsErrorView'", ErrorView.class);
    target.mAchievementsEmptyView = Utils.findRequiredViewAsType(source, R.id.empty, "field 'mAchievementsEmptyView'", TextView.class);
    target.mAchievementsRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mAchievementsRecycler'", RecyclerView.class);
    target.mAchievementsProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mAchievementsProgress'", ProgressBar.class);
    target.mAchievementsRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mAchievementsRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ShikimoriAchievementsFragment target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAchievementsErrorView = null;
    target.mAchievementsEmptyView = null;
    target.mAchievementsRecycler = null;
    target.mAchievementsProgress = null;
    target.mAchievementsRefreshLayout = null;
  }
}
