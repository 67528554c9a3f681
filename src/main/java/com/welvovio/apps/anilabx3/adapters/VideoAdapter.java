/*
 * Binds a list of Video items to list rows. getView inflates video_item only when no recycled row
 * is supplied, caches its title, label and thumbnail views in a ViewHolder stored as the row tag,
 * and then fills in the kind label and name and starts a Glide load of the preview image. The
 * activity is held weakly and is read only when a new row must be inflated. addItem appends an
 * item and triggers a refresh through notifyDataSetChanged.
 */
package com.welvovio.apps.anilabx3.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.welvovio.api.shikimori.model.anime.media.Video;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.managers.GlideApp;
import com.luxiliu.android.widget.LabelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

    private List<Video> items;
    private WeakReference<Activity> activityWeakReference;

    public VideoAdapter(Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
        items = new ArrayList<>();
    }

    /**
     * The given list is kept as is, not copied, so addItem appends to the caller's list, and
     * changes made elsewhere show up after the next refresh.
     */
    public VideoAdapter(Activity activity, List<Video> items) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.items = items;
    }

    public void addItem(Video video) {
        items.add(video);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Video getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the position itself, so ids shift when items are inserted before a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available. Otherwise the holder stored as
        // the tag on first inflation is reused, which avoids calling findViewById on every bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = activityWeakReference.get().getLayoutInflater().inflate(R.layout.video_item, null, true);
            viewHolder.videoTitle = convertView.findViewById(R.id.video_item_title);
            viewHolder.videoLabel = convertView.findViewById(R.id.video_item_label);
            viewHolder.videoThumbnail = convertView.findViewById(R.id.video_item_thumbnail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = ((ViewHolder) convertView.getTag());
        }

        Video video = getItem(position);
        viewHolder.videoLabel.setLabelText(video.getKind());
        viewHolder.videoTitle.setText(video.getName());

        // Cancels any request still running for this recycled ImageView, so a slow image from the
        // row it showed before cannot land in it after the new load starts.
        GlideApp.with(viewHolder.videoThumbnail).clear(viewHolder.videoThumbnail);
        RequestOptions requestOptions = new RequestOptions().placeholder(
                R.drawable.image_placeholder
        ).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // Shows the placeholder, then a half-size thumbnail, then the full image with a
        // cross-fade, and caches the decoded result on disk.
        GlideApp.with(viewHolder.videoThumbnail.getContext())
                .load(video.getImageUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(0.5f).apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("AniLabX/Glide", e != null ? e.toString() : "exception was null");
                        // Returning false lets Glide carry on with its normal handling, so the
                        // listener only logs and never consumes the result.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.v("AniLabX/Glide", "Loaded shikimori preview image: " + video.getImageUrl());
                        return false;
                    }
                }).into(viewHolder.videoThumbnail);
        return convertView;
    }

    static class ViewHolder {

        TextView videoTitle;
        LabelLayout videoLabel;
        ImageView videoThumbnail;

    }
}
