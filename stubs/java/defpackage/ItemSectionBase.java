// Stand-in for the sectioned RecyclerView adapter library (not served), written from its callers: one
// section of an AchievementAdapter, a header and the items that getItemCount() says it shows.
package defpackage;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemSectionBase {

    final ViewHolderLayoutBuilder layouts;

    public ItemSectionBase(ViewHolderLayoutBuilder layouts) {
        this.layouts = layouts;
    }

    public abstract RecyclerView.ViewHolder createHeaderViewHolder(View view);

    public abstract RecyclerView.ViewHolder createItemViewHolder(View view);

    /** How many items the section shows under its header now (none while it is collapsed). */
    public abstract int getItemCount();

    public abstract void bindHeaderViewHolder(RecyclerView.ViewHolder holder);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
