/*
 * Wires the views of a DetailFileFragment layout into the fragment's fields and later releases
 * them. The constructor looks up ten views by id inside the given root view and assigns each to
 * its matching field. unbind nulls those same fields and drops the fragment reference, so it must
 * come after construction and may run only once.
 */
package com.welvovio.apps.anilabx3.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvovio.apps.anilabx3.R;

import tr.xip.errorview.ErrorView;

public class DetailFileFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being filled; it becomes null once unbind has run, which is how a repeated unbind
     * is detected.
     */
    private DetailFileFragment target;

    public DetailFileFragment_ViewBinding(DetailFileFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is absent from source or the view is not
        // of the requested class. A layout missing any of these views therefore fails right here.
        target.mFileEmptyView = Utils.findRequiredViewAsType(source, R.id.fragment_files_empty_view, "field 'mFileEmptyView'", TextView.class);
        target.mFileNoParserView = Utils.findRequiredViewAsType(source, R.id.fragment_files_no_parser_view, "field 'mFileNoParserView'", TextView.class);
        target.mFileRecycler = Utils.findRequiredViewAsType(source, R.id.fragment_files_recycler, "field 'mFileRecycler'", RecyclerView.class);
        target.mFileProgress = Utils.findRequiredViewAsType(source, R.id.fragment_files_progress, "field 'mFileProgress'", ProgressBar.class);
        target.mFileErrorView = Utils.findRequiredViewAsType(source, R.id.fragment_files_error_view, "field 'mFileErrorView'", ErrorView.class);
        target.mFileRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_files_refresh, "field 'mFileRefreshLayout'", SwipeRefreshLayout.class);
        target.mSortingBar = Utils.findRequiredViewAsType(source, R.id.sorting_bar, "field 'mSortingBar'", LinearLayout.class);
        target.mSortingOrder = Utils.findRequiredViewAsType(source, R.id.sorting_order, "field 'mSortingOrder'", ImageButton.class);
        target.mSortUnwatched = Utils.findRequiredViewAsType(source, R.id.sort_unwatched, "field 'mSortUnwatched'", AppCompatCheckBox.class);
        target.mSortWatched = Utils.findRequiredViewAsType(source, R.id.sort_watched, "field 'mSortWatched'", AppCompatCheckBox.class);
    }

    @Override
    public void unbind() {
        DetailFileFragment target = this.target;
        // A second call finds target already null and fails loudly instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the same fields set in the constructor, so the fragment keeps no reference to the
        // old views.
        target.mFileEmptyView = null;
        target.mFileNoParserView = null;
        target.mFileRecycler = null;
        target.mFileProgress = null;
        target.mFileErrorView = null;
        target.mFileRefreshLayout = null;
        target.mSortingBar = null;
        target.mSortingOrder = null;
        target.mSortUnwatched = null;
        target.mSortWatched = null;
    }
}
