/*
 * Shows one Movie, handed in through the fragment arguments, as a detail page. bindMovieInfo fills
 * poster, titles, credits, genres and description from the movie's own info when the view is
 * created. When a Shikimori anime or manga is bound, showShikimoriData adds scores, the user's
 * rate and note, characters, related and similar titles, the next episode, screenshots and videos.
 * The record itself is loaded through an RxJava Single and each list by its own Single, and every
 * subscription goes into one CompositeDisposable that onDestroy clears. Full gallery and video
 * lists are fetched through Aasync behind one shared progress dialog.
 */
package com.welvovio.apps.anilabx3.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.api.shikimori.model.anime.Anime;
import com.welvovio.api.shikimori.model.anime.Manga;
import com.welvovio.api.shikimori.model.anime.data.Rate;
import com.welvovio.api.shikimori.model.anime.data.UserRate;
import com.welvovio.api.shikimori.model.anime.media.Image;
import com.welvovio.api.shikimori.model.anime.media.Screenshot;
import com.welvovio.api.shikimori.model.anime.media.Video;
import com.welvovio.api.shikimori.model.anime.role.Role;
import com.welvovio.api.shikimori.model.universal.Related;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.CharactersActivity;
import com.welvovio.apps.anilabx3.activities.DetailActivity;
import com.welvovio.apps.anilabx3.activities.ScreenshotsActivity;
import com.welvovio.apps.anilabx3.activities.SearchResultActivity;
import com.welvovio.apps.anilabx3.activities.VideoActivity;
import com.welvovio.apps.anilabx3.api.ApiRegistry;
import com.welvovio.apps.anilabx3.dialogs.CharacterDialog;
import com.welvovio.apps.anilabx3.dialogs.ShikimoriRateDialog;
import com.welvovio.apps.anilabx3.helpers.MovieRequests;
import com.welvovio.apps.anilabx3.managers.GlideApp;
import com.welvovio.apps.anilabx3.managers.Utils;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.orm.HistoryInfo;
import com.welvovio.apps.anilabx3.network.ShikimoriLibApi;
import com.welvovio.apps.anilabx3.prefs.AppPrefs;
import com.welvovio.libs.core.api.ContentApi;
import com.welvovio.nigmax.core.items.ContentType;
import com.welvovio.libs.core.common.RoleUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.flexbox.FlexboxLayout;
import com.luxiliu.android.widget.LabelLayout;

import fisk.chipcloud.ChipCloud;
import fisk.chipcloud.ChipCloudConfig;

import defpackage.ApiRequest;
import defpackage.CharacterSource;
import defpackage.RateResultHolder;
import defpackage.SessionHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.aasync.Aasync;

/**
 * The hosting activity must be a DetailActivity: the Shikimori observers, resetShikimoriBinding
 * and the link handlers cast getActivity() to it to show or hide its views and to open links.
 */
public class DetailDescriptionFragment extends Fragment {

    /**
     * Every observer below adds its subscription here in onSubscribe; releaseDisposable disposes
     * them all.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    @BindView(R.id.details_movie_poster)
    ImageView moviePoster;

    @BindView(R.id.details_movie_poster_label)
    LabelLayout moviePosterLabel;

    /**
     * Hidden until bindScores makes it visible; resetShikimoriBinding hides it again. On a TV
     * device the whole card opens the rate dialog.
     */
    @BindView(R.id.scores_holder_layout)
    CardView scoreLayout;

    /**
     * Read only by isScrollViewFocused.
     */
    @BindView(R.id.scrollView)
    NestedScrollView nestedScrollView;

    /**
     * Clicks on the MAL and Shikimori score layouts repeat the autobind message, while the user
     * score and watched layouts open the rate dialog.
     */
    @BindView(R.id.score_mal_layout)
    LinearLayout scoreMALLayout;
    @BindView(R.id.score_mal)
    TextView scoreMAL;
    @BindView(R.id.score_mal_text)
    TextView scoreMALText;
    @BindView(R.id.score_shikimori_layout)
    LinearLayout scoreShikimoriLayout;
    @BindView(R.id.score_shikimori)
    TextView scoreShikimori;
    @BindView(R.id.score_shikimori_text)
    TextView scoreShikimoriText;
    @BindView(R.id.score_user_layout)
    LinearLayout scoreUserLayout;
    @BindView(R.id.score_user)
    TextView scoreUser;
    @BindView(R.id.score_user_text)
    TextView scoreUserText;

    /**
     * Shown only by showNextEpisode, for an anime with a non-zero next-episode time.
     */
    @BindView(R.id.details_movie_next_episode_layout)
    LinearLayout nextEpisodeLayout;
    @BindView(R.id.details_movie_next_episode)
    TextView nextEpisodeAt;

    /**
     * Also the target of the one-time guide shown by showShikimoriGuide.
     */
    @BindView(R.id.watched_layout)
    LinearLayout watchedLayout;
    @BindView(R.id.watched_user)
    TextView watchedUser;
    @BindView(R.id.watched_user_text)
    TextView watchedUserText;
    @BindView(R.id.watched_user_label)
    TextView watchedUserLabel;

    /**
     * Made visible by bindUserNote only while the "shikimori_show_notes_card" preference is on.
     */
    @BindView(R.id.shikimori_note_layout)
    CardView shikimoriNoteLayout;
    @BindView(R.id.shikimori_note)
    TextView shikimoriNote;

    @BindView(R.id.details_movie_title)
    TextView movieTitle;
    @BindView(R.id.details_movie_additional_title)
    TextView movieAdditionalTitle;
    @BindView(R.id.details_movie_author_studio)
    TextView movieAuthorsStudios;
    @BindView(R.id.details_movie_year_aired)
    TextView movieYearAired;
    @BindView(R.id.details_movie_episodes_count)
    TextView movieEpisodesCount;
    @BindView(R.id.details_movie_production)
    TextView movieProduction;
    @BindView(R.id.details_movie_producers)
    TextView movieProducers;
    @BindView(R.id.details_movie_postscoring)
    TextView moviePostscoring;
    /**
     * Receives one chip per genre, or is hidden when the movie has no genres.
     */
    @BindView(R.id.flexbox_tags_cloud)
    FlexboxLayout flexboxTagsCloud;
    @BindView(R.id.details_manga_status)
    TextView mangaStatus;

    /**
     * Hidden by bindMovieInfo when the movie has no description of its own, and shown again by
     * bindDescription if the Shikimori record brings one.
     */
    @BindView(R.id.description_holder_layout)
    CardView descriptionHolderLayout;
    @BindView(R.id.text_description)
    TextView description;
    /**
     * Toggles the description between six lines and full length; hidden on TV and when the text
     * fits.
     */
    @BindView(R.id.button_show_more_description)
    ImageButton showMoreDescription;
    /**
     * Holds the movie's own related HTML, with links routed through DetailActivity.openLink.
     */
    @BindView(R.id.text_related)
    TextView related;
    @BindView(R.id.related_holder_layout)
    CardView relatedHolderLayout;

    /**
     * Receives one card per character, at most 7 on phones and 13 on TV.
     */
    @BindView(R.id.characters_layout)
    LinearLayout charactersHolder;
    @BindView(R.id.characters_holder_layout)
    CardView charactersHolderLayout;
    /**
     * Opens CharactersActivity with the whole sorted list; visible only when more characters exist
     * than cards.
     */
    @BindView(R.id.characters_more)
    Button btnCharactersMore;

    /**
     * Filled by showCardList from the Shikimori related list, only when the movie has no related
     * HTML of its own.
     */
    @BindView(R.id.related_shikimori_layout)
    LinearLayout relatedShikimoriHolder;
    @BindView(R.id.related_shikimori_holder_layout)
    CardView relatedShikimoriHolderLayout;
    /**
     * Filled by showCardList from the Shikimori similar list.
     */
    @BindView(R.id.similar_layout)
    LinearLayout similarHolder;
    @BindView(R.id.similar_holder_layout)
    CardView similarHolderLayout;

    /**
     * Receives one card per screenshot stored on the anime, each tagged with its index.
     */
    @BindView(R.id.gallery_layout)
    LinearLayout galleryHolder;
    @BindView(R.id.gallery_holder_layout)
    CardView galleryHolderLayout;
    @BindView(R.id.gallery_more)
    Button btnGalleryMore;

