/*
 * Feeds a RecyclerView with Shikimori topics shown as news cards. Each bind fills the author's
 * nickname, topic title, comment count and creation date, then loads two images with Glide: the
 * author's avatar cropped to a circle, and the linked entry's preview or, when that is empty, the
 * author's getX148 image. A card click reports the bound position to the listener given to
 * setOnItemClickListener.
 */
package com.welvovio.apps.anilabx3.adapters;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.welvovio.api.shikimori.model.anime.data.Topic;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.interfaces.OnItemClickListener;
import com.welvovio.apps.anilabx3.managers.GlideApp;
import com.welvovio.apps.anilabx3.network.ShikimoriLibApi;

import java.util.ArrayList;
import java.util.List;

public class ShikimoriNewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {

    private OnItemClickListener onItemClickListener;
    private List<Topic> mTopics;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ShikimoriNewsAdapter() {
        mTopics = new ArrayList<>();
    }

    public ShikimoriNewsAdapter(List<Topic> mTopics) {
        // Keeps the caller's list itself; appendData later adds to it, so it must be modifiable.
        this.mTopics = mTopics;
    }

    public void updateData(List<Topic> mTopics) {
        // Replaces the reference; later appendData calls add to this new list.
        this.mTopics = mTopics;
        notifyDataSetChanged();
    }

    public void appendData(List<Topic> mTopics) {
        // Adds the batch at the end and rebinds every row.
        this.mTopics.addAll(mTopics);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_news_item, parent, false);
        return new NewsViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        Topic topic = mTopics.get(position);
        holder.newsUserName.setText(topic.getUser().getNickname());
        holder.newsTitle.setText(topic.getTopicTitle());
        holder.newsCommentsNum.setText(String.valueOf(topic.getCommentsCount()));

        // Shown as day.month | hours:minutes.
        String date = ShikimoriLibApi.convertShikimoriDateToReadableFormat(topic.getCreatedAt(), "dd.MM | HH:mm");
        holder.newsDateTime.setText(date);

        // thumbnail(0.5f) shows a half-size version first; loading into the same view replaces any
        // earlier request for it, so a recycled card does not end up with an older avatar.
        GlideApp.with(holder.newsUserImage.getContext())
                .load(topic.getUser().getAvatar())
                .thumbnail(0.5f)
                .transition(new DrawableTransitionOptions().crossFade())
                .apply(new RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .listener(new RequestListener<Drawable>() {
                    // Both listeners here only log and return false, so Glide still shows the
                    // image, or runs its failure handling, as usual.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("AniLabX/Glide", e != null ? e.toString() : "exception was null");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.v("AniLabX/Glide", "Loaded shikimori topic user avatar: " + topic.getUser().getAvatar());
                        return false;
                    }
                })
                .into(holder.newsUserImage);

        // A non-empty linked preview is loaded at default scaling; otherwise the author's getX148
        // image is fitted with centerInside. getPreview must not return null here.
        GlideApp.with(holder.linkedImage.getContext())
                .load(!topic.getLinked().getImage().getPreview().isEmpty() ?
                        topic.getLinked().getImage().getPreview() : topic.getUser().getImage().getX148())
                .transition(new DrawableTransitionOptions().crossFade())
                .apply(!topic.getLinked().getImage().getPreview().isEmpty() ?
                        new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE) :
                        new RequestOptions().centerInside().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("AniLabX/Glide", e != null ? e.toString() : "exception was null");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.v("AniLabX/Glide", "Loaded shikimori topic linked image: " + topic.getLinked().getImage().getX96());
                        return false;
                    }
                })
                .into(holder.linkedImage);

        // position is the one at bind time; onItemClickListener must be set before the first
        // click, or the click throws.
        holder.cardView.setOnClickListener(view -> onItemClickListener.onClick(view, position));
    }

    public List<Topic> getTopics() {
        return mTopics;
    }

    @Override
    public int getItemCount() {
        return mTopics.size();
    }
}
