/*
 * Keeps the views of one achievement card, found once in the constructor, so an adapter can fill
 * the image, title, progress texts and progress bar without looking them up again. Clicks go to
 * the listener given at construction, along with the holder's adapter position. The constructor
 * does not register the holder as any view's click listener, so onClick runs only once it has been
 * set on a view.
 */
package com.welvovio.apps.anilabx3.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.interfaces.OnItemClickListener;

class AchievementsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final ImageView achievementImage;
    final TextView achievementTitle;
    final TextView achievementProgressTitle;
    final TextView achievementProgressPercentage;
    final ProgressBar achievementProgressBar;
    final CardView cardView;

    private final OnItemClickListener onItemClickListener;

    AchievementsViewHolder(View itemView, OnItemClickListener clickListener) {
        super(itemView);
        onItemClickListener = clickListener;

        cardView = itemView.findViewById(R.id.cardView);

        achievementImage = itemView.findViewById(R.id.ach_image);
        achievementTitle = itemView.findViewById(R.id.ach_title);
        achievementProgressTitle = itemView.findViewById(R.id.ach_progress_title);
        achievementProgressPercentage = itemView.findViewById(R.id.ach_progress_percentage);
        achievementProgressBar = itemView.findViewById(R.id.ach_progressbar);
    }

    @Override
    public void onClick(final View v) {
        // getAdapterPosition() is RecyclerView.NO_POSITION (-1) when the item has been removed or
        // a layout is pending, and that value is passed to the listener unchanged.
        onItemClickListener.onClick(v, getAdapterPosition());
    }
}
