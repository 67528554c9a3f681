/*
 * Shows one Shikimori user's profile: avatar, nickname, info line, about text, anime and manga
 * status bars with counts, friends, favourites and, on the user's own profile, a background image.
 * onCreate picks the user from the arguments or from the saved login, and onCreateView binds the
 * views and starts three separate requests for info, friends and favourites. Each request fills
 * its own section, and a failed friends or favourites request only hides that section. The info
 * response also fills the animeCounts and mangaCounts maps, which onRateChanged reads later.
 * Tapping a stat row opens a library fragment that reports count changes back through the
 * LibraryListener methods here.
 */
package com.welvovio.apps.anilabx3.fragments.shikimori;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welvovio.api.shikimori.model.anime.data.UserLibraryRate;
import com.welvovio.api.shikimori.model.data.Style;
import com.welvovio.api.shikimori.model.user.ContentStatus;
import com.welvovio.api.shikimori.model.user.Favourite;
import com.welvovio.api.shikimori.model.user.Favourites;
import com.welvovio.api.shikimori.model.user.Friend;
import com.welvovio.api.shikimori.model.user.Info;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.DetailActivity;
import com.welvovio.apps.anilabx3.dialogs.CharacterDialog;
import com.welvovio.apps.anilabx3.managers.GlideApp;
import com.welvovio.apps.anilabx3.managers.GlideOptions;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.MovieFull;
import com.welvovio.nigmax.core.items.ContentType;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.materialdrawer.view.BezelImageView;

import defpackage.BaseActivity;
import defpackage.ActivityUtils;
import defpackage.LibraryListener;
import defpackage.DialogBuilder;
import defpackage.SessionHelper;
import defpackage.ApiRequest;
import defpackage.LibraryStatus;
import defpackage.CharacterSource;
import defpackage.SnackbarHelper;
import defpackage.AchievementApi;
import defpackage.ContentTypePrefs;
import defpackage.CyrillicChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import tr.xip.errorview.ErrorView;

/**
 * Registers itself as the listener of each library fragment that openLibrary opens, so count
 * changes made there come back through onCountChanged and onRateChanged.
 */
