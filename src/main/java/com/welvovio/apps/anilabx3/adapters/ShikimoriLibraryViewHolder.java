/*
 * Holds the views of one library row and, for the user's own library, builds its long-press
 * context menu. The menu offers set rate, a change-list submenu of six statuses, and delete, with
 * ids taken from ShikimoriLibraryAdapter. While building it, the row's adapter position goes into
 * the adapter's static CURRENT_POSITION, and nothing is built while the adapter's static
 * mIsFriendProfile is true. The adapter passes the click and menu listeners in when it creates the
 * holder.
 */
package com.welvovio.apps.anilabx3.adapters;

import android.os.Build;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.interfaces.OnItemClickListener;
import com.luxiliu.android.widget.LabelLayout;
import com.matrixxun.starry.badgetextview.MaterialBadgeTextView;

import static com.welvovio.apps.anilabx3.adapters.ShikimoriLibraryAdapter.CURRENT_POSITION;
import static com.welvovio.apps.anilabx3.adapters.ShikimoriLibraryAdapter.DELETE_FROM_LIST;
import static com.welvovio.apps.anilabx3.adapters.ShikimoriLibraryAdapter.EDIT;
import static com.welvovio.apps.anilabx3.adapters.ShikimoriLibraryAdapter.MOVE_INTO;
import static com.welvovio.apps.anilabx3.adapters.ShikimoriLibraryAdapter.MOVE_INTO_SUB_COMPLETED;
import static com.welvovio.apps.anilabx3.adapters.ShikimoriLibraryAdapter.MOVE_INTO_SUB_DROPPED;
import static com.welvovio.apps.anilabx3.adapters.ShikimoriLibraryAdapter.MOVE_INTO_SUB_ON_HOLD;
import static com.welvovio.apps.anilabx3.adapters.ShikimoriLibraryAdapter.MOVE_INTO_SUB_PLANNED;
import static com.welvovio.apps.anilabx3.adapters.ShikimoriLibraryAdapter.MOVE_INTO_SUB_REWATCHING;
import static com.welvovio.apps.anilabx3.adapters.ShikimoriLibraryAdapter.MOVE_INTO_SUB_WATCHING;
import static com.welvovio.apps.anilabx3.adapters.ShikimoriLibraryAdapter.mIsFriendProfile;
import static com.welvovio.apps.anilabx3.managers.Utils.getStatusResourceFromString;

class ShikimoriLibraryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ImageView serviceBadge;
    /**
     * findViewById gives null when the inflated layout lacks this view; the adapter checks for
     * that before using it.
     */
    public final FrameLayout animeTextContainer;
    public final ImageView animePoster;
    public final TextView animeSeason;
    public final TextView animeEpisodesAired;
    public final TextView animeNextEpisodeAt;
    public final TextView animeTitle;
    public final CardView animeCard;
    public final MaterialBadgeTextView animeNewEpisodesBadge;
    public final LabelLayout animeNewEpisodesLabel;
    private final OnItemClickListener onItemClickListener;
    /**
     * Built in the constructor before the listener fields are set; it reads mMenuItemClickListener
     * when the menu opens, so the later assignment still takes effect.
     */
    private View.OnCreateContextMenuListener contextMenuLongClickListener;
    private MenuItem.OnMenuItemClickListener mMenuItemClickListener;

    public ShikimoriLibraryViewHolder(View itemView, OnItemClickListener onItemClickListener, MenuItem.OnMenuItemClickListener menuItemClickListener) {
        super(itemView);

        contextMenuLongClickListener = (menu, view, menuInfo) -> {
            if (!mIsFriendProfile) {
                // Stored so the handler of the chosen item can find the rate; the set-rate and
                // delete items also get the position as their order value.
                CURRENT_POSITION = getAdapterPosition();
                menu.setHeaderTitle(R.string.menu_context_choose_action);
                menu.add(0, EDIT, getAdapterPosition(), R.string.menu_context_set_rate).setOnMenuItemClickListener(mMenuItemClickListener);
                // Submenu entries get icons but no listener of their own, so their clicks go to
                // the host's context-item handling rather than mMenuItemClickListener.
                SubMenu moveIntoList = menu.addSubMenu(0, MOVE_INTO, 0, R.string.menu_context_shikimori_change_list);
                moveIntoList.add(0, MOVE_INTO_SUB_PLANNED, 0, getStatusResourceFromString("planned")).setIcon(R.drawable.circle_color_amber_500);
                moveIntoList.add(0, MOVE_INTO_SUB_WATCHING, 0, getStatusResourceFromString("watching")).setIcon(R.drawable.circle_color_blue_500);
                moveIntoList.add(0, MOVE_INTO_SUB_COMPLETED, 0, getStatusResourceFromString("completed")).setIcon(R.drawable.circle_color_green_500);
                moveIntoList.add(0, MOVE_INTO_SUB_REWATCHING, 0, getStatusResourceFromString("rewatching")).setIcon(R.drawable.circle_color_blue_900);
                moveIntoList.add(0, MOVE_INTO_SUB_ON_HOLD, 0, getStatusResourceFromString("on_hold")).setIcon(R.drawable.circle_color_grey_600);
                moveIntoList.add(0, MOVE_INTO_SUB_DROPPED, 0, getStatusResourceFromString("dropped")).setIcon(R.drawable.circle_color_red_500);
                menu.add(0, DELETE_FROM_LIST, getAdapterPosition(), R.string.menu_context_delete).setOnMenuItemClickListener(mMenuItemClickListener);
            }
        };

        this.onItemClickListener = onItemClickListener;
        this.mMenuItemClickListener = menuItemClickListener;
        itemView.setOnCreateContextMenuListener(contextMenuLongClickListener);
        animeTextContainer = itemView.findViewById(R.id.item_movie_text_container);
        animePoster = itemView.findViewById(R.id.item_movie_poster);
        animeEpisodesAired = itemView.findViewById(R.id.item_movie_episodes_aired);
        animeNextEpisodeAt = itemView.findViewById(R.id.item_movie_next_episode_at);
        animeSeason = itemView.findViewById(R.id.item_movie_season);
        animeTitle = itemView.findViewById(R.id.item_movie_title);
        serviceBadge = itemView.findViewById(R.id.badge);
        animeCard = itemView.findViewById(R.id.item_movie_card);
        animeNewEpisodesBadge = itemView.findViewById(R.id.new_episodes_badge);
        animeNewEpisodesLabel = itemView.findViewById(R.id.new_episodes_label);

        // Zeroes the card's content padding on Lollipop and newer; the remove_padding_of_cards
        // preference also squares the corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animeCard.setContentPadding(0, 0, 0, 0);
        }
        if (AniLabXApplication.prefs.getBoolean("remove_padding_of_cards", false)) {
            animeCard.setRadius(0);
        }
    }

    @Override
    public void onClick(View view) {
        // Reports the position at click time, unlike the card listener set in onBindViewHolder,
        // which uses the bind-time position.
        onItemClickListener.onClick(view, getAdapterPosition());
    }
}
