/*
 * RecyclerView adapter for a three-level drill-down over a list of Season objects: season folders,
 * translation folders inside the chosen season, and episode rows for the chosen translation. The
 * flags isSeasons and isTranslations, together with the selectedSeason and selectedTranslation
 * indices, decide what getItemCount counts and which branch of onBindViewHolder draws a row.
 * setData stores the seasons, snapshots the current episode groups into mEpisodesBackup and calls
 * refresh, which reloads Watched records for the movie before notifying the view. goBack writes
 * that snapshot back and moves up one level, returning the index it left so the caller can restore
 * its position.
 */
package com.welvovio.apps.anilabx3.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.interfaces.OnItemClickListener;
import com.welvovio.apps.anilabx3.managers.Utils;
import com.welvovio.apps.anilabx3.models.Episode;
import com.welvovio.apps.anilabx3.models.Season;
import com.welvovio.apps.anilabx3.models.Translation;
import com.welvovio.apps.anilabx3.models.orm.Watched;
import com.welvovio.apps.anilabx3.prefs.AppPrefs;
import com.welvovio.nigmax.core.items.anime.BaseTranslationItem;
import com.welvovio.nigmax.core.utils.GULinks;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FilesViewHolder> {

    /**
     * Integer.MIN_VALUE means no season is chosen. Most lookups then fall back to season 0, but
     * getItemCount and the translation branch of onBindViewHolder use this index directly.
     */
    public int selectedSeason = Integer.MIN_VALUE;
    public int selectedTranslation = Integer.MIN_VALUE;
    /**
     * isSeasons and isTranslations pick the level being drawn. isReallySeasons keeps a lone season
     * shown as a folder instead of being opened by setData.
     */
    public boolean isSeasons, isReallySeasons, isTranslations;
    /** The parser shows each season as one episode (its capability seasonsAsEpisodes). */
    public boolean seasonsAsEpisodes;
    private ArrayList<Season> mSeasons = new ArrayList<>();
    /**
     * Holds one list per episode row, taken from the current translation by rebuildItems.
     * getSourceEpisodes hands out this same object.
     */
    private ArrayList<ArrayList<Episode>> mEpisodesBackup = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemClickListener onItemLongClickListener;
    /**
     * Captured in onCreateViewHolder, so binding code that formats strings or builds icons relies
     * on a holder having been created first.
     */
    private Context mContext;
    private String mMovieId;
    /**
     * Filled by refresh and scanned by the episode branch of onBindViewHolder to find progress for
     * each row.
     */
    private List<Watched> watchedList;

    public FileAdapter() {

    }

    public FileAdapter(String mMovieId) {
        this.mMovieId = mMovieId;
    }

    public FileAdapter(ArrayList<Season> seasons) {
        mSeasons = seasons;
    }

    public void setOnRowClickListener(OnItemClickListener onClickListener) {
        onItemClickListener = onClickListener;
    }

    public void setOnRowLongClickListener(OnItemClickListener onLongClickListener) {
        onItemLongClickListener = onLongClickListener;
    }

    /**
     * Writes the snapshot back before clearing it, then climbs one level. Example: with season 2
     * and translation 1 open and three translations in that season, it returns 1 and shows
     * translations. A second call returns 2 and shows seasons if there is more than one season or
     * isReallySeasons is set. Otherwise it returns -1 and leaves the level unchanged.
     */
    public int goBack() {
        restoreItems();
        mEpisodesBackup.clear();
        if (selectedTranslation != Integer.MIN_VALUE &&
                (mSeasons.get(selectedSeason != Integer.MIN_VALUE ? selectedSeason : 0).getTranslations().size() > 1 ||
                        !mSeasons.get(selectedSeason != Integer.MIN_VALUE ? selectedSeason : 0).getTranslations().get(0).getTranslationName().equals(BaseTranslationItem.DEFAULT_TRANSLATION_NAME))) {

            int temp = selectedTranslation;
            selectedTranslation = Integer.MIN_VALUE;
            isTranslations = true;
            refresh();
            return temp;
        } else if (mSeasons.size() > 1 && selectedSeason != Integer.MIN_VALUE ||
                mSeasons.size() == 1 && isReallySeasons && selectedSeason != Integer.MIN_VALUE) {

            int temp = selectedSeason;
            selectedSeason = Integer.MIN_VALUE;
            isSeasons = true;
            refresh();
            return temp;
        } else {
            return -1;
        }
    }

    /**
     * A single season that is not really a season is preselected, so getItemCount can count its
     * translations or episodes without a tap. rebuildItems runs after that, so the snapshot is
     * taken from the season just chosen.
     */
    public void setData(ArrayList<Season> seasons) {
        mSeasons = seasons;
        if (seasons.size() == 1 && !isReallySeasons)
            selectedSeason = 0;

        rebuildItems();
        refresh();
    }

    /**
     * The snapshot is taken only at episode level. addAll copies the row lists by reference, so
     * each inner list is shared with the translation.
     */
    public void rebuildItems() {
        if (!isSeasons && !isTranslations) {
            mEpisodesBackup.clear();
            mEpisodesBackup.addAll(getEpisodes());
        }
    }

    public void restoreItems() {
        if (!isSeasons && !isTranslations) {
            // A fresh outer list is passed so that goBack clearing mEpisodesBackup afterwards does
            // not empty the translation's episode list.
            setFilesIntoSeasonOrTranslation(new ArrayList<ArrayList<Episode>>(mEpisodesBackup));
        }
        refresh();
    }

    public ArrayList<ArrayList<Episode>> getSourceEpisodes() {
        return mEpisodesBackup;
    }

    public void refresh() {
        // Watched records for this movie are reloaded before every refresh, so bound rows show
        // current progress. An adapter built without a movie has none.
        watchedList = mMovieId == null ? new ArrayList<>() : Watched.find(Watched.class, "movie_id = ?", mMovieId);
        notifyDataSetChanged();
    }

    /**
     * Only rebinds the given range; the data and the item count stay unchanged.
     */
    public void hideItems(int start, int count) {
        notifyItemRangeChanged(start, count);
    }

    public boolean hasEpisodes() {
        return !isSeasons && !isTranslations;
    }

    public void setDrawSeasons(boolean isSeasons) {
        this.isSeasons = isSeasons;
    }

    public void setIsReallySeasons(boolean isReallySeasons) {
        this.isReallySeasons = isReallySeasons;
    }

    public void setHaveTranslate(boolean isTranslations) {
        this.isTranslations = isTranslations;
    }

    public void setPrevSeasonPosition(int position) {
        selectedSeason = position;
    }

    public void setPrevTranslationPosition(int position) {
        selectedTranslation = position;
    }

    public void setOneEpisode(boolean seasonsAsEpisodes) {
        this.seasonsAsEpisodes = seasonsAsEpisodes;
    }

    @Override
    public FilesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every holder shares one layout; the row kind is chosen at bind time, not by view type.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_detail_files_item, parent, false);
        mContext = parent.getContext();
        return new FilesViewHolder(v, onItemClickListener, onItemLongClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull FilesViewHolder holder, int position) {
        // Season folder rows. If a season has one translation, its episode count is shown,
        // otherwise its translation count. Example: one translation holding 12 rows shows 12;
        // three translations show 3.
        if (isSeasons && mSeasons.size() > 1 || isSeasons && isReallySeasons) {
            Log.d("AniLabX", "onBindViewHolder: isSeasons = true");
            Season season = mSeasons.get(position);
            ArrayList<?> items = season.getTranslations().size() == 1 ? season.getTranslations().get(0).getEpisodes() : season.getTranslations();
            createFolderHolder(holder, season.getSeasonName(), items.size(), false, position);
        } else if (isTranslations && !(mSeasons.get(selectedSeason).getTranslations().size() <= 1 &&
                mSeasons.get(selectedSeason).getTranslations().get(0).getTranslationName().equals(BaseTranslationItem.DEFAULT_TRANSLATION_NAME))) {

            // Translation folders are drawn unless the selected season has at most one translation
            // and that one carries the default name. A link containing "@null" forces the status
            // line even when there are no episodes.
            Log.d("AniLabX", "onBindViewHolder: isTranslations = true");
            Translation translation = mSeasons.get(selectedSeason != Integer.MIN_VALUE ? selectedSeason : 0).
                    getTranslations().get(position);
            createFolderHolder(holder, translation.getTranslationName(), translation.getEpisodes().size(),
                    translation.getTranslationLink().contains("@null"), position);
        } else {
            // Episode rows use the selected season and translation, falling back to index 0. Each
            // position is a group of Episode entries for one part; the first entry supplies the
            // title and is used to match watched records.
            ArrayList<ArrayList<Episode>> list = mSeasons.get(selectedSeason != Integer.MIN_VALUE ? selectedSeason : 0)
                    .getTranslations().get(selectedTranslation != Integer.MIN_VALUE ? selectedTranslation : 0).getEpisodes();

            Episode parentEpisode = list.get(position).get(0);

            holder.fileTitle.setText(parentEpisode.getPart());

            List<String> hostNames = new ArrayList<>();

            for (Episode episode : list.get(position)) {
                hostNames.add(GULinks.getHostName("http://" + episode.getService()));
            }

            holder.fileStatus.setText(TextUtils.join(", ", hostNames));
            holder.fileStatus.setVisibility(View.VISIBLE);

            holder.fileWatchedStatus.setVisibility(View.VISIBLE);

            holder.fileContextMenu.setVisibility(View.VISIBLE);

            // The card and the overflow button both report the bound position to the row click
            // listener.
            holder.cardLayout.setOnClickListener(v -> FileAdapter.this.onItemClickListener.onClick(v, position));
            holder.fileContextMenu.setOnClickListener(v -> FileAdapter.this.onItemClickListener.onClick(v, position));

            // The play icon is kept unless a matching watched record or the episode's own flag
            // changes it.
            int drawable = R.drawable.ic_play_circle_outline_accent_48dp;
            // Progress text stays hidden unless a matching record with a positive position shows
            // it again.
            holder.fileWatchedStatus.setVisibility(View.GONE);
            // Records match on season part and on movie part against the episode part. Each match
            // overwrites the icon, so the last matching record in the list decides it.
            for (Watched watched : watchedList) {
                if (watched.getSeasonPart() != null &&
                        watched.getTranslationPart() != null &&
                        watched.getSeasonPart().equals(parentEpisode.getSeasonPart()) &&
                        watched.getMoviePart().equals(parentEpisode.getPart())) {
                    if (watched.getEpWatched() > 0 && watched.getEpDuration() > 0) {
                        holder.fileWatchedStatus.setVisibility(View.VISIBLE);

                        Date watchedDate = new Date(watched.getEpWatched());
                        Date durationDate = new Date(watched.getEpDuration());

                        // Milliseconds are formatted in GMT so they read as elapsed time and not
                        // as a local clock time. A zero hour is then dropped: 754000 ms gives
                        // "00:12:34", which becomes "12:34".
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String watchedStrFinal = sdf.format(watchedDate);
                        String durationStrFinal = sdf.format(durationDate);

                        if (watchedStrFinal.startsWith("00:")) {
                            watchedStrFinal = watchedStrFinal.substring(3, watchedStrFinal.length());
                        }

                        if (durationStrFinal.startsWith("00:")) {
                            durationStrFinal = durationStrFinal.substring(3, durationStrFinal.length());
                        }

                        // The window is shown one-based, so a stored window of 1 is displayed as
                        // 2.
                        if (watched.getEpWindow() > 0) {
                            holder.fileWatchedStatus.setText(String.format(mContext.getString(R.string.episode_watch_progress_parts),
                                    watchedStrFinal, watched.getEpWindow() + 1, durationStrFinal));
                        } else {
                            holder.fileWatchedStatus.setText(String.format("%s / %s", watchedStrFinal, durationStrFinal));
                        }

                        // The fraction watched picks the icon. Example: 600000 of 1440000 ms is
                        // about 0.42; with a threshold of 0.9 the pause icon is used, and above
                        // the threshold the check icon.
                        if ((float) watched.getEpWatched() / watched.getEpDuration() <=
                                AppPrefs.getWatchedThreshold()) {
                            drawable = R.drawable.ic_pause_circle_filled_accent_48dp;
                        } else {
                            drawable = R.drawable.ic_check_circle_accent_48dp;
                        }
                    } else {
                        // Without a usable duration, any positive position counts as watched and
                        // only the position is shown.
                        if (watched.getEpWatched() > 0) {
                            holder.fileWatchedStatus.setVisibility(View.VISIBLE);
                            Date watchedDate = new Date(watched.getEpWatched());

                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                            String watchedStr = sdf.format(watchedDate);

                            if (watchedStr.startsWith("00:")) {
                                watchedStr = watchedStr.substring(3, watchedStr.length());
                            }

                            holder.fileWatchedStatus.setText(watchedStr);
                            drawable = R.drawable.ic_check_circle_accent_48dp;
                        } else if (watched.getEpDuration() == -1337L) {
                            // Special duration marker: show the episode as paused
                            drawable = R.drawable.ic_pause_circle_filled_accent_48dp;
                        } else {
                            drawable = R.drawable.ic_check_circle_accent_48dp;
                        }
                    }
                }
            }

            // The episode's own watched flag overrides whatever icon the records chose.
            if (parentEpisode.isShikimoriWatched()) {
                drawable = R.drawable.ic_check_circle_accent_48dp;
            }

            holder.fileImage.setImageDrawable(AniLabXApplication.getContext().getResources().getDrawable(drawable));

            holder.fileContextMenu.setImageDrawable(new IconicsDrawable(mContext, FontAwesome.Icon.faw_ellipsis_v)
                    .sizeDp(24).paddingDp(4).colorRes(R.color.secondary_text));
        }
    }

    private void createFolderHolder(FilesViewHolder holder, String title, int episodesCount, boolean isNullLink, int position) {
        holder.fileTitle.setText(title);

        FontAwesome.Icon folderIcon = FontAwesome.Icon.faw_folder1;
        holder.fileImage.setImageDrawable(new IconicsDrawable(mContext, folderIcon).sizeDp(48).colorRes(R.color.accent));

        if (episodesCount > 0 || isNullLink) {
            holder.fileStatus.setText(Utils.getEpisodesStr(episodesCount, mContext));
            holder.fileStatus.setVisibility(View.VISIBLE);
        } else {
            holder.fileStatus.setVisibility(View.GONE);
        }

        holder.fileWatchedStatus.setVisibility(View.GONE);
        holder.fileContextMenu.setVisibility(View.GONE);
        holder.cardLayout.setOnClickListener(v -> FileAdapter.this.onItemClickListener.onClick(v, position));
    }

    public ArrayList<Season> getData() {
        return mSeasons;
    }

    /**
     * Replaces the episode groups of the selected translation, falling back to index 0. An index
     * out of range, for example when there are no seasons, is silently ignored.
     */
    public void setFilesIntoSeasonOrTranslation(ArrayList<ArrayList<Episode>> episodes) {
        try {
            mSeasons.get(selectedSeason != Integer.MIN_VALUE ? selectedSeason : 0).
                    getTranslations().get(selectedTranslation != Integer.MIN_VALUE ? selectedTranslation : 0).setEpisodes(episodes);
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    /**
     * Returns the live list held by the translation, not a copy, or a new empty list when an index
     * is out of range.
     */
    public ArrayList<ArrayList<Episode>> getEpisodes() {
        try {
            return mSeasons.get(selectedSeason != Integer.MIN_VALUE ? selectedSeason : 0)
                    .getTranslations().get(selectedTranslation != Integer.MIN_VALUE ? selectedTranslation : 0).getEpisodes();
        } catch (IndexOutOfBoundsException ignored) {
            return new ArrayList<>();
        }
    }

    public ArrayList<Translation> getTranslations() {
        try {
            return mSeasons.get(selectedSeason != Integer.MIN_VALUE ? selectedSeason : 0).getTranslations();
        } catch (IndexOutOfBoundsException ignored) {
            return new ArrayList<>();
        }
    }

    public ArrayList<Season> getSeasons() {
        return mSeasons;
    }

    /**
     * The order of checks matters: the season level comes first, and translations are counted only
     * once a season is chosen. Episodes are counted when both indices are set, or when the chosen
     * season has exactly one translation; anything else gives 0.
     */
    @Override
    public int getItemCount() {
        if (isSeasons) {
            return mSeasons.size();
        } else if (isTranslations && selectedSeason != Integer.MIN_VALUE) {
            return mSeasons.get(selectedSeason).getTranslations().size();
        } else if (selectedSeason != Integer.MIN_VALUE && selectedTranslation != Integer.MIN_VALUE) {
            return mSeasons.get(selectedSeason).getTranslations().get(selectedTranslation).getEpisodes().size();
        } else if (selectedSeason != Integer.MIN_VALUE && mSeasons.get(selectedSeason).getTranslations().size() == 1) {
            return mSeasons.get(selectedSeason).getTranslations().get(0).getEpisodes().size();
        } else
            return 0;
    }

    /**
     * Gets the listeners as they stand when the holder is created. A long press anywhere on the
     * row reports the adapter position.
     */
    class FilesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        protected final CardView cardLayout;
        protected final TextView fileTitle, fileStatus, fileWatchedStatus;
        protected final ImageView fileImage;
        protected final ImageButton fileContextMenu;
        private final OnItemClickListener onItemClickListener;
        private final OnItemClickListener onItemLongClickListener;

        public FilesViewHolder(View itemView, OnItemClickListener onItemClickListener, OnItemClickListener onItemLongClickListener) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            this.onItemLongClickListener = onItemLongClickListener;
            cardLayout = itemView.findViewById(R.id.card_layout);
            fileTitle = itemView.findViewById(R.id.title);
            fileStatus = itemView.findViewById(R.id.status);
            fileWatchedStatus = itemView.findViewById(R.id.watched_time);
            fileImage = itemView.findViewById(R.id.file_image);
            fileContextMenu = itemView.findViewById(R.id.file_context_menu);

            if (Utils.isRunningOnTVDevice()) {
                fileContextMenu.setVisibility(View.GONE);
            }

            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            onItemLongClickListener.onClick(v, getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