public class ShikimoriProfileFragment extends Fragment implements LibraryListener {
    /**
     * Shown until the profile request finishes. onProfileError swaps it for mError, and
     * showContent hides the whole mStateLayout instead.
     */
    @BindView(R.id.progress)
    public ProgressBar mProgress;
    @BindView(R.id.error)
    public ErrorView mError;
    @BindView(R.id.profile_layout)
    public ConstraintLayout mProfileLayout;
    @BindView(R.id.about_me)
    public TextView mAboutMe;
    @BindView(R.id.about_me_layout)
    public LinearLayout mAboutMeLayout;
    @BindView(R.id.info)
    public TextView mInfo;
    @BindView(R.id.avatar)
    public BezelImageView mAvatar;
    @BindView(R.id.empty)
    public TextView mEmpty;
    @BindView(R.id.nickname)
    public TextView mNickname;
    /**
     * Each status row is a clickable layout that fillAnimeStats or fillMangaStats wires to
     * openLibrary for its ContentType and LibraryStatus.
     */
    @BindView(R.id.anime_planned_layout)
    public LinearLayout mAnimePlannedLayout;
    @BindView(R.id.anime_watching_layout)
    public LinearLayout mAnimeWatchingLayout;
    @BindView(R.id.anime_watched_layout)
    public LinearLayout mAnimeWatchedLayout;
    @BindView(R.id.anime_on_hold_layout)
    public LinearLayout mAnimeOnHoldLayout;
    @BindView(R.id.anime_dropped_layout)
    public LinearLayout mAnimeDroppedLayout;
    /**
     * Count labels start from the profile stats and may later be overwritten by onCountChanged
     * without the bars changing.
     */
    @BindView(R.id.anime_planned_count)
    public TextView mAnimePlannedCount;
    @BindView(R.id.anime_watching_count)
    public TextView mAnimeWatchingCount;
    @BindView(R.id.anime_watched_count)
    public TextView mAnimeWatchedCount;
    @BindView(R.id.anime_on_hold_count)
    public TextView mAnimeOnHoldCount;
    @BindView(R.id.anime_dropped_count)
    public TextView mAnimeDroppedCount;
    /**
     * Bar segments inside mAnimeProgressLayout. Each one's LinearLayout weight is set to its
     * status's share of the total, so the parent must be a LinearLayout.
     */
    @BindView(R.id.anime_planned)
    public View mAnimePlanned;
    @BindView(R.id.anime_watching)
    public View mAnimeWatching;
    @BindView(R.id.anime_watched)
    public View mAnimeWatched;
    @BindView(R.id.anime_on_hold)
    public View mAnimeOnHold;
    @BindView(R.id.anime_dropped)
    public View mAnimeDropped;
    /**
     * Parent of the anime bar segments, redrawn after the weights change.
     */
    @BindView(R.id.anime_progress_layout)
    public LinearLayout mAnimeProgressLayout;
    /**
     * Whole anime stats block, hidden when the anime total is zero.
     */
    @BindView(R.id.anime_list_layout)
    public LinearLayout mAnimeListLayout;
    @BindView(R.id.manga_planned_layout)
    public LinearLayout mMangaPlannedLayout;
    @BindView(R.id.manga_watching_layout)
    public LinearLayout mMangaWatchingLayout;
    @BindView(R.id.manga_watched_layout)
    public LinearLayout mMangaWatchedLayout;
    @BindView(R.id.manga_on_hold_layout)
    public LinearLayout mMangaOnHoldLayout;
    @BindView(R.id.manga_dropped_layout)
    public LinearLayout mMangaDroppedLayout;
    @BindView(R.id.manga_planned_count)
    public TextView mMangaPlannedCount;
    @BindView(R.id.manga_watching_count)
    public TextView mMangaWatchingCount;
    @BindView(R.id.manga_watched_count)
    public TextView mMangaWatchedCount;
    @BindView(R.id.manga_on_hold_count)
    public TextView mMangaOnHoldCount;
    @BindView(R.id.manga_dropped_count)
    public TextView mMangaDroppedCount;
    /**
     * Manga bar segments, sized the same way as the anime ones.
     */
    @BindView(R.id.manga_planned)
    public View mMangaPlanned;
    @BindView(R.id.manga_watching)
    public View mMangaWatching;
    @BindView(R.id.manga_watched)
    public View mMangaWatched;
    @BindView(R.id.manga_on_hold)
    public View mMangaOnHold;
    @BindView(R.id.manga_dropped)
    public View mMangaDropped;
    @BindView(R.id.manga_progress_layout)
    public LinearLayout mMangaProgressLayout;
    @BindView(R.id.manga_list_layout)
    public LinearLayout mMangaListLayout;
    /**
     * Background image. It is hidden again if loading it fails, and it is loaded only for the
     * current session user's own profile.
     */
    @BindView(R.id.background)
    public ImageView mBackground;
    @BindView(R.id.state)
    public RelativeLayout mStateLayout;
    /**
     * Rows for friends are appended here by fillFriends.
     */
    @BindView(R.id.friends)
    public LinearLayout mFriendsList;
    /**
     * Receives favourites without a content type (characters, seyu, mangakas, people, producers).
     * Anime and manga favourites go to mFavouritesList.
     */
    @BindView(R.id.fav_characters_list)
    public LinearLayout mFavCharactersList;
    @BindView(R.id.favourites_list)
    public LinearLayout mFavouritesList;
    @BindView(R.id.friends_layout)
    public LinearLayout mFriendsLayout;
    @BindView(R.id.favourites_layout)
    public LinearLayout mFavouritesLayout;
    @BindView(R.id.fav_characters_layout)
    public LinearLayout mFavCharactersLayout;

    /**
     * Maps LibraryStatus to the item count from the profile stats. Both maps are null until
     * fillProfile runs, and onRateChanged reads them without updating them.
     */
    public Map<LibraryStatus, Integer> animeCounts;
    public Map<LibraryStatus, Integer> mangaCounts;
    /**
     * Set in onCreate from the arguments or, without arguments, from the saved login preference.
     * onCreateView uses it as the toolbar title.
     */
    public String userName;
    /**
     * Compared with SessionHelper.getCurrentUserId() to decide whether this is the signed-in
     * user's profile. That controls the background style logic and whether onCountChanged updates
     * labels.
     */
    public int userId;
    /**
     * Non-cancelable indeterminate dialog shared by all favourite taps. contentObserver dismisses
     * it, and it is also handed to CharacterDialog.
     */
    public MaterialDialog progressDialog;

