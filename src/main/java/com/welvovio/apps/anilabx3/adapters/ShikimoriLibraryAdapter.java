/*
 * Feeds a RecyclerView with a user's Shikimori library rates, anime or manga, keeping two lists:
 * mAnimes is what is shown, and mAnimesCopy is the full set that filter searches and restores
 * from. The setters hand click and menu listeners to each ShikimoriLibraryViewHolder made in
 * onCreateViewHolder, which also caches the context and default colors that onBindViewHolder then
 * uses. Binding fills the title and progress text and loads the poster through Glide, tinting the
 * row from the poster's palette when that preference is on. The static CURRENT_POSITION and
 * mIsFriendProfile are shared with the view holder's context menu.
 */
package com.welvovio.apps.anilabx3.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.welvovio.api.shikimori.model.anime.data.LinkedContent;
import com.welvovio.api.shikimori.model.anime.data.UserLibraryRate;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.interfaces.OnItemClickListener;
import com.welvovio.apps.anilabx3.managers.GlideApp;
import com.welvovio.apps.anilabx3.managers.Utils;
import com.welvovio.apps.anilabx3.network.ShikimoriLibApi;
import com.welvovio.nigmax.core.items.AlphanumComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import defpackage.ItemContextListener;

public class ShikimoriLibraryAdapter extends RecyclerView.Adapter<ShikimoriLibraryViewHolder> {

    /**
     * Item ids for the row context menu built in ShikimoriLibraryViewHolder: set rate, the
     * change-list submenu, and delete.
     */
    public static final int EDIT = 10;
    public static final int MOVE_INTO = 2;
    public static final int DELETE_FROM_LIST = 300;

    /**
     * Ids of the six change-list submenu entries, one per library status, from planned (110) to
     * dropped (115).
     */
    public static final int MOVE_INTO_SUB_PLANNED = 110;
    public static final int MOVE_INTO_SUB_WATCHING = 111;
    public static final int MOVE_INTO_SUB_COMPLETED = 112;
    public static final int MOVE_INTO_SUB_REWATCHING = 113;
    public static final int MOVE_INTO_SUB_ON_HOLD = 114;
    public static final int MOVE_INTO_SUB_DROPPED = 115;
    /**
     * Adapter position of the row whose context menu was built last; the view holder writes it
     * while building the menu, and it is -1 until then. Being static, it is shared by every
     * adapter instance.
     */
    public static int CURRENT_POSITION = -1;
    /**
     * Static and read by the view holder: while true, a long press builds no context menu. Only
     * the no-argument constructor resets it to false.
     */
    public static boolean mIsFriendProfile;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private MenuItem.OnMenuItemClickListener onMenuItemClickListener;
    private ItemContextListener itemContextListener;
    /**
     * Rows on screen; this may be a filtered subset of mAnimesCopy, and filter replaces it with a
     * new list.
     */
    private ArrayList<UserLibraryRate> mAnimes;
    /**
     * Full list that filter searches; only the constructors, updateDataWithSort with updateCopy,
     * the append branch of updateItem and clear change it.
     */
    private ArrayList<UserLibraryRate> mAnimesCopy;
    /**
     * Set in onCreateViewHolder from resources and used by onBindViewHolder to reset a recycled
     * row before its poster's palette is known.
     */
    private int mDefaultTextColor;
    private int mDefaultBackgroundColor;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setItemContextListener(ItemContextListener itemContextListener) {
        this.itemContextListener = itemContextListener;
    }

    public ShikimoriLibraryAdapter() {
        mAnimes = new ArrayList<>();
        mAnimesCopy = new ArrayList<>();
        mIsFriendProfile = false;
    }

    /**
     * Shows the caller's list itself, so the caller's later changes appear after a notify; the
     * copy is a snapshot taken now. Leaves mIsFriendProfile as it was.
     */
    public ShikimoriLibraryAdapter(ArrayList<UserLibraryRate> mAnimes) {
        this.mAnimes = mAnimes;
        mAnimesCopy = new ArrayList<>(mAnimes);
    }

    /**
     * Swaps the shown list only; mAnimesCopy keeps its entries, so an empty filter brings those
     * back.
     */
    public void updateData(ArrayList<UserLibraryRate> mAnimes) {
        this.mAnimes = mAnimes;
        notifyDataSetChanged();
    }

