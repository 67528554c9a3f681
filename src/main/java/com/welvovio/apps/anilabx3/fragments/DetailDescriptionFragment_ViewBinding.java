/*
 * Connects a DetailDescriptionFragment to the views of an inflated layout and later releases them,
 * through the ButterKnife Unbinder interface. The constructor finds each view in the given root by
 * resource id, checks its class and stores it in a field of the fragment. unbind sets those same
 * fields back to null and drops the fragment reference. The two methods share only that reference,
 * so the expected order is one construction followed by at most one unbind, since a second unbind
 * throws.
 */
package com.welvovio.apps.anilabx3.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvovio.apps.anilabx3.R;
import com.google.android.flexbox.FlexboxLayout;
import com.luxiliu.android.widget.LabelLayout;

/**
 * Implements Unbinder so the caller can keep this object and call unbind when the fragment's view
 * hierarchy is torn down.
 */
public class DetailDescriptionFragment_ViewBinding implements Unbinder {
  /**
   * Target whose view fields are filled. It becomes null once unbind runs, and that null is also
   * what marks the bindings as cleared.
   */
  private DetailDescriptionFragment fragment;

  /**
   * source must be the root of a layout that contains every id listed below.
   * findRequiredViewAsType throws when a view is missing or is not of the requested class, so a
   * broken layout fails here rather than as a later null dereference. The quoted field text is
   * used only in that error message. If a lookup throws partway through, the fields assigned
   * before it stay set.
   */
  public DetailDescriptionFragment_ViewBinding(DetailDescriptionFragment fragment, View source) {
    // Saved before any lookup so that unbind later clears fields on this same fragment instance.
    this.fragment = fragment;
    // Each line pairs a field with an id and a class. The id name need not match the field name,
    // as scrollView feeding nestedScrollView shows.
    fragment.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'nestedScrollView'", NestedScrollView.class);
    // The poster image is bound separately on the next line, so the label container and the image
    // are two distinct fields.
    fragment.moviePosterLabel = Utils.findRequiredViewAsType(source, R.id.details_movie_poster_label, "field 'moviePosterLabel'", LabelLayout.class);
    fragment.moviePoster = Utils.findRequiredViewAsType(source, R.id.details_movie_poster, "field 'moviePoster'", ImageView.class);
    fragment.nextEpisodeLayout = Utils.findRequiredViewAsType(source, R.id.details_movie_next_episode_layout, "field 'nextEpisodeLayout'", LinearLayout.class);
    fragment.nextEpisodeAt = Utils.findRequiredViewAsType(source, R.id.details_movie_next_episode, "field 'nextEpisodeAt'", TextView.class);
    fragment.movieTitle = Utils.findRequiredViewAsType(source, R.id.details_movie_title, "field 'movieTitle'", TextView.class);
    fragment.movieAdditionalTitle = Utils.findRequiredViewAsType(source, R.id.details_movie_additional_title, "field 'movieAdditionalTitle'", TextView.class);
    fragment.movieAuthorsStudios = Utils.findRequiredViewAsType(source, R.id.details_movie_author_studio, "field 'movieAuthorsStudios'", TextView.class);
    fragment.movieYearAired = Utils.findRequiredViewAsType(source, R.id.details_movie_year_aired, "field 'movieYearAired'", TextView.class);
    fragment.movieEpisodesCount = Utils.findRequiredViewAsType(source, R.id.details_movie_episodes_count, "field 'movieEpisodesCount'", TextView.class);
    fragment.movieProduction = Utils.findRequiredViewAsType(source, R.id.details_movie_production, "field 'movieProduction'", TextView.class);
    fragment.movieProducers = Utils.findRequiredViewAsType(source, R.id.details_movie_producers, "field 'movieProducers'", TextView.class);
    fragment.moviePostscoring = Utils.findRequiredViewAsType(source, R.id.details_movie_postscoring, "field 'moviePostscoring'", TextView.class);
    fragment.mangaStatus = Utils.findRequiredViewAsType(source, R.id.details_manga_status, "field 'mangaStatus'", TextView.class);
    // Bound as a FlexboxLayout, so the layout element for this id must be that class or a
    // subclass, or the lookup throws.
    fragment.flexboxTagsCloud = Utils.findRequiredViewAsType(source, R.id.flexbox_tags_cloud, "field 'flexboxTagsCloud'", FlexboxLayout.class);
    // The score card groups three scores. MAL, Shikimori and user each bind a LinearLayout row, a
    // value TextView and a caption TextView, in that order.
    fragment.scoreLayout = Utils.findRequiredViewAsType(source, R.id.scores_holder_layout, "field 'scoreLayout'", CardView.class);
    fragment.scoreMALLayout = Utils.findRequiredViewAsType(source, R.id.score_mal_layout, "field 'scoreMALLayout'", LinearLayout.class);
    fragment.scoreMAL = Utils.findRequiredViewAsType(source, R.id.score_mal, "field 'scoreMAL'", TextView.class);
    fragment.scoreMALText = Utils.findRequiredViewAsType(source, R.id.score_mal_text, "field 'scoreMALText'", TextView.class);
    fragment.scoreShikimoriLayout = Utils.findRequiredViewAsType(source, R.id.score_shikimori_layout, "field 'scoreShikimoriLayout'", LinearLayout.class);
    fragment.scoreShikimori = Utils.findRequiredViewAsType(source, R.id.score_shikimori, "field 'scoreShikimori'", TextView.class);
    fragment.scoreShikimoriText = Utils.findRequiredViewAsType(source, R.id.score_shikimori_text, "field 'scoreShikimoriText'", TextView.class);
    // This note is a CardView of its own, separate from the scoreLayout card above.
    fragment.shikimoriNoteLayout = Utils.findRequiredViewAsType(source, R.id.shikimori_note_layout, "field 'shikimoriNoteLayout'", CardView.class);
    fragment.shikimoriNote = Utils.findRequiredViewAsType(source, R.id.shikimori_note, "field 'shikimoriNote'", TextView.class);
    fragment.scoreUserLayout = Utils.findRequiredViewAsType(source, R.id.score_user_layout, "field 'scoreUserLayout'", LinearLayout.class);
    fragment.scoreUser = Utils.findRequiredViewAsType(source, R.id.score_user, "field 'scoreUser'", TextView.class);
    fragment.scoreUserText = Utils.findRequiredViewAsType(source, R.id.score_user_text, "field 'scoreUserText'", TextView.class);
    // Unlike the score rows, the watched row has a fourth view, a label TextView, ahead of its
    // value and caption.
    fragment.watchedLayout = Utils.findRequiredViewAsType(source, R.id.watched_layout, "field 'watchedLayout'", LinearLayout.class);
    fragment.watchedUserLabel = Utils.findRequiredViewAsType(source, R.id.watched_user_label, "field 'watchedUserLabel'", TextView.class);
    fragment.watchedUser = Utils.findRequiredViewAsType(source, R.id.watched_user, "field 'watchedUser'", TextView.class);
    fragment.watchedUserText = Utils.findRequiredViewAsType(source, R.id.watched_user_text, "field 'watchedUserText'", TextView.class);
    // Characters, gallery and video each follow one pattern: an outer CardView, an inner
    // LinearLayout bound under a *_layout id, and a more Button.
    fragment.charactersHolderLayout = Utils.findRequiredViewAsType(source, R.id.characters_holder_layout, "field 'charactersHolderLayout'", CardView.class);
    fragment.charactersHolder = Utils.findRequiredViewAsType(source, R.id.characters_layout, "field 'charactersHolder'", LinearLayout.class);
    fragment.btnCharactersMore = Utils.findRequiredViewAsType(source, R.id.characters_more, "field 'btnCharactersMore'", Button.class);
    fragment.galleryHolderLayout = Utils.findRequiredViewAsType(source, R.id.gallery_holder_layout, "field 'galleryHolderLayout'", CardView.class);
    fragment.galleryHolder = Utils.findRequiredViewAsType(source, R.id.gallery_layout, "field 'galleryHolder'", LinearLayout.class);
    fragment.btnGalleryMore = Utils.findRequiredViewAsType(source, R.id.gallery_more, "field 'btnGalleryMore'", Button.class);
    fragment.videoHolderLayout = Utils.findRequiredViewAsType(source, R.id.video_holder_layout, "field 'videoHolderLayout'", CardView.class);
    fragment.videoHolder = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoHolder'", LinearLayout.class);
    fragment.btnVideoMore = Utils.findRequiredViewAsType(source, R.id.video_more, "field 'btnVideoMore'", Button.class);
    // The expand control is bound as an ImageButton, not a Button, so the layout element must
    // match that class.
    fragment.descriptionHolderLayout = Utils.findRequiredViewAsType(source, R.id.description_holder_layout, "field 'descriptionHolderLayout'", CardView.class);
    fragment.description = Utils.findRequiredViewAsType(source, R.id.text_description, "field 'description'", TextView.class);
    fragment.showMoreDescription = Utils.findRequiredViewAsType(source, R.id.button_show_more_description, "field 'showMoreDescription'", ImageButton.class);
    fragment.relatedHolderLayout = Utils.findRequiredViewAsType(source, R.id.related_holder_layout, "field 'relatedHolderLayout'", CardView.class);
    // The plain related section is a single TextView. The Shikimori related section below binds a
    // LinearLayout instead.
    fragment.related = Utils.findRequiredViewAsType(source, R.id.text_related, "field 'related'", TextView.class);
    fragment.relatedShikimoriHolderLayout = Utils.findRequiredViewAsType(source, R.id.related_shikimori_holder_layout, "field 'relatedShikimoriHolderLayout'", CardView.class);
    fragment.relatedShikimoriHolder = Utils.findRequiredViewAsType(source, R.id.related_shikimori_layout, "field 'relatedShikimoriHolder'", LinearLayout.class);
    fragment.similarHolderLayout = Utils.findRequiredViewAsType(source, R.id.similar_holder_layout, "field 'similarHolderLayout'", CardView.class);
    // Last binding. A new view needs a line here plus a matching null assignment in unbind, or the
    // fragment keeps that view after unbinding.
    fragment.similarHolder = Utils.findRequiredViewAsType(source, R.id.similar_layout, "field 'similarHolder'", LinearLayout.class);
  }

