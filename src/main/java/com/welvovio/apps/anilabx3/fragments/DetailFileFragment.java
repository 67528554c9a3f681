/*
 * Shows one title's seasons, translations and episodes as a drill-down list, and lets the user
 * play, download, copy, share or mark episodes watched. loadFiles asks the service's parser, or
 * the Shikimori parser on that tab, for seasons. createSeasonsCallback picks the level to draw,
 * and applySeasonsToAdapter fills FileAdapter, sorts it, applies Watched marks and filters, then
 * scrolls. An episode pick flows through openEpisode, startEpisodePlayback and playOrResolve to
 * AppManager, a parser observer, a quality choice or a downloader. The static saved* fields name
 * the last started episode for onActivityResult and onEpisodeWatched, and downloadUri must be set
 * before a downloader is launched.
 */
package com.welvovio.apps.anilabx3.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.RepositoryActivity;
import com.welvovio.apps.anilabx3.adapters.FileAdapter;
import com.welvovio.apps.anilabx3.exceptions.NephilaParseException;
import com.welvovio.apps.anilabx3.interfaces.EpisodeWatchedCallback;
import com.welvovio.apps.anilabx3.interfaces.OnItemClickListener;
import com.welvovio.apps.anilabx3.managers.AppManager;
import com.welvovio.apps.anilabx3.managers.downloaders.AdmDownloader;
import com.welvovio.apps.anilabx3.managers.downloaders.IdmDownloader;
import com.welvovio.apps.anilabx3.managers.downloaders.LoaderDroidDownloader;
import com.welvovio.apps.anilabx3.managers.downloaders.M3u8Downloader;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.Episode;
import com.welvovio.apps.anilabx3.models.Files;
import com.welvovio.apps.anilabx3.models.ParseLink;
import com.welvovio.apps.anilabx3.models.Season;
import com.welvovio.apps.anilabx3.models.Translation;
import com.welvovio.apps.anilabx3.models.TranslationVariant;
import com.welvovio.apps.anilabx3.models.VideoService;
import com.welvovio.apps.anilabx3.models.orm.HistoryInfo;
import com.welvovio.apps.anilabx3.models.orm.HistoryInfoDao;
import com.welvovio.apps.anilabx3.models.orm.Watched;
import com.welvovio.apps.anilabx3.models.orm.WatchedDao;
import com.welvovio.apps.anilabx3.network.ContentLoader;
import com.welvovio.apps.anilabx3.network.RequestManager;
import com.welvovio.apps.anilabx3.network.ShikimoriApi;
import com.welvovio.apps.anilabx3.parsers.ParserManager;
import com.welvovio.apps.anilabx3.prefs.AppPrefs;
import com.welvovio.apps.anilabx3.helpers.PremiumFeaturesHelper;
import com.welvovio.libs.core.common.IdUtils;
import com.welvovio.libs.core.models.content.ContentDefaults;
import com.welvovio.nigmax.core.items.content.model.LinkItem;
import com.welvovio.nigmax.core.items.content.model.Subtitles;
import com.welvovio.libs.core.parsers.Parser;
import com.welvovio.nigmax.core.parser.engine.ContentServiceComplete;
import com.welvovio.libs.core.utils.UrlUtils;
import com.welvovio.nigmax.core.items.AlphanumComparator;
import com.google.android.material.snackbar.Snackbar;
import com.sydedex.easyrecyclerview.FastScroller;
import com.sydedex.easyrecyclerview.HandlerDrawable;
import com.sydedex.yorozuya.ResourcesUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.aasync.Aasync;

import tr.xip.errorview.ErrorView;

import defpackage.ApiRequest;
import defpackage.DialogBuilder;

/**
 * The fragment is its own swipe-refresh listener, the EpisodeWatchedCallback passed into the
 * AppManager play and web-player calls, and the fast scroller's drag listener, whose two hooks are
 * empty. The same instance is given to those calls as both fragment and callback, so results of
 * what they start are handled by onActivityResult and onEpisodeWatched here.
 */
public class DetailFileFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EpisodeWatchedCallback, FastScroller.OnDragHandlerListener {

    private static final String TAG = "ContentValues";

    /**
     * Set to true just before the first loadFiles, so the list loads once per instance whichever
     * of onCreateView or setUserVisibleHint sees a visible, created fragment first. onRefresh
     * reloads without looking at this flag.
     */
    private boolean dataLoaded;
    // экземпляр класса для работы с настройками приложения
    private SharedPreferences preferences = AniLabXApplication.sharedPreferences;
    /**
     * Read from the "selected_movie" argument in onCreate. setupSortingBar and most handlers
     * dereference it with no null check, so the fragment must be built through newInstance.
     */
    private Movie content;
    /**
     * Part name of the first episode of the group opened last by openEpisode. It is the player
     * title, the share text and the base of download file names.
     */
    private String episodeTitle;
    /**
     * Result of the latest successful parse observer. Its header maps are reused when ParseLinks
     * are built for direct links and quality actions; while it is null, empty maps are used
     * instead.
     */
    private ParseLink lastParseLink = null;
    /**
     * One indeterminate dialog, built in onCreate and shared by every link resolution. It cannot
     * be cancelled by touch or by the normal cancel path, so the back key is handled only through
     * the listener set by attachCancelListener.
     */
    private MaterialDialog progressDialog;
    /**
     * Written by downloadWithDownloader before any launcher runs. buildFileName, the launch*
     * methods and downloadWithManager all read this field rather than taking the URL as a
     * parameter.
     */
    private Uri downloadUri;
    /**
     * Last value passed to setUserVisibleHint. onCreateView reads it so that a hint which arrived
     * before the view existed still triggers the first load.
     */
    private boolean isVisibleToUser;
    private boolean isCreated;
    /**
     * Chooses the Shikimori parser and URL in loadFiles and the row handlers, and the
     * Shikimori-based id returned by getMovieId.
     */
    private boolean isShikimoriTab;
    /**
     * While true, the next autoScrollToUnwatched first reloads watched marks from the database and
     * then scrolls. It starts true and is set back to true by showLoadingState, so each reload
     * gets one refresh pass.
     */
    private boolean autoScrollPending = true;

    /**
     * Static, so every instance shares them. openEpisode clears the four id fields,
     * startEpisodePlayback fills them, and onActivityResult and onEpisodeWatched use them to find
     * the Watched row of the episode that was started last.
     */
    public static String savedMovieId;
    public static String savedSeasonPart;
    public static String savedTranslationPart;
    public static String savedPart;
    public static ArrayList<Episode> savedEpisodes;

    /**
     * Passed to ContentLoader.getParseLink. It receives a wait time in milliseconds and shows a
     * toast through onAdWait.
     */
    private ContentServiceComplete.Callback waitCallback;