    /**
     * Receives one card per video stored on the anime, each tagged with its Video.
     */
    @BindView(R.id.video_layout)
    LinearLayout videoHolder;
    @BindView(R.id.video_holder_layout)
    CardView videoHolderLayout;
    @BindView(R.id.video_more)
    Button btnVideoMore;

    /**
     * Shared application preferences; this class reads the autobind toast, notes card and search
     * dialog keys from it.
     */
    SharedPreferences preferences = AniLabXApplication.preferences;

    /**
     * Set in onCreate from the arguments and then changed in place: the observers store the
     * Shikimori anime or manga on it, and rate changes write the user rate back.
     */
    Movie movie;
    /**
     * True while the description is cut to six lines, so the next click on the button expands it;
     * false while the full text shows.
     */
    private boolean descriptionExpanded;
    /**
     * Set to true when loadShikimoriData starts an anime or manga request and back to false in
     * either callback of that request.
     */
    private boolean loadingShikimori;
    /**
     * Read once in onCreate; on TV, cards are focusable with a focus foreground, the description
     * is not collapsed and card limits are higher.
     */
    private boolean tvMode;
    /**
     * One dialog built in onCreate and reused by the character, gallery and video loads, each
     * setting its own title before showing it.
     */
    MaterialDialog progressDialog;

    /**
     * The movie is stored under "selected_movie", the key onCreate reads back, so the movie
     * survives the fragment being recreated from its arguments.
     */
    public static DetailDescriptionFragment newInstance(Movie movie) {
        DetailDescriptionFragment detailDescriptionFragment = new DetailDescriptionFragment();
        Bundle args = new Bundle();
        args.putSerializable("selected_movie", movie);
        detailDescriptionFragment.setArguments(args);
        return detailDescriptionFragment;
    }

