/*
 * Backs a list-style widget of characters taken from roles, showing each character's name and a
 * round preview image loaded with Glide. The Russian name replaces the default one only when the
 * default locale's language is Russian or Ukrainian. A copy of the roles taken at construction
 * lets filter rebuild the visible list from scratch by a case-insensitive substring match on
 * either name. Row views are reused through a holder kept in the view's tag.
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
import com.welvovio.api.shikimori.model.anime.role.Role;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.managers.GlideApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CharacterAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Snapshot taken in the constructor; later changes to the caller's list are never seen by
     * filter.
     */
    private ArrayList<Role> itemsCleanCopy;
    /**
     * Starts as the caller's own list; filter replaces it with a new list and never modifies the
     * original.
     */
    private List<Role> items;

    public CharacterAdapter(Activity activity, List<Role> items) {
        this.activity = activity;
        this.items = items;
        this.itemsCleanCopy = new ArrayList<>();
        this.itemsCleanCopy.addAll(items);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        if (view == null) {
            // With a null root, attachToRoot has no effect and the layout parameters of the XML
            // root are not applied.
            view = activity.getLayoutInflater().inflate(R.layout.character_item, null, true);

            holder = new ViewHolder();

            holder.characterName = view.findViewById(R.id.character_item_name);
            holder.characterImage = view.findViewById(R.id.character_item_image);

            // The tag keeps the holder, so recycled rows skip the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final com.welvovio.api.shikimori.model.anime.role.Character item = items.get(position).getCharacter();

        String characterName = item.getName();
        // The Russian name is used only when it is non-empty and the default locale language is
        // "ru" or "uk". Otherwise the plain name stays.
        if (!item.getRussianName().isEmpty() && (Locale.getDefault().getLanguage().equals("ru") || Locale.getDefault().getLanguage().equals("uk"))) {
            characterName = item.getRussianName();
        }

        holder.characterName.setText(characterName);

        String imageURL = item.getImage().getPreview();
        {
            // Cancels any earlier request on a recycled ImageView, so an older image cannot arrive
            // after this row's image.
            GlideApp.with(holder.characterImage)
                    .clear(holder.characterImage);

            RequestOptions requestOptions =
                    new RequestOptions()
                            .circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

            GlideApp.with(holder.characterImage)
                    .load(imageURL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .thumbnail(0.5f)
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (e != null) {
                                Log.e("AniLabX/Glide", e.toString());
                            } else {
                                Log.e("AniLabX/Glide", "exception was null");
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.v("AniLabX/Glide", "Loaded shikimori preview image: " + item.getImage().getPreview());
                            return false;
                        }
                    })
                    .into(holder.characterImage);
        }

        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Role getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever filter changes the list.
        return position;
    }

    public void filter(String query) {
        // Both sides are lowercased with the default locale. For example, the query "Nar" becomes
        // "nar" and keeps a character named "Naruto"; an empty query brings back every role.
        query = query.toLowerCase(Locale.getDefault());
        items = new ArrayList<>();

        if (query.length() == 0) {
            items.addAll(itemsCleanCopy);
        } else {
            for (Role role : itemsCleanCopy) {
                if (role.getCharacter().getName().toLowerCase(Locale.getDefault()).contains(query) ||
                        role.getCharacter().getRussianName().toLowerCase(Locale.getDefault()).contains(query)) {
                    items.add(role);
                }
            }
        }

        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView characterImage;
        TextView characterName;
    }
}