    /**
     * The argument keys written here must match the keys read in onCreate: "selected_movie" for
     * the title and "is_play_shikimor_tab" for the tab flag.
     */
    public static DetailFileFragment newInstance(Movie data, boolean isShikimoriMark) {
        DetailFileFragment fragment = new DetailFileFragment();
        Bundle args = new Bundle();
        args.putSerializable("selected_movie", data);
        args.putBoolean("is_play_shikimor_tab", isShikimoriMark);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ButterKnife fills these fields in onCreateView. Before that they are null, so a method that
     * touches them needs the view to exist.
     */
    @BindView(R.id.fragment_files_recycler)
    RecyclerView mFileRecycler;
    @BindView(R.id.fragment_files_progress)
    ProgressBar mFileProgress;
    @BindView(R.id.fragment_files_no_parser_view)
    TextView mFileNoParserView;
    @BindView(R.id.fragment_files_empty_view)
    TextView mFileEmptyView;
    @BindView(R.id.fragment_files_error_view)
    ErrorView mFileErrorView;
    @BindView(R.id.fragment_files_refresh)
    SwipeRefreshLayout mFileRefreshLayout;

    @BindView(R.id.sorting_bar)
    LinearLayout mSortingBar;
    @BindView(R.id.sorting_order)
    ImageButton mSortingOrder;
    @BindView(R.id.sort_unwatched)
    AppCompatCheckBox mSortUnwatched;
    @BindView(R.id.sort_watched)
    AppCompatCheckBox mSortWatched;

    /**
     * Set in onCreateOptionsMenu. updateFilterMenuTitle dereferences filterMenuItem, so the filter
     * menu action relies on the menu having been created first.
     */
    public MenuItem refreshMenuItem;
    public MenuItem filterMenuItem;

    /**
     * Created in onCreateView and keyed by getMovieId. It holds the current level (isSeasons or
     * isTranslations), the selected season and translation indexes, and the lists that sortItems
     * and the hide methods reorder or trim in place. handleBackPress and onActivityResult check it
     * for null.
     */
    private FileAdapter fileAdapter;

    /**
     * Built once in the constructor and handed to every new FileAdapter. The adapter calls them
     * with the tapped view and its row position.
     */
    private OnItemClickListener rowClickListener, rowLongClickListener;

    /**
     * The shared loader held as a field is used only by fetchParsedVideo; every other path calls
     * ContentLoader.getInstance() directly.
     */
    private ContentLoader contentLoader = ContentLoader.getInstance();

    /**
     * Set in onCreateView. createParseObserver passes this weak reference to AppManager.playVideo
     * instead of the fragment itself.
     */
    WeakReference<DetailFileFragment> fragmentRef;

    /**
     * Create new DetailFileFragment instance
     * <p>
     * This fragment contains "screen" with list of files, ability to play it, ...
     */
    public DetailFileFragment() {
        // Method references are used so that onRowClick and onRowLongClick read the adapter's
        // current state when a row is tapped, not the state at construction time.
        rowClickListener = (view, position) -> onRowClick(view, position);
        rowLongClickListener = (view, position) -> onRowLongClick(view, position);
    }

    /**
     * Returns false when the adapter stepped back one level and the back press is consumed. It
     * returns true when there is no adapter or goBack reports -1, meaning nothing is left to go
     * back to, so the caller should handle back itself.
     */
    public boolean handleBackPress() {
        if (fileAdapter != null) {
            int prevState = fileAdapter.goBack();
            if (prevState != -1) {
                // The restored level is sorted again by the current order and its empty state
                // refreshed, and focus returns to the row index that goBack returned.
                sortItems();
                updateEmptyState();
                scrollToPositionWithFocus(new Handler(), mFileRecycler, prevState);

                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isCreated is set here, while dataLoaded is set by the first loadFiles.
        // setUserVisibleHint loads only after this point, and once data is loaded it only
        // auto-scrolls.
        isCreated = true;

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            content = (Movie) getArguments().getSerializable("selected_movie");
            isShikimoriTab = getArguments().getBoolean("is_play_shikimor_tab");
        }
        // The method reference is stored once so that every getParseLink call shares the same
        // callback object.
        waitCallback = this::onAdWait;
        // Built with cancelable(false) and canceledOnTouchOutside(false), so neither a tap outside
        // nor the normal cancel path closes it. Only dismiss calls and the back-key listener close
        // it.
        progressDialog =
                DialogBuilder.create(getActivity())
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .title(R.string.please_wait)
                        .content(R.string.loading_data)
                        .progress(true, 0)
                        .build();

        super.onCreate(savedInstanceState);
    }

    /**
     * ms / 1000 is integer division, so 4500 ms is reported as 4 s. runOnUiThread posts the toast
     * to the UI thread, whichever thread calls this method.
     */
    private void onAdWait(int ms) {
        Log.d(TAG, "onNeedWait: Waiting ADs skip for " + ms / 1000 + "s");
        getActivity().runOnUiThread(() -> showAdWaitToast(ms));
    }

    private void showAdWaitToast(int ms) {
        Toast.makeText(getContext(), String.format(getString(R.string.toast_wait_ad_skip), ms / 1000), Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: ButterKnife binds the views, then the adapter is created, and only
        // then can setupSortingBar and the first load use both.
        View root = inflater.inflate(R.layout.fragment_detail_files, container, false);
        ButterKnife.bind(this, root);

        // The adapter receives the same id that Watched rows are stored under, so a Shikimori-tab
        // adapter uses the Shikimori-based id.
        fileAdapter = new FileAdapter(getMovieId());
        fileAdapter.setOnRowClickListener(rowClickListener);
        fileAdapter.setOnRowLongClickListener(rowLongClickListener);

        LinearLayoutManager fileLayoutManager = new LinearLayoutManager(getActivity());
        mFileRecycler.setLayoutManager(fileLayoutManager);
        // onRecyclerTouch returns false, so touches are never consumed here and the RecyclerView
        // handles them normally.
        mFileRecycler.setOnTouchListener(DetailFileFragment::onRecyclerTouch);

        // The fast scroller's handle takes the theme's accent color, and its drag callbacks come
        // back to the empty hooks at the end of the class.
        FastScroller fastScroller = root.findViewById(R.id.fast_scroller);
        fastScroller.attachToRecyclerView(mFileRecycler);
        HandlerDrawable handlerDrawable = new HandlerDrawable();
        handlerDrawable.setColor(ResourcesUtils.getAttrColor(getActivity(), R.attr.colorAccent));
        fastScroller.setHandlerDrawable(handlerDrawable);
        fastScroller.setOnDragHandlerListener(this);

        mFileRecycler.setHasFixedSize(true);
        mFileRecycler.setAdapter(fileAdapter);

        mFileRefreshLayout.setOnRefreshListener(this);
        mFileRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.orange, R.color.red);

        // setupSortingBar must run after binding, because it sets the checkboxes and the icon, and
        // it also loads the sort order into content.
        setupSortingBar();

        fragmentRef = new WeakReference<>(this);

        // Covers the case where setUserVisibleHint(true) arrived before the view existed. Without
        // this check the first load would wait for another visibility change.
        if (isVisibleToUser && !dataLoaded) {
            dataLoaded = true;
            loadFiles(false);
        }

        return root;
    }

    /**
     * Установить значения фильтров сортировки
     */
    private void setupSortingBar() {
        // The saved order goes into the content model because sortItems, markSeasonsFrom and
        // markEpisodesFrom read it from there. true is treated as ascending. The checkbox states
        // are only restored here; the filters themselves run later through applyWatchedFilters
        // once data has loaded.
        content.setFilesOrder(preferences.getBoolean("sorting_order", true));
        updateSortingOrderIcon();
        mSortUnwatched.setChecked(preferences.getBoolean("sort_unwatched", false));
        mSortWatched.setChecked(preferences.getBoolean("sort_watched", false));

        if (preferences.getBoolean("show_file_filter_bar", true)) {
            // показать бар сортировки
            mSortingBar.setVisibility(View.VISIBLE);

            if (!content.isFilesOrder()) {
                // обновить иконку порядка сортировки
                updateSortingOrderIcon();
            }

            // установить обработчики нажатий сортировки
            mSortingOrder.setOnClickListener(v -> onSortingOrderClick(v));
            // Click listeners are attached only while the bar is visible. The filter menu action
            // calls this method again when it shows the bar.
            mSortUnwatched.setOnClickListener(v -> onSortUnwatchedClick(v));
            mSortWatched.setOnClickListener(v -> onSortWatchedClick(v));
        } else {
            // скрыть бар сортировки
            mSortingBar.setVisibility(View.GONE);
        }
    }

    /**
     * The toggle saves the new order before the icon is redrawn and the current level is sorted
     * again.
     */
    private void onSortingOrderClick(View v) {
        toggleSortingOrder();
        updateSortingOrderIcon();
        sortItems();
    }

    /**
     * Checking the box removes groups that have any watched variant. Unchecking calls
     * restoreItems; it does not reapply the other checkbox's filter.
     */
    private void onSortUnwatchedClick(View v) {
        if (mSortUnwatched.isChecked())
            hideWatchedItems();
        else
            fileAdapter.restoreItems();
        savePreference("sort_unwatched", mSortUnwatched.isChecked());
    }

    /**
     * Checking the box removes groups that have any unwatched variant; unchecking calls
     * restoreItems. The new state is saved under "sort_watched".
     */
    private void onSortWatchedClick(View v) {
        if (mSortWatched.isChecked())
            hideUnwatchedItems();
        else
            fileAdapter.restoreItems();
        savePreference("sort_watched", mSortWatched.isChecked());
    }

    /**
     * apply() saves the change in memory at once and writes it to disk in the background, so the
     * new value is visible to the next read straight away.
     */
    private void savePreference(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Изменить направление сортировки
     */
    private void toggleSortingOrder() {
        // The new order is stored in the content model and saved under "sorting_order", which
        // setupSortingBar reads back the next time the view is created.
        content.setFilesOrder(!content.isFilesOrder());
        savePreference("sorting_order", content.isFilesOrder());
    }

    /**
     * Изменить изображение кнопки сортировки
     */
    private void updateSortingOrderIcon() {
        // A false order, which sortItems sorts descending, shows the up arrow; a true order, which
        // it sorts ascending, shows the down arrow.
        if (!content.isFilesOrder())
            mSortingOrder.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_white_24dp));
        else
            mSortingOrder.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp));
    }

    /**
     * Sorts whichever list the adapter currently shows: seasons by season name, translations by
     * translation name, or episode groups by the part of their first episode. The lists are sorted
     * in place and refresh redraws them.
     */
    private void sortItems() {
        // отсортировать элементы массива
        if (fileAdapter.isSeasons) {
            if (this.content.isFilesOrder()) {
                // сортировка сезонов, по возрастанию
                Collections.sort(fileAdapter.getSeasons(), (s1, s2) -> compareSeasonsAsc(s1, s2));
            } else {
                // сортировка сезонов, по убыванию
                Collections.sort(fileAdapter.getSeasons(), (s1, s2) -> compareSeasonsDesc(s1, s2));
            }
        } else if (fileAdapter.isTranslations) {
            if (this.content.isFilesOrder()) {
                // сортировка переводов, по возрастанию
                Collections.sort(fileAdapter.getTranslations(), (s1, s2) -> compareTranslationsAsc(s1, s2));
            } else {
                // сортировка переводов, по убыванию
                Collections.sort(fileAdapter.getTranslations(), (s1, s2) -> compareTranslationsDesc(s1, s2));
            }
        } else {
            if (this.content.isFilesOrder()) {
                // сортировка серий, по возрастанию
                Collections.sort(fileAdapter.getEpisodes(), (s1, s2) ->
                        compareFirstPartsAsc(s1, s2));
            } else {
                // сортировка серий, по убыванию
                Collections.sort(fileAdapter.getEpisodes(), (s1, s2) ->
                        compareFirstPartsDesc(s1, s2));
            }

            // In the episode branch, only the first inner list returned by getSourceEpisodes is
            // reordered as well. The two empty checks keep get(0) from throwing when there are no
            // groups, or when the first group is empty.
            ArrayList<ArrayList<Episode>> episodes = fileAdapter.getSourceEpisodes();
            if (!episodes.isEmpty() && !episodes.get(0).isEmpty()) {
                // сортировка вариантов серии, по возрастанию
                if (this.content.isFilesOrder()) {
                    Collections.sort(episodes.get(0), (s1, s2) ->
                            compareEpisodesAsc(s1, s2));
                } else {
                    // сортировка вариантов серии, по убыванию
                    Collections.sort(episodes.get(0), (s1, s2) ->
                            compareEpisodesDesc(s1, s2));
                }
            }
        }

        fileAdapter.refresh();
    }

    /**
     * Each Asc/Desc pair differs only in argument order, so a Desc comparator gives exactly the
     * reverse of its Asc partner for the same names.
     */
    private static int compareSeasonsAsc(Season s1, Season s2) {
        return AlphanumComparator.compareStrings(s1.getSeasonName(), s2.getSeasonName());
    }

    private static int compareSeasonsDesc(Season s1, Season s2) {
        return AlphanumComparator.compareStrings(s2.getSeasonName(), s1.getSeasonName());
    }

    private static int compareTranslationsAsc(Translation t1, Translation t2) {
        return AlphanumComparator.compareStrings(t1.getTranslationName(), t2.getTranslationName());
    }

    private static int compareTranslationsDesc(Translation t1, Translation t2) {
        return AlphanumComparator.compareStrings(t2.getTranslationName(), t1.getTranslationName());
    }

    /**
     * These compare groups by their first episode, so every group must be non-empty; an empty
     * group would throw IndexOutOfBoundsException during the sort.
     */
    private static int compareFirstPartsAsc(ArrayList<Episode> s1, ArrayList<Episode> s2) {
        return AlphanumComparator.compareStrings(s1.get(0).getPart(), s2.get(0).getPart());
    }

    private static int compareFirstPartsDesc(ArrayList<Episode> s1, ArrayList<Episode> s2) {
        return AlphanumComparator.compareStrings(s2.get(0).getPart(), s1.get(0).getPart());
    }

    private static int compareEpisodesAsc(Episode e1, Episode e2) {
        return AlphanumComparator.compareStrings(e1.getPart(), e2.getPart());
    }

    private static int compareEpisodesDesc(Episode e1, Episode e2) {
        return AlphanumComparator.compareStrings(e2.getPart(), e1.getPart());
    }

    /**
     * Скрыть серии в зависимости от состояния флагов сортировки
     */
    private void applyWatchedFilters() {
        // The two filters run one after the other on the same list. With both boxes checked, every
        // non-empty group is removed: watched-only groups by the first filter, and every group
        // with an unwatched variant by the second.
        if (mSortUnwatched.isChecked()) hideWatchedItems();
        if (mSortWatched.isChecked()) hideUnwatchedItems();
    }

    /**
     * Скрыть помеченные серии
     */
    private void hideWatchedItems() {
        // A group is removed if any of its variants is watched locally or on Shikimori. Removed
        // groups come back only through restoreItems.
        if (fileAdapter.hasEpisodes()) {
            ListIterator<ArrayList<Episode>> listIt = fileAdapter.getEpisodes().listIterator();
            List<Episode> items;

            // The labelled continue moves to the next group right after a removal.
            // ListIterator.remove may be called only once per next(), and the removed group must
            // not be scanned any further.
            groups:
            while (listIt.hasNext()) {
                items = listIt.next();
                for (Episode episode : items) {
                    if (episode.isShikimoriWatched() || episode.isWatched()) {
                        listIt.remove();
                        continue groups;
                    }
                }
            }
            fileAdapter.refresh();
        }
    }

    /**
     * Скрыть НЕ помеченные серии
     */
    private void hideUnwatchedItems() {
        // Mirrors hideWatchedItems. For example, a group of one watched and one unwatched variant
        // is removed here because it has an unmarked variant, and it would also be removed by
        // hideWatchedItems.
        if (fileAdapter.hasEpisodes()) {
            ListIterator<ArrayList<Episode>> listIt = fileAdapter.getEpisodes().listIterator();
            List<Episode> items;

            groups:
            while (listIt.hasNext()) {
                items = listIt.next();
                for (Episode episode : items) {
                    // A variant counts as unwatched only if neither the local mark nor the
                    // Shikimori mark is set.
                    if (!episode.isShikimoriWatched() && !episode.isWatched()) {
                        listIt.remove();
                        continue groups;
                    }
                }
            }
            fileAdapter.refresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // The first visible moment after onCreate starts the load. Later moments only auto-scroll,
        // which after a load first refreshes the watched marks.
        if (isVisibleToUser && !dataLoaded && isCreated) {
            dataLoaded = true;
            loadFiles(false);
        } else if (isVisibleToUser && isCreated) {
            autoScrollToUnwatched();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_files, menu);

        refreshMenuItem = menu.findItem(R.id.action_file_refresh);
        refreshMenuItem.setIcon(new IconicsDrawable(getActivity(), FontAwesome.Icon.faw_sync_alt)
                .paddingDp(3)
                .colorRes(R.color.icons)
                .sizeDp(24));

        // updateFilterMenuTitle needs filterMenuItem, so it is called only after findItem has
        // assigned it.
        filterMenuItem = menu.findItem(R.id.action_filter_files);
        updateFilterMenuTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_file_refresh:
                onRefresh();
                // Refresh returns the superclass result rather than true, so other handlers of
                // this menu id can also see the event.
                return super.onOptionsItemSelected(item);

            case R.id.action_filter_files:
                SharedPreferences.Editor editor = preferences.edit();
                // The saved flag and the bar's visibility change together. Showing the bar goes
                // through setupSortingBar, which reloads the order, the checkboxes and the
                // listeners from the preferences.
                if (mSortingBar.getVisibility() == View.GONE) {
                    editor.putBoolean("show_file_filter_bar", true).apply();
                    setupSortingBar();
                } else {
                    editor.putBoolean("show_file_filter_bar", false).apply();
                    mSortingBar.setVisibility(View.GONE);
                }
                updateFilterMenuTitle();

                return true;

            case R.id.action_remove_watched:
                removeWatchedHistory();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles any request code. Both RESULT_CANCELED and RESULT_OK save progress, because
        // leaving the player with back can report a cancel.
        if (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "onActivityResult: saving watch time");
            // The saved* statics identify the episode that was started last; without them the
            // result cannot be matched to a Watched row and is ignored.
            if (data != null && savedMovieId != null && savedPart != null) {
                long watched = data.getLongExtra("ep_watched", 0);
                long duration = data.getLongExtra("ep_duration", 0);
                int ep_window = data.getIntExtra("ep_window", 0);

                // Progress is saved only when some time was watched. A missing extra defaults to
                // 0, so a result without "ep_watched" changes nothing.
                if (watched > 0 && duration >= 0) {
                    // Updates existing rows only and never inserts. An episode that has no Watched
                    // row yet, from a mark or from onEpisodeWatched, keeps no progress.
                    List<Watched> list = AniLabXApplication.getDaoSession().getWatchedDao().queryBuilder()
                            .where(WatchedDao.Properties.MovieId.eq(savedMovieId),
                                    WatchedDao.Properties.Season.eq(savedSeasonPart),
                                    WatchedDao.Properties.Translation.eq(savedTranslationPart),
                                    WatchedDao.Properties.Part.eq(savedPart)
                            ).list();

                    for (Watched item : list) {
                        item.setEpWatched(watched);
                        item.setEpDuration(duration);
                        item.setEpWindow(ep_window);
                        AniLabXApplication.getDaoSession().getWatchedDao().update(item);
                    }

                    // The result can arrive before the view has been recreated. Without an adapter
                    // the rows are still updated, and the marks are shown on the next load.
                    if (fileAdapter != null) {
                        fileAdapter.refresh();
                        autoScrollToUnwatched();
                    }
                }
            }
        }
    }

    /**
     * Изменить наименование кнопки при нажатии на нее
     */
    private void updateFilterMenuTitle() {
        // установить заголовок в зависимости от состояния сортировки
        if (preferences.getBoolean("show_file_filter_bar", true))
            filterMenuItem.setTitle(R.string.action_filter_hide_bar);
        else
            filterMenuItem.setTitle(R.string.action_filter_show_bar);
    }

    /**
     * Deletes every Watched row for this id, including season marks.
     * executeDeleteWithoutDetachingEntities leaves the cached entities in the session, so clear()
     * drops them before markEpisodesWatched queries again.
     */
    private void removeWatchedHistory() {
        AniLabXApplication.getDaoSession().getWatchedDao().queryBuilder()
                .where(WatchedDao.Properties.MovieId.eq(getMovieId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        AniLabXApplication.getDaoSession().clear();

        // The groups hidden by the filters are restored first, then all local marks are recomputed
        // (now all false, Shikimori marks untouched), then the filters run again on the full list.
        fileAdapter.restoreItems();
        markEpisodesWatched();

        applyWatchedFilters();

        fileAdapter.refresh();
    }

    /**
     * Загрузить данные сезонов
     */
    private void loadFiles(boolean hasRefreshing) {
        // On the Shikimori tab the URL is the regular or alternate anime URL plus the Shikimori
        // id, as ShikimoriApi.useAltUrl decides for that id. Otherwise the content's own link and
        // its service's parser are used.
        String url;
        Parser parser = null;

        // The initial load passes false, so only the progress bar shows. onRefresh passes true, so
        // the swipe indicator keeps spinning until the callback clears it.
        mFileRefreshLayout.setRefreshing(hasRefreshing);

        if (isShikimoriTab) {
            url = ShikimoriApi.useAltUrl(content.getShikimoriAnime().getId()) ?
                    ShikimoriApi.ALT_ANIME_URL + content.getShikimoriAnime().getId() :
                    ShikimoriApi.ANIME_URL + content.getShikimoriAnime().getId();
            parser = ParserManager.getParserByName(ShikimoriApi.SERVICE_NAME);
        } else {
            url = content.getMovieLink();
            parser = ParserManager.getParserByService(content.getMovieService());
        }

        // Integer.MIN_VALUE means no season or translation is selected yet, and null lets the
        // callback decide whether to draw seasons. A parser with autoSeasons gets displayAsTrans
        // false and displayAsEpisodes true; one without gets the reverse.
        if (parser != null) {
            ApiRequest.request(
                    ContentLoader.getInstance().getSeasons(url, parser), "DDF@getFiles", true, false
            ).subscribe(createSeasonsCallback(
                    parser,
                    Integer.MIN_VALUE,
                    Integer.MIN_VALUE,
                    null,
                    !parser.getCapabilities().autoSeasons,
                    parser.getCapabilities().autoSeasons,
                    parser.getTranslationOptions().skipTranslations));
        } else {
            // The message names the Shikimori service when the tab or the content's service id
            // points there; otherwise it names the domain of the content link.
            showNoParserError(isShikimoriTab || content.getMovieService() == ShikimoriApi.SERVICE_ID ?
                    ShikimoriApi.SERVICE_NAME : UrlUtils.getDomain(content.getMovieLink()));
        }
    }

    /**
     * Create seasons callback reusable for initial load and season/translation drill-down.
     *
     * @param parser             the parser used for this call
     * @param selectedSeasonIdx  season position to apply, or Integer.MIN_VALUE
     * @param selectedTranslIdx  translation position to apply, or Integer.MIN_VALUE
     * @param displayAsSeasons   explicit displayAsSeasons override, or null for auto-detect
     * @param displayAsTrans     whether seasons are shown regardless of their count; also passed as translation draw flag
     * @param displayAsEpisodes  whether translations are shown when the selected season has several of them
     * @param skipTranslations   when true, translations are not shown automatically
     */
    private SingleObserver<ArrayList<Season>> createSeasonsCallback(
            Parser parser,
            int selectedSeasonIdx, int selectedTranslIdx,
            Boolean displayAsSeasons, boolean displayAsTrans,
            boolean displayAsEpisodes, boolean skipTranslations) {
        // The same observer shape serves the first load and the drill-downs from onRowClick. The
        // arguments fix, at creation time, which season or translation the result belongs to and
        // how it is displayed.
        return new SingleObserver<ArrayList<Season>>() {
            // The Disposable is not kept, so a season load cannot be cancelled and always reaches
            // onSuccess or onError.
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(ArrayList<Season> seasons) {
                // An explicit override wins. Otherwise seasons are drawn when displayAsTrans is
                // set or there is more than one season. Example: a first load with autoSeasons
                // false draws even a single season, while autoSeasons true with one season goes
                // straight to its contents.
                boolean resolvedDisplayAsSeasons = displayAsSeasons != null
                        ? displayAsSeasons : displayAsTrans || seasons.size() > 1;
                boolean resolvedDisplayAsTrans = displayAsTrans;

                // hideSingleSeason also overrides an explicit displayAsSeasons. With exactly one
                // season, neither seasons nor the translation draw flag are shown.
                if (parser.getCapabilities().hideSingleSeason) {
                    if (seasons.size() == 1) {
                        resolvedDisplayAsSeasons = false;
                        resolvedDisplayAsTrans = false;
                    }
                }

                // The translation level is shown only when seasons are not drawn and
                // skipTranslations is false. The chosen season (the selected one, or the first when
                // none is selected) must also have more than one translation, or a single one
                // whose name is not ContentDefaults.DEFAULT_TRANSLATION. Example: one translation
                // named DEFAULT_TRANSLATION goes straight to episodes. The && short-circuits, so
                // the seasons list is not indexed when seasons are drawn. Otherwise it must not be
                // empty.
                boolean isHaveTranslate = !resolvedDisplayAsSeasons && !skipTranslations &&
                        (seasons.get(selectedSeasonIdx != Integer.MIN_VALUE ? selectedSeasonIdx : 0)
                                .getTranslations().size() > 1 ||
                                (!seasons.get(selectedSeasonIdx != Integer.MIN_VALUE ? selectedSeasonIdx : 0)
                                        .getTranslations().isEmpty() &&
                                        !seasons.get(selectedSeasonIdx != Integer.MIN_VALUE ? selectedSeasonIdx : 0)
                                                .getTranslations().get(0).getTranslationName()
                                                .equals(ContentDefaults.DEFAULT_TRANSLATION)));

                // A drill-down into a known season forces the translation level when
                // displayAsEpisodes is set and that season has several translations, even if
                // seasons would be drawn or skipTranslations is true. The first load has no
                // selected season, so this never applies to it.
                if (displayAsEpisodes && selectedSeasonIdx != Integer.MIN_VALUE &&
                        seasons.get(selectedSeasonIdx).getTranslations().size() > 1) {
                    isHaveTranslate = true;
                }

                // Hidden episodes are filtered before the adapter sees the data. The parser's
                // seasonsAsEpisodes capability becomes the adapter's one-episode mode, and
                // displayAsTrans becomes its setIsReallySeasons flag.
                applySeasonsToAdapter(filterHiddenEpisodes(seasons), selectedSeasonIdx, selectedTranslIdx,
                        parser.getCapabilities().seasonsAsEpisodes, resolvedDisplayAsSeasons, resolvedDisplayAsTrans, isHaveTranslate);
                hideLoadingState();
            }

            @Override
            public void onError(Throwable e) {
                // Any load failure, including parser errors, goes to showErrorState, which also
                // stops the refresh indicator.
                showErrorState(e);
            }
        };
    }

    /**
     * Leaves the empty and no-parser views alone; updateEmptyState and showNoParserError manage
     * those.
     */
    private void hideLoadingState() {
        mFileProgress.setVisibility(View.GONE);
        mFileErrorView.setVisibility(View.GONE);
        mFileRecycler.setVisibility(View.VISIBLE);
        mFileRefreshLayout.setRefreshing(false);
    }

    private void showLoadingState() {
        // Setting the flag here makes the next auto-scroll re-read watched marks from the database
        // before it picks a row.
        autoScrollPending = true;
        mFileProgress.setVisibility(View.VISIBLE);
        mFileRecycler.setVisibility(View.GONE);
        mFileEmptyView.setVisibility(View.GONE);
        mFileNoParserView.setVisibility(View.GONE);
        mFileErrorView.setVisibility(View.GONE);
        mFileRefreshLayout.setRefreshing(true);
    }

    /**
     * Does nothing unless hiding unsupported episodes is enabled. It changes the given seasons in
     * place and returns the same list in both branches.
     */
    private ArrayList<Season> filterHiddenEpisodes(ArrayList<Season> seasons) {
        if (AppPrefs.isHideUnsupportedEpisodes()) {
            List<Translation> translations;

            // Uses the adapter's current selectedSeason, not the index passed to the callback, and
            // falls back to season 0. An index out of range gives an empty list, so nothing is
            // filtered.
            try {
                translations = seasons.get(fileAdapter.selectedSeason != Integer.MIN_VALUE ?
                        fileAdapter.selectedSeason : 0).getTranslations();
            } catch (IndexOutOfBoundsException e) {
                translations = new ArrayList<>();
            }

            int hiddenEpisodes = 0;
            for (Translation tl : translations) {
                if (!tl.getEpisodes().isEmpty()) {
                    for (ArrayList<Episode> episodes : tl.getEpisodes()) {
                        Iterator<Episode> it = episodes.iterator();
                        while (it.hasNext()) {
                            // The episode's service is turned into a URL so that
                            // UrlUtils.getDomain can pull out the host, which is the key
                            // getVideoParser looks up. A variant whose host has no video parser is
                            // removed and counted.
                            String dom = "http://" + it.next().getService();
                            Parser p = ParserManager.getVideoParser(UrlUtils.getDomain(dom));
                            if (p == null) {
                                it.remove();
                                hiddenEpisodes++;
                            }
                        }
                    }
                    // The second pass must follow the first, because a group becomes empty only
                    // after its variants were removed. Example: a group of three variants with one
                    // unsupported keeps two, while a group with all unsupported is dropped and
                    // counted three times.
                    Iterator<ArrayList<Episode>> it = tl.getEpisodes().iterator();
                    while (it.hasNext()) {
                        ArrayList<Episode> episodes = it.next();
                        if (episodes.isEmpty()) {
                            it.remove();
                        }
                    }
                }
            }

            // A single toast reports the total, for example 4 when four variants across all groups
            // were removed.
            if (hiddenEpisodes > 0) {
                Toast.makeText(getActivity(), getString(R.string.hided_episodes_toast,
                        hiddenEpisodes), Toast.LENGTH_SHORT).show();
            }

            return seasons;
        }

        return seasons;
    }

    private void applySeasonsToAdapter(ArrayList<Season> seasons, int prevSeasonPos,
                                       int prevTrPos, boolean isOneEpisode,
                                       boolean isDrawSeasons, boolean isDrawTranslate, boolean isHaveTranslate) {
        // Shikimori marks are written into the models before setData, and they only apply when
        // episodes (or seasons acting as episodes) are the drawn level.
        markShikimoriWatched(seasons, isOneEpisode, isDrawSeasons, isHaveTranslate);
        fileAdapter.setPrevSeasonPosition(prevSeasonPos);
        fileAdapter.setPrevTranslationPosition(prevTrPos);
        fileAdapter.setDrawSeasons(isDrawSeasons);
        fileAdapter.setOneEpisode(isOneEpisode);
        fileAdapter.setIsReallySeasons(isDrawTranslate);
        fileAdapter.setHaveTranslate(isHaveTranslate);
        // All level flags and previous positions are set before setData hands the seasons over, so
        // the adapter builds its rows with the final settings.
        fileAdapter.setData(seasons);
        sortItems();

        // Focus is requested on row 0 right after sorting. autoScrollToUnwatched may move it
        // further later.
        scrollToPositionWithFocus(new Handler(), mFileRecycler, 0);

        // Local marks are applied after sorting and before the filters, because the hide methods
        // read the isWatched flags.
        markEpisodesWatched();

        applyWatchedFilters();

        // An empty list just resets the scroll; otherwise the auto-scroll runs, and with
        // autoScrollPending set it first reloads marks.
        if (fileAdapter.getItemCount() == 0) {
            mFileRecycler.scrollToPosition(0);
        } else {
            autoScrollToUnwatched();
        }

        updateEmptyState();
    }

    /**
     * Скролл к первой непросмотренной серии, если такая существует.
     */
    private void autoScrollToUnwatched() {
        // Returns at once when AppManager disallows auto-scroll, or when the user switched it off
        // (on by default).
        if (!AppManager.isAutoScrollAvailable() || !preferences.getBoolean("autoscroll_to_unwatched_episode", true)) {
            return;
        }

        // The pending path hands refreshWatchedState to Aasync and calls this method again through
        // onScrollDone. That second call takes the search branch, because the flag is cleared
        // first.
        if (autoScrollPending) {
            // Первый скролл после загрузки: сначала обновить отметки просмотра из БД, затем повторить скролл
            Aasync.with(this)
                    .doWork(context -> refreshWatchedState(context))
                    .onSuccess(result -> onScrollDone(result))
                    .execute();
        } else {
            // найти первую непросмотренную серию и перейти к ней
            if (!fileAdapter.isSeasons && fileAdapter.getEpisodes().size() > 0) {
                // Only the episode level is searched. Inside each group only the first variant
                // decides, because both branches of the inner if break. Example: groups [watched],
                // [watched], [unwatched] give position 2.
                int unwatchedPosition = -1;
                ListIterator<ArrayList<Episode>> it = fileAdapter.getEpisodes().listIterator();
                List<Episode> items;

                groups:
                while (it.hasNext()) {
                    items = it.next();
                    for (Episode episode : items) {
                        if (!episode.isWatched() && !episode.isShikimoriWatched()) {
                            // nextIndex() - 1 is the index of the group that next() just returned.
                            unwatchedPosition = it.nextIndex() - 1;
                            break;
                        } else if (episode.isWatched() || episode.isShikimoriWatched()) {
                            break;
                        }
                    }
                    if (unwatchedPosition > -1) {
                        break groups;
                    }
                }

                // When every group is watched, or none could be found, the list goes back to the
                // top.
                if (unwatchedPosition == -1) {
                    unwatchedPosition = 0;
                }

                // The scroll is issued first so the target row can be laid out; the focus request
                // then looks it up by layout position.
                mFileRecycler.scrollToPosition(unwatchedPosition);
                scrollToPositionWithFocus(new Handler(), mFileRecycler, unwatchedPosition);
            }
        }
    }

    /**
     * Adapts markEpisodesWatched to Aasync's work signature. The context is ignored, and the
     * returned true is discarded by onScrollDone.
     */
    private Object refreshWatchedState(Context ignored) {
        return markEpisodesWatched();
    }

    /**
     * The flag must be cleared before calling back in; otherwise autoScrollToUnwatched would start
     * another refresh pass and never reach the search.
     */
    private void onScrollDone(Object ignored) {
        autoScrollPending = false;
        autoScrollToUnwatched();
    }

    /**
     * Установить фокус на указанной строке списка
     *
     * @param handler  экземпляр класса Handler
     * @param recycler экземпляр RecyclerView
     * @param position позиция элемента в списке, на котором хотим сфокусориваться
     */
    protected void scrollToPositionWithFocus(Handler handler, RecyclerView recycler, int position) {
        // Posting moves the focus attempt out of the current call stack, and the handler is passed
        // along so that retries reuse it.
        handler.post(() -> requestFocusOnRow(recycler, position, handler));
    }

    private void requestFocusOnRow(RecyclerView rv, int position, Handler handler) {
        // While the RecyclerView is computing layout, the request is posted again until layout
        // finishes. If the row then has no bound holder, for example because it is off screen, no
        // focus is set.
        if (!rv.isComputingLayout()) {
            RecyclerView.ViewHolder viewHolder = rv.findViewHolderForLayoutPosition(position);
            if (viewHolder != null) {
                View itemView = viewHolder.itemView;
                if (itemView != null) {
                    itemView.requestFocus();
                }
            }
        } else {
            scrollToPositionWithFocus(handler, rv, position);
        }
    }

    /**
     * Отметить просмотренные серии по данным из БД.
     *
     * @return всегда ИСТИНА
     */
    private boolean markEpisodesWatched() {
        // Walks every episode group of every translation the adapter currently holds and sets each
        // variant's local watched flag from the database. It returns true only so Aasync has a
        // result.
        Iterator<Translation> translIter = fileAdapter.getTranslations().iterator();

        while (translIter.hasNext()) {
            Translation tl = translIter.next();
            Iterator<ArrayList<Episode>> episodesIter = tl.getEpisodes().iterator();
            while (episodesIter.hasNext()) {
                ArrayList<Episode> episodes = episodesIter.next();

                try {
                    // The query keys on movie id, season and part but not on translation, so one
                    // mark covers that part in every translation. Only the first matching row is
                    // used.
                    List<Watched> items = AniLabXApplication.getDaoSession().getWatchedDao().queryBuilder()
                            .where(WatchedDao.Properties.MovieId.eq(getMovieId()),
                                    WatchedDao.Properties.Season.eq(episodes.get(0).getSeasonPart()),
                                    WatchedDao.Properties.Part.eq(episodes.get(0).getPart())
                            )
                            .list();

                    if (items.size() > 0) {
                        // The float ratio of watched time to duration is compared with the watched
                        // threshold, and all variants of the group get the same result. Example:
                        // 1300 of 1440 gives about 0.90. A zero duration is a mark without a
                        // player's position, which counts as watched, as the list's check icon
                        // shows it; -1337 (marked from the player tab) gives a negative ratio.
                        float res = (float) items.get(0).getEpWatched() / items.get(0).getEpDuration();
                        for (Episode e : episodes) {
                            // The zero-duration test comes first in the ||, so a zero duration
                            // never depends on the infinite or NaN ratio from the division above.
                            e.setWatched(items.get(0).getEpDuration() == 0 || res > AppPrefs.getWatchedThreshold());
                        }
                    } else {
                        for (Episode e : episodes) {
                            e.setWatched(false);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    // An empty group makes get(0) throw. It is logged and skipped, and the
                    // remaining groups are still processed.
                    Log.d("AniLabX", "markEpisodesWatchedFromDB exception occured");
                }
            }
        }
        // Returns true in every case; autoScrollToUnwatched passes it through Aasync only as a
        // completion signal.
        return true;
    }


    /**
     * The no-parser view is hidden only when rows exist. With no rows, the empty view replaces the
     * list.
     */
    private void updateEmptyState() {
        if (fileAdapter.getItemCount() == 0) {
            mFileRecycler.setVisibility(View.GONE);
            mFileEmptyView.setVisibility(View.VISIBLE);
        } else {
            mFileRecycler.setVisibility(View.VISIBLE);
            mFileEmptyView.setVisibility(View.GONE);
            mFileNoParserView.setVisibility(View.GONE);
        }
    }

    /**
     * Показать ошибку "нет парсера"
     */
    private void showNoParserError(String service) {
        // The error shows no retry button; the user can still start onRefresh through the swipe or
        // the menu.
        mFileNoParserView.setText(String.format(getResources().getString(R.string.error_no_parser), service));
        mFileProgress.setVisibility(View.GONE);
        mFileRecycler.setVisibility(View.GONE);
        mFileNoParserView.setVisibility(View.VISIBLE);
    }

    /**
     * Показать ошибку при парсинге
     */
    private void showErrorState(Throwable e) {
        // NephilaParseException shows the parser's own message and gets no retry listener. Other
        // errors are mapped by type to network, server or generic text and retry through
        // onRefresh.
        if (e instanceof NephilaParseException) {
            mFileErrorView.setTitle(R.string.error_information);
            mFileErrorView.setSubtitle(e.getLocalizedMessage());
            mFileErrorView.showRetryButton(false);
        } else {
            if (e instanceof IOException) {
                mFileErrorView.setTitle(R.string.error_network);
                mFileErrorView.setSubtitle(R.string.error_network_subtitle);
            } else if (e instanceof IllegalStateException) {
                mFileErrorView.setTitle(R.string.error_server);
                mFileErrorView.setSubtitle(R.string.error_server_subtitle);
            } else {
                mFileErrorView.setTitle(R.string.error_uncommon);
                mFileErrorView.setSubtitle(R.string.error_uncommon_subtitle);
            }

            mFileErrorView.setOnRetryListener(() -> onRefresh());
            mFileErrorView.showRetryButton(true);
        }

        mFileRefreshLayout.setRefreshing(false);
        mFileProgress.setVisibility(View.GONE);
        mFileRecycler.setVisibility(View.GONE);
        mFileErrorView.setVisibility(View.VISIBLE);
    }

    // Обновление списка (свайп, пункт меню или повтор после ошибки)
    @Override
    public void onRefresh() {
        // Resets the views and autoScrollPending before loading, and passes true so the swipe
        // indicator stays on until the callback or showErrorState clears it.
        showLoadingState();
        loadFiles(true);
    }

    /**
     * Обработчик нажатия на строку сезона/серии/перевода
     *
     * @param v    вью-элемент
     * @param rowN индекс строки
     */
    private void onRowClick(View v, int rowN) {
        // The row's context-menu button opens the action dialog in episode mode, without the
        // browser flag.
        if (v.getId() == R.id.file_context_menu) {
            showItemActionDialog(rowN, false, false);
        } else if (fileAdapter.isSeasons) {
            Log.d(TAG, "recyclerRowClickListener: isSeasons = true");
            // selectedSeason is set first, because the adapter's translation and episode lists
            // reflect the selected season.
            fileAdapter.selectedSeason = rowN;

            // If the season already has translations, the adapter switches to the translation
            // level without a request.
            if (fileAdapter.getTranslations().size() > 0) {
                fileAdapter.setDrawSeasons(false);
                fileAdapter.setHaveTranslate(true);
                fileAdapter.rebuildItems();
                sortItems();
                updateEmptyState();

                scrollToPositionWithFocus(new Handler(), mFileRecycler, 0);
            } else if (fileAdapter.getEpisodes().size() > 0) {
                // If the season has episodes but no translations, the adapter skips straight to
                // the episode level.
                fileAdapter.setDrawSeasons(false);
                fileAdapter.rebuildItems();
                sortItems();
                updateEmptyState();

                scrollToPositionWithFocus(new Handler(), mFileRecycler, 0);
            } else {
                // Without loaded content, the season's link is fetched and the result goes through
                // createSeasonsCallback as a drill-down of this row.
                mFileRecycler.setVisibility(View.GONE);
                mFileProgress.setVisibility(View.VISIBLE);

                Parser parser = isShikimoriTab ?
                        ParserManager.getParserByName(ShikimoriApi.SERVICE_NAME) :
                        ParserManager.getParserByService(content.getMovieService());

                if (parser != null) {
                    // cache() keeps the single result. subscribeOn(io) runs the loader off the
                    // main thread and observeOn(mainThread) delivers the callback where views can
                    // be touched. displayAsSeasons false keeps the season list from being drawn
                    // again, and translations are skipped only for parsers without autoSeasons
                    // whose options skip them.
                    ContentLoader.getInstance()
                            .getSeasonContent(fileAdapter.getData(), rowN,
                                    fileAdapter.getData().get(rowN).getSeasonLink(), parser)
                            .cache()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(createSeasonsCallback(
                                    parser,
                                    rowN,
                                    fileAdapter.selectedTranslation,
                                    false,
                                    !parser.getCapabilities().autoSeasons,
                                    parser.getCapabilities().autoSeasons,
                                    !parser.getCapabilities().autoSeasons && parser.getTranslationOptions().skipTranslations));
                }
                // Focus goes to row 0 at once, before the asynchronous result arrives.
                scrollToPositionWithFocus(new Handler(), mFileRecycler, 0);
            }
        } else if (fileAdapter.isTranslations) {
            Log.d(TAG, "recyclerRowClickListener: isTranslations = true");
            // selectedTranslation is set before the episode check, so getEpisodes reads this
            // translation's episodes.
            fileAdapter.selectedTranslation = rowN;

            // A translation whose link contains the literal "@null" goes straight to the episode
            // level without a request, as do translations whose episodes are already loaded.
            if (fileAdapter.getEpisodes().size() > 0 ||
                    fileAdapter.getTranslations().get(rowN).getTranslationLink().contains("@null")) {
                fileAdapter.setHaveTranslate(false);
                fileAdapter.rebuildItems();
                sortItems();
                updateEmptyState();

                scrollToPositionWithFocus(new Handler(), mFileRecycler, 0);
            } else {
                mFileRecycler.setVisibility(View.GONE);
                mFileProgress.setVisibility(View.VISIBLE);

                Parser parser = isShikimoriTab ?
                        ParserManager.getParserByName(ShikimoriApi.SERVICE_NAME) :
                        ParserManager.getParserByService(content.getMovieService());

                if (parser != null) {
                    // The callback flags (seasons off, translation flag off, displayAsEpisodes
                    // off, skipTranslations on) leave isHaveTranslate false, so the fetched result
                    // is always shown as episodes.
                    ContentLoader.getInstance()
                            .getTranslationContent(fileAdapter.getData(), fileAdapter.selectedSeason, rowN,
                                    fileAdapter.getTranslations().get(rowN).getTranslationLink(), parser)
                            .cache()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(createSeasonsCallback(
                                    parser,
                                    fileAdapter.selectedSeason,
                                    rowN,
                                    false,
                                    false,
                                    false,
                                    true));
                }
                scrollToPositionWithFocus(new Handler(), mFileRecycler, 0);
            }
        } else {
            // A tap on an episode plays it with the default SHOW action and no browser flag.
            openEpisode(rowN, FileAction.SHOW, false);
        }
    }

    /**
     * Обработчик долгого нажатия на строку сезона/серии/перевода
     *
     * @param v    вью-элемент
     * @param rowN индекс строки
     */
    private void onRowLongClick(View v, int rowN) {
        // The long-press dialog appears only on the episode level, or on the season level when
        // seasons stand in for episodes. seasonsAsEpisodes selects the season menu, and true is
        // passed as the browser flag.
        if ((!fileAdapter.isSeasons && !fileAdapter.isTranslations) || (fileAdapter.isSeasons && fileAdapter.seasonsAsEpisodes)) {
            showItemActionDialog(rowN, fileAdapter.seasonsAsEpisodes, true); // отображать диалог для сезонов/серий в зависимости от состояния списка
        }
    }

    /**
     * Показать диалоговое окно с действиями над строкой
     */
    private void showItemActionDialog(int rowNumber, boolean isSeasons, boolean shouldOpenInBrowser) {
        // The menu array depends on whether a Watched row exists, so the mark item can read as
        // mark or unmark. Both arrays must keep the same item order, because onItemActionSelected
        // dispatches by index, not by text.
        DialogBuilder.create(getActivity())
                .title(isSeasons ?
                        fileAdapter.getSeasons().get(rowNumber).getSeasonName() :
                        fileAdapter.getEpisodes().get(rowNumber).get(0).getPart())
                .items(isSeasons ? seasonActionMenuRes(rowNumber) :
                        episodeActionMenuRes(rowNumber))
                .itemsCallback((dialog, itemView, which, text) ->
                        onItemActionSelected(isSeasons, rowNumber, shouldOpenInBrowser, dialog, itemView, which, text))
                .cancelListener(dialogInterface -> onActionDialogCancel(dialogInterface))
                .dismissListener(dialogInterface -> onActionDialogDismiss(dialogInterface))
                .show();
    }

    /**
     * Seasons: 0 toggles the mark, 1 marks from this row. Episodes: 0 play, 1 download, 2 copy
     * (premium), 3 toggle the mark, 4 mark from this row, 5 share. Other indexes do nothing.
     */
    private void onItemActionSelected(boolean isSeasons, int rowNumber, boolean shouldOpenInBrowser,
                                      MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (isSeasons) {
            switch (which) {
                case 0:
                    markSeasonWatched(rowNumber, false);
                    break;
                case 1:
                    markSeasonsFrom(rowNumber);
                    break;
            }
        } else {
            switch (which) {
                case 0:
                    openEpisode(rowNumber, FileAction.SHOW, shouldOpenInBrowser);
                    break;
                case 1:
                    openEpisode(rowNumber, FileAction.DOWNLOAD, shouldOpenInBrowser);
                    break;
                case 2:
                    // When premium features are locked, copying is refused with a toast and
                    // nothing is resolved.
                    if (PremiumFeaturesHelper.isLockPremiumFeatures()) {
                        Toast.makeText(getActivity(), R.string.toast_donate_function, Toast.LENGTH_LONG).show();
                    } else {
                        openEpisode(rowNumber, FileAction.COPY, shouldOpenInBrowser);
                    }
                    break;
                case 3:
                    markEpisodeWatched(rowNumber, false);
                    break;
                case 4:
                    markEpisodesFrom(rowNumber);
                    break;
                case 5:
                    openEpisode(rowNumber, FileAction.SHARE, shouldOpenInBrowser);
                    break;
            }
        }
    }

    /**
     * A cancelled dialog is also dismissed, so both handlers can run for one close, and each one
     * just scrolls again.
     */
    private void onActionDialogCancel(DialogInterface dialogInterface) {
        autoScrollToUnwatched();
    }

    private void onActionDialogDismiss(DialogInterface dialogInterface) {
        autoScrollToUnwatched();
    }

    /**
     * Any Watched row for this id and season name, whatever its part, selects the "watched" menu,
     * so the season item offers to unmark.
     */
    private int seasonActionMenuRes(int rowNumber) {
        Season season = fileAdapter.getSeasons().get(rowNumber);
        return AniLabXApplication.getDaoSession().getWatchedDao()
                .queryBuilder()
                .where(WatchedDao.Properties.MovieId.eq(getMovieId()),
                        WatchedDao.Properties.Season.eq(season.getSeasonName()))
                .count() == 0 ? R.array.file_action_season_names_unwatched : R.array.file_action_season_names_watched;
    }

    private int episodeActionMenuRes(int rowNumber) {
        List<Episode> episodes = fileAdapter.getEpisodes().get(rowNumber);
        String season = episodes.get(0).getSeasonPart();
        String part = episodes.get(0).getPart();
        String animeId = getMovieId();

        // Matches on season and part but not translation, like markEpisodesWatched, so a mark made
        // under another translation still shows as watched.
        return ((AniLabXApplication.getDaoSession().getWatchedDao().queryBuilder()
                .where(WatchedDao.Properties.MovieId.eq(animeId),
                        WatchedDao.Properties.Season.eq(season),
                        WatchedDao.Properties.Part.eq(part)
                ).count() == 0) ? R.array.file_action_names_unwatched : R.array.file_action_names_watched);
    }

    /**
     * Отметить просмотренные файлы аниме
     */
    private void markShikimoriWatched(ArrayList<Season> seasons, boolean isOneEpisode, boolean isDrawSeasons, boolean isHaveTranslate) {
        // Shikimori marks apply only when episodes are drawn directly, or in one-episode mode, and
        // only with a linked Shikimori anime and sync enabled.
        if ((!isDrawSeasons && !isHaveTranslate) || isOneEpisode) {
            if (content.getShikimoriAnime() != null &&
                    AppPrefs.isShikimoriSyncEnabled()) {
                // The user's Shikimori episode count N marks the first N entries in the order the
                // parser delivered them, before any sorting.
                int watchedEpCount = content.getShikimoriAnime().getUserRate().getEpisodes();

                if (isOneEpisode) {
                    if (watchedEpCount > 0) {
                        // In one-episode mode each season is one entry. Example: N = 3 with five
                        // seasons marks seasons 0 to 2.
                        for (int i = 0; i < watchedEpCount && i < seasons.size(); i++) {
                            seasons.get(i).setShikimoriWatched(true);
                        }
                    }
                } else {
                    // Otherwise the first N groups of every translation of season 0 are marked,
                    // with all their variants. Example: N = 2 and groups [a1, a2], [b], [c] mark
                    // a1, a2 and b.
                    ArrayList<Translation> translations = seasons.get(0).getTranslations();
                    if (watchedEpCount > 0) {
                        for (Translation tl : translations) {
                            for (int i = 0; i < watchedEpCount &&
                                    i < tl.getEpisodes().size(); i++) {
                                for (Episode e : tl.getEpisodes().get(i)) {
                                    e.setShikimoriWatched(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Обработка нажатия на пункт сезона "Отметить просмотренным"
     */
    private void markSeasonWatched(int rowNumber, boolean shouldSkipChecks) {
        // Rows past the end of the season list are ignored, which lets markSeasonsFrom pass any
        // index below the adapter's item count.
        if (rowNumber < fileAdapter.getSeasons().size()) {
            Season season = fileAdapter.getSeasons().get(rowNumber);
            markSeasonWatchedInDb(season, shouldSkipChecks);
        }
    }

    /**
     * Отметить просмотренным сезон
     */
    private void markSeasonWatchedInDb(Season season, boolean shouldSkipChecks) {
        // Without a movie id or season name no row can be keyed, so a fixed toast is shown and
        // nothing is stored.
        if (getMovieId() == null || season.getSeasonName() == null) {
            Toast.makeText(getActivity(), "Unable mark seasonAsEpisode as watched!", Toast.LENGTH_SHORT).show();
            return;
        }

        // проверить, есть ли сезон в истории просмотра
        if (AniLabXApplication.getDaoSession().getWatchedDao().queryBuilder()
                .where(WatchedDao.Properties.MovieId.eq(getMovieId()),
                        WatchedDao.Properties.Season.eq(season.getSeasonName()),
                        WatchedDao.Properties.Part.eq("UnknownEpisode")
                ).count() == 0) {
            // A season mark is one row with part "UnknownEpisode" and the default translation. The
            // HistoryInfo is created or refreshed first so the row can carry its id.
            HistoryInfo historyInfo = ensureHistoryInfo();
            Watched item = new Watched(
                    getMovieId(), season.getSeasonName(), ContentDefaults.DEFAULT_TRANSLATION, "UnknownEpisode",
                    System.currentTimeMillis(), historyInfo.getId());
            AniLabXApplication.getDaoSession().getWatchedDao().insert(item);
        } else {
            // An existing mark is removed only when checks are not skipped. The delete covers
            // every row of that season, episode marks included, and session.clear() drops the
            // cached entities.
            if (!shouldSkipChecks) {
                AniLabXApplication.getDaoSession().getWatchedDao().queryBuilder()
                        .where(WatchedDao.Properties.MovieId.eq(getMovieId()),
                                WatchedDao.Properties.Season.eq(season.getSeasonName())
                        ).buildDelete().executeDeleteWithoutDetachingEntities();
                AniLabXApplication.getDaoSession().clear();
            }
        }

        // Filters and refresh run even when nothing changed, so bulk marking redraws after every
        // row.
        applyWatchedFilters();

        fileAdapter.refresh();
    }

    /**
     * Обработка нажатия на пункт сезона "Отметить просмотренными с этого и выше"
     */
    private void markSeasonsFrom(int rowNumber) {
        // Ascending order walks from this row down to row 0, descending order from this row to the
        // end. In both cases this season and every season before it in ascending order get marked.
        // Skipped checks keep existing marks instead of toggling them off.
        int itemCount = fileAdapter.getItemCount();
        if (content.isFilesOrder()) {
            for (int i = rowNumber; i >= 0; i--) {
                markSeasonWatched(i, true);
            }
        } else {
            for (int i = rowNumber; i < itemCount; i++) {
                markSeasonWatched(i, true);
            }
        }
    }

    /**
     * Обработка нажатия на пункт серии "Отметить просмотренной"
     */
    private void markEpisodeWatched(int rowNumber, boolean shouldSkipChecks) {
        // The first variant supplies the season, translation and part keys for the whole group.
        if (rowNumber < fileAdapter.getEpisodes().size()) {
            ArrayList<Episode> list = fileAdapter.getEpisodes().get(rowNumber);
            String season = list.get(0).getSeasonPart();
            String translation = list.get(0).getTranslationPart();
            String part = list.get(0).getPart();

            // isPlayerTab is false here, so a menu mark keeps the default duration that
            // markEpisodesWatched counts as watched.
            markEpisodeWatchedInDb(list.get(0), season, translation, part, false, shouldSkipChecks);
        }
    }

    /**
     * Отметить просмотренным данную серию
     */
    private void markEpisodeWatchedInDb(Episode episode, String season, String translation,
                                        String part, boolean isPlayerTab, boolean shouldSkipChecks) {
        // A missing key makes the mark impossible; a fixed toast is shown and the database is
        // untouched.
        if (getMovieId() == null || season == null || translation == null || part == null) {
            Toast.makeText(getActivity(), "Unable mark episode as watched!", Toast.LENGTH_SHORT).show();
            return;
        }

        // проверить, есть ли серия в истории просмотра
        if (AniLabXApplication.getDaoSession().getWatchedDao().queryBuilder()
                .where(WatchedDao.Properties.MovieId.eq(getMovieId()),
                        WatchedDao.Properties.Season.eq(season),
                        WatchedDao.Properties.Translation.eq(translation),
                        WatchedDao.Properties.Part.eq(part)
                ).count() == 0) {
            // The existence check includes translation, so a part marked under another translation
            // gets a new row here.
            HistoryInfo historyInfo = ensureHistoryInfo();
            Watched item = new Watched(
                    getMovieId(),
                    season, translation, part,
                    System.currentTimeMillis(),
                    historyInfo.getId());
            if (isPlayerTab) {
                item.setEpDuration(-1337);
            }
            AniLabXApplication.getDaoSession().getWatchedDao().insert(item);
            // Only the given episode object is flagged; markEpisodesWatched later copies the state
            // to every variant of its group.
            episode.setWatched(true);
        } else {
            // Unmarking deletes rows by movie, season and part without translation, so it removes
            // the marks of that part in every translation.
            if (!shouldSkipChecks) {
                AniLabXApplication.getDaoSession().getWatchedDao().queryBuilder()
                        .where(WatchedDao.Properties.MovieId.eq(getMovieId()),
                                WatchedDao.Properties.Season.eq(season),
                                WatchedDao.Properties.Part.eq(part)
                        ).buildDelete().executeDeleteWithoutDetachingEntities();
                AniLabXApplication.getDaoSession().clear();

                episode.setWatched(false);
            }
        }

        // Filters run after the flag change, so with "sort_unwatched" checked a freshly marked
        // group disappears at once.
        applyWatchedFilters();

        fileAdapter.refresh();
    }

    // получить ID фильма
    private String getMovieId() {
        // Watched rows and the adapter are keyed by this id (history by the content id). On the
        // Shikimori tab it is built from the Shikimori anime id rather than the content id.
        return isShikimoriTab ?
                IdUtils.buildId("shikimori", String.valueOf(content.getShikimoriAnime().getId())) :
                content.getMovieId();
    }

    /**
     * There is one HistoryInfo per content id (the Shikimori tab's marks too). An existing record
     * is reused and its last-watched time is refreshed on every mark.
     */
    private HistoryInfo ensureHistoryInfo() {
        HistoryInfo historyInfo;
        // Existence is checked with count() and the row is then loaded with list(), taking the
        // first match.
        if (AniLabXApplication.getDaoSession().getHistoryInfoDao().queryBuilder()
                .where(HistoryInfoDao.Properties.MovieId.eq(content.getMovieId())).count() == 0) {
            // A new record copies title, additional title, original image, link and service from
            // the content, and it is inserted before its id is given to Watched rows.
            historyInfo = new HistoryInfo(
                    content.getMovieId(),
                    content.getTitle(), content.getAdditionalTitle(),
                    content.getInfo().getImages().getOriginal(),
                    content.getMovieLink(), content.getMovieService());
            historyInfo.setLastWatched(System.currentTimeMillis());
            AniLabXApplication.getDaoSession().getHistoryInfoDao().insert(historyInfo);
        } else {
            List<HistoryInfo> list = AniLabXApplication.getDaoSession().getHistoryInfoDao().queryBuilder()
                    .where(HistoryInfoDao.Properties.MovieId.eq(content.getMovieId())).list();
            historyInfo = list.get(0);
            historyInfo.setLastWatched(System.currentTimeMillis());
            AniLabXApplication.getDaoSession().getHistoryInfoDao().update(historyInfo);
        }
        return historyInfo;
    }

    /**
     * Обработка нажатия на пункт серии "Отметить просмотренными с этой и выше"
     */
    private void markEpisodesFrom(int rowNumber) {
        // Same walk as markSeasonsFrom. Example: a descending list of ten groups with row 4 marks
        // rows 4 through 9. Indexes past the episode list are ignored by markEpisodeWatched.
        int itemCount = fileAdapter.getItemCount();

        if (content.isFilesOrder()) {
            for (int i = rowNumber; i >= 0; i--) {
                markEpisodeWatched(i, true);
            }
        } else {
            for (int i = rowNumber; i < itemCount; i++) {
                markEpisodeWatched(i, true);
            }
        }
    }

    /**
     * Поделиться ссылкой на серию
     */
    private void shareLink(String fallbackLink, String link) {
        String contentName = content.getTitle();
        String text;
        // With premium locked, only the fallback link is shared; otherwise the text also carries
        // the resolved link.
        if (PremiumFeaturesHelper.isLockPremiumFeatures()) {
            text = String.format(getResources()
                    .getString(R.string.share_text_episode_simple), contentName, episodeTitle, fallbackLink);
        } else {
            text = String.format(getResources()
                    .getString(R.string.share_text), contentName, episodeTitle, fallbackLink, link);
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        getActivity().startActivity(Intent.createChooser(sendIntent, getActivity().getResources().getString(R.string.action_share)));
    }

    /**
     * Открыть серию в зависимости от выбранного действия
     */
    private void openEpisode(int episodeNumber, FileAction action, boolean showInWeb) {
        // An index past the last group returns quietly; this also covers clicks after filtering
        // shrank the list.
        if (episodeNumber > fileAdapter.getEpisodes().size() - 1) {
            // такой серии нету
            return;
        }

        ArrayList<Episode> episodes = fileAdapter.getEpisodes().get(episodeNumber);
        boolean isHavePartVariant = false;
        List<VideoService> videoServices = new ArrayList<>();

        episodeTitle = episodes.get(0).getPart();

        // The saved fields are cleared before anything else, so a result from an earlier episode
        // cannot update this one if startEpisodePlayback is never reached.
        savedMovieId = null;
        savedSeasonPart = null;
        savedTranslationPart = null;
        savedPart = null;

        // формировать массив видео-сервисов
        for (Episode e : episodes) {
            // One VideoService per variant, keyed by the host of its service. The dialogs below
            // index into this list and episodes in the same order.
            videoServices.add(new VideoService(UrlUtils.getDomain("http://" + e.getService()), e.getService(),
                    e.isDirectLink(), e.isContentLink(), e.getOriginalLink(), e.getDownloadLink(),
                    e.getFiles()));
            // The flag is overwritten on each pass, so the last variant's value decides whether
            // variants or services are offered.
            isHavePartVariant = e.isHasEpisodeVariants();
        }

        // формировать массив данных для диалогового окна
        List<String> values = new ArrayList<>();
        for (VideoService s : videoServices) {
            values.add(s.getValue());
        }

        // With variants, the picker lists part names; otherwise it lists service names. A single
        // entry skips the dialog and uses index 0.
        if (isHavePartVariant) {
            List<String> variants = new ArrayList<>();
            for (Episode e : episodes) {
                variants.add(e.getPart());
            }

            // показать диалоговое окно выбора варианта серии
            if (variants.size() == 1) {
                startEpisodePlayback(action, episodes, videoServices, 0, showInWeb);
            } else {
                // The chosen index goes straight to startEpisodePlayback, where it selects both
                // the VideoService and, through it, the video parser.
                DialogBuilder.create(getActivity())
                        .title(R.string.dialog_select_variant_title)
                        .items(variants
                                .toArray(new String[variants.size()]))
                        .itemsCallback((dialog, itemView, which, text) ->
                                onVariantSelected(action, episodes, videoServices, showInWeb, dialog, itemView, which, text))
                        .cancelListener(dialogInterface -> onVariantPickCancel(dialogInterface))
                        .dismissListener(dialogInterface -> onVariantPickDismiss(dialogInterface))
                        .show();
            }
        } else {
            // показать диалоговое окно выбора сервиса видео-плеера
            if (videoServices.size() == 1) {
                startEpisodePlayback(action, episodes, videoServices, 0, showInWeb);
            } else {
                DialogBuilder.create(getActivity())
                        .title(R.string.dialog_select_service)
                        .items(values
                                .toArray(new String[values.size()]))
                        .itemsCallback((dialog, itemView, which, text) ->
                                onServiceSelected(action, episodes, videoServices, showInWeb, dialog, itemView, which, text))
                        .cancelListener(dialogInterface -> onServicePickCancel(dialogInterface))
                        .dismissListener(dialogInterface -> onServicePickDismiss(dialogInterface))
                        .show();
            }
        }

    }

    /**
     * which is the position in the part-name list, which matches videoServices because both were
     * built from episodes in one order.
     */
    private void onVariantSelected(FileAction action, ArrayList<Episode> episodes,
                                   List<VideoService> videoServices, boolean showInWeb,
                                   MaterialDialog dialog, View itemView, int which, CharSequence text) {
        startEpisodePlayback(action, episodes, videoServices, which, showInWeb);
    }

    private void onVariantPickCancel(DialogInterface dialogInterface) {
        autoScrollToUnwatched();
    }

    private void onVariantPickDismiss(DialogInterface dialogInterface) {
        autoScrollToUnwatched();
    }

    private void onServiceSelected(FileAction action, ArrayList<Episode> episodes,
                                   List<VideoService> videoServices, boolean showInWeb,
                                   MaterialDialog dialog, View itemView, int which, CharSequence text) {
        startEpisodePlayback(action, episodes, videoServices, which, showInWeb);
    }

    private void onServicePickCancel(DialogInterface dialogInterface) {
        autoScrollToUnwatched();
    }

    private void onServicePickDismiss(DialogInterface dialogInterface) {
        autoScrollToUnwatched();
    }

    /**
     * Open chosen episode variant with parser
     *
     * @param action        action we should perform on link
     * @param episodes      array of episodes
     * @param videoServices array of video services of episode
     * @param which         index of item in list, selected by user
     * @param showInWeb     flag passed on to the player and quality selection
     */
    private void startEpisodePlayback(
            FileAction action, ArrayList<Episode> episodes,
            List<VideoService> videoServices, int which, boolean showInWeb) {
        // Both parsers are looked up here. videoServiceParser may be null, which later leads to
        // the no-parser dialog instead of a parse.
        Parser originalParser = isShikimoriTab ?
                ParserManager.getParserByName(ShikimoriApi.SERVICE_NAME) :
                ParserManager.getParserByService(content.getMovieService());
        Parser videoServiceParser =
                ParserManager.getVideoParser(videoServices.get(which).getKey());

        String season = episodes.get(0).getSeasonPart();
        String translation = episodes.get(0).getTranslationPart();
        String part = episodes.get(0).getPart();

        // The saved fields are set before the quota check, so a blocked download still leaves them
        // pointing at this episode.
        savedMovieId = getMovieId();
        savedSeasonPart = season;
        savedTranslationPart = translation;
        savedPart = part;
        savedEpisodes = episodes;

        // A download past the quota shows a dialog whose neutral button opens donations, and stops
        // here.
        if (action == FileAction.DOWNLOAD && !PremiumFeaturesHelper.checkDownloadsEligible(false)) {
            // если действие - скачать, а скачать еще нельзя
            DialogBuilder.create(getActivity())
                    .title(R.string.dialog_sorry_title)
                    .content(R.string.dialog_download_quota_summary)
                    .neutralText(R.string.donation_help)
                    .positiveText(R.string.permission_dialog_ok)
                    .onNeutral((dialog, dialogAction) ->
                            onQuotaDialogConfirmed(dialog, dialogAction))
                    .show();
            return;
        }

        // A service entry that is not yet a content link is first resolved through the original
        // parser. takeUntil(Single.timer) makes the request fail with a CancellationException once
        // the parse timeout passes.
        if (!videoServices.get(which).isContentLink()) {
            progressDialog.show();
            ApiRequest.request(
                    ContentLoader.getInstance().getContentLink(originalParser,
                            videoServices.get(which).getOriginalUrl()),
                    "DDF@performAction", true, false)
                    .takeUntil(Single.timer(AppPrefs.getParseTimeout(), TimeUnit.MILLISECONDS))
                    .subscribe(createContentLinkObserver(originalParser, action, videoServices, which, showInWeb));
        } else {
            playOrResolve(originalParser, videoServiceParser, action, videoServices, which, showInWeb);
        }
    }

    /**
     * The neutral button of the quota dialog opens the donation screen.
     */
    private void onQuotaDialogConfirmed(MaterialDialog dialog, DialogAction which) {
        AppManager.openDonation(getActivity());
    }

    /**
     * Return observer that handles extracting episode link from content link
     *
     * @param originalParser  parser used to get episode link
     * @param action          action we should perform on link
     * @param videoServices   array of video services of episode
     * @param position        position of service
     * @param isPlayerTab     flag passed on to the player and quality selection
     */
    private SingleObserver<String> createContentLinkObserver(
            Parser originalParser, FileAction action,
            List<VideoService> videoServices, int position, boolean isPlayerTab) {
        // On success the chosen VideoService is rewritten in place with the resolved link's host,
        // display name and URL and is flagged as a content link, so playOrResolve treats it as
        // already resolved.
        return new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String link) {
                progressDialog.dismiss();
                videoServices.get(position).setKey(UrlUtils.getDomain(link));
                videoServices.get(position).setValue(UrlUtils.getDisplayName(link));
                videoServices.get(position).setContentLink(true);
                videoServices.get(position).setOriginalUrl(link);

                // The video parser is looked up again, because the resolved host can differ from
                // the one the entry started with.
                Parser videoServiceParser =
                        ParserManager.getVideoParser(videoServices.get(position).getKey());

                playOrResolve(originalParser, videoServiceParser, action, videoServices, position, isPlayerTab);
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                // Errors, including the timeout, dismiss the progress dialog and show a toast on
                // the UI thread.
                getActivity().runOnUiThread(() -> showUnableToGetDataToast());
            }

            private void showUnableToGetDataToast() {
                Toast.makeText(getActivity(), R.string.error_unable_to_get_data, Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Start playback or download of episode, or getting variants from website
     */
    private void playOrResolve(Parser originalParser, Parser videoServiceParser,
                               FileAction action, List<VideoService> videoServices,
                               int which, boolean isPlayerTab) {
        // With the web-based player, parsers that offer translation variants parse them for
        // non-direct links; everything else opens the original URL with the parser's headers.
        if (preferences.getString("video_player", "ask").equals("web-based")) {
            // использовать встроенный HTML5 видео-плеер, если эта функция включена в настройках
            if (originalParser.getTranslationVariantTypes() != null &&
                    !originalParser.getTranslationVariantTypes().isEmpty() &&
                    !videoServices.get(which).isDirectLink()) {

                // Парсер поддерживает получение вариантов перевода для серии, используем его
                parseInBackground(action, originalParser, videoServices, which, isPlayerTab);
            } else {
                // Не используем функцию получения вариантов перевода, ссылка обычно на самом сайте
                AppManager.openWebPlayer(
                        getActivity(), this,
                        videoServices.get(which).getOriginalUrl(),
                        originalParser.getVideoConfig().getHeaders(),
                        this);
            }
        } else {
            // For other players the variant path also requires that the parser has no direct
            // player configured.
            if (originalParser.getTranslationVariantTypes() != null &&
                    !originalParser.getTranslationVariantTypes().isEmpty() &&
                    !videoServices.get(which).isDirectLink() &&
                    originalParser.getVideoConfig().getDirectPlayer() == null) {
                // Парсер поддерживает получение вариантов перевода для серии, используем его
                parseInBackground(action, originalParser, videoServices, which, isPlayerTab);
            } else {
                // getDownloadUrl() must not be null for direct links. An empty value means the
                // link is broken.
                if (videoServices.get(which).isDirectLink() && videoServices.get(which).getDownloadUrl().isEmpty()) {
                    // прямая ссылка пустая - сообщить, что ссылка битая
                    showLinkBrokenToast();
                } else if (videoServices.get(which).isDirectLink() && videoServices.get(which).getFiles() != null) {
                    // выбрать качество видео
                    playWithQuality(null, videoServices.get(which).getFiles(), action, isPlayerTab);
                } else {
                    // A direct link without files becomes a ParseLink with empty subtitles and the
                    // headers from the last parse, if there was one.
                    if (videoServices.get(which).isDirectLink()) {
                        // создаем ParseLink для дальнейшего использования
                        ParseLink link = new ParseLink(videoServices.get(which).getOriginalUrl(),
                                videoServices.get(which).getDownloadUrl(),
                                new Subtitles(),
                                videoServices.get(which).getFiles(),
                                lastParseLink == null ? new HashMap<>() : lastParseLink.getHeadersForOriginalLink(),
                                lastParseLink == null ? new HashMap<>() : lastParseLink.getHeadersForVideo());

                        switch (action) {
                            case SHOW:
                                AppManager.playVideo(
                                        getActivity(), this, content,
                                        link,
                                        episodeTitle, savedSeasonPart, savedTranslationPart,
                                        isPlayerTab,
                                        this);
                                break;
                            case DOWNLOAD:
                                if (link.getFiles() != null) {
                                    // выбрать качество видео
                                    playWithQuality(link.getSubtitles(), link.getFiles(), FileAction.DOWNLOAD, isPlayerTab);
                                } else {
                                    downloadUrl(link.getDownloadLink(), link.getHeadersForVideo());
                                }
                                break;

                            case COPY:
                                if (link.getFiles() != null) {
                                    // выбрать качество видео
                                    playWithQuality(link.getSubtitles(), link.getFiles(), FileAction.COPY, isPlayerTab);
                                } else {
                                    AppManager.copyToClipboard(getActivity(),
                                            getActivity().findViewById(R.id.viewpager), link.getDownloadLink());
                                }
                                break;

                            case SHARE:
                                if (link.getFiles() != null) {
                                    // выбрать качество видео
                                    playWithQuality(link.getSubtitles(), link.getFiles(), FileAction.SHARE, isPlayerTab);
                                } else {
                                    shareLink(link.getOriginalLink(), link.getDownloadLink());
                                }
                                break;
                        }
                    } else {
                        // Non-direct links without variant support go through the video service's
                        // parser.
                        dispatchPlayback(action, originalParser, videoServiceParser, videoServices, which, isPlayerTab);
                    }
                }
            }
        }
    }

    private void parseInBackground(FileAction action, Parser originalParser,
                                   List<VideoService> videoServices, int which, boolean isPlayerTab) {
        progressDialog.show();
        // Aasync.without() runs fetchParsedVideo without tying the job to this fragment. The
        // dialog opened on success dismisses the progress dialog, and a failure dismisses it
        // through showParseError.
        Aasync.without()
                .doWork(context -> {
                    return fetchParsedVideo(videoServices, which, originalParser, context);
                })
                .onSuccess(result -> {
                    onParsedVideoReady(originalParser, videoServices, which, action, isPlayerTab, result);
                })
                .onError(error -> onParseFailed(error))
                .execute();
    }

    /**
     * The checked exceptions declared here come from the blocking call and end up in
     * onParseFailed.
     */
    private Object fetchParsedVideo(List<VideoService> videoServices, int which,
                                    Parser originalParser, Context ignored)
            throws InterruptedException, ExecutionException {
        return contentLoader.getTranslationVariants(
                videoServices.get(which).getOriginalUrl(),
                originalParser);
    }

    /**
     * The unchecked cast relies on getTranslationVariants returning a TreeMap keyed by translation
     * type.
     */
    private void onParsedVideoReady(Parser originalParser, List<VideoService> videoServices,
                                    int which, FileAction action, boolean isPlayerTab, Object result) {
        showTranslationTypeDialog((TreeMap<TranslationVariant.TranslationType, List<TranslationVariant>>) result,
                originalParser,
                videoServices.get(which),
                action,
                isPlayerTab);
    }

    /**
     * The error is ignored; only a generic toast is shown, on the UI thread.
     */
    private void onParseFailed(Object error) {
        getActivity().runOnUiThread(() -> showParseError());
    }

    /**
     * Show error after fail in parsing
     */
    private void showParseError() {
        // The progress dialog is closed before the toast, so a failed parse does not leave it
        // blocking the screen.
        progressDialog.dismiss();
        Toast.makeText(getActivity(), R.string.error_unable_to_get_data, Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike onVariantChosen, this parse request has no takeUntil timeout.
     */
    private void dispatchPlayback(FileAction action, Parser originalParser,
                                  Parser videoServiceParser, List<VideoService> videoServices,
                                  int which, boolean isPlayerTab) {
        // Without a video parser the progress dialog is not shown and the user picks the
        // repository, web player or close instead.
        if (videoServiceParser == null) {
            showNoParserDialog(videoServices.get(which));
        } else {
            progressDialog.show();
            // получить ссылку на файлы серии
            Single<ParseLink> parseLinkO =
                    ApiRequest.request(ContentLoader.getInstance()
                                    .getParseLink(getActivity(), videoServices.get(which).getOriginalUrl(),
                                            originalParser, videoServiceParser, waitCallback),
                            "DFF@performAction", true, false);
            subscribeParseLink(action, parseLinkO, videoServices.get(which), isPlayerTab);
        }
    }

    /**
     * Each action gets its own observer. All of them store lastParseLink, route files through the
     * quality choice, and fall back to the web player on error.
     */
    private void subscribeParseLink(FileAction action, Single<ParseLink> parseLinkO,
                                    VideoService videoService, boolean isPlayerTab) {
        switch (action) {
            case SHOW:
                parseLinkO.subscribe(createParseObserver(videoService, isPlayerTab));
                break;
            case DOWNLOAD:
                parseLinkO.subscribe(createDownloadObserver(videoService, isPlayerTab));
                break;
            case COPY:
                parseLinkO.subscribe(createCopyObserver(videoService, isPlayerTab));
                break;
            case SHARE:
                parseLinkO.subscribe(createShareObserver(videoService, isPlayerTab));
                break;
        }
    }

    private void showNoParserDialog(VideoService videoService) {
        // A display name of "." is replaced by the service key, so the dialog names something
        // readable.
        final String serviceName = videoService.getValue().equals(".") ?
                videoService.getKey() : videoService.getValue();

        DialogBuilder.create(getActivity())
                .title(R.string.dialog_no_content_parser_title)
                .content(String.format(getString(R.string.dialog_no_content_parser_summary), serviceName))
                .positiveText(R.string.dialog_no_content_parser_open_repo)
                .neutralText(R.string.dialog_no_content_parser_open_web_player)
                .negativeText(R.string.close)
                .onPositive((dialog, which) ->
                        openRepositoryScreen(dialog, which))
                .onNeutral((dialog, which) ->
                        openInWebPlayer(videoService, dialog, which))
                .cancelListener(dialogInterface -> onNoParserPickCancel(dialogInterface))
                .dismissListener(dialogInterface -> onNoParserPickDismiss(dialogInterface))
                .build()
                .show();
    }

    /**
     * The repository screen opens with "hide_catalogs" set to true.
     */
    private void openRepositoryScreen(MaterialDialog dialog, DialogAction which) {
        Intent intent = new Intent(getActivity(), RepositoryActivity.class);
        intent.putExtra("hide_catalogs", true);
        startActivity(intent);
    }

    /**
     * The web player gets the base URL of the content link as Referer.
     */
    private void openInWebPlayer(VideoService videoService, MaterialDialog dialog, DialogAction which) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Referer", UrlUtils.getBaseUrl(content.getMovieLink()));

        AppManager.openWebPlayer(getActivity(), this, videoService.getOriginalUrl(), headers, this);
    }

    /**
     * Closing the no-parser dialog re-runs the auto-scroll.
     */
    private void onNoParserPickCancel(DialogInterface dialogInterface) {
        autoScrollToUnwatched();
    }

    private void onNoParserPickDismiss(DialogInterface dialogInterface) {
        autoScrollToUnwatched();
    }

    private void showTranslationTypeDialog(
            TreeMap<TranslationVariant.TranslationType, List<TranslationVariant>> translationVariants,
            Parser originalParser, VideoService videoService, FileAction action, boolean isPlayerTab) {
        progressDialog.dismiss();

        List<String> titles = new ArrayList<>();
        // values() and keySet() of one TreeMap iterate in the same key order, so title i and value
        // list i belong together. Enum keys sort by declaration order.
        List<List<TranslationVariant>> values = new ArrayList<>(translationVariants.values());

        // Each translation type gets a fixed string; any type without its own string gets the
        // unknown label.
        for (TranslationVariant.TranslationType type : translationVariants.keySet()) {
            switch (type) {
                case RAW:
                    titles.add(getString(R.string.translation_type_raw));
                    break;
                case SUBEN:
                    titles.add(getString(R.string.translation_type_en_sub));
                    break;
                case SUBJA:
                    titles.add(getString(R.string.translation_type_ja_sub));
                    break;
                case SUBRU:
                    titles.add(getString(R.string.translation_type_ru_sub));
                    break;
                case VOICEEN:
                    titles.add(getString(R.string.translation_type_en_dub));
                    break;
                case VOICERU:
                    titles.add(getString(R.string.translation_type_ru_dub));
                    break;
                // New types added to the enum end up here until they get their own string.
                default:
                    titles.add(getString(R.string.translation_type_unknown));
            }
        }

        DialogBuilder.create(getActivity())
                .title(R.string.translation_type_title)
                .items(titles)
                .itemsCallback((dialog, itemView, which, text) ->
                        onTranslationTypeSelected(values, originalParser, videoService, action, isPlayerTab, dialog, itemView, which, text))
                .cancelListener(dialogInterface -> onTranslationTypeCancel(dialogInterface))
                .dismissListener(dialogInterface -> onTranslationTypeDismiss(dialogInterface))
                .show();
    }

    /**
     * The second dialog lists the authors of the chosen type. Its index picks from
     * values.get(which), which was built in the same order.
     */
    private void onTranslationTypeSelected(List<List<TranslationVariant>> values, Parser originalParser,
                                           VideoService videoService, FileAction action,
                                           boolean isPlayerTab, MaterialDialog dialog, View itemView, int which, CharSequence text) {
        List<String> titles = new ArrayList<>();
        for (TranslationVariant variant : values.get(which)) {
            titles.add(variant.getAuthor());
        }
        showVariantDialog(titles, values.get(which),
                originalParser, videoService, action, isPlayerTab);
    }

    private void onTranslationTypeCancel(DialogInterface dialogInterface) {
        autoScrollToUnwatched();
    }

    private void onTranslationTypeDismiss(DialogInterface dialogInterface) {
        autoScrollToUnwatched();
    }

    /**
     * Author titles and variants share one order, so the picked index selects the matching variant
     * in onVariantChosen.
     */
    private void showVariantDialog(List<String> titles, List<TranslationVariant> values,
                                   Parser originalParser, VideoService videoService,
                                   FileAction action, boolean isPlayerTab) {
        DialogBuilder.create(getActivity())
                .title(R.string.translation_variant_title)
                .items(titles)
                .itemsCallback((dialog, itemView, which, text) ->
                        onVariantChosen(videoService, values, originalParser, action, isPlayerTab, dialog, itemView, which, text))
                .cancelListener(dialogInterface -> onVariantChooserCancel(dialogInterface))
                .dismissListener(dialogInterface -> onVariantChooserDismiss(dialogInterface))
                .show();
    }

    /**
     * The progress dialog opens first, and each branch closes it itself, except the parse path,
     * whose observer does.
     */
    private void onVariantChosen(VideoService videoService, List<TranslationVariant> values,
                                 Parser originalParser, FileAction action,
                                 boolean isPlayerTab, MaterialDialog dialog, View itemView, int which, CharSequence text) {
        progressDialog.show();

        // The parser comes from the episode's own service key, not from the variant's URL.
        Parser videoServiceParser = ParserManager.getVideoParser(videoService.getKey());

        if (preferences.getString("video_player", "ask").equals("web-based")) {
            // использовать встроенный HTML5 видео-плеер, если эта функция включена в настройках
            AppManager.openWebPlayer(
                    getActivity(), this,
                    values.get(which).getOriginalUrl(),
                    originalParser.getVideoConfig().getHeaders(),
                    this);
            progressDialog.dismiss();
        } else {
            // A missing parser closes the progress dialog and offers the repository or web player.
            if (videoServiceParser == null) {
                progressDialog.dismiss();
                showNoParserDialog(videoService);
            } else {
                // получить ссылку на файлы серии
                Single<ParseLink> parseLinkO =
                        ApiRequest.request(ContentLoader.getInstance().getParseLink(getActivity(),
                                        values.get(which).getOriginalUrl(),
                                        originalParser, videoServiceParser, waitCallback),
                                "DFF@selectTranslationVariant", true, false)
                                .takeUntil(Single.timer(AppPrefs.getParseTimeout(), TimeUnit.MILLISECONDS));
                // This request stops after the parse timeout through takeUntil, and the observer's
                // onError then opens the web player with a Referer.
                subscribeParseLink(action, parseLinkO, videoService, isPlayerTab);
            }
        }
    }

    private void onVariantChooserCancel(DialogInterface dialogInterface) {
        autoScrollToUnwatched();
    }

    private void onVariantChooserDismiss(DialogInterface dialogInterface) {
        autoScrollToUnwatched();
    }

    /**
     * Выбор части видео и скачивание оной
     *
     * @param urls    список ссылок с каждой части сезона
     * @param headers список загаловков требуемых для скачивания
     */
    private void chooseDownloadPart(ArrayList<String> urls, HashMap<String, String> headers) {
        // An empty list shows the broken-link toast, a single URL downloads directly, and several
        // URLs get a part picker.
        if (urls.isEmpty()) {
            // список ссылок пуст
            Toast.makeText(getActivity(), getActivity().getString(R.string.link_is_broken), Toast.LENGTH_SHORT).show();
        } else if (urls.size() == 1) {
            // всего 1 часть видео, скачиваем без вопросов
            downloadUrl(urls.get(0), headers);
        } else {
            // несколько частей, предложим выбрать часть
            ArrayList<String> allParts = new ArrayList<>();
            // Part names are numbered from 1. Example: three URLs give names for 1, 2 and 3, and
            // picking the second downloads urls[1] with that name as suffix.
            for (int i = 1; i <= urls.size(); i++) {
                allParts.add(String.format(getString(R.string.download_part_name), i));
            }

            if (!allParts.isEmpty()) {
                DialogBuilder.create(getActivity())
                        .title(R.string.dialog_download_part_title)
                        .content(R.string.dialog_download_part_summary)
                        .items(allParts)
                        .itemsCallback((dialog, itemView, which, text) ->
                                onDownloadPartSelected(urls, allParts, headers, dialog, itemView, which, text))
                        .show();
            }
        }
    }

    /**
     * The suffix is the part name in parentheses, added to the file name after the episode title.
     */
    private void onDownloadPartSelected(ArrayList<String> urls, ArrayList<String> allParts, HashMap<String, String> headers,
                                        MaterialDialog dialog, View itemView, int which, CharSequence text) {
        downloadWithDownloader(urls.get(which), " (" + allParts.get(which) + ")", headers);
    }

    /**
     * Скачать ссылку
     *
     * @param url     ссылка
     * @param headers список загаловков требуемых для скачивания
     */
    private void downloadUrl(String url, HashMap<String, String> headers) {
        // A whole file gets an empty suffix, so the name is just title, episode and extension.
        downloadWithDownloader(url, "", headers);
    }

    /**
     * Метод предназначен для выбора программы для загрузки видео
     *
     * @param url       ссылка с видео
     * @param partSuffix суффикс части файла
     */
    private void downloadWithDownloader(String url, String partSuffix, HashMap<String, String> headers) {
        // An empty URL shows the broken-link toast and, since the rest is skipped, is not counted
        // as a download.
        if (url.isEmpty()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.link_is_broken), Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<String> downloaders = new ArrayList<>();
            // Must be assigned before any launcher or buildFileName runs, because they read the
            // URI from this field.
            downloadUri = Uri.parse(url);

            // The picker lists the installed external downloaders in a fixed order: AdmDownloader,
            // IdmDownloader, then LoaderDroid.
            if (AdmDownloader.getInstalledPackage() != null) {
                downloaders.add(AdmDownloader.getAppName());
            }

            if (IdmDownloader.getInstalledPackage() != null) {
                downloaders.add(IdmDownloader.getAppName());
            }

            if (AppManager.isPackageInstalled("org.zloy.android.downloader")) {
                downloaders.add("LoaderDroid");
            }

            // && binds tighter than ||, so the normal path runs when neither the m3u8 downloader
            // nor IdmDownloader is installed, or the URL has no ".m3u8". Example: an .m3u8 URL
            // with only IdmDownloader installed goes to openWithDownloader.
            if (!AppManager.isPackageInstalled(M3u8Downloader.PACKAGE_NAME) && IdmDownloader.getInstalledPackage() == null
                    || !url.contains(".m3u8")) {
                // нет загрузчика с поддержкой m3u8 или ссылка не на m3u8 плейлист
                if (downloaders.size() > 1) {
                    // отобразить список программ-скачивалок на выбор
                    DialogBuilder.create(getActivity())
                            .title(R.string.dialog_select_downloader)
                            .items(downloaders)
                            .itemsCallback((dialog, itemView, which, text) ->
                                    onDownloaderSelected(partSuffix, dialog, itemView, which, text))
                            .show();
                } else {
                    // загружаем в единственный доступный загрузчик
                    if (AdmDownloader.getInstalledPackage() != null) {
                        launchAdmDownloader(buildFileName(true, partSuffix));
                    } else if (IdmDownloader.getInstalledPackage() != null) {
                        launchIdmDownloader(buildFileName(true, partSuffix));
                    } else if (AppManager.isPackageInstalled("org.zloy.android.downloader")) {
                        launchLoaderDroid(buildFileName(true, partSuffix));
                    } else {
                        // используем стандартный загрузчик
                        downloadWithManager(headers);
                    }
                }
            } else {
                // m3u8 плейлист, предложить загрузчик с поддержкой m3u8
                openWithDownloader(buildFileName(false, partSuffix));
            }

            // The count goes up for every non-empty URL, even if the user later closes the
            // downloader picker.
            PremiumFeaturesHelper.addDownloadCount();
        }
    }

    /**
     * The app is matched by its displayed name; any other text does nothing.
     */
    private void onDownloaderSelected(String partSuffix, MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (text.toString().equals(AdmDownloader.getAppName())) {
            launchAdmDownloader(buildFileName(true, partSuffix));
        } else if (text.toString().equals(IdmDownloader.getAppName())) {
            launchIdmDownloader(buildFileName(true, partSuffix));
        } else if (text.toString().equals("LoaderDroid")) {
            launchLoaderDroid(buildFileName(true, partSuffix));
        }
    }

    // список запрещенных символов для введения в имя файла
    private static final String[] INVALID_FILENAME_CHARS = {
            "/", "<", ">", ":", "\"", "\\", "|", "?", "*"
    };

    /**
     * Собрать имя файла, удалив все запрещенные знаки
     *
     * @param withFileExt true -  ext буде включено
     * @param partSuffix  суффикс части файла
     * @return имя файла для сохранения
     */
    private String buildFileName(boolean withFileExt, String partSuffix) {
        // ".mp4" stays when the last path segment has no dot: lastIndexOf returns -1 and substring
        // throws. The URI must have at least one path segment.
        String extension = ".mp4";
        String fileName = downloadUri.getPathSegments().get(downloadUri.getPathSegments().size() - 1);

        try {
            // The extension keeps its dot and comes from the last dot. Example: "video.720.mp4"
            // gives ".mp4".
            extension = fileName.substring(fileName.lastIndexOf('.'), fileName.length());
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(TAG, "Unable get extension from name - " + fileName);
        }

        String contentTitle = content.getTitle();
        String eTitle = episodeTitle;
        // Invalid characters are removed, not replaced. Example: "Show: Part 1/2" becomes "Show
        // Part 12".
        String invalidCharReplacement = "";

        // не пытаемся пихать запрещенные символы в имя файла
        for (String invalidChar : INVALID_FILENAME_CHARS) {
            contentTitle = contentTitle.replace(invalidChar, invalidCharReplacement);
            eTitle = eTitle.replace(invalidChar, invalidCharReplacement);
        }

        // withFileExt false drops the extension; the m3u8 path uses that form.
        return contentTitle + " - " + eTitle + partSuffix + (!withFileExt ? "" : extension);
    }

    /**
     * Предложить скачивать программой на выбор
     *
     * @param name имя файла
     */
    private void openWithDownloader(String name) {
        // The caller comes here only for m3u8 URLs with at least one of the two downloaders
        // installed. With both installed the user picks one.
        if (AppManager.isPackageInstalled(M3u8Downloader.PACKAGE_NAME) && IdmDownloader.getInstalledPackage() != null) {
            DialogBuilder.create(getActivity())
                    .title(R.string.dialog_select_downloader)
                    .items(M3u8Downloader.APP_NAME, IdmDownloader.getAppName())
                    .itemsCallback((dialog, itemView, which, text) ->
                            onDownloaderChosen(name, dialog, itemView, which, text))
                    .show();
        } else if (AppManager.isPackageInstalled(M3u8Downloader.PACKAGE_NAME)) {
            launchM3u8Downloader(name);
        } else if (IdmDownloader.getInstalledPackage() != null) {
            launchIdmDownloader(name);
        }
    }

    /**
     * Any choice other than the m3u8 downloader's name goes to IdmDownloader.
     */
    private void onDownloaderChosen(String name, MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (text.toString().equals(M3u8Downloader.APP_NAME)) {
            launchM3u8Downloader(name);
        } else {
            launchIdmDownloader(name);
        }
    }

    /**
     * Запустить скачивание через загрузчик с поддержкой m3u8
     *
     * @param name имя файла для сохранения
     */
    private void launchM3u8Downloader(String name) {
        // An explicit component with the URI as data and "name" as the file name.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(M3u8Downloader.PACKAGE_NAME, M3u8Downloader.ACTIVITY_NAME));
        intent.setData(downloadUri);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * Запустить скачивание через ADM
     *
     * @param name имя файла для сохранения
     */
    private void launchAdmDownloader(String name) {
        // The activity class is the installed package name plus ".AEditor", started with
        // ACTION_MAIN and the URL in EXTRA_TEXT.
        String packageName = AdmDownloader.getInstalledPackage();
        String className = packageName + ".AEditor";

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(packageName, className);
        intent.putExtra(Intent.EXTRA_TEXT, downloadUri.toString());
        intent.putExtra("com.android.extra.filename", name);

        startActivity(intent);
    }

    /**
     * Запустить скачивание через IDM+
     *
     * @param name имя файла для сохранения
     */
    private void launchIdmDownloader(String name) {
        // IdmDownloader's package is resolved at run time while the activity class is fixed, and
        // the URL is sent as ACTION_SEND text.
        String packageName = IdmDownloader.getInstalledPackage();
        String className = "idm.internet.download.manager.Downloader";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(packageName, className);
        intent.putExtra(Intent.EXTRA_TEXT, downloadUri.toString());
        intent.putExtra("com.android.extra.filename", name);

        startActivity(intent);
    }

    /**
     * Запустить скачивание через LoaderDroid
     *
     * @param name имя файла для мена скачиваемого файла
     */
    private void launchLoaderDroid(String name) {
        // Nothing is started when LoaderDroidDownloader reports itself unavailable.
        if (!LoaderDroidDownloader.isUnavailable(getActivity())) {
            Intent intent = new Intent("org.zloy.android.downloader.action.ADD_LOADING");
            intent.setData(downloadUri);
            intent.putExtra("name", name);
            // The download is limited to Wi-Fi and goes to the app's default directory.
            intent.putExtra("allowed_connection", "WIFI_ONLY");
            intent.putExtra("use_default_directory", true);

            startActivity(intent);
        }
    }

    /**
     * Скачать файл в стандартном менеджере загрузок
     */
    private void downloadWithManager(HashMap<String, String> headers) {
        if (downloadUri == null) {
            Snackbar.make(getActivity().findViewById(R.id.viewpager),
                    "Unable to download file. Wrong URL: " + downloadUri.toString(),
                    Snackbar.LENGTH_SHORT)
                    .show();
        } else {
            // The extension is found the same way as in buildFileName.
            String extension = ".mp4";
            String fileName = downloadUri.getPathSegments().get(downloadUri.getPathSegments().size() - 1);
            try {
                extension = fileName.substring(fileName.lastIndexOf('.'), fileName.length());
            } catch (StringIndexOutOfBoundsException e) {
                Log.e(TAG, "Unable get extension from name - " + fileName);
            }

            // For m3u8 links the dialog only warns; the request is still queued below.
            if (extension.contains(".m3u8")) {
                // если это m3u8 плейлист, предупредить юзера
                DialogBuilder.create(getActivity())
                        .title(R.string.dialog_m3u8_playlist_title)
                        .content(R.string.dialog_m3u8_playlist_content)
                        .positiveText(R.string.permission_dialog_ok)
                        .show();
            }

            // The file name is the episode title plus extension, cleaned the same way as
            // buildFileName but without the content title.
            String eTitle = episodeTitle + extension;
            String invalidCharReplacement = "";

            // не пытаемся пихать запрещенные символы в имя файла
            for (String invalidChar : DetailFileFragment.INVALID_FILENAME_CHARS) {
                eTitle = eTitle.replace(invalidChar, invalidCharReplacement);
            }

            // получить строку расположения папки загрузок
            String downloadPath = preferences.getString("download_paths", "internal");
            String[] volumes = AppManager.getStorageVolumes();
            Uri exStorageUri = null;

            if (volumes != null && volumes.length > 0) {
                exStorageUri = Uri.parse("file://" +
                        volumes[0] + "/AniLabX/Downloads/" +
                        UrlUtils.getDomain(content.getMovieLink()) + "/" +
                        content.getTitle() + "/" + eTitle);
            }

            // Only URLs starting with "http", https included, go to DownloadManager; anything else
            // shows a snackbar.
            if (downloadUri.toString().startsWith("http")) {
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);

                // The external target is used only when "download_paths" is "external" and a
                // storage volume exists. Otherwise the file goes under AniLabX in the public
                // Downloads directory (a public directory must be one of the standard ones).
                if (exStorageUri != null && downloadPath.equals("external")) {
                    Log.v(TAG, "Downloading to external memory");
                    request.setDestinationUri(exStorageUri);
                } else {
                    Log.v(TAG, "Downloading to internal memory");
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "AniLabX/" + eTitle);
                }

                request.allowScanningByMediaScanner(); // разрешить сканирование загруженных файлов (чтоб видно в галерее и проигрывателях)
                // Wi-Fi only is the default when the preference is missing.
                if (preferences.getBoolean("download_only_on_wifi", true)) {
                    // загрузить только по Wi-Fi
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                }
                request.setVisibleInDownloadsUi(true); // показывать загрузку в приложении "Загрузки"
                request.setAllowedOverRoaming(false); // запретить закачку в роуминге
                request.setTitle(episodeTitle);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        request.addRequestHeader(entry.getKey(), entry.getValue());
                    }
                }

                DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                // If the queue rejects the target with a SecurityException, the request is pointed
                // at the public Downloads path and queued again.
                try {
                    manager.enqueue(request);
                } catch (SecurityException e) {
                    Log.e(TAG, "Unable download file to sd-card");
                    Snackbar.make(getActivity().findViewById(R.id.viewpager),
                            "Unable to download file to extrnal memory. Downloading to internal.",
                            Snackbar.LENGTH_SHORT)
                            .show();
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "AniLabX/" + eTitle);
                    manager.enqueue(request);
                }
            } else {
                Snackbar.make(getActivity().findViewById(R.id.viewpager),
                        "Unable to download file. Wrong URL: " + downloadUri.toString(),
                        Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Return observer that handles parsing {@link ParseLink} from a video service link
     *
     * @param videoService {@link VideoService} to be parsed
     * @param isPlayerTab  flag passed on to the player and quality selection
     */
    private SingleObserver<ParseLink> createParseObserver(VideoService videoService, boolean isPlayerTab) {
        // Backs SHOW. Files go to the quality choice; otherwise the player gets the ParseLink
        // through the weak fragment reference.
        return new SingleObserver<ParseLink>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Every subscription replaces the progress dialog's key listener, so the back key
                // cancels the request that started last.
                attachCancelListener(d);
            }

            @Override
            public void onSuccess(ParseLink parseLink) {
                // Stored before branching, because performQualityAction and the direct-link path
                // read its headers later.
                lastParseLink = parseLink;
                progressDialog.dismiss();
                if (lastParseLink.getFiles() != null) {
                    // выбрать качество видео
                    playWithQuality(lastParseLink.getSubtitles(), lastParseLink.getFiles(),
                            FileAction.SHOW, isPlayerTab);
                } else {
                    AppManager.playVideo(
                            getActivity(), fragmentRef.get(), content, lastParseLink,
                            episodeTitle, savedSeasonPart, savedTranslationPart, isPlayerTab, DetailFileFragment.this);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure, including the timeout, opens the web player with a Referer instead
                // of an error dialog.
                retryWithReferer(videoService.getOriginalUrl());
            }
        };
    }

    /**
     * Return observer that handles parsing {@link ParseLink} from a video service link
     *
     * @param videoService {@link VideoService} to be parsed
     * @param isPlayerTab  flag passed on to quality selection
     */
    private SingleObserver<ParseLink> createDownloadObserver(VideoService videoService, boolean isPlayerTab) {
        // Backs DOWNLOAD. Without files, the download link is queued with the video headers from
        // the parse.
        return new SingleObserver<ParseLink>() {
            @Override
            public void onSubscribe(Disposable d) {
                attachCancelListener(d);
            }

            @Override
            public void onSuccess(ParseLink parseLink) {
                lastParseLink = parseLink;
                progressDialog.dismiss();
                if (lastParseLink.getFiles() != null) {
                    // выбрать качество видео
                    playWithQuality(lastParseLink.getSubtitles(), lastParseLink.getFiles(),
                            FileAction.DOWNLOAD, isPlayerTab);
                } else {
                    downloadUrl(lastParseLink.getDownloadLink(), lastParseLink.getHeadersForVideo());
                }
            }

            @Override
            public void onError(Throwable e) {
                retryWithReferer(videoService.getOriginalUrl());
            }
        };
    }

    /**
     * Return observer that handles parsing {@link ParseLink} from a video service link
     *
     * @param videoService {@link VideoService} to be parsed
     * @param isPlayerTab  flag passed on to quality selection
     */
    private SingleObserver<ParseLink> createCopyObserver(VideoService videoService, boolean isPlayerTab) {
        // Backs COPY. Without files, the download link is copied to the clipboard, with the
        // viewpager used as the snackbar anchor.
        return new SingleObserver<ParseLink>() {
            @Override
            public void onSubscribe(Disposable d) {
                attachCancelListener(d);
            }

            @Override
            public void onSuccess(ParseLink parseLink) {
                lastParseLink = parseLink;
                progressDialog.dismiss();
                if (lastParseLink.getFiles() != null) {
                    // выбрать качество видео
                    playWithQuality(lastParseLink.getSubtitles(), lastParseLink.getFiles(),
                            FileAction.COPY, isPlayerTab);
                } else {
                    AppManager.copyToClipboard(getActivity(), getActivity().findViewById(R.id.viewpager),
                            lastParseLink.getDownloadLink());
                }
            }

            @Override
            public void onError(Throwable e) {
                retryWithReferer(videoService.getOriginalUrl());
            }
        };
    }

    /**
     * Return observer that handles parsing {@link ParseLink} from a video service link
     *
     * @param videoService {@link VideoService} to be parsed
     * @param isPlayerTab  flag passed on to quality selection
     */
    private SingleObserver<ParseLink> createShareObserver(VideoService videoService, boolean isPlayerTab) {
        // Backs SHARE. Without files, the original and download links are shared.
        return new SingleObserver<ParseLink>() {
            @Override
            public void onSubscribe(Disposable d) {
                attachCancelListener(d);
            }

            @Override
            public void onSuccess(ParseLink parseLink) {
                lastParseLink = parseLink;
                progressDialog.dismiss();
                if (lastParseLink.getFiles() != null) {
                    // выбрать качество видео
                    playWithQuality(lastParseLink.getSubtitles(), lastParseLink.getFiles(),
                            FileAction.SHARE, isPlayerTab);
                } else {
                    shareLink(lastParseLink.getOriginalLink(), lastParseLink.getDownloadLink());
                }
            }

            @Override
            public void onError(Throwable e) {
                retryWithReferer(videoService.getOriginalUrl());
            }
        };
    }

    /**
     * Attach cancel listener to deattach observer on cancel
     *
     * @param d {@link Disposable} Disposable to deattach
     */
    private void attachCancelListener(Disposable d) {
        // Replaces any earlier listener; only one disposable can be cancelled through the dialog
        // at a time.
        progressDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) ->
                onDialogKey(d, dialogInterface, keyCode, keyEvent));
    }

    /**
     * Returns true for every key, so the dialog never handles keys itself while the listener is
     * set.
     */
    private boolean onDialogKey(Disposable d, DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // trying to stop network operation
            Log.i("AniLabX", "DFF@performAction: Dialog back button pressed");

            // Cancels all network requests, not just this one, and only while the dialog is
            // showing and the Disposable is still active.
            if (progressDialog.isShowing() && !d.isDisposed()) {
                RequestManager.cancelAll();
                d.dispose();
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.toast_operation_cancel_by_user, Toast.LENGTH_SHORT).show();

            }

            // Removing the listener after the first back event means the matching key release is
            // not handled here.
            progressDialog.setOnKeyListener(null);
        }
        return true;
    }

    /**
     * Retry operation with referrer set to content link
     *
     * @param videoLink link to use in retry
     */
    private void retryWithReferer(String videoLink) {
        // The header carries the content link's base URL as Referer.
        progressDialog.dismiss();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Referer", UrlUtils.getBaseUrl(content.getMovieLink()));

        // Runs on the UI thread because observer errors may arrive on another one.
        getActivity().runOnUiThread(() ->
                openWebPlayerWithReferer(videoLink, headers));
    }

    /**
     * getView() must not be null when the snackbar is shown.
     */
    private void openWebPlayerWithReferer(String link, HashMap<String, String> headers) {
        AppManager.openWebPlayerOnError(getActivity(), this, link, headers, this);
        Snackbar.make(getView(), getActivity().getString(R.string.error_timeout_no_file), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Метод вызывается в случае, если ссылка на видео неверная и не удалось ее получить
     */
    public void showLinkBrokenToast() {
        Toast.makeText(getActivity(), getActivity().getString(R.string.link_is_broken), Toast.LENGTH_SHORT).show();
    }

    /**
     * Проиграть видео в нужно качестве, если парсер поддерживает
     * разрешение видео, в противном случае - получить стандартную ссылку
     *
     * @param subtitles    субтитры видео
     * @param files        список файлов ссылки для видео
     * @param action       ожидаемое действие при получении ссылки
     * @param isPlayerTab  если true - всегда предлагать выбор качества
     */
    private void playWithQuality(Subtitles subtitles, Files files,
                                 FileAction action, boolean isPlayerTab) {
        // Preference values map to 1080p ("32"), 720p ("1"), 480p ("2"), 360p ("4") and 240p
        // ("8"). "16", the default, asks the user; any other value does nothing.
        String videoQuality = preferences.getString("video_quality", "16");

        // When isPlayerTab is set, the quality dialog is shown whatever the preference says.
        if (isPlayerTab)
            // всегда предлагать выбор качества
            videoQuality = "16";

        switch (videoQuality) {
            case "32":
                // проигрываем видео в 1080p качестве
                performQualityAction(files.getDefaultLink(),
                        resolveQualityLink(files.getQualityLink("1080p"), files),
                        files, subtitles, action, isPlayerTab);
                break;
            case "1":
                // проигрываем видео в 720p качестве
                performQualityAction(files.getDefaultLink(),
                        resolveQualityLink(files.getQualityLink("720p"), files),
                        files, subtitles, action, isPlayerTab);
                break;
            case "2":
                // проигрываем видео в 480p качестве
                performQualityAction(files.getDefaultLink(),
                        resolveQualityLink(files.getQualityLink("480p"), files),
                        files, subtitles, action, isPlayerTab);
                break;
            case "4":
                // проигрываем видео в 360p качестве
                performQualityAction(files.getDefaultLink(),
                        resolveQualityLink(files.getQualityLink("360p"), files),
                        files, subtitles, action, isPlayerTab);
                break;
            case "8":
                // проигрываем видео в 240p качестве
                performQualityAction(files.getDefaultLink(),
                        resolveQualityLink(files.getQualityLink("240p"), files),
                        files, subtitles, action, isPlayerTab);
                break;
            case "16":
                // предлагаем выбрать разрешение видео
                showQualityDialog(subtitles, files, action, isPlayerTab);
                break;
        }
    }

    /**
     * Resolve quality link for file groups from files
     *
     * @param qualityLink  quality group of video link
     * @param files        files to get fallback link from, if video link if null
     * @return new quality group
     */
    private LinkItem resolveQualityLink(
            LinkItem qualityLink, Files files) {
        // A missing preferred quality falls back to the highest available from 1080p down, which
        // can be higher than requested. Example: wanting 720p with [1080p, 480p] gives 1080p. With
        // none of the five, a "default" LinkItem from the default link is used.
        if (qualityLink == null) {
            if (files.getQualities().contains("1080p")) {
                qualityLink = files.getQualityLink("1080p");
            } else if (files.getQualities().contains("720p")) {
                qualityLink = files.getQualityLink("720p");
            } else if (files.getQualities().contains("480p")) {
                qualityLink = files.getQualityLink("480p");
            } else if (files.getQualities().contains("360p")) {
                qualityLink = files.getQualityLink("360p");
            } else if (files.getQualities().contains("240p")) {
                qualityLink = files.getQualityLink("240p");
            } else {
                qualityLink = new LinkItem("default",
                        files.getDefaultLink(),
                        false);
            }
        }
        return qualityLink;
    }

    /**
     * Отобразить диалоговое окно выбора разрешения видео
     *
     * @param files  list of filegroups of video
     * @param action ожидаемое действие при получении ссылки
     */
    public void showQualityDialog(Subtitles subtitles,
                                  Files files, FileAction action, boolean isPlayerTab) {

        // Only the five known labels are offered, highest first. Files with other quality names
        // give an empty dialog.
        final List<String> values = new ArrayList<>();
        if (files.getQualities().contains("1080p")) {
            values.add("1080p");
        }
        if (files.getQualities().contains("720p")) {
            values.add("720p");
        }
        if (files.getQualities().contains("480p")) {
            values.add("480p");
        }
        if (files.getQualities().contains("360p")) {
            values.add("360p");
        }
        if (files.getQualities().contains("240p")) {
            values.add("240p");
        }

        // The text of the chosen item, not its index, picks the link in onQualitySelected.
        DialogBuilder.create(getActivity())
                .title(R.string.dialog_select_quality)
                .items(values.toArray(new CharSequence[values.size()]))
                .itemsCallback((dialog, itemView, which, text) ->
                        onQualitySelected(files, subtitles, action, isPlayerTab, dialog, itemView, which, text))
                .cancelListener(dialogInterface -> onQualityPickCancel(dialogInterface))
                .dismissListener(dialogInterface -> onQualityPickDismiss(dialogInterface))
                .show();
    }

    /**
     * The chosen text is compared with each of the five labels to get the matching link.
     */
    private void onQualitySelected(Files files, Subtitles subtitles,
                                   FileAction action, boolean isPlayerTab, MaterialDialog dialog, View itemView, int which, CharSequence text) {
        LinkItem quality = null;
        if (text.equals("1080p")) {
            quality = files.getQualityLink("1080p");
        } else if (text.equals("720p")) {
            quality = files.getQualityLink("720p");
        } else if (text.equals("480p")) {
            quality = files.getQualityLink("480p");
        } else if (text.equals("360p")) {
            quality = files.getQualityLink("360p");
        } else if (text.equals("240p")) {
            quality = files.getQualityLink("240p");
        }

        // A quality listed by getQualities but without a link shows the broken-link toast.
        if (quality == null) {
            showLinkBrokenToast();
        } else {
            Log.v("AniLabX", "Quality link (parts) - " + TextUtils.join(", ", quality.getLinkPartsList()));
            performQualityAction(files.getDefaultLink(), quality, files , subtitles, action, isPlayerTab);
        }
    }

    private void onQualityPickCancel(DialogInterface dialogInterface) {
        autoScrollToUnwatched();
    }

    private void onQualityPickDismiss(DialogInterface dialogInterface) {
        autoScrollToUnwatched();
    }

    /**
     * Perform action after determining resolution
     *
     * @param originalLink original link to video
     * @param actionLink   video link used to perform action
     * @param files        all filegroups of video
     * @param subtitles    subtitles of video
     * @param action       ожидаемое действие при получении ссылки
     * @param showAsPlayer flag passed on to the player
     */
    private void performQualityAction(String originalLink, LinkItem actionLink,
                                      Files files, Subtitles subtitles, FileAction action, boolean showAsPlayer) {
        // SHOW and COPY use the first part only, DOWNLOAD passes every part to chooseDownloadPart,
        // and SHARE lists all parts. The link needs at least one part.
        switch (action) {
            case SHOW:
                // The player gets the headers from the last parse, or empty maps when there was
                // none.
                ParseLink link = new ParseLink(originalLink,
                        actionLink.getLinkPartsList().get(0), subtitles,
                        files,
                        lastParseLink == null ? new HashMap<>() : lastParseLink.getHeadersForOriginalLink(),
                        lastParseLink == null ? new HashMap<>() : lastParseLink.getHeadersForVideo());
                AppManager.playVideoWithQuality(
                        getActivity(), this, content,
                        link,
                        actionLink, episodeTitle, savedSeasonPart, savedTranslationPart,
                        showAsPlayer,
                        this);
                break;

            case DOWNLOAD:
                // Headers from the last parse go along with the download, or an empty map when
                // there was none.
                chooseDownloadPart(actionLink.getLinkPartsList(), lastParseLink == null ? new HashMap<>() : lastParseLink.getHeadersForVideo());
                break;

            case COPY:
                AppManager.copyToClipboard(getActivity(),
                        getActivity().findViewById(R.id.viewpager), actionLink.getLinkPartsList().get(0));
                break;
            case SHARE:
                // Parts are joined with ",\n". Example: parts a and b give "a,\nb".
                shareLink(originalLink, TextUtils.join(",\n", actionLink.getLinkPartsList()));
                break;
        }
    }

    /**
     * Отметить просмотренной последнюю открытую серию
     */
    @Override
    public void onEpisodeWatched(boolean isPlayerTab) {
        // Season and translation come from the saved episodes, the part from savedPart. Skipped
        // checks keep an existing mark instead of removing it. startEpisodePlayback must have run
        // first.
        markEpisodeWatchedInDb(savedEpisodes.get(0), savedEpisodes.get(0).getSeasonPart(),
                savedEpisodes.get(0).getTranslationPart(), savedPart,
                isPlayerTab, true);
    }

    /**
     * Picks the final step in playOrResolve, subscribeParseLink and performQualityAction.
     */
    public enum FileAction {
        SHOW, // проиграть видео
        DOWNLOAD, // скачать видео
        COPY, // скопировать ссылку в буфер обмена
        SHARE // поделиться ссылкой
    }

    /**
     * Returning false leaves every touch to the RecyclerView's own handling.
     */
    private static boolean onRecyclerTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * The FastScroller listener requires these hooks; both are empty, so dragging has no extra
     * effect.
     */
    @Override
    public void onStartDragHandler() {

    }

    @Override
    public void onEndDragHandler() {

    }
}