    /**
     * Clears the subscriptions only when the fragment itself is destroyed, not when its view is,
     * so requests started for one view may still deliver after a view is rebuilt.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseDisposable();
    }

    public void releaseDisposable() {
        // Can be called more than once; it does nothing when no subscription is held.
        disposable.clear();
    }

    /**
     * Needs an attached activity, because the progress dialog builder takes getActivity().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call the menu methods below are never invoked.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Without arguments movie stays null and every later method that reads it throws.
            movie = (Movie) getArguments().getSerializable("selected_movie");
        }

        tvMode = Utils.isRunningOnTVDevice();

        // Not cancelable by back or by touching outside, so only the load callbacks dismiss it.
        progressDialog = new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .title(R.string.progress_dialog_description)
                .content(R.string.please_wait)
                .progress(true, 0)
                .build();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind must come before bindMovieInfo, which writes to the bound views.
        View view = inflater.inflate(R.layout.fragment_detail_description, container, false);

        ButterKnife.bind(this, view);
        bindMovieInfo();

        view.requestFocus();

        return view;
    }

    /**
     * Runs after onCreateView each time a view is built, so it decides whether Shikimori data is
     * reused or requested. Only a stored anime is reused here; with a stored manga, or while
     * loadingShikimori is true, a non-negative Shikimori ID starts a new request.
     */
    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);

        // Reuse already loaded Shikimori data, otherwise request it when a binding exists
        if (!loadingShikimori && movie.getShikimoriAnime() != null) {
            if (movie.getShikimoriAnime() != null) {
                showShikimoriData();

                ((DetailActivity) getActivity()).showAnimeViews();
                ((DetailActivity) getActivity()).showShikimoriViews();
            }
        } else if (movie.getShikimoriId() >= 0) {
            // The request itself runs only when the user is authorized with Shikimori.
            loadShikimoriData();
        }
    }

    /**
     * After a Shikimori load, the observers call invalidateOptionsMenu so this runs again and the
     * title reflects the new binding.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_description, menu);
        // With neither an anime nor a manga bound, the rebind item is retitled to offer a first
        // binding instead.
        if (!movie.hasShikimorAnime() && !movie.hasShikimorManga()) {
            menu.findItem(R.id.action_change_shikimori_binding).setTitle(R.string.action_bind_with_shikimori);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_change_shikimori_binding) {
            // resetShikimoriBinding is passed as the callback, so the page is cleared and reloaded
            // after the rebinding data is prepared.
            ShikimoriLibApi.prepareRebindData(getContext(), movie, this::resetShikimoriBinding);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * False while the view is not bound, since the field is then null.
     */
    public boolean isScrollViewFocused() {
        return nestedScrollView != null && nestedScrollView.isFocused();
    }

    public boolean isScoreLayoutFocused() {
        return scoreLayout != null && scoreLayout.isFocused();
    }

    /**
     * Clears everything showShikimoriData added so a reload does not append cards next to old
     * ones, then reloads from the Shikimori ID saved in history.
     */
    private void resetShikimoriBinding() {
        ((DetailActivity) getActivity()).hideAnimeViews();
        ((DetailActivity) getActivity()).hideShikimoriViews();

        nextEpisodeLayout.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.GONE);
        charactersHolderLayout.setVisibility(View.GONE);
        // The show methods only add cards, so each holder must be emptied here or the next load
        // duplicates its contents.
        charactersHolder.removeAllViews();
        galleryHolderLayout.setVisibility(View.GONE);
        galleryHolder.removeAllViews();
        videoHolderLayout.setVisibility(View.GONE);
        videoHolder.removeAllViews();
        relatedShikimoriHolderLayout.setVisibility(View.GONE);
        relatedShikimoriHolder.removeAllViews();
        similarHolderLayout.setVisibility(View.GONE);
        similarHolder.removeAllViews();

        HistoryInfo historyInfo = HistoryInfo.find(movie.getMovieId());
        // An ID of -1 marks a failed automatic binding, so such entries are not loaded again; 0
        // and positive IDs are.
        if (historyInfo != null && historyInfo.getShikimoriId() > -1) {
            movie.setShikimoriId(historyInfo.getShikimoriId());
            // Both records are cleared so the observers' results replace them and the stale record
            // is not shown meanwhile.
            movie.setShikimoriAnime(null);
            movie.setShikimoriManga(null);

            loadShikimoriData();
        }
    }

    /**
     * Chooses the request by content type: anime, hentai anime and hentai use the anime request;
     * manga, hentai manga and yaoi use the manga request. Any other type starts nothing and leaves
     * loadingShikimori false.
     */
    private void loadShikimoriData() {
        if (ShikimoriApi.isAuthorized()) {
            // ContentType.valueOf throws IllegalArgumentException when the uppercased type matches
            // no constant.
            ContentType contentType = ContentType.valueOf(movie.getInfo().getType().toUpperCase());
            Log.d("AniLabX", "loadShikimoriData: contentType = " + contentType.name());
            if (contentType == ContentType.ANIME || contentType == ContentType.HENTAI_ANIME || contentType == ContentType.HENTAI) {
                ApiRequest.request(MovieRequests.loadAnime(movie), "DetailDescriptionFragment+Anime", true, false)
                        .subscribe(createAnimeObserver());
                loadingShikimori = true;
            } else if (contentType == ContentType.MANGA || contentType == ContentType.HENTAI_MANGA || contentType == ContentType.YAOI) {
                ApiRequest.request(MovieRequests.loadManga(movie), "DetailDescriptionFragment+Manga", true, false)
                        .subscribe(createMangaObserver());
                loadingShikimori = true;
            }
        }
    }

    /**
     * Delivers the anime request; onSubscribe registers it in the shared CompositeDisposable so
     * onDestroy cancels it.
     */
    private SingleObserver<Anime> createAnimeObserver() {
        return new SingleObserver<Anime>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onSuccess(Anime anime) {
                handleAnime(anime);
            }

            // A NullPointerException with a Shikimori ID of 0 saves -1 into history, which keeps
            // resetShikimoriBinding from loading that movie again, and shows the autobind-failed
            // message. Any other failure shows the load-failed message.
            @Override
            public void onError(Throwable e) {
                loadingShikimori = false;

                if (e instanceof NullPointerException) {
                    if (movie.getShikimoriId() == 0) {
                        saveHistoryInfo(-1);
                        showAutobindFailedToast();
                    } else {
                        showLoadFailedToast();
                    }
                } else {
                    showLoadFailedToast();
                }
            }

            // The anime is stored on the movie before showShikimoriData runs, because every bind
            // and load step reads it from there.
            public void handleAnime(Anime anime) {
                loadingShikimori = false;

                movie.setShikimoriAnime(anime);

                ((DetailActivity) getActivity()).showAnimeViews();
                ((DetailActivity) getActivity()).showShikimoriViews();

                showShikimoriData();

                // The menu rebuild is queued on the UI thread so the rebind item's title updates.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(this::refreshOptionsMenu);
                }

                // History is written only when no entry exists and the stored ID differs from the
                // loaded one. Example: movie ID 0 and anime 123 with no history saves 123 and,
                // unless the preference is off, shows the autobind message.
                if (HistoryInfo.find(movie.getMovieId()) == null && movie.getShikimoriId() != anime.getId()) {
                    saveHistoryInfo(anime.getId());
                    if (preferences.getBoolean("shikimori_show_autobind_toast", true)) {
                        showAutobindToast();
                    }
                }
            }

            private void refreshOptionsMenu() {
                getActivity().invalidateOptionsMenu();
            }
        };
    }

    /**
     * Same flow as createAnimeObserver, except that handleManga shows only the Shikimori views and
     * not the anime views.
     */
    private SingleObserver<Manga> createMangaObserver() {
        return new SingleObserver<Manga>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onSuccess(Manga manga) {
                handleManga(manga);
            }

            @Override
            public void onError(Throwable e) {
                // Cleared first so onViewStateRestored can start a new request after a failure.
                loadingShikimori = false;

                if (e instanceof NullPointerException) {
                    if (movie.getShikimoriId() == 0) {
                        saveHistoryInfo(-1);
                        showAutobindFailedToast();
                    } else {
                        showLoadFailedToast();
                    }
                } else {
                    showLoadFailedToast();
                }
            }

            // The manga is stored before showShikimoriData, whose steps read the anime first and
            // fall back to the manga.
            public void handleManga(Manga manga) {
                loadingShikimori = false;

                movie.setShikimoriManga(manga);

                ((DetailActivity) getActivity()).showShikimoriViews();

                showShikimoriData();

                if (getActivity() != null) {
                    getActivity().runOnUiThread(this::refreshOptionsMenu);
                }

                // Same history rule as for anime: written only when no entry exists and the stored
                // ID differs.
                if (HistoryInfo.find(movie.getMovieId()) == null && movie.getShikimoriId() != manga.getId()) {
                    saveHistoryInfo(manga.getId());
                    if (preferences.getBoolean("shikimori_show_autobind_toast", true)) {
                        showAutobindToast();
                    }
                }
            }

            private void refreshOptionsMenu() {
                getActivity().invalidateOptionsMenu();
            }
        };
    }

    /**
     * Needs an anime or a manga stored on the movie: bindDescription and bindScores read the manga
     * when no anime is present. The three load calls start requests whose cards arrive later; the
     * other steps fill views at once.
     */
    private void showShikimoriData() {
        bindDescription();
        bindScores();
        loadCharacters();
        loadRelated();
        loadSimilar();
        showNextEpisode();
        showGallery();
        showVideos();
        showShikimoriGuide();
    }

    /**
     * Runs only when the movie has no description of its own, so Shikimori text never replaces it.
     */
    private void bindDescription() {
        if (movie.getDescription() == null || movie.getDescription().isEmpty()) {
            String shikimoriDescription;
            if (movie.hasShikimorAnime()) {
                shikimoriDescription = movie.getShikimoriAnime().getDescription();
            } else {
                shikimoriDescription = movie.getShikimoriManga().getDescription();
            }

            // Shikimori text is set as plain text, while the source description goes through
            // Html.fromHtml. The card, hidden by bindMovieInfo, shows again. The button is made
            // visible first because setupDescriptionExpand hides it again when the text fits in
            // six lines.
            if (!shikimoriDescription.isEmpty()) {
                descriptionHolderLayout.setVisibility(View.VISIBLE);
                showMoreDescription.setVisibility(View.VISIBLE);
                description.setText(shikimoriDescription);

                if (!tvMode) {
                    setupDescriptionExpand();
                } else {
                    showMoreDescription.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The preference is cleared only when the guide is hidden, so it appears again on every
     * Shikimori load until the user dismisses it once.
     */
    private void showShikimoriGuide() {
        if (AppPrefs.shouldShowShikimoriGuide()) {
            new ShowcaseView.Builder(getActivity()).withMaterialShowcase()
                    .setStyle(R.style.Guide)
                    .setTarget(new ViewTarget(R.id.watched_layout, getActivity())).hideOnTouchOutside()
                    .setContentTitle(R.string.prompt_shikimori_title)
                    .setContentText(R.string.prompt_shikimori_content)
                    .replaceEndButton(R.layout.guide_button)
                    .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewHide(ShowcaseView guide) {
                            AppPrefs.setShowShikimoriGuide(false);
                        }
                    })
                    .build();
        }
    }

    // region Movie Info

    private void saveHistoryInfo(int shikimoriId) {
        // Looks up the history row by movie_id and creates one with the given ID when none exists.
        // An existing row is updated only while its stored ID is 0, so a saved positive ID or -1
        // is kept.
        List<HistoryInfo> historyInfoList = HistoryInfo.find(HistoryInfo.class, "movie_id = ?", movie.getMovieId());
        if (historyInfoList.size() == 0) {
            Log.d("AniLabX", "createHistoryInfo: creating HistoryInfo. ShikimoriID: " + shikimoriId);
            HistoryInfo historyInfo = new HistoryInfo(movie.getMovieId(), movie.getTitle(), movie.getAdditionalTitle(),
                    movie.getInfo().getImages().getOriginal(), movie.getMovieLink(), movie.getMovieService());
            historyInfo.setShikimoriId(shikimoriId);
            historyInfo.save();
        } else {
            HistoryInfo historyInfo = historyInfoList.get(0);
            // Example: a row holding 0 becomes 123 after an anime 123 loads, while a row holding
            // -1 is left unchanged.
            if (historyInfo.getShikimoriId() == 0) {
                Log.d("AniLabX", "createHistoryInfo: found history entry without ShikimoriID. ShikimoriID: " + shikimoriId);
                historyInfo.setShikimoriId(shikimoriId);
                historyInfo.save();
            }
        }
    }

    /**
     * Uses the anime's name and ID when one is bound and the manga's otherwise; it is also shown
     * on clicks on the MAL and Shikimori scores.
     */
    private void showAutobindToast() {
        Toast.makeText(AniLabXApplication.getContext(),
                Utils.formatString(AniLabXApplication.getContext(), R.string.shikimori_autobinding_toast,
                        movie.hasShikimorAnime() ? movie.getShikimoriAnime().getName() : movie.getShikimoriManga().getName(),
                        movie.hasShikimorAnime() ? movie.getShikimoriAnime().getId() : movie.getShikimoriManga().getId())
                , Toast.LENGTH_LONG)
                .show();
    }

    private void showAutobindFailedToast() {
        Toast.makeText(AniLabXApplication.getContext(),
                R.string.shikimori_autobinding_toast_failed_bind, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Toasts need a thread with a Looper, so the message is posted to the main looper whichever
     * thread runs the observer callback.
     */
    private void showLoadFailedToast() {
        new Handler(Looper.getMainLooper())
                .post(DetailDescriptionFragment::showLoadFailedToastOnUi);
    }

    private static void showLoadFailedToastOnUi() {
        Toast.makeText(AniLabXApplication.getContext(),
                R.string.shikimori_autobinding_toast_failed_load, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Applies to anime only; a next-episode time of 0 leaves the row hidden.
     */
    private void showNextEpisode() {
        if (movie.hasShikimorAnime() && movie.getShikimoriAnime().getNextEpisodeAt().getTime() != 0) {
            nextEpisodeLayout.setVisibility(View.VISIBLE);
            nextEpisodeAt.setText(ShikimoriLibApi.convertShikimoriDateToReadableFormat(movie.getShikimoriAnime().getNextEpisodeAt(), "dd MMM HH:mm"));
        }
    }

    /**
     * Each block either fills a view from the movie's info or hides it when the value is null or
     * empty, so a field that is missing leaves no empty row.
     */
    private void bindMovieInfo() {
        if (!movie.getInfo().getImages().getOriginal().isEmpty()) {
            final String mainPoster = movie.getInfo().getImages().getOriginal();
            // Cancels any earlier request for the same view so a late result cannot overwrite this
            // poster.
            GlideApp.with(moviePoster).clear(moviePoster);

            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            GlideApp.with(getContext())
                            .load(mainPoster)
                            .transition(new DrawableTransitionOptions().crossFade())
                            .apply(options)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    Log.e("AniLabX/Glide", e != null ? e.toString() : "exception was null for image " + mainPoster);
                                    // Returning false from either listener method lets Glide go on
                                    // to set the result or error on the view itself; the listener
                                    // only logs.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    Log.v("AniLabX/Glide", "Loaded cover image: " + mainPoster);
                                    return false;
                                }
                            })
                    .into(moviePoster);

            // Clicking the poster opens ScreenshotsActivity with a list holding just this image.
            moviePoster.setOnClickListener(v -> openScreenshot(movie.getInfo().getImages().getOriginal()));
        }
        if (movie.getInfo().getType() != null && !movie.getInfo().getType().isEmpty()) {
            moviePosterLabel.setVisibility(View.VISIBLE);
            moviePosterLabel.setLabelText(Utils.getContentTypeLabel(getActivity().getResources(), movie.getInfo().getType()));
        }
        if (movie.getTitle() != null && !movie.getTitle().isEmpty()) {
            movieTitle.setText(movie.getTitle());
            // A click searches for the title, while a long click copies it, with the activity's
            // viewpager passed along to the clipboard helper.
            movieTitle.setOnClickListener(v -> SearchResultActivity.startSearch(getActivity(), getView(), movie.getTitle()));
            movieTitle.setOnLongClickListener(v -> {
                Utils.copyToClipboard(getActivity(), getActivity().findViewById(R.id.viewpager), movie.getTitle());
                return true;
            });
        }
        if (movie.getAdditionalTitle() != null && !movie.getAdditionalTitle().isEmpty()) {
            movieAdditionalTitle.setText(movie.getAdditionalTitle());
            movieAdditionalTitle.setOnClickListener(v -> SearchResultActivity.startSearch(getActivity(), getView(), movie.getAdditionalTitle()));
            movieAdditionalTitle.setOnLongClickListener(v -> {
                Utils.copyToClipboard(getActivity(), getActivity().findViewById(R.id.viewpager), movie.getAdditionalTitle());
                return true;
            });
        } else {
            movieAdditionalTitle.setVisibility(View.GONE);
        }

        // Takes only the first author plus the studio, joined with " • ". Example: author "A" and
        // studio "S" give "A • S"; with neither, the row is hidden.
        List<String> authorsStudios = new ArrayList<>();
        if (movie.getInfo().getAuthors() != null && movie.getInfo().getAuthors().size() > 0) {
            authorsStudios.add(movie.getInfo().getAuthors().get(0));
        }
        if (movie.getInfo().getStudio() != null && !movie.getInfo().getStudio().isEmpty()) {
            authorsStudios.add(movie.getInfo().getStudio());
        }

        if (authorsStudios.size() > 0) {
            movieAuthorsStudios.setText(Utils.formatString(getActivity(), R.string.details_main_author_studio, TextUtils.join(" • ", authorsStudios)));
        } else {
            movieAuthorsStudios.setVisibility(View.GONE);
        }

        if (movie.getInfo().getGenres() != null && movie.getInfo().getGenres().size() > 0) {
            // SelectMode.none makes the chips labels only, with no selected state.
            ChipCloudConfig chipConfig = new ChipCloudConfig()
                    .selectMode(ChipCloud.SelectMode.none)
                    .typeface(ResourcesCompat.getFont(flexboxTagsCloud.getContext(), R.font.googlesans))
                    .uncheckedTextColor(Color.parseColor("#383D40"))
                    .uncheckedChipColor(Color.parseColor("#E0E0E0"));

            ChipCloud cloudTags = new ChipCloud(getActivity(), flexboxTagsCloud, chipConfig);

            for (String genre : movie.getInfo().getGenres()) {
                // Each genre becomes one chip, in upper case.
                cloudTags.addChip(genre.toUpperCase());
            }
        } else {
            flexboxTagsCloud.setVisibility(View.GONE);
        }
        // The aired value is added only when it differs from the year. Example: year "2010" and
        // aired "2010" give "2010", while a different aired value is appended after " • ".
        List<String> yearAired = new ArrayList<>();
        if (movie.getInfo().getYear() != null && !movie.getInfo().getYear().isEmpty()) {
            yearAired.add(movie.getInfo().getYear());
        }
        if (movie.getInfo().getAired() != null && !movie.getInfo().getAired().isEmpty()) {
            if (!movie.getInfo().getAired().equals(movie.getInfo().getYear())) {
                yearAired.add(movie.getInfo().getAired());
            }
        }

        if (yearAired.size() > 0) {
            movieYearAired.setText(Utils.formatString(getActivity(), R.string.details_main_release, TextUtils.join(" • ", yearAired)));
        } else {
            movieYearAired.setVisibility(View.GONE);
        }
        if (movie.getInfo().getSeries() != null && !movie.getInfo().getSeries().isEmpty()) {
            movieEpisodesCount.setText(Utils.formatString(getActivity(), R.string.details_main_episodes, movie.getInfo().getSeries()));
        } else {
            movieEpisodesCount.setVisibility(View.GONE);
        }
        if (movie.getInfo().getProduction() != null && !movie.getInfo().getProduction().isEmpty()) {
            movieProduction.setText(Utils.formatString(getActivity(), R.string.details_main_production, movie.getInfo().getProduction()));
        } else {
            movieProduction.setVisibility(View.GONE);
        }
        if (movie.getInfo().getProducers() != null && movie.getInfo().getProducers().size() > 0) {
            movieProducers.setText(Utils.formatString(getActivity(), R.string.details_main_producer, TextUtils.join(", ", movie.getInfo().getProducers())));
        } else {
            movieProducers.setVisibility(View.GONE);
        }
        if (movie.getInfo().getPostscoring() != null && movie.getInfo().getPostscoring().size() > 0) {
            moviePostscoring.setText(Utils.formatString(getActivity(), R.string.details_main_dubber, TextUtils.join(", ", movie.getInfo().getPostscoring())));
        } else {
            moviePostscoring.setVisibility(View.GONE);
        }
        if (movie.getInfo().getMangaStatus() != null) {
            // getMangaStatusRes turns the status into a string resource, which is then read and
            // inserted into the status format.
            mangaStatus.setText(Utils.formatString(getActivity(), R.string.details_main_manga_status, getResources().getString(Utils.getMangaStatusRes(movie.getInfo().getMangaStatus()))));
        } else {
            mangaStatus.setVisibility(View.GONE);
        }

        // The movie's own description is rendered as HTML; Shikimori text set later by
        // bindDescription is not.
        if (movie.getDescription() != null && !movie.getDescription().isEmpty()) {
            description.setText(Html.fromHtml(movie.getDescription()));

            if (!tvMode) {
                setupDescriptionExpand();
            } else {
                showMoreDescription.setVisibility(View.GONE);
            }
        } else {
            descriptionHolderLayout.setVisibility(View.GONE);
        }

        // The related card stays hidden unless the movie has related HTML; loadRelated then skips
        // the Shikimori related list.
        if (movie.getRelated() != null && !movie.getRelated().isEmpty()) {
            relatedHolderLayout.setVisibility(View.VISIBLE);
            setLinkedText(related, movie.getRelated());
        }
    }

    // Long descriptions are cut to six lines; the button toggles between short and full text
    private void setupDescriptionExpand() {
        // The line count is known only after layout, so the check runs in a global layout
        // listener. The listener is removed only when the text is longer than six lines; shorter
        // text keeps it attached, and each layout hides the button again. Example: nine lines are
        // cut to six and the button toggles them.
        description.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (description.getLineCount() > 6) {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        description.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        //noinspection deprecation
                        description.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // Cut to six lines first, so descriptionExpanded starts as true and the first
                    // click expands.
                    description.setMaxLines(6);
                    descriptionExpanded = true;
                    // The click already runs on the UI thread, where runOnUiThread executes the
                    // action at once; the icon then shows which way the next click goes.
                    showMoreDescription.setOnClickListener(v -> {
                        if (descriptionExpanded) {
                            getActivity().runOnUiThread(this::expandDescription);
                            showMoreDescription.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_white_24dp));
                            descriptionExpanded = false;
                        } else {
                            getActivity().runOnUiThread(this::collapseDescription);
                            showMoreDescription.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp));
                            descriptionExpanded = true;
                        }
                    });
                } else {
                    // Text of six lines or fewer needs no toggle.
                    showMoreDescription.setVisibility(View.GONE);
                }
            }

            private void expandDescription() {
                description.setMaxLines(Integer.MAX_VALUE);
            }

            private void collapseDescription() {
                description.setMaxLines(6);
            }
        });
    }

    /**
     * Html.fromHtml produces URLSpans that would open links by themselves; each is swapped for a
     * ClickableSpan that routes through DetailActivity. LinkMovementMethod is needed for any span
     * click to reach onClick.
     */
    private void setLinkedText(TextView textView, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // The spans are read from the builder, which copied them from the parsed text, so
        // replacing them changes only the builder.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            replaceUrlSpan(strBuilder, span);
        }
        textView.setText(strBuilder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Replaces a link span so clicks are handled inside the app
    private void replaceUrlSpan(SpannableStringBuilder ssb, URLSpan urlSpan) {
        // The new span reuses the old span's range and flags so it covers exactly the same text.
        int start = ssb.getSpanStart(urlSpan);
        int end = ssb.getSpanEnd(urlSpan);
        int flags = ssb.getSpanFlags(urlSpan);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d("AniLabX", "onClick: " + urlSpan.getURL());
                ((DetailActivity) getActivity()).openLink(urlSpan.getURL());
            }
        }, start, end, flags);
        // Removing the URLSpan leaves one click handler per link.
        ssb.removeSpan(urlSpan);
    }

    /**
     * No "index" extra is added, unlike openScreenshotsActivity.
     */
    private void openScreenshot(String imageUrl) {
        Screenshot screenshot = new Screenshot();
        screenshot.setOriginal(imageUrl);

        List<Screenshot> screenshots = new ArrayList<>();
        screenshots.add(screenshot);

        Intent intent = new Intent(getActivity(), ScreenshotsActivity.class);
        intent.putExtra("screenshot_list", (Serializable) screenshots);
        startActivity(intent);
    }
    // endregion

    // region Scores

    private void bindScores() {
        // Prefers the anime and takes every value from the manga when no anime is bound, so one of
        // them must be present.
        scoreLayout.setVisibility(View.VISIBLE);

        Anime anime = movie.getShikimoriAnime();
        Manga manga = movie.getShikimoriManga();

        // A MAL score of "" shows a dash; setScoreDescription then receives 0.
        String scoreMAL = anime != null ? anime.getScore() : manga.getScore();
        UserRate rate = anime != null ? anime.getUserRate() : manga.getUserRate();
        this.scoreMAL.setText(!scoreMAL.isEmpty() ? scoreMAL : "—");
        // A missing MAL score (getScore gives "") shows a dash and is rated as 0. A present score
        // must be a numeric string, since Float.parseFloat throws NumberFormatException otherwise.
        Utils.setScoreDescription(!scoreMAL.isEmpty() ? Float.parseFloat(scoreMAL) : 0F, scoreMALText);

        float score = 0;
        int totalScore = 0;
        int votes = 0;

        // Average Shikimori score weighted by the number of votes per score
        List<Rate> rates = anime != null ? anime.getRatesScoresStats() : manga.getRatesScoresStats();
        // Each Rate pairs a score (name) with its vote count (value). Example: score 10 with 3
        // votes and score 8 with 1 vote give totalScore = 38 and votes = 4, so score = 9.5.
        for (Rate r : rates) {
            totalScore += r.getName() * r.getValue();
            votes += r.getValue();
        }

        String scoreShikimori = null;
        // With no votes the Shikimori score shows a dash and its description gets 0.
        if (totalScore > 0 && votes > 0) {
            score = (float) totalScore / votes;
            // The average is passed through Utils.round with 2 before being shown.
            scoreShikimori = String.valueOf(Utils.round(score, 2));
        }

        this.scoreShikimori.setText(scoreShikimori == null ? "—" : scoreShikimori);
        Utils.setScoreDescription(score, scoreShikimoriText);

        // The user score shows only when the rate has a non-zero ID and a non-zero score; the
        // description helper still gets the raw score, 0 included.
        scoreUser.setText((rate.getId() != 0 && rate.getScore() != 0) ? String.valueOf(rate.getScore()) : "—");
        Utils.setScoreDescription(rate.getScore(), scoreUserText);

        // For a manga the watched label reads as chapters read; the text is never set back for an
        // anime.
        if (manga != null) {
            watchedUserLabel.setText(R.string.shikimori_info_readed);
        }
        // An anime shows episodes watched and a manga chapters read, each as a dash when 0.
        watchedUser.setText(movie.hasShikimorAnime() ? (rate.getEpisodes() == 0 ? "—" : String.valueOf(rate.getEpisodes())) : (rate.getChapters() == 0 ? "—" : String.valueOf(rate.getChapters())));
        // The status is passed as the lowercase enum name, with a flag telling the helper whether
        // a manga is shown.
        Utils.setStatusText(rate.getStatus().name().toLowerCase(), watchedUserText, manga != null);

        bindUserNote(rate);

        // The MAL and Shikimori score layouts repeat the autobind message; the user score and
        // watched layouts open the rate dialog.
        scoreMALLayout.setOnClickListener(v -> showAutobindToast());
        scoreShikimoriLayout.setOnClickListener(v -> showAutobindToast());
        scoreUserLayout.setOnClickListener(v -> showUserRateDialog());
        watchedLayout.setOnClickListener(v -> showUserRateDialog());

        if (Utils.isRunningOnTVDevice()) {
            scoreLayout.setOnClickListener(v -> showUserRateDialog());
        }
    }

    /**
     * Only while "shikimori_show_notes_card" is on, which defaults to off; once made visible, the
     * card is not hidden here again.
     */
    private void bindUserNote(UserRate rate) {
        if (preferences.getBoolean("shikimori_show_notes_card", false)) {
            shikimoriNoteLayout.setVisibility(View.VISIBLE);
            shikimoriNoteLayout.setOnClickListener(v -> showUserRateDialog());

            if (rate.getText().isEmpty()) {
                // An empty note shows the "create" prompt inside the same note format instead of
                // the user's text.
                shikimoriNote.setText(String.format(getString(R.string.shikimori_anime_note), getString(R.string.shikimori_anime_note_create)));
            } else {
                shikimoriNote.setText(String.format(getString(R.string.shikimori_anime_note), rate.getText()));
            }

            if (tvMode) {
                // On TV the note uses 20sp text.
                shikimoriNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
        }
    }
    // endregion

    // region Characters

    private void loadCharacters() {
        // Requests characters for the anime when one is bound, otherwise for the manga; with
        // neither, nothing starts.
        Anime anime = movie.getShikimoriAnime();
        Manga manga = movie.getShikimoriManga();

        if (anime != null) {
            Log.d("AniLabX", "loadCharacters: loading characters list for anime " + anime.getId());
            // Single.create runs fetchAnimeCharacters only on subscription, and an exception
            // thrown there reaches the observer's onError. The tag carries the anime ID.
            ApiRequest.request(Single.create((SingleOnSubscribe<ArrayList<Role>>) emitter -> fetchAnimeCharacters(anime, emitter)), "DDF@loadCharacters+Anime" + anime.getId(), true, true)
                    .subscribe(createCharactersObserver());
        } else if (manga != null) {
            Log.d("AniLabX", "loadCharacters: loading characters list for manga " + manga.getId());
            ApiRequest.request(Single.create((SingleOnSubscribe<ArrayList<Role>>) emitter -> fetchMangaCharacters(manga, emitter)), "DDF@loadCharacters+Manga" + manga.getId(), true, true)
                    .subscribe(createCharactersObserver());
        }
    }

    /**
     * Calls the Shikimori API synchronously, inside the Single's subscription.
     */
    private static void fetchAnimeCharacters(Anime anime, SingleEmitter emitter) throws Exception {
        emitter.onSuccess(ShikimoriApi.getAnimeCharacters(anime.getId()));
    }

    private static void fetchMangaCharacters(Manga manga, SingleEmitter emitter) throws Exception {
        emitter.onSuccess(ShikimoriApi.getMangaCharacters(manga.getId()));
    }

    /**
     * Errors are only logged, so a failed request leaves the characters card hidden.
     */
    private SingleObserver<ArrayList<Role>> createCharactersObserver() {
        return new SingleObserver<ArrayList<Role>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onSuccess(ArrayList<Role> roles) {
                handleCharacters(roles);
            }

            @Override
            public void onError(Throwable e) {
                Log.d("AniLabX", "getShikimoriCharactersObserver:onError: " + e.getLocalizedMessage());
            }

            public void handleCharacters(ArrayList<Role> roles) {
                showCharacters(roles);
            }
        };
    }

    /**
     * An empty list, or a fragment no longer attached, adds nothing and leaves the card hidden.
     */
    private void showCharacters(final ArrayList<Role> characters) {
        if (characters.size() == 0 || getActivity() == null) {
            return;
        }

        charactersHolderLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        int cardCount = 0;

        // Sorts the list in place by the first role entry of each character, so every Role must
        // hold at least one entry; CharactersActivity later gets this sorted order.
        Collections.sort(characters, (role1, role2) -> RoleUtils.compareRoles(role1.getRoles().get(0), role2.getRoles().get(0)));

        for (Role role : characters) {
            final com.welvovio.api.shikimori.model.anime.role.Character character = role.getCharacter();

            // Inflated without a parent, so the card's own layout parameters are dropped before
            // addView.
            View inflatedView = inflater.inflate(R.layout.card_character, null);
            FrameLayout cardStaffLayout = inflatedView.findViewById(R.id.card_layout);
            ImageView staffImage = inflatedView.findViewById(R.id.character_image);
            TextView staffName = inflatedView.findViewById(R.id.character_name);
            if (tvMode) {
                cardStaffLayout.setFocusable(true);
                cardStaffLayout.setForeground(getResources().getDrawable(R.drawable.focused_background));
            }

            // A character without a preview image keeps the card's default image.
            if (!character.getImage().getPreview().isEmpty()) {
                GlideApp.with(staffImage)
                        .clear(staffImage);

                RequestOptions options = new RequestOptions()
                        .circleCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                GlideApp.with(getContext())
                                .load(character.getImage().getPreview())
                                .transition(new DrawableTransitionOptions().crossFade())
                                .thumbnail(0.5f)
                                .apply(options)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        Log.e("AniLabX/Glide", e != null ? e.toString() : "exception was null");
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        Log.v("AniLabX/Glide", "Loaded shikimori preview image: " + character.getImage().getPreview());
                                        return false;
                                    }
                                })
                        .into(staffImage);
            }

            // The Russian name is used only when it is non-empty and the device language is "ru"
            // or "uk"; otherwise the plain name is used.
            staffName.setText(!character.getRussianName().isEmpty() &&
                    (Locale.getDefault().getLanguage().equals("ru")
                            || Locale.getDefault().getLanguage().equals("uk"))
                    ? character.getRussianName() : character.getName());

            cardStaffLayout.setOnClickListener(v -> onCharacterClick(character, v));

            charactersHolder.addView(inflatedView);

            // Phones show at most 7 cards and TV at most 13, counted after each card is added.
            cardCount++;
            if (!tvMode && cardCount >= 7) {
                break;
            }

            if (tvMode && cardCount >= 13) {
                break;
            }
        }

        if (characters.size() > 0) {
            charactersHolderLayout.setVisibility(View.VISIBLE);
            btnCharactersMore.setVisibility(View.VISIBLE);
            btnCharactersMore.setOnClickListener(v -> openCharactersList(characters));
        }

        // The more button is hidden when every character fits. Example on a phone: 7 characters
        // hide it, 8 show it.
        if (tvMode && characters.size() <= 13 || !tvMode && characters.size() <= 7) {
            btnCharactersMore.setVisibility(View.GONE);
        }
    }

    private void onCharacterClick(com.welvovio.api.shikimori.model.anime.role.Character character, View v) {
        // The shared progress dialog is handed to the character dialog.
        CharacterDialog.show(getActivity(), progressDialog, CharacterSource.SHIKIMORI, character.getId());
    }

    private void openCharactersList(List<Role> characters) {
        // The list is handed over through a static setter instead of intent extras, so it must be
        // set before the activity starts.
        CharactersActivity.setCharacters(characters);

        Intent intent = new Intent(getActivity(), CharactersActivity.class);
        intent.putExtra("anime_title", movie.getTitle());
        startActivity(intent);
    }
    // endregion

    // region Gallery

    private void showGallery() {
        // Anime only; needs at least one stored screenshot and an attached activity.
        if (movie.hasShikimorAnime() && !movie.getShikimoriAnime().getScreenshots().isEmpty() && getActivity() != null) {
            galleryHolderLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            int i = 0;

            for (Screenshot screenshot : movie.getShikimoriAnime().getScreenshots()) {
                View inflatedView = inflater.inflate(R.layout.card_screenshot, null);
                final FrameLayout cardScreenshot = inflatedView.findViewById(R.id.card_layout);
                ImageView screenshotImages = inflatedView.findViewById(R.id.screenshot_image);
                if (tvMode) {
                    cardScreenshot.setFocusable(true);
                    cardScreenshot.setForeground(getResources().getDrawable(R.drawable.focused_background));
                }

                if (!screenshot.getPreview().isEmpty()) {
                    GlideApp.with(screenshotImages)
                            .clear(screenshotImages);

                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    GlideApp.with(getContext())
                                    .load(screenshot.getPreview())
                                    .apply(options)
                                    .transition(new DrawableTransitionOptions().crossFade())
                                    .thumbnail(0.3f)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            Log.e("AniLabX/Glide", e != null ? e.toString() : "exception was null");
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            Log.v("AniLabX/Glide", "Loaded shikimori screenshot preview image: " + screenshot.getPreview());
                                            return false;
                                        }
                                    })
                            .into(screenshotImages);
                }

                // The tag holds the screenshot's position, which onScreenshotClick opens in
                // ScreenshotsActivity.
                inflatedView.setTag(i);
                cardScreenshot.setOnClickListener(v -> onScreenshotClick(inflatedView, v));
                galleryHolder.addView(inflatedView);

                i++;
            }

            if (movie.getShikimoriAnime().getScreenshots().size() > 0) {
                galleryHolderLayout.setVisibility(View.VISIBLE);
                btnGalleryMore.setVisibility(View.VISIBLE);
                btnGalleryMore.setOnClickListener(this::onGalleryMoreClick);
            }
        }
    }

    /**
     * The first parameter is the inflated card carrying the index tag; the clicked view itself is
     * unused.
     */
    private void onScreenshotClick(View v, View ignored) {
        loadScreenshots((int) v.getTag());
    }

    private void onGalleryMoreClick(View ignored) {
        // The more button opens the full gallery at the first screenshot.
        loadScreenshots(0);
    }

    /**
     * The shared progress dialog gets a gallery title before it is shown. onScreenshotsLoaded,
     * or a failed request, dismisses it on the main thread.
     */
    private void loadScreenshots(int index) {
        // The shared dialog gets a gallery title before it is shown.
        progressDialog.setTitle(R.string.progress_dialog_gallery);
        progressDialog.show();

        // fetchScreenshots runs as Aasync's work; success opens the gallery and an error only
        // posts the dismissal to the main looper, so nothing opens.
        Aasync.without().doWork(this::fetchScreenshots)
                .onSuccess((screenshots) -> onScreenshotsLoaded(index, screenshots))
                .onError(error -> new Handler(Looper.getMainLooper()).post(this::hideGalleryProgress))
                .execute();
    }

    private Object fetchScreenshots(Context ignored) {
        // Calls the API with the bound anime's ID and returns the result untyped;
        // onScreenshotsLoaded casts it.
        return ShikimoriApi.getAnimeScreenshots(movie.getShikimoriAnime().getId());
    }

    private void onScreenshotsLoaded(int index, Object screenshots) {
        // The dismissal is queued on the UI thread while the activity is started at once.
        getActivity().runOnUiThread(this::hideGalleryProgress);
        // Unchecked cast: the work must return a List of Screenshot, or a ClassCastException
        // occurs here.
        openScreenshotsActivity((List<Screenshot>) screenshots, index);
    }

    private void hideGalleryProgress() {
        progressDialog.dismiss();
    }

    private void openScreenshotsActivity(List<Screenshot> screenshots, int selectedPos) {
        Intent intent = new Intent(getActivity(), ScreenshotsActivity.class);
        intent.putExtra("index", selectedPos);

        // An empty result falls back to the screenshots stored on the anime, so the gallery opens
        // either way with the chosen index.
        if (!screenshots.isEmpty()) {
            intent.putExtra("screenshot_list", (Serializable) screenshots);
            startActivity(intent);
        } else {
            intent.putExtra("screenshot_list", (Serializable) movie.getShikimoriAnime().getScreenshots());
            startActivity(intent);
        }
    }

    // endregion

    // region Video

    private void showVideos() {
        // Anime only; needs at least one stored video and an attached activity.
        if (movie.hasShikimorAnime() && !movie.getShikimoriAnime().getVideos().isEmpty() && getActivity() != null) {
            videoHolderLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getActivity().getLayoutInflater();

            for (Video video : movie.getShikimoriAnime().getVideos()) {
                View inflatedView = inflater.inflate(R.layout.card_video, null);
                final FrameLayout cardVideoLayout = inflatedView.findViewById(R.id.card_layout);
                LabelLayout videoImageLabel = inflatedView.findViewById(R.id.video_image_label);
                final ImageView videoImage = inflatedView.findViewById(R.id.video_image);
                final TextView videoName = inflatedView.findViewById(R.id.video_name);
                if (tvMode) {
                    cardVideoLayout.setFocusable(true);
                    cardVideoLayout.setForeground(getResources().getDrawable(R.drawable.focused_background));
                }

                // Video previews keep a placeholder while loading and are cached as resources
                // only.
                if (!video.getImageUrl().isEmpty()) {
                    GlideApp.with(videoImage)
                            .clear(videoImage);

                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.image_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

                    GlideApp.with(getContext())
                                    .load(video.getImageUrl())
                                    .transition(new DrawableTransitionOptions().crossFade())
                                    .thumbnail(0.5f)
                                    .apply(options)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            Log.e("AniLabX/Glide", e != null ? e.toString() : "exception was null");
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            Log.v("AniLabX/Glide", "Loaded shikimori video preview image: " + video.getImageUrl());
                                            return false;
                                        }
                                    })
                            .into(videoImage);
                }

                // A non-empty kind is shown as a label on the preview.
                if (!video.getKind().isEmpty()) {
                    videoImageLabel.setVisibility(View.VISIBLE);
                    videoImageLabel.setLabelText(video.getKind());
                }

                videoName.setText(video.getName());

                // The tag carries the Video object, which onVideoClick reads back.
                inflatedView.setTag(video);
                cardVideoLayout.setOnClickListener(v -> onVideoClick(inflatedView, v));
                videoHolder.addView(inflatedView);
            }

            if (movie.getShikimoriAnime().getVideos().size() > 0) {
                videoHolderLayout.setVisibility(View.VISIBLE);
                btnVideoMore.setVisibility(View.VISIBLE);
                btnVideoMore.setOnClickListener(this::onVideoMoreClick);
            }
        }
    }

    /**
     * The first parameter is the inflated card carrying the tag; the clicked view is unused.
     */
    private void onVideoClick(View v, View ignored) {
        openVideo((Video) v.getTag());
    }

    private void onVideoMoreClick(View ignored) {
        loadVideos();
    }

    private void openVideo(Video video) {
        // The player URL goes to the system as an ACTION_VIEW intent, so whichever app handles
        // that URL plays it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.getPlayerUrl())));
    }

    private void loadVideos() {
        // Same flow as the gallery: the shared dialog gets a video title and is dismissed when the
        // list arrives or the request fails.
        progressDialog.setTitle(R.string.progress_dialog_videos);
        progressDialog.show();

        // fetchVideos runs as the work; success opens VideoActivity, and an error only posts the
        // dismissal to the main looper.
        Aasync.without().doWork(this::fetchVideos)
                .onSuccess(this::onVideosLoaded)
                .onError(error -> new Handler(Looper.getMainLooper()).post(this::hideVideoProgress))
                .execute();

    }

    private Object fetchVideos(Context ignored) {
        // Returns the API result untyped; onVideosLoaded casts it to a List of Video.
        return ShikimoriApi.getAnimeVideos(movie.getShikimoriAnime().getId());
    }

    private void onVideosLoaded(Object videos) {
        // The dismissal is queued on the UI thread while VideoActivity is started at once.
        getActivity().runOnUiThread(this::hideVideoProgress);
        openVideosActivity((List<Video>) videos);
    }

    private void hideVideoProgress() {
        progressDialog.dismiss();
    }

    private void openVideosActivity(List<Video> videos) {
        Intent intent = new Intent(getActivity(), VideoActivity.class);

        // An empty result falls back to the videos stored on the anime.
        if (!videos.isEmpty()) {
            intent.putExtra("videos_list", (Serializable) videos);
            startActivity(intent);
        } else {
            intent.putExtra("videos_list", (Serializable) movie.getShikimoriAnime().getVideos());
            startActivity(intent);
        }
    }

    // endregion

    // region Related / Similar

    private void loadRelated() {
        // A movie that has its own related HTML skips the Shikimori related list, since
        // bindMovieInfo already shows that HTML.
        if (movie.getRelated() != null && !movie.getRelated().isEmpty()) {
            return;
        }

        Anime anime = movie.getShikimoriAnime();
        Manga manga = movie.getShikimoriManga();

        if (anime != null) {
            Log.d("AniLabX", "loadRelated: loading related list for anime " + anime.getId());
            // Requests related titles for the anime when bound, otherwise for the manga, each
            // tagged with its ID.
            ApiRequest.request(Single.create((SingleOnSubscribe<ArrayList<Related>>) emitter -> fetchAnimeRelated(anime, emitter)),
                    "DDF@loadRelated+Anime" + anime.getId(), true, true)
                    .subscribe(createRelatedObserver());
        } else if (manga != null) {
            Log.d("AniLabX", "loadRelated: loading related list for manga " + manga.getId());
            ApiRequest.request(Single.create((SingleOnSubscribe<ArrayList<Related>>) emitter -> fetchMangaRelated(manga, emitter)),
                    "DDF@loadRelated+Manga" + manga.getId(), true, true)
                    .subscribe(createRelatedObserver());
        }
    }

    private static void fetchAnimeRelated(Anime anime, SingleEmitter emitter) throws Exception {
        emitter.onSuccess(ShikimoriApi.getAnimeRelated(anime.getId()));
    }

    private static void fetchMangaRelated(Manga manga, SingleEmitter emitter) throws Exception {
        emitter.onSuccess(ShikimoriApi.getMangaRelated(manga.getId()));
    }

    /**
     * Errors are only logged, so a failure leaves the related card hidden.
     */
    private SingleObserver<ArrayList<Related>> createRelatedObserver() {
        return new SingleObserver<ArrayList<Related>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onSuccess(ArrayList<Related> relatedAnime) {
                handleRelated(relatedAnime);
            }

            @Override
            public void onError(Throwable e) {
                Log.d("AniLabX", "getShikimoriRelatedObserver:onError: " + e.getLocalizedMessage());
            }

            public void handleRelated(ArrayList<Related> relatedAnime) {
                // The preference key decides in onRelatedClick whether a search dialog appears
                // first.
                showCardList(relatedAnime, relatedShikimoriHolderLayout, relatedShikimoriHolder, "show_dlg_related_search_pref");
            }
        };
    }

    /**
     * Unlike loadRelated, this runs whether or not the movie has related HTML.
     */
    private void loadSimilar() {
        Anime anime = movie.getShikimoriAnime();
        Manga manga = movie.getShikimoriManga();

        if (anime != null) {
            Log.d("AniLabX", "loadSimilar: loading similar list for anime " + anime.getId());
            ApiRequest.request(Single.create((SingleOnSubscribe<ArrayList<Anime>>) emitter -> fetchAnimeSimilar(anime, emitter)), "DDF@loadSimilar+Anime" + anime.getId(), true, true)
                    .subscribe(createSimilarObserver());
        } else if (manga != null) {
            Log.d("AniLabX", "loadSimilar: loading similar list for manga " + manga.getId());
            // Manga results are typed as Anime, so showCardList reads their link, name and image
            // through the Anime branch.
            ApiRequest.request(Single.create((SingleOnSubscribe<ArrayList<Anime>>) emitter -> fetchMangaSimilar(manga, emitter)), "DDF@loadSimilar+Manga" + manga.getId(), true, true)
                    .subscribe(createSimilarObserver());
        }
    }

    private static void fetchAnimeSimilar(Anime anime, SingleEmitter emitter) throws Exception {
        emitter.onSuccess(ShikimoriApi.getAnimeSimilar(anime.getId()));
    }

    private static void fetchMangaSimilar(Manga manga, SingleEmitter emitter) throws Exception {
        emitter.onSuccess(ShikimoriApi.getMangaSimilar(manga.getId()));
    }

    /**
     * Errors are only logged, so a failure leaves the similar card hidden.
     */
    private SingleObserver<ArrayList<Anime>> createSimilarObserver() {
        return new SingleObserver<ArrayList<Anime>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onSuccess(ArrayList<Anime> similarAnime) {
                handleSimilar(similarAnime);
            }

            @Override
            public void onError(Throwable e) {
                Log.d("AniLabX", "getShikimoriSimilarObserver:onError: " + e.getLocalizedMessage());
            }

            public void handleSimilar(ArrayList<Anime> similarAnime) {
                showCardList(similarAnime, similarHolderLayout, similarHolder, "show_dlg_similar_search_pref");
            }
        };
    }

    // Fills a card row with related or similar titles; items may be Related, Anime or Manga
    private void showCardList(final List<?> serviceList, CardView serviceHolderLayout, LinearLayout serviceHolder, String key) {
        // An empty list or a detached fragment adds nothing and keeps the card hidden.
        if (serviceList.size() == 0 || getActivity() == null) {
            return;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        int cardCount = 0;

        for (int j = 0; j < serviceList.size(); j++) {
            Object item = serviceList.get(j);

            // Both start as fresh objects so the branches below never read a null anime or manga
            // for a plain Anime or Manga item.
            Anime anime = new Anime();
            Manga manga = new Manga();

            if (item instanceof Related) {
                anime = ((Related) item).getAnime();
                manga = ((Related) item).getManga();

                // A Related entry with neither ID is skipped and not counted.
                if (anime.getId() == 0 && manga.getId() == 0) {
                    continue;
                }
            } else if (item instanceof Anime) {
                anime = (Anime) item;
            } else if (item instanceof Manga) {
                manga = (Manga) item;
            }

            // A positive anime ID decides that link, title and image all come from the anime;
            // otherwise they come from the manga.
            String link = anime.getId() > 0 ? anime.getUrl() : manga.getUrl();
            String title = anime.getId() > 0 ? anime.getName() : manga.getName();
            Image image = anime.getId() > 0 ? anime.getImage() : manga.getImage();

            View inflatedView = inflater.inflate(R.layout.card_similar_item, null);
            FrameLayout cardSimilarLayout = inflatedView.findViewById(R.id.card_layout);
            ImageView similarImage = inflatedView.findViewById(R.id.similar_image);
            TextView similarName = inflatedView.findViewById(R.id.similar_name);
            if (tvMode) {
                cardSimilarLayout.setFocusable(true);
                cardSimilarLayout.setForeground(getResources().getDrawable(R.drawable.focused_background));
            }

            // The card image is the 96-pixel variant; with none, the card keeps its default image.
            if (!image.getX96().isEmpty()) {
                GlideApp.with(similarImage)
                        .clear(similarImage);

                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                GlideApp.with(getContext())
                                .load(image.getX96())
                                .transition(new DrawableTransitionOptions().crossFade())
                                .apply(options)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        Log.e("AniLabX/Glide", e != null ? e.toString() : "exception was null");
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        Log.v("AniLabX/Glide", "Loaded shikimori preview image: " + image.getPreview());
                                        return false;
                                    }
                                })
                        .into(similarImage);
            }

            similarName.setText(title);
            // The link, key and title are captured per card so each click opens its own title.
            cardSimilarLayout.setOnClickListener(v -> onRelatedClick(link, key, title, v));

            serviceHolder.addView(inflatedView);
            cardCount++;

            // Phones show at most 7 cards and TV at most 12.
            if (!tvMode && cardCount >= 7) {
                break;
            }

            if (tvMode && cardCount >= 12) {
                break;
            }
        }

        // The card shows only if at least one item was added; a list of Related entries with no
        // IDs leaves it hidden.
        if (cardCount > 0) {
            serviceHolderLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onRelatedClick(String link, String key, String title, View ignored) {

        // When the movie's own service is Shikimori, the title's page link is opened in DetailActivity.
        // Otherwise the title is searched.
        ContentApi provider = ApiRegistry.getApi(movie.getMovieService());
        // When the movie's service is the Shikimori API, the title's page link opens in
        // DetailActivity; otherwise the title is searched in the app.
        if (provider != null && provider.getApiName().equals(MovieRequests.SHIKIMORI_API_NAME)) {
            ((DetailActivity) getActivity()).openLink(link);

        } else {
            // The key's preference defaults to on, which shows the search dialog first, with the
            // key passed along; when off, the search starts at once.
            if (preferences.getBoolean(key, true)) {
                Utils.showSearchDialog(getContext(), key, () -> searchTitle(title));
            } else {
                SearchResultActivity.startSearch(getActivity(), getView(), title);
            }
        }
    }

    private void searchTitle(String title) {
        SearchResultActivity.startSearch(getActivity(), getView(), title);
    }

    // endregion

    // region User Rate

    private void showUserRateDialog() {
        // The holder carries the dialog's result back into applyUserRate.
        RateResultHolder holder = new RateResultHolder();
        UserRate rate = movie.hasShikimorAnime() ? movie.getShikimoriAnime().getUserRate() : movie.getShikimoriManga().getUserRate();

        // The dialog fills holder and then calls applyUserRate. Its unbind action leads to
        // showUnbindDialog. A rate of id 0 is not in the user's list yet: saving adds it.
        new ShikimoriRateDialog(getActivity(), rate.getId() == 0).show(
                movie.getShikimoriAnime(),
                movie.getShikimoriManga(),
                rate,
                holder,
                () -> applyUserRate(holder),
                this::showUnbindDialog);
    }

    private void applyUserRate(RateResultHolder holder) {
        // No result in the holder leaves the views and the movie unchanged.
        if (holder.get() == null) {
            return;
        }

        UserRate resultRate = (UserRate) holder.get();

        // Same display rules as bindScores: episodes for an anime, chapters for a manga, dashes
        // for 0 and for a score without a rate ID.
        watchedUser.setText(movie.hasShikimorAnime() ? (resultRate.getEpisodes() == 0 ? "—" : String.valueOf(resultRate.getEpisodes())) : (resultRate.getChapters() == 0 ? "—" : String.valueOf(resultRate.getChapters())));
        scoreUser.setText((resultRate.getId() != 0 && resultRate.getScore() != 0) ? String.valueOf(resultRate.getScore()) : "—");
        Utils.setStatusText(resultRate.getStatus().name().toLowerCase(), watchedUserText, movie.hasShikimorManga());
        Utils.setScoreDescription(resultRate.getScore(), scoreUserText);

        bindUserNote(resultRate);

        // The new rate is stored on the movie so later dialogs and rebinds start from it.
        movie.setUserRate(resultRate);
    }

    private void showUnbindDialog() {
        // Passes the bound title's name, the rate ID and whether it is an anime; clearUserRate
        // runs as the callback.
        SessionHelper.showDeleteDialog(getActivity(),
                movie.hasShikimorAnime() ? movie.getShikimoriAnime().getName() : movie.getShikimoriManga().getName(),
                movie.hasShikimorAnime() ? movie.getShikimoriAnime().getUserRate().getId() : movie.getShikimoriManga().getUserRate().getId(),
                movie.hasShikimorAnime(),
                this::clearUserRate);
    }

    /**
     * Resets the user fields to dashes and stores a fresh default UserRate on the movie, so the
     * next rate dialog starts from an empty rate.
     */
    private void clearUserRate() {
        watchedUser.setText("—");
        watchedUserText.setVisibility(View.GONE);
        scoreUser.setText("—");
        scoreUserText.setVisibility(View.GONE);

        UserRate defUserRate = new UserRate();
        movie.setUserRate(defUserRate);
        // The status and score helpers then run with the defaults and may change these views again
        // after they were hidden.
        Utils.setStatusText(defUserRate.getStatus().name().toLowerCase(), watchedUserText, movie.hasShikimorManga());
        Utils.setScoreDescription(defUserRate.getScore(), scoreUserText);

        // The note card is refreshed with the default rate's text.
        bindUserNote(defUserRate);
    }

// endregion
}