  /**
   * Releases every reference taken in the constructor. After this call the fragment's view fields
   * are null and must not be dereferenced.
   */
  @Override
  public void unbind() {
    // Copied to a local so the instance field can be cleared before the view fields are nulled
    // through the local.
    DetailDescriptionFragment fragment = this.fragment;
    // A repeat call throws IllegalStateException rather than silently doing nothing.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a later call hits the guard above even though this one is still running.
    this.fragment = null;
    // Each view field is nulled, so the fragment holds no views from the destroyed hierarchy. This
    // list mirrors the constructor field for field.
    fragment.nestedScrollView = null;
    fragment.moviePosterLabel = null;
    fragment.moviePoster = null;
    fragment.nextEpisodeLayout = null;
    fragment.nextEpisodeAt = null;
    fragment.movieTitle = null;
    fragment.movieAdditionalTitle = null;
    fragment.movieAuthorsStudios = null;
    fragment.movieYearAired = null;
    fragment.movieEpisodesCount = null;
    fragment.movieProduction = null;
    fragment.movieProducers = null;
    fragment.moviePostscoring = null;
    fragment.mangaStatus = null;
    fragment.flexboxTagsCloud = null;
    fragment.scoreLayout = null;
    fragment.scoreMALLayout = null;
    fragment.scoreMAL = null;
    fragment.scoreMALText = null;
    fragment.scoreShikimoriLayout = null;
    fragment.scoreShikimori = null;
    fragment.scoreShikimoriText = null;
    fragment.shikimoriNoteLayout = null;
    fragment.shikimoriNote = null;
    fragment.scoreUserLayout = null;
    fragment.scoreUser = null;
    fragment.scoreUserText = null;
    fragment.watchedLayout = null;
    fragment.watchedUserLabel = null;
    fragment.watchedUser = null;
    fragment.watchedUserText = null;
    fragment.charactersHolderLayout = null;
    fragment.charactersHolder = null;
    fragment.btnCharactersMore = null;
    fragment.galleryHolderLayout = null;
    fragment.galleryHolder = null;
    fragment.btnGalleryMore = null;
    fragment.videoHolderLayout = null;
    fragment.videoHolder = null;
    fragment.btnVideoMore = null;
    fragment.descriptionHolderLayout = null;
    fragment.description = null;
    fragment.showMoreDescription = null;
    fragment.relatedHolderLayout = null;
    fragment.related = null;
    fragment.relatedShikimoriHolderLayout = null;
    fragment.relatedShikimoriHolder = null;
    fragment.similarHolderLayout = null;
    // Final field. Any field added to the constructor but left out of this list keeps its old view
    // after unbind.
    fragment.similarHolder = null;
  }
}
