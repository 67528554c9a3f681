/*
 * Binds the view fields of ShikimoriProfileFragment to views under a root view, and unbind sets
 * each of those fields back to null. The fields fall into groups: a state area with progress,
 * error and empty views; the profile header; one anime block and one manga block, each with a list
 * layout, a progress layout, five status views and five layout-and-count pairs; and layouts for
 * friends, favourites, favourite characters and an about-me text. The constructor must run before
 * the fragment uses any of these fields, and unbind may run only once.
 */
package com.welvovio.apps.anilabx3.fragments.shikimori;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvovio.apps.anilabx3.R;
import com.mikepenz.materialdrawer.view.BezelImageView;

import tr.xip.errorview.ErrorView;

/**
 * Implements ButterKnife's Unbinder, so a single unbind call releases every bound view.
 */
public class ShikimoriProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind reads a null value here as a sign that the
   * bindings were already cleared.
   */
  public ShikimoriProfileFragment target;

  /**
   * Looks up each id under source and writes the view straight into the fragment's field, so
   * source must be the inflated view that holds all these ids. The first missing or mistyped id
   * throws and leaves every field after it unset.
   */
  public ShikimoriProfileFragment_ViewBinding(ShikimoriProfileFragment target, View source) {
    this.target = target;

    // State group: stateLayout with the progress, error and empty views; each is typed, so a view
    // of another class under the id throws here.
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.stateLayout, "field 'mStateLayout'", RelativeLayout.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mError = Utils.findRequiredViewAsType(source, R.id.error, "field 'mError'", ErrorView.class);
    target.mEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'mEmpty'", TextView.class);
    // Profile header: layout, background image, avatar, nickname and info text.
    target.mProfileLayout = Utils.findRequiredViewAsType(source, R.id.profileLayout, "field 'mProfileLayout'", ConstraintLayout.class);
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ImageView.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", BezelImageView.class);
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNickname'", TextView.class);
    target.mInfo = Utils.findRequiredViewAsType(source, butterknife.R.id.info, "field 'mInfo'", TextView.class);
    target.mAnimeListLayout = Utils.findRequiredViewAsType(source, R.id.animeListLayout, "field 'mAnimeListLayout'", LinearLayout.class);
    target.mAnimeProgressLayout = Utils.findRequiredViewAsType(source, R.id.animeProgressLayout, "field 'mAnimeProgressLayout'", LinearLayout.class);
    // The five status views use findRequiredView with no type, so any view class is accepted; only
    // a missing id throws.
    target.mAnimePlanned = Utils.findRequiredView(source, R.id.animePlanned, "field 'mAnimePlanned'");
    target.mAnimeWatched = Utils.findRequiredView(source, R.id.animeWatched, "field 'mAnimeWatched'");
    target.mAnimeWatching = Utils.findRequiredView(source, R.id.animeWatching, "field 'mAnimeWatching'");
    target.mAnimeOnHold = Utils.findRequiredView(source, R.id.animeOnHold, "field 'mAnimeOnHold'");
    target.mAnimeDropped = Utils.findRequiredView(source, R.id.animeDropped, "field 'mAnimeDropped'");
    // Each status pairs a LinearLayout with a TextView for its count, in the order planned,
    // watched, watching, on hold, dropped, the same order as the five status views above.
    target.mAnimePlannedLayout = Utils.findRequiredViewAsType(source, R.id.animePlannedLayout, "field 'mAnimePlannedLayout'", LinearLayout.class);
    target.mAnimePlannedCount = Utils.findRequiredViewAsType(source, R.id.animePlannedCount, "field 'mAnimePlannedCount'", TextView.class);
    target.mAnimeWatchedLayout = Utils.findRequiredViewAsType(source, R.id.animeWatchedLayout, "field 'mAnimeWatchedLayout'", LinearLayout.class);
    target.mAnimeWatchedCount = Utils.findRequiredViewAsType(source, R.id.animeWatchedCount, "field 'mAnimeWatchedCount'", TextView.class);
    target.mAnimeWatchingLayout = Utils.findRequiredViewAsType(source, R.id.animeWatchingLayout, "field 'mAnimeWatchingLayout'", LinearLayout.class);
    target.mAnimeWatchingCount = Utils.findRequiredViewAsType(source, R.id.animeWatchingCount, "field 'mAnimeWatchingCount'", TextView.class);
    target.mAnimeOnHoldLayout = Utils.findRequiredViewAsType(source, R.id.animeOnHoldLayout, "field 'mAnimeOnHoldLayout'", LinearLayout.class);
    target.mAnimeOnHoldCount = Utils.findRequiredViewAsType(source, R.id.animeOnHoldCount, "field 'mAnimeOnHoldCount'", TextView.class);
    target.mAnimeDroppedLayout = Utils.findRequiredViewAsType(source, R.id.animeDroppedLayout, "field 'mAnimeDroppedLayout'", LinearLayout.class);
    target.mAnimeDroppedCount = Utils.findRequiredViewAsType(source, R.id.animeDroppedCount, "field 'mAnimeDroppedCount'", TextView.class);
    // The manga block mirrors the anime block id for id, with the same five statuses in the same
    // order.
    target.mMangaListLayout = Utils.findRequiredViewAsType(source, R.id.mangaListLayout, "field 'mMangaListLayout'", LinearLayout.class);
    target.mMangaProgressLayout = Utils.findRequiredViewAsType(source, R.id.mangaProgressLayout, "field 'mMangaProgressLayout'", LinearLayout.class);
    target.mMangaPlanned = Utils.findRequiredView(source, R.id.mangaPlanned, "field 'mMangaPlanned'");
    target.mMangaWatched = Utils.findRequiredView(source, R.id.mangaWatched, "field 'mMangaWatched'");
    target.mMangaWatching = Utils.findRequiredView(source, R.id.mangaWatching, "field 'mMangaWatching'");
    target.mMangaOnHold = Utils.findRequiredView(source, R.id.mangaOnHold, "field 'mMangaOnHold'");
    target.mMangaDropped = Utils.findRequiredView(source, R.id.mangaDropped, "field 'mMangaDropped'");
    target.mMangaPlannedLayout = Utils.findRequiredViewAsType(source, R.id.mangaPlannedLayout, "field 'mMangaPlannedLayout'", LinearLayout.class);
    target.mMangaPlannedCount = Utils.findRequiredViewAsType(source, R.id.mangaPlannedCount, "field 'mMangaPlannedCount'", TextView.class);
    target.mMangaWatchedLayout = Utils.findRequiredViewAsType(source, R.id.mangaWatchedLayout, "field 'mMangaWatchedLayout'", LinearLayout.class);
    target.mMangaWatchedCount = Utils.findRequiredViewAsType(source, R.id.mangaWatchedCount, "field 'mMangaWatchedCount'", TextView.class);
    target.mMangaWatchingLayout = Utils.findRequiredViewAsType(source, R.id.mangaWatchingLayout, "field 'mMangaWatchingLayout'", LinearLayout.class);
    target.mMangaWatchingCount = Utils.findRequiredViewAsType(source, R.id.mangaWatchingCount, "field 'mMangaWatchingCount'", TextView.class);
    target.mMangaOnHoldLayout = Utils.findRequiredViewAsType(source, R.id.mangaOnHoldLayout, "field 'mMangaOnHoldLayout'", LinearLayout.class);
    target.mMangaOnHoldCount = Utils.findRequiredViewAsType(source, R.id.mangaOnHoldCount, "field 'mMangaOnHoldCount'", TextView.class);
    target.mMangaDroppedLayout = Utils.findRequiredViewAsType(source, R.id.mangaDroppedLayout, "field 'mMangaDroppedLayout'", LinearLayout.class);
    target.mMangaDroppedCount = Utils.findRequiredViewAsType(source, R.id.mangaDroppedCount, "field 'mMangaDroppedCount'", TextView.class);
    // Friends, favourites and favourite characters each get an outer layout and an inner list
    // LinearLayout.
    target.mFriendsLayout = Utils.findRequiredViewAsType(source, R.id.friendsLayout, "field 'mFriendsLayout'", LinearLayout.class);
    target.mFriendsList = Utils.findRequiredViewAsType(source, R.id.friendsList, "field 'mFriendsList'", LinearLayout.class);
    target.mFavouritesLayout = Utils.findRequiredViewAsType(source, R.id.favouritesLayout, "field 'mFavouritesLayout'", LinearLayout.class);
    target.mFavouritesList = Utils.findRequiredViewAsType(source, R.id.favouritesList, "field 'mFavouritesList'", LinearLayout.class);
    target.mFavCharactersLayout = Utils.findRequiredViewAsType(source, R.id.favCharactersLayout, "field 'mFavCharactersLayout'", LinearLayout.class);
    target.mFavCharactersList = Utils.findRequiredViewAsType(source, R.id.favCharactersList, "field 'mFavCharactersList'", LinearLayout.class);
    // About-me section: its layout and its text view.
    target.mAboutMeLayout = Utils.findRequiredViewAsType(source, R.id.aboutMeLayout, "field 'mAboutMeLayout'", LinearLayout.class);
    target.mAboutMe = Utils.findRequiredViewAsType(source, R.id.aboutMe, "field 'mAboutMe'", TextView.class);
  }

  /**
   * Clears in two steps: first drop the target, then null its fields, so a later call fails at
   * once instead of running again.
   */
  @Override
  public void unbind() {
    ShikimoriProfileFragment target = this.target;
    // Throws IllegalStateException on a second call, because the first call has already set target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first means any later unbind call takes the throw path above.
    this.target = null;

    // Every field set in the constructor is nulled here, so the fragment keeps no reference to the
    // old view tree; a field added to the constructor needs a matching line here.
    target.mStateLayout = null;
    target.mProgress = null;
    target.mError = null;
    target.mEmpty = null;
    target.mProfileLayout = null;
    target.mBackground = null;
    target.mAvatar = null;
    target.mNickname = null;
    target.mInfo = null;
    target.mAnimeListLayout = null;
    target.mAnimeProgressLayout = null;
    // The untyped status views are nulled the same way as the typed fields, whatever their class.
    target.mAnimePlanned = null;
    target.mAnimeWatched = null;
    target.mAnimeWatching = null;
    target.mAnimeOnHold = null;
    target.mAnimeDropped = null;
    target.mAnimePlannedLayout = null;
    target.mAnimePlannedCount = null;
    target.mAnimeWatchedLayout = null;
    target.mAnimeWatchedCount = null;
    target.mAnimeWatchingLayout = null;
    target.mAnimeWatchingCount = null;
    target.mAnimeOnHoldLayout = null;
    target.mAnimeOnHoldCount = null;
    target.mAnimeDroppedLayout = null;
    target.mAnimeDroppedCount = null;
    target.mMangaListLayout = null;
    target.mMangaProgressLayout = null;
    target.mMangaPlanned = null;
    target.mMangaWatched = null;
    target.mMangaWatching = null;
    target.mMangaOnHold = null;
    target.mMangaDropped = null;
    target.mMangaPlannedLayout = null;
    target.mMangaPlannedCount = null;
    target.mMangaWatchedLayout = null;
    target.mMangaWatchedCount = null;
    target.mMangaWatchingLayout = null;
    target.mMangaWatchingCount = null;
    target.mMangaOnHoldLayout = null;
    target.mMangaOnHoldCount = null;
    target.mMangaDroppedLayout = null;
    target.mMangaDroppedCount = null;
    target.mFriendsLayout = null;
    target.mFriendsList = null;
    target.mFavouritesLayout = null;
    target.mFavouritesList = null;
    target.mFavCharactersLayout = null;
    target.mFavCharactersList = null;
    target.mAboutMeLayout = null;
    // After this line all of the fragment's bound fields are null, so reading one before a new
    // binding throws NullPointerException.
    target.mAboutMe = null;
  }
}
