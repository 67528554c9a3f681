/*
 * Holds the views of one news card and forwards a click to the listener with the holder's current
 * adapter position.
 */
package com.welvovio.apps.anilabx3.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.interfaces.OnItemClickListener;

class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  private final OnItemClickListener onItemClickListener;

  final CardView cardView;
  final ImageView linkedImage;
  final ImageView newsUserImage;
  final TextView newsUserName;
  final TextView newsDateTime;
  final TextView newsTitle;
  final TextView newsCommentsNum;

  /**
   * Nothing here registers the holder as a click listener, so onClick runs only if the binding
   * code sets it on a view.
   */
  NewsViewHolder(View itemView, OnItemClickListener onItemClickListener) {
    super(itemView);
    this.onItemClickListener = onItemClickListener;

    cardView = itemView.findViewById(R.id.cardView);
    linkedImage = itemView.findViewById(R.id.linked_image);
    newsUserImage = itemView.findViewById(R.id.news_user_image);
    newsUserName = itemView.findViewById(R.id.news_user_name);
    newsDateTime = itemView.findViewById(R.id.news_date_time);
    newsTitle = itemView.findViewById(R.id.news_title);
    newsCommentsNum = itemView.findViewById(R.id.news_comments_num);
  }

  @Override
  public void onClick(View v) {
    // When the item has been removed, getAdapterPosition gives RecyclerView.NO_POSITION (-1),
    // which is passed on as it is.
    onItemClickListener.onClick(v, getAdapterPosition());
  }
}