    /**
     * Stores the name and id under "user_name" and "user_id", the exact keys onCreate reads back.
     */
    public static ShikimoriProfileFragment newInstance(String userName, int userId) {
        ShikimoriProfileFragment fragment = new ShikimoriProfileFragment();

        Bundle args = new Bundle();
        args.putString("user_name", userName);
        args.putInt("user_id", userId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Required by LibraryListener. Index changes from the library fragment have no effect on this
     * screen.
     */
    @Override
    public void onIndexChanged(int index) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // ButterKnife.bind must run before loadProfiles, because the request callbacks write to
        // the bound view fields.
        View view = inflater.inflate(R.layout.fragment_shikimori_profile, container, false);
        ButterKnife.bind(this, view);

        // Requires the host activity to be a BaseActivity with a support action bar. userName is
        // already set here because onCreate runs before onCreateView.
        BaseActivity activity = ((BaseActivity) getActivity());
        activity.getSupportActionBar().setTitle(userName);
        activity.getSupportActionBar().setSubtitle("");

        // Passes true as the restore flag when the fragment is being recreated from saved state,
        // and false on a fresh start.
        loadProfiles(savedInstanceState != null);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without arguments, the fragment shows the signed-in user's profile, using the saved
        // login name and the current session id.
        if (getArguments() != null) {
            userName = getArguments().getString("user_name");
            userId = getArguments().getInt("user_id");

        } else {
            userName = AniLabXApplication.preferences.getString("shikimori_login_pref", "");
            userId = SessionHelper.getCurrentUserId();
        }

        // Built once per fragment and reused for every content or character lookup started from
        // the favourites list.
        progressDialog = DialogBuilder.create(getActivity())
                .cancelable(false)
                .autoDismiss(false)
                .title(R.string.server_message_title)
                .content(R.string.server_message_message)
                .progress(true, 0)
                .build();

        super.onCreate(savedInstanceState);
    }

    @SuppressLint("CheckResult")
    public final void loadProfiles(boolean restore) {
        // Starts three requests without waiting on each other. Each gets a distinct string built
        // from its kind and userId. Only a failed info request switches to the error view.
        ApiRequest.request(AchievementApi.getUserInfo(userId),
                "@getShikimoriUserInfo+" + userId, true, restore)
                .subscribe(this::fillProfile, this::onProfileError);

        ApiRequest.request(AchievementApi.getUserFriends(userId),
                "@getShikimoriUserFriends+" + userId, true, restore)
                .subscribe(this::fillFriends, e -> hideOnError(e, mFriendsLayout));

        ApiRequest.request(AchievementApi.getUserFavourites(userId),
                "@getShikimoriUserFavourites+" + userId, true, restore)
                .subscribe(this::fillFavourites, e -> hideOnError(e, mFavouritesLayout));
    }

    /**
     * Shows the error view instead of the progress bar. showContent is never reached on this path,
     * so the profile layout stays hidden.
     */
    public final void onProfileError(Throwable e) {
        if (ActivityUtils.isActivityInvalid(getActivity())) return;

        mProgress.setVisibility(View.GONE);
        mError.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the header, the stats and the about section, then picks the background source, and
     * finally reveals the profile. Does nothing once the activity is no longer valid.
     */
    public final void fillProfile(Info info) {
        if (ActivityUtils.isActivityInvalid(getActivity())) return;

        GlideApp.with(mAvatar.getContext()).load(info.getImage().getX160())
                .transition(new DrawableTransitionOptions().crossFade())
                .apply(new GlideOptions()
                        .circleCrop()
                        .transform(new CenterCrop())
                )
                .into(mAvatar);

        mNickname.setText(info.getNickname());

        // Removes HTML tags from each info entry by replacing it in place through the iterator.
        // The non-greedy pattern drops each tag on its own, so "<b>Male</b>" becomes "Male", and
        // entries "Male" and "25" are then joined as "Male / 25".
        List<String> commonInfo = info.getCommonInfo();
        for (ListIterator<String> iterator = commonInfo.listIterator(); iterator.hasNext(); ) {
            String entry = iterator.next();
            iterator.set(entry.replaceAll("<.*?>", ""));
        }
        mInfo.setText(TextUtils.join(" / ", info.getCommonInfo()));

        fillAnimeStats(info);
        fillMangaStats(info);

        // The about section is hidden when the HTML is empty, but the text view is set either way.
        mAboutMeLayout.setVisibility(info.getAboutHtml().isEmpty() ? View.GONE : View.VISIBLE);
        mAboutMe.setText(Html.fromHtml(info.getAboutHtml()));

        // Since && binds tighter than ||, this reads: own profile AND (no saved background URL OR
        // saved style id differs from this profile's). In that case the new style id is saved and
        // the style is fetched, and applyStyle extracts and saves the background URL. Other users'
        // profiles take neither branch and show no background.
        if (ContentTypePrefs.getBackgroundUrl() == null
                && userId == SessionHelper.getCurrentUserId()
                || (ContentTypePrefs.getSavedStyleId() != info.getStyleId()
                && userId == SessionHelper.getCurrentUserId())
        ) {
            ContentTypePrefs.saveStyleId(info.getStyleId());
            ApiRequest.request(AchievementApi.getStyle(info.getStyleId()),
                    "@getShikimoriStyle+" + userId, true, true)
                    .subscribe(this::applyStyle, e -> hideOnError(e, mBackground));
        } else if (userId == SessionHelper.getCurrentUserId()) {
            Log.d("AniLabX",
                    "fillProfile: loading background image from settings. url = " + ContentTypePrefs.getBackgroundUrl());
            loadBackground(ContentTypePrefs.getBackgroundUrl());
        }

        showContent();
    }

    /**
     * Error handler for secondary sections. The throwable is ignored and the given view is simply
     * hidden, unless the activity is already invalid.
     */
    public final void hideOnError(Throwable e, View view) {
        if (ActivityUtils.isActivityInvalid(getActivity())) return;

        view.setVisibility(View.GONE);
    }

    /**
     * Sums every anime status size into total, then sets each present status's bar weight to count
     * / total. For example, PLANNED 10 and COMPLETED 30 give total 40 and weights 0.25 and 0.75.
     * Statuses missing from the stats keep their layout defaults, but their rows still open the
     * library when tapped.
     */
    public final void fillAnimeStats(Info info) {
        animeCounts = new HashMap<>();
        int total = 0;
        for (ContentStatus data : info.getStats().getStatuses().getAnime()) {
            animeCounts.put(data.getName(), data.getSize());
            total += data.getSize();
        }
        // A zero total hides the block. When the stats list is empty, no status is in the map, so
        // no division happens.
        mAnimeListLayout.setVisibility(total == 0 ? View.GONE : View.VISIBLE);

        if (animeCounts.containsKey(LibraryStatus.PLANNED)) {
            int count = animeCounts.get(LibraryStatus.PLANNED);
            setStatWeight(mAnimePlanned, (double) count / total);
            mAnimePlannedCount.setText(String.valueOf(count));
        }
        mAnimePlannedLayout.setOnClickListener(v -> {
            openLibrary(ContentType.ANIME, LibraryStatus.PLANNED);
        });

        // COMPLETED is shown in the views named "Watched".
        if (animeCounts.containsKey(LibraryStatus.COMPLETED)) {
            int count = animeCounts.get(LibraryStatus.COMPLETED);
            setStatWeight(mAnimeWatched, (double) animeCounts.get(LibraryStatus.COMPLETED) / total);
            mAnimeWatchedCount.setText(String.valueOf(count));
        }
        mAnimeWatchedLayout.setOnClickListener(v -> {
            openLibrary(ContentType.ANIME, LibraryStatus.COMPLETED);
        });

        if (animeCounts.containsKey(LibraryStatus.WATCHING)) {
            int count = animeCounts.get(LibraryStatus.WATCHING);
            setStatWeight(mAnimeWatching, (double) count / total);
            mAnimeWatchingCount.setText(String.valueOf(count));
        }
        mAnimeWatchingLayout.setOnClickListener(v -> {
            openLibrary(ContentType.ANIME, LibraryStatus.WATCHING);
        });

        if (animeCounts.containsKey(LibraryStatus.ON_HOLD)) {
            int count = animeCounts.get(LibraryStatus.ON_HOLD);
            setStatWeight(mAnimeOnHold, (double) count / total);
            mAnimeOnHoldCount.setText(String.valueOf(count));
        }
        mAnimeOnHoldLayout.setOnClickListener(v -> {
            openLibrary(ContentType.ANIME, LibraryStatus.ON_HOLD);
        });

        if (animeCounts.containsKey(LibraryStatus.DROPPED)) {
            int count = animeCounts.get(LibraryStatus.DROPPED);
            setStatWeight(mAnimeDropped, (double) count / total);
            mAnimeDroppedCount.setText(String.valueOf(count));
        }
        mAnimeDroppedLayout.setOnClickListener(v -> {
            openLibrary(ContentType.ANIME, LibraryStatus.DROPPED);
        });

        // Requests a redraw of the bar container after its children's weights have changed.
        mAnimeProgressLayout.invalidate();
    }

    /**
     * Same steps as fillAnimeStats, applied to the manga statuses and manga views, with COMPLETED
     * again shown in the "Watched" views.
     */
    public final void fillMangaStats(Info info) {
        mangaCounts = new HashMap<>();
        int total = 0;
        for (ContentStatus data : info.getStats().getStatuses().getManga()) {
            mangaCounts.put(data.getName(), data.getSize());
            total += data.getSize();
        }
        mMangaListLayout.setVisibility(total == 0 ? View.GONE : View.VISIBLE);

        if (mangaCounts.containsKey(LibraryStatus.PLANNED)) {
            int count = mangaCounts.get(LibraryStatus.PLANNED);
            setStatWeight(mMangaPlanned, (double) count / total);
            mMangaPlannedCount.setText(String.valueOf(count));
        }
        mMangaPlannedLayout.setOnClickListener(v -> {
            openLibrary(ContentType.MANGA, LibraryStatus.PLANNED);
        });

        if (mangaCounts.containsKey(LibraryStatus.COMPLETED)) {
            int count = mangaCounts.get(LibraryStatus.COMPLETED);
            setStatWeight(mMangaWatched, (double) count / total);
            mMangaWatchedCount.setText(String.valueOf(count));
        }
        mMangaWatchedLayout.setOnClickListener(v -> {
            openLibrary(ContentType.MANGA, LibraryStatus.COMPLETED);
        });

        if (mangaCounts.containsKey(LibraryStatus.WATCHING)) {
            int count = mangaCounts.get(LibraryStatus.WATCHING);
            setStatWeight(mMangaWatching, (double) count / total);
            mMangaWatchingCount.setText(String.valueOf(count));
        }
        mMangaWatchingLayout.setOnClickListener(v -> {
            openLibrary(ContentType.MANGA, LibraryStatus.WATCHING);
        });

        if (mangaCounts.containsKey(LibraryStatus.ON_HOLD)) {
            int count = mangaCounts.get(LibraryStatus.ON_HOLD);
            setStatWeight(mMangaOnHold, (double) count / total);
            mMangaOnHoldCount.setText(String.valueOf(count));
        }
        mMangaOnHoldLayout.setOnClickListener(v -> {
            openLibrary(ContentType.MANGA, LibraryStatus.ON_HOLD);
        });

        if (mangaCounts.containsKey(LibraryStatus.DROPPED)) {
            int count = mangaCounts.get(LibraryStatus.DROPPED);
            setStatWeight(mMangaDropped, (double) count / total);
            mMangaDroppedCount.setText(String.valueOf(count));
        }
        mMangaDroppedLayout.setOnClickListener(v -> {
            openLibrary(ContentType.MANGA, LibraryStatus.DROPPED);
        });

        mMangaProgressLayout.invalidate();
    }

    /**
     * Sends each favourite category to addFavourites. Anime and manga carry a ContentType and
     * label and go to the favourites list. The rest have no type and go to the characters list,
     * where other=true (seyu, mangakas, people, producers) opens a person dialog and characters
     * open the character dialog. Only producers get a sub-label.
     */
    public final void fillFavourites(Favourites favourites) {
        if (ActivityUtils.isActivityInvalid(getActivity())) return;

        LayoutInflater inflater = getActivity().getLayoutInflater();

        addFavourites(inflater, favourites.getAnimes(), ContentType.ANIME,
                getString(R.string.title_anime), false);
        addFavourites(inflater, favourites.getMangas(), ContentType.MANGA,
                getString(R.string.title_manga), false);
        addFavourites(inflater, favourites.getCharacters(), null, null, false);
        addFavourites(inflater, favourites.getSeyu(), null, null, true);
        addFavourites(inflater, favourites.getMangakas(), null, null, true);
        addFavourites(inflater, favourites.getPeople(), null, null, true);
        addFavourites(inflater, favourites.getProducers(), null,
                getString(R.string.character_name_producer), true);
    }

    /**
     * For each favourite, inflates a row, loads its preview image and routes the row by
     * contentType. A non-null type shows the plain name and the label and opens the content on
     * tap. A null type shows the Russian or default name and opens a dialog chosen by other.
     */
    public final void addFavourites(LayoutInflater inflater, List<Favourite> list,
                               final ContentType contentType, String label, boolean other) {
        for (final Favourite favourite : list) {

            // Inflated with a null parent, so the root's layout params from XML are not applied
            // when the row is added.
            View view = inflater.inflate(R.layout.fragment_searchview_item, null);
            ImageView imageView = view.findViewById(R.id.image);
            TextView header = view.findViewById(R.id.header);
            TextView subHeader = view.findViewById(R.id.sub_header);
            // Clears any Glide request tied to the image view before starting the new load.
            GlideApp.with(imageView).clear(imageView);
            GlideOptions options = new GlideOptions()
                    .centerCrop()
                    .transform(new CenterCrop());
            // Both listener methods only log and return false, so Glide still does its normal
            // handling of the target on success and on failure.
            GlideApp.with(imageView.getContext()).load(favourite.getPreviewImage())
                    .transition(new DrawableTransitionOptions().crossFade())
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            Log.e("AniLabX/Glide", e != null ? e.toString() : "exception was null");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.v("AniLabX/Glide", "Loaded shikimori favourite image: " + favourite.getImage());
                            return false;
                        }
                    })
                    .into(imageView);

            if (contentType != null) {
                header.setText(favourite.getName());
                subHeader.setText(label);
                subHeader.setVisibility(View.VISIBLE);

                mFavouritesList.addView(view);

                // Shows progressDialog and fetches the full content through
                // ActivityUtils.openContent, and contentObserver handles the result.
                view.setOnClickListener(v -> {
                    ActivityUtils.openContent(favourite.getId(), contentType, progressDialog, contentObserver());
                });
            } else {
                // Uses the Russian name when CyrillicChecker.hasText accepts it, and falls back to
                // the default name otherwise.
                boolean russ = CyrillicChecker.hasText(favourite.getRussian());
                header.setText(russ ? favourite.getRussian() : favourite.getName());

                if (label != null) {
                    subHeader.setText(label);
                    subHeader.setVisibility(View.VISIBLE);
                }

                mFavCharactersList.addView(view);

                if (other) {
                    view.setOnClickListener(v -> {
                        CharacterDialog.showPerson(getActivity(), progressDialog, favourite.getId());
                    });
                } else {
                    view.setOnClickListener(v -> {
                        CharacterDialog.show(getActivity(), progressDialog, CharacterSource.SHIKIMORI, favourite.getId());
                    });
                }
            }
        }