    /**
     * Takes the list in the order given. With updateCopy, the copy is cleared and refilled rather
     * than replaced, so it stays a separate list from mAnimes.
     */
    public void updateDataWithSort(ArrayList<UserLibraryRate> mAnimes, boolean updateCopy) {
        this.mAnimes = mAnimes;
        if (updateCopy) {
            mAnimesCopy.clear();
            mAnimesCopy.addAll(mAnimes);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds one rate, re-sorts the whole shown list by anime name with
     * AlphanumComparator.compareStrings, then rebinds every row. The copy is not touched.
     */
    public void appendData(UserLibraryRate rate) {
        mAnimes.add(rate);
        Collections.sort(mAnimes, (first, second) -> AlphanumComparator
                .compareStrings(first.getAnime().getName(), second.getAnime().getName()));
        notifyDataSetChanged();
    }

    /**
     * Adds a batch to the end in the given order, with no sorting and no change to the copy.
     */
    public void appendData(ArrayList<UserLibraryRate> animes) {
        mAnimes.addAll(animes);
        notifyDataSetChanged();
    }

    public ArrayList<UserLibraryRate> getAnimes() {
        return mAnimes;
    }

    public void clear() {
        mAnimes.clear();
        mAnimesCopy.clear();
        notifyDataSetChanged();
    }

    public void setIsFriendProfile(boolean friendProfile) {
        mIsFriendProfile = friendProfile;
    }

    @Override
    public int getItemCount() {
        return mAnimes.size();
    }

    public int getCopyItemCount() {
        return mAnimesCopy.size();
    }

    public void removeAt(int position) {
        // Rows from the removed position on are rebound because each row's click lambda captured
        // its bind-time position; without that, clicks below the gap would report the old index.
        mAnimes.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mAnimes.size());
    }

    /** Rows above the entries: none in this list. */
    public int getHeaderCount() {
        return 0;
    }

    /**
     * Puts the rate in place of the shown entry with its id, or adds it at the end (a rate that
     * moved into this list), in the copy too.
     */
    public void updateItem(UserLibraryRate rate) {
        for (int i = 0; i < mAnimes.size(); i++) {
            if (mAnimes.get(i).getId() == rate.getId()) {
                mAnimes.set(i, rate);
                notifyItemChanged(i);
                return;
            }
        }
        mAnimes.add(rate);
        mAnimesCopy.add(rate);
        notifyItemInserted(mAnimes.size() - 1);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so an id names a different rate once the list shifts.
        return position;
    }

    @Override
    public ShikimoriLibraryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        // The layout follows preferences read at creation time: the list layout when
        // show_movies_as_list is on, otherwise a card size where any value other than normal or
        // small gets the big card.
        if (AniLabXApplication.prefs.getBoolean("show_movies_as_list", false)) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_movie_item, viewGroup, false);
        } else {
            switch (AniLabXApplication.prefs.getString("card_size", "big")) {
                case "big":
                default:
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_movies_item, viewGroup, false);
                    break;
                case "normal":
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_movies_item_normal, viewGroup, false);
                    break;
                case "small":
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_movies_item_small, viewGroup, false);
                    break;
            }
        }
        // Cached on each holder creation; onBindViewHolder can rely on these because RecyclerView
        // creates a holder before it binds one.
        mContext = viewGroup.getContext();
        mDefaultTextColor = mContext.getResources().getColor(R.color.text_without_palette);
        mDefaultBackgroundColor = mContext.getResources().getColor(R.color.image_without_palette_opacity);
        return new ShikimoriLibraryViewHolder(v, onItemClickListener, onMenuItemClickListener);
    }

    @Override
    public void onBindViewHolder(final ShikimoriLibraryViewHolder animeViewHolder, int position) {
        UserLibraryRate rate = mAnimes.get(position);
        // A manga list's entries have an empty anime: the row shows the manga and its chapters.
        boolean manga = rate.getAnime().getId() == 0;
        LinkedContent anime = manga ? rate.getManga() : rate.getAnime();
        int total = manga ? anime.getChapters() : anime.getEpisodes();
        int done = manga ? rate.getChapters() : rate.getEpisodes();

        // getRussianName must not be null here; an empty one means the original name is shown
        // alone.
        if (!anime.getRussianName().isEmpty()) {
            String title = anime.getName() + " / " + anime.getRussianName();
            animeViewHolder.animeTitle.setText(title);
        } else {
            animeViewHolder.animeTitle.setText(anime.getName());
        }

        // Blanks the poster first so a recycled row does not show the previous entry's image while
        // the new one loads.
        animeViewHolder.animePoster.setImageBitmap(null);
        animeViewHolder.animeEpisodesAired.setVisibility(View.VISIBLE);
        // Zero total episodes (chapters) means the total is unknown, so only the watched count is
        // shown. Otherwise the format gets watched and total, e.g. (5, 12).
        if (total == 0) {
            animeViewHolder.animeEpisodesAired
                    .setText(String.format(AniLabXApplication.getContext().getString(R.string.shikimori_episodes_unknown), done));
        } else if (anime.getStatus().equals("released")) {
            animeViewHolder.animeEpisodesAired
                    .setText(String.format(AniLabXApplication.getContext().getString(R.string.shikimori_episodes_aired), done, total));
        } else {
            animeViewHolder.animeEpisodesAired
                    .setText(String.format(AniLabXApplication.getContext().getString(R.string.shikimori_episodes_aired), done, total));
        }

        // Reads the anime's next-episode time even for manga rows; a non-zero time replaces the
        // progress text with that date, as day, short month and time.
        if (rate.getAnime().getNextEpisodeAt().getTime() != 0) {
            animeViewHolder.animeEpisodesAired.setVisibility(View.VISIBLE);
            animeViewHolder.animeEpisodesAired.setText(ShikimoriLibApi.convertShikimoriDateToReadableFormat(rate.getAnime().getNextEpisodeAt(), "dd MMM HH:mm"));
        }

        animeViewHolder.animeSeason.setVisibility(View.GONE);

        // Resets colors a previous poster's palette may have applied, since the holder is reused
        // across rows.
        animeViewHolder.animeTitle.setTextColor(mDefaultTextColor);
        if (animeViewHolder.animeTextContainer != null) {
            animeViewHolder.animeTextContainer.setBackgroundColor(mDefaultBackgroundColor);
        }
        animeViewHolder.serviceBadge.setVisibility(View.GONE);
        animeViewHolder.animeNewEpisodesBadge.setVisibility(View.GONE);
        animeViewHolder.animeNewEpisodesLabel.setVisibility(View.GONE);

        String poster = anime.getImage().getOriginal();
        // Cancels any load still aimed at this recycled view, so an older poster cannot arrive
        // after this bind. With no poster URL the view stays empty.
        GlideApp.with(animeViewHolder.animePoster).clear(animeViewHolder.animePoster);
        if (poster != null && !poster.trim().isEmpty()) {
            // The request size is the card width from preferences and 1.42 times that as height,
            // both cut down to ints: a width of 120 gives 120 by 170.
            float width = Utils.getCurrentCardWidthInDP(mContext, AniLabXApplication.prefs);
            float height = Utils.getCurrentCardWidthInDP(mContext, AniLabXApplication.prefs) * 1.42f;

            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .override((int) width, (int) height)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            // WebP posters on releases before KitKat are loaded with no cross-fade and no palette
            // listener, so those rows keep the default colors.
            if (poster.contains(".webp") && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                GlideApp.with(animeViewHolder.animePoster.getContext())
                        .asBitmap()
                        .load(poster)
                        .apply(options)
                        .into(animeViewHolder.animePoster);
            } else {
                GlideApp.with(animeViewHolder.animePoster.getContext())
                        .asBitmap()
                        .load(poster)
                        .transition(new BitmapTransitionOptions().crossFade())
                        .apply(options)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // Only logs; returning false lets Glide go on with its normal
                                // failure handling.
                                Log.e("AniLabX/Glide", e != null ? e.toString() : "exception was null");
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if (bitmap != null) {
                                    // With rainbow mode, on by default, the muted palette color,
                                    // falling back to the default background color, tints the
                                    // background of every text, badge and label of the row.
                                    if (AniLabXApplication.prefs.getBoolean("enable_rainbow_mode", true)) {
                                        Palette palette = Palette.from(bitmap).generate();
                                        int opacityColor = palette.getMutedColor(ContextCompat.getColor(animeViewHolder.animePoster.getContext(), R.color.image_without_palette_opacity));

                                        animeViewHolder.animeEpisodesAired.setBackgroundColor(opacityColor);
                                        animeViewHolder.animeNextEpisodeAt.setBackgroundColor(opacityColor);
                                        animeViewHolder.animeSeason.setBackgroundColor(opacityColor);
                                        animeViewHolder.animeNewEpisodesBadge.setBackgroundColor(opacityColor);
                                        animeViewHolder.animeNewEpisodesLabel.setLabelBackground(new ColorDrawable(opacityColor));
                                        if (animeViewHolder.animeTextContainer != null) {
                                            animeViewHolder.animeTextContainer.setBackgroundColor(opacityColor);
                                        }
                                    }
                                }
                                // Returning false lets Glide still put the bitmap into the poster
                                // view.
                                return false;
                            }
                        })
                        .into(animeViewHolder.animePoster);
            }
        }

        // position is fixed at bind time; removeAt rebinds the rows after a removal so this stays
        // current.
        animeViewHolder.animeCard.setOnClickListener(view -> onItemClickListener.onClick(view, position));
    }

    /**
     * Rebuilds the shown list from mAnimesCopy into a new ArrayList, so a list taken earlier from
     * getAnimes no longer tracks the adapter. An empty query restores the whole copy; otherwise a
     * rate stays when its anime name or Russian name contains the query, both lower-cased with the
     * default locale, so "ab" keeps "Xaby".
     */
    public void filter(String charText) {
        String charTextLowerCase = charText.toLowerCase(Locale.getDefault());
        mAnimes = new ArrayList<>();
        if (charTextLowerCase.length() == 0) {
            mAnimes.addAll(mAnimesCopy);
        } else {
            for (UserLibraryRate rate : mAnimesCopy) {
                if (rate.getAnime().getName().toLowerCase(Locale.getDefault()).contains(charTextLowerCase) ||
                        rate.getAnime().getRussianName().toLowerCase(Locale.getDefault()).contains(charTextLowerCase)) {
                    mAnimes.add(rate);
                }
            }
        }
        notifyDataSetChanged();
    }
}
