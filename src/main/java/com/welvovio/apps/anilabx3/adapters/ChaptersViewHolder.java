/*
 * Holds the views of one chapter row and passes taps and long presses on to listeners together
 * with the holder's current adapter position. Only the long-press handler is attached here, to the
 * whole item view. onClick runs only if some code registers this holder as a view's click
 * listener; the adapter sets its own lambdas on the card and the menu button instead.
 */
package com.welvovio.apps.anilabx3.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.interfaces.OnItemClickListener;

class ChaptersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

  private final OnItemClickListener onItemClickListener;
  private final OnItemClickListener onItemLongClickListener;
  protected final TextView fileTitle;
  protected final TextView fileStatus;
  protected final TextView fileReadedStatus;
  protected final ImageView fileImage;
  protected final ImageButton chapterContextMenu;
  protected final CardView cardLayout;

  public ChaptersViewHolder(
      View itemView,
      OnItemClickListener onItemClickListener,
      OnItemClickListener onItemLongClickListener
  ) {
    super(itemView);
    this.onItemClickListener = onItemClickListener;
    this.onItemLongClickListener = onItemLongClickListener;

    cardLayout = itemView.findViewById(R.id.card_layout);
    fileTitle = itemView.findViewById(R.id.title);
    fileStatus = itemView.findViewById(R.id.status);
    fileReadedStatus = itemView.findViewById(R.id.watched_time);
    fileImage = itemView.findViewById(R.id.file_image);
    chapterContextMenu = itemView.findViewById(R.id.file_context_menu);

    // On TV devices the context-menu button is removed from the layout, so only the card and long
    // press remain.
    if (AniLabXApplication.isRunningOnTVDevice) {
      chapterContextMenu.setVisibility(View.GONE);
    }

    // onLongClick returns true, which consumes the press so no ordinary click follows it.
    itemView.setOnLongClickListener(this);
  }

  @Override
  public void onClick(View v) {
    onItemClickListener.onClick(v, getAdapterPosition());
  }

  @Override
  public boolean onLongClick(View v) {
    // getAdapterPosition is RecyclerView.NO_POSITION (-1) if the item is no longer in the adapter,
    // and that value is passed on unchanged.
    onItemLongClickListener.onClick(v, getAdapterPosition());
    return true;
  }

}