        // Runs at the end of every addFavourites call, so after the last call in fillFavourites
        // each section is visible only if it got at least one row.
        mFavouritesLayout.setVisibility(mFavouritesList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        mFavCharactersLayout.setVisibility(mFavCharactersList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a fresh observer for each tap. Both outcomes dismiss progressDialog. onError does so
     * before the activity check, so the dialog is closed even when the fragment is detached.
     */
    public final SingleObserver<MovieFull> contentObserver() {
        return new SingleObserver<MovieFull>() {
            @Override
            public void onSubscribe(Disposable disposable) {}

            @Override
            public void onError(Throwable t) {
                progressDialog.dismiss();
                Log.v("ANILABX", "[SLF:getDescriptionObserver:onError]: " + t.getMessage());
                // The fragment may already be detached when the failure arrives.
                if (getActivity() == null) return;
                SnackbarHelper.showSnackbar(getActivity(),
                        getActivity().findViewById(android.R.id.content),
                        R.string.internet_connection_shikimori_characterInfo_error,
                        Snackbar.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(MovieFull data) {
                Movie content = data.getMovie();
                // The content's service id is forwarded to DetailActivity as the "api_service"
                // extra.
                long apiService = content.getMovieService();
                Log.v("AniLabX", "" + apiService);

                // Returns before building the intent when the fragment is detached, because the
                // intent and startActivity need the activity.
                if (getActivity() == null) return;

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("content", (Parcelable) content);
                intent.putExtra("api_service", apiService);
                // Always false here, since favourites come from another user's Shikimori data
                // rather than from the local library.
                intent.putExtra("in_library", false);
                progressDialog.dismiss();
                // Uses a shared-element scene transition when the preference enables it. Otherwise
                // it starts the activity normally with a fade in and fade out.
                if (ContentTypePrefs.useSceneTransition()) {
                    getActivity().startActivity(intent,
                            ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
                } else {
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        };
    }

    /**
     * Hides the friends section when the list is empty. Otherwise it appends one row per friend
     * with a circular avatar and nickname.
     */
    public final void fillFriends(ArrayList<Friend> friends) {
        if (ActivityUtils.isActivityInvalid(getActivity())) return;

        mFriendsLayout.setVisibility(friends.isEmpty() ? View.GONE : View.VISIBLE);

        if (getActivity() == null) return;
        if (friends.isEmpty()) return;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (Friend friend : friends) {
            View view = inflater.inflate(R.layout.new_filters_multi_chip_item, null);
            ImageView image = view.findViewById(R.id.friend_image);
            TextView nickname = view.findViewById(R.id.friend_nickname);
            GlideApp.with(image).clear(image);
            GlideOptions options = new GlideOptions()
                    .circleCrop()
                    .transform(new CenterCrop());
            GlideApp.with(image.getContext()).load(friend.getImage().getX160())
                    .transition(new DrawableTransitionOptions().crossFade())
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            Log.e("AniLabX/Glide", e != null ? e.toString() : "exception was null");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.v("AniLabX/Glide", "Loaded shikimori friend image: " + friend.getImage().getX160());
                            return false;
                        }
                    })
                    .into(image);

            nickname.setText(friend.getNickname());

            mFriendsList.addView(view);

            // Tapping a friend replaces the container with that friend's profile. The transaction
            // is added to the back stack under this profile's userId, so Back returns here.
            view.setOnClickListener(v -> {
                ShikimoriProfileFragment fragment = ShikimoriProfileFragment.newInstance(friend.getNickname(),
                        friend.getId());
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment);
                transaction.addToBackStack("ShikimoriProfileFragment+" + userId);
                transaction.commit();
            });
        }
    }

    // Extracts the profile background image URL from the user's custom CSS theme
    public final void applyStyle(Style style) {
        // Only CSS containing "shiki-theme" is scanned, and any other style leaves the background
        // unchanged.
        if (style.getCss().contains("shiki-theme")) {
            String css = style.getCss()
                    .replaceAll(".*\\.p-profiles \\.profile-head\\[data-user-id='"
                            + style.getOwnerId() + "'] \\.c-brief:before", "")
                    .replaceAll("/\\*.*\\*/", "");
            Log.d("AniLabX", "showStyle: " + css);

            // Group 1 is everything between the parentheses, less the quotes around it. So
            // url('a.jpg') yields a.jpg.
            Pattern pattern = Pattern.compile("background-image: url\\(['\"]?(.*?)['\"]?\\)");
            Matcher matcher = pattern.matcher(css);
            // Each match is saved and loaded in turn, so the last background-image in the CSS is
            // the one that stays in preferences. The pattern needs exactly one space after the
            // colon.
            while (matcher.find()) {
                String bgUrl = matcher.group(1);
                ContentTypePrefs.saveBackgroundUrl(bgUrl);
                loadBackground(bgUrl);
            }
        }
    }

    /**
     * Makes the view visible before loading, so a previous failure that hid it is undone. A failed
     * load hides it again, and the listener returns false so Glide's normal failure handling still
     * runs.
     */
    public final void loadBackground(String url) {
        mBackground.setVisibility(View.VISIBLE);
        GlideApp.with(mBackground.getContext()).load(url)
                .transition(new DrawableTransitionOptions().crossFade())
                .apply(new GlideOptions()
                        .centerCrop()
                        .transform(new CenterCrop()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        Log.e("AniLabX/Glide", e != null ? e.toString() : "exception was null");
                        mBackground.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.v("AniLabX/Glide", "Loaded shikimori image: " + url);
                        return false;
                    }
                })
                .into(mBackground);
    }

    /**
     * Hides the progress and error state and reveals the profile. Only fillProfile calls it, so
     * friends or favourites arriving first stay hidden until the profile loads.
     */
    public final void showContent() {
        mStateLayout.setVisibility(View.GONE);
        mProfileLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the type's name as a preference, because the library fragment is created only from
     * status, userId and userName. Then it registers this fragment as its listener, swaps it into
     * the container with a back stack entry, and sets the action bar background to the theme's
     * colorPrimary.
     */
    public final void openLibrary(ContentType type, LibraryStatus status) {
        ContentTypePrefs.saveContentType(type.name());
        ShikimoriLibraryViewFragment fragment =
                ShikimoriLibraryViewFragment.newInstanceFor(status, userId, userName);
        fragment.setListener(ShikimoriProfileFragment.this);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack("ShikimoriProfileFragment+" + userId);
        transaction.commit();

        ((BaseActivity) getActivity()).getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(
                        ActivityUtils.getThemeColor(getActivity(), R.attr.colorPrimary)));
    }

    /**
     * Sets the LinearLayout weight to the status share and hides the segment when the share is
     * exactly 0. Throws ClassCastException if the view's parent layout params are not
     * LinearLayout.LayoutParams.
     */
    public final void setStatWeight(View view, double weight) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.weight = (float) weight;
        view.setLayoutParams(layoutParams);

        if (weight == 0) view.setVisibility(View.GONE);
    }

    /**
     * Updates only the count label, and only on the signed-in user's own profile. Bar weights and
     * the count maps stay as loaded. Any type other than ANIME updates the manga labels.
     */
    @Override
    public void onCountChanged(ContentType contentType, LibraryStatus libraryStatus, int count) {
        if (userId == SessionHelper.getCurrentUserId()) {
            switch (libraryStatus) {
                case PLANNED:
                    setCountText(contentType == ContentType.ANIME
                            ? mAnimePlannedCount : mMangaPlannedCount, count);
                    break;
                case WATCHING:
                    setCountText(contentType == ContentType.ANIME
                            ? mAnimeWatchingCount : mMangaWatchingCount, count);
                    break;
                case COMPLETED:
                    setCountText(contentType == ContentType.ANIME
                            ? mAnimeWatchedCount : mMangaWatchedCount, count);
                    break;
                case ON_HOLD:
                    setCountText(contentType == ContentType.ANIME
                            ? mAnimeOnHoldCount : mMangaOnHoldCount, count);
                    break;
                case DROPPED:
                    setCountText(contentType == ContentType.ANIME
                            ? mAnimeDroppedCount : mMangaDroppedCount, count);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The new count is the stored profile count for the rate's status plus countChange; for
     * example, stored 12 and countChange 1 gives 13. Nothing happens if the status was absent
     * from the profile stats. The maps are never updated here, so repeated calls always start from
     * the profile's original count.
     */
    @Override
    public void onRateChanged(ContentType contentType, UserLibraryRate rate, int countChange) {
        // Relies on fillProfile having set both maps, since nothing else assigns them.
        boolean contains = contentType == ContentType.ANIME
                ? animeCounts.containsKey(rate.getStatus())
                : mangaCounts.containsKey(rate.getStatus());
        if (contains) {
            int previous = ((contentType == ContentType.ANIME
                    ? animeCounts : mangaCounts).get(rate.getStatus()));
            onCountChanged(contentType, rate.getStatus(), previous + countChange);
        }
    }

    /**
     * Shows the count as plain decimal text, such as 13 becoming "13".
     */
    public final void setCountText(TextView view, int count) {
        view.setText(String.valueOf(count));
    }
}
