/*
 * Shows one status tab of a user's Shikimori anime or manga library as a grid, loads it in pages,
 * and lets the user open, edit, move or delete entries. newInstance stores the status, user id and
 * a flag in the arguments, and onCreate reads them back. onCreateView binds the views, builds the
 * adapter with its click, context and popup listeners, and loads page 1 if the tab is already
 * visible; otherwise setUserVisibleHint starts that load later. listObserver records page 1 and
 * whether more pages may follow, and the scroll listener then calls loadNextPage. Edits from the
 * rate dialog or the context menu end in applyRateChange, and counts go to the parent fragment
 * through TabListener. The static ShikimoriLibraryAdapter.CURRENT_POSITION chooses the row that
 * popup and context actions act on.
 */
package com.welvovio.apps.anilabx3.fragments.shikimori;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welvovio.api.shikimori.model.anime.data.UserLibraryRate;
import com.welvovio.api.shikimori.model.anime.data.UserRate;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.DetailActivity;
import com.welvovio.apps.anilabx3.activities.MainActivity;
import com.welvovio.apps.anilabx3.adapters.ShikimoriLibraryAdapter;
import com.welvovio.apps.anilabx3.dialogs.ShikimoriRateDialog;
import com.welvovio.apps.anilabx3.interfaces.OnItemClickListener;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.MovieFull;
import com.welvovio.nigmax.core.items.ContentType;
import com.google.android.material.snackbar.Snackbar;
import com.sydedex.easyrecyclerview.FastScroller;

import defpackage.AchievementApi;
import defpackage.ActivityUtils;
import defpackage.ApiRequest;
import defpackage.ContentTypePrefs;
import defpackage.DialogBuilder;
import defpackage.GridSpacingDecoration;
import defpackage.ItemContextListener;
import defpackage.LibraryStatus;
import defpackage.RateResultHolder;
import defpackage.SessionHelper;
import defpackage.SnackbarHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import tr.xip.errorview.ErrorView;

/**
 * Swipe-to-refresh lands in onRefresh, and fast-scroller drags land in onStartDragHandler and
 * onEndDragHandler. The parent fragment must implement TabListener, because onAttach casts it to
 * that type.
 */
public class ShikimoriLibraryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FastScroller.OnDragHandlerListener {


    /**
     * These views are bound by ButterKnife in onCreateView and stay null until then.
     */
    @BindView(R.id.RecyclerView)
    public RecyclerView mRecycler;
    @BindView(R.id.emptyView)
    public TextView mEmptyView;
    @BindView(R.id.error_view)
    public ErrorView mErrorView;
    @BindView(R.id.ProgressBar)
    public ProgressBar mProgress;
    @BindView(R.id.SwipeRefreshLayout)
    public SwipeRefreshLayout mRefreshLayout;

    /**
     * Created fresh in each onCreateView. Public methods that check adapter for null do nothing
     * before the first view exists.
     */
    public ShikimoriLibraryAdapter adapter;

    /**
     * This tab's own status, read from the arguments. It chooses which list the API returns and is
     * the key passed to updateTabTitle.
     */
    public LibraryStatus libraryStatus;
    /**
     * Its inverse is passed as the onLoadPage flag of ApiRequest.request on initial loads.
     * onRefresh always passes false.
     */
    public boolean libraryTypeChanged;

    /**
     * Set by setUserVisibleHint. It gates the initial load and makes sure only the shown tab acts
     * in onContextItemSelected.
     */
    public boolean isVisibleToUser;
    /**
     * Set to true in onCreate and never reset in this class.
     */
    public boolean initialized;
    /**
     * Becomes true after the first successful list load; updateRate ignores changes until then.
     */
    public boolean dataLoaded;

    /**
     * The parent fragment, set in onAttach and cleared in onDetach. Most callers check it for null
     * first.
     */
    public ShikimoriLibraryFragment.TabListener tabListener;
    public int userId;

    /**
     * The first visible position from the saved state. It is restored after a load only when it is
     * greater than 0.
     */
    public int scrollPosition;
    public GridSpacingDecoration spacingDecoration;
    public MaterialDialog progressDialog;
    /**
     * Holds only the page 1 list from listObserver. Later pages go straight into the adapter and
     * are not added here.
     */
    public ArrayList<UserLibraryRate> rates;
    /** The last page loaded, and whether it was full, so that another may follow. */
    public int page;
    /**
     * True only when the last page returned exactly DEFAULT_PAGE_SIZE entries. If that size were
     * 20, a page of 20 sets it and a page of 19 clears it, and no further page is requested.
     */
    public boolean morePages;

    /**
     * The position indexes the adapter's current list. detailObserver later dismisses
     * progressDialog and opens DetailActivity.
     */
    public OnItemClickListener itemClickListener = (view, position) ->
            ActivityUtils.openDetails(adapter.getAnimes().get(position), progressDialog, detailObserver());

    /**
     * Only the EDIT id is handled here; every other menu id from the adapter's context listener is
     * ignored.
     */
    public ItemContextListener contextMenuListener = (view, position, menuItemId) -> {
        if (menuItemId == ShikimoriLibraryAdapter.EDIT) {
            // The stored content type name is uppercased to match the enum constant. valueOf
            // throws IllegalArgumentException if the name matches none.
            showRateDialog(adapter.getAnimes().get(position), ContentType.valueOf(ContentTypePrefs.getContentType()
                    .toUpperCase()), position);
        }
    };

    /**
     * Handles the adapter's popup menu: id 0 shows the entry's titles, EDIT opens the rate dialog,
     * and DELETE_FROM_LIST asks for confirmation.
     */
    public MenuItem.OnMenuItemClickListener menuItemClickListener = item -> {
        ContentType contentType = ContentType.valueOf(ContentTypePrefs.getContentType().toUpperCase());
        UserLibraryRate userLibraryRate;
        try {
            // The row comes from the static CURRENT_POSITION shared through the adapter. An
            // out-of-range value, such as -1 after a reset, consumes the click and does nothing.
            userLibraryRate = adapter.getAnimes().get(ShikimoriLibraryAdapter.CURRENT_POSITION);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return true;
        }
        switch (item.getItemId()) {
            case 0:
                ArrayList<String> titles = new ArrayList<>();
                String name = "";
                String altName = "";
                List<String> japName = null;

                // Anime rows read their names from getAnime(), and any other content type reads
                // them from getManga().
                if (contentType == ContentType.ANIME) {
                    name = userLibraryRate.getAnime().getName();
                    altName = userLibraryRate.getAnime().getRussianName();
                    japName = userLibraryRate.getAnime().getJapaneseName();
                } else {
                    name = userLibraryRate.getManga().getName();
                    altName = userLibraryRate.getManga().getRussianName();
                    japName = userLibraryRate.getManga().getJapaneseName();
                }

                // Empty names are skipped, so the titles menu lists only names that exist. Of the
                // Japanese names, only the first is used.
                if (!name.isEmpty()) {
                    titles.add(name);
                }
                if (!altName.isEmpty()) {
                    titles.add(altName);
                }
                if (!japName.isEmpty()) {
                    titles.add(japName.get(0));
                }

                // The titles menu is anchored on the activity's root content view.
                ActivityUtils.showTitlesMenu(getActivity(), getActivity().findViewById(android.R.id.content), titles);
                // The titles case breaks out and returns false, EDIT and DELETE_FROM_LIST return
                // true, and unknown ids also return false.
                break;
            case ShikimoriLibraryAdapter.EDIT:
                showRateDialog(userLibraryRate, contentType, ShikimoriLibraryAdapter.CURRENT_POSITION);
                return true;
            case ShikimoriLibraryAdapter.DELETE_FROM_LIST:
                confirmDelete(userLibraryRate, contentType);
                return true;
        }
        return false;
    };

    /**
     * Copies the library row field by field into a new UserRate, so the dialog edits that copy.
     * The row in the adapter changes only when the save callback finds a result in resultHolder.
     */
    public final void showRateDialog(UserLibraryRate rate, ContentType contentType, int position) {
        RateResultHolder resultHolder = new RateResultHolder();
        UserRate userRate = new UserRate();
        userRate.setId(rate.getId());
        userRate.setChapters(rate.getChapters());
        userRate.setEpisodes(rate.getEpisodes());
        userRate.setRewatches(rate.getRewatches());
        userRate.setScore(rate.getScore());
        userRate.setStatus(rate.getStatus());
        userRate.setText(rate.getText());
        userRate.setTextHtml(rate.getTextHtml());
        userRate.setUserId(rate.getUser().getId());
        userRate.setVolumes(rate.getVolumes());

        ShikimoriRateDialog rateDialog = new ShikimoriRateDialog(getActivity(), false);
        // Only one of anime and manga is passed, and the other is null. The first callback runs
        // after a save, and the second runs when the dialog asks to delete.
        rateDialog.show(contentType == ContentType.ANIME ? rate.getAnime() : null, contentType != ContentType.ANIME ? rate.getManga() : null, userRate, resultHolder, () -> {
            // An empty holder means the dialog produced no result, so the row is left as it was.
            if (resultHolder.get() == null) {
                return;
            }

            UserRate holderContent = (UserRate) resultHolder.get();
            // The row is looked up by the position captured when the dialog was opened, not by its
            // id.
            UserLibraryRate currentAdapterContent = adapter.getAnimes().get(position);

            // Episodes, chapters, volumes and score are copied here. A status change is handled
            // in applyRateChange.
            currentAdapterContent.setEpisodes(holderContent.getEpisodes());
            currentAdapterContent.setChapters(holderContent.getChapters());
            currentAdapterContent.setVolumes(holderContent.getVolumes());
            currentAdapterContent.setScore(holderContent.getScore());

            Log.d("AniLabX/Shikimori", "mMenuItemClickListener: changed userRate episodes. " +
                    "new episodes = " + currentAdapterContent.getEpisodes() + "; new chapters = " + currentAdapterContent.getChapters());
            applyRateChange(holderContent, currentAdapterContent, position);
        }, () -> confirmDelete(rate, contentType));
    }

    /**
     * Asks for confirmation through SessionHelper with the anime or manga name and the rate id.
     * The callback shows a toast, drops the row from the adapter and reports the new count to the
     * tab.
     */
    public final void confirmDelete(UserLibraryRate rate, ContentType contentType) {
        SessionHelper.showDeleteDialog(
                getActivity(),
                contentType == ContentType.ANIME ? rate.getAnime().getName() : rate.getManga().getName(),
                rate.getId(),
                true,
                () -> {
                    Toast.makeText(
                            getActivity(),
                            String.format(getString(R.string.toast_delete_from_list), contentType == ContentType.ANIME ? rate.getAnime().getName() : rate.getManga().getName()),
                            Toast.LENGTH_LONG
                    ).show();
                    // Removes the row at the shared CURRENT_POSITION as it stands when the
                    // callback runs. The row is not looked up by the rate's id.
                    adapter.removeAt(ShikimoriLibraryAdapter.CURRENT_POSITION);
                    if (tabListener != null) {
                        tabListener.updateTabTitle(libraryStatus, adapter.getItemCount());
                    }
                }
        );
    }

    /**
     * The argument keys written here must match the ones onCreate reads.
     */
    public static ShikimoriLibraryFragment newInstance(LibraryStatus libraryStatus, int userId,
                                                       boolean changedLibraryType) {

        ShikimoriLibraryFragment fragment = new ShikimoriLibraryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("shikimori_library_type", libraryStatus);
        bundle.putBoolean("shikimori_changed_library_type", changedLibraryType);
        bundle.putInt("user_id", userId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the parent fragment does not implement TabListener. With no
        // parent fragment, the listener is null.
        tabListener = (ShikimoriLibraryFragment.TabListener) getParentFragment();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The first visible item is read before the layout manager is replaced, because the new
        // manager starts at the top. restoreScroll then returns to that item.
        if (mRecycler != null) {
            int firstVisibleItem = getFirstVisiblePosition();
            super.onConfigurationChanged(newConfig);
            GridLayoutManager glm = createLayoutManager();
            mRecycler.setLayoutManager(glm);
            restoreScroll(firstVisibleItem);
        } else {
            super.onConfigurationChanged(newConfig);
            Log.e("AniLabX", "onConfigurationChanged: unable to restoreScrollPosition! mRecycler == null!!!");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Обновление из контекстного меню позиций аниме в списке
        if (item.getItemId() >= ShikimoriLibraryAdapter.MOVE_INTO_SUB_PLANNED
                && item.getItemId() <= ShikimoriLibraryAdapter.MOVE_INTO_SUB_DROPPED && isVisibleToUser) {
            Log.d("AniLabX", "onContextItemSelected: current shikimori list fragment = " + libraryStatus.name());

            // The local libraryStatus shadows the field. The field stays this tab's own status,
            // while the local is the target status picked from the MOVE_INTO_SUB_* ids (PLANNED,
            // WATCHING, COMPLETED, REWATCHING, ON_HOLD, DROPPED).
            LibraryStatus libraryStatus = null;
            int pos = ShikimoriLibraryAdapter.CURRENT_POSITION;
            switch (item.getItemId()) {
                case ShikimoriLibraryAdapter.MOVE_INTO_SUB_PLANNED:
                    libraryStatus = LibraryStatus.PLANNED;
                    break;
                case ShikimoriLibraryAdapter.MOVE_INTO_SUB_WATCHING:
                    libraryStatus = LibraryStatus.WATCHING;
                    break;
                case ShikimoriLibraryAdapter.MOVE_INTO_SUB_COMPLETED:
                    libraryStatus = LibraryStatus.COMPLETED;
                    break;
                case ShikimoriLibraryAdapter.MOVE_INTO_SUB_REWATCHING:
                    libraryStatus = LibraryStatus.REWATCHING;
                    break;
                case ShikimoriLibraryAdapter.MOVE_INTO_SUB_ON_HOLD:
                    libraryStatus = LibraryStatus.ON_HOLD;
                    break;
                case ShikimoriLibraryAdapter.MOVE_INTO_SUB_DROPPED:
                    libraryStatus = LibraryStatus.DROPPED;
                    break;
            }

            // The row is taken from the shared CURRENT_POSITION set by the adapter when the menu
            // opened.
            UserLibraryRate row = adapter.getAnimes().get(pos);
            Log.d("AniLabX", "onContextItemSelected: updatingUserRate for position = " + pos +
                    ", and itemName = " + row.getAnime().getName());

            if (libraryStatus != null) {
                Log.d("AniLabX", "onContextItemSelected: animeName = " +
                        row.getAnime().getName());
                // The row is captured before CURRENT_POSITION is reset below. The request runs on
                // the io scheduler and the result arrives on the main thread.
                AchievementApi.updateUserRateStatus(row.getId(), libraryStatus, true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(statusObserver(row));
            } else {
                // An id inside the range that matches no case leaves the target null, and only
                // this failure toast is shown.
                Toast.makeText(getActivity(), R.string.failed_to_update_anime_status, Toast.LENGTH_LONG).show();
            }

            // Reset right away so a later menu action cannot reuse this row. statusObserver
            // already holds the row.
            ShikimoriLibraryAdapter.CURRENT_POSITION = -1;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // initialized is set before the arguments are read, and dataLoaded stays false until
        // listObserver succeeds. Without arguments, the fields keep their default values.
        initialized = true;
        dataLoaded = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            libraryStatus = (LibraryStatus) arguments.getSerializable("shikimori_library_type");
            libraryTypeChanged = arguments.getBoolean("shikimori_changed_library_type", false);
            userId = arguments.getInt("user_id");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_shiki_anime_list, container, false);
        ButterKnife.bind(this, root);

        // A new adapter has no rows. Its data comes from loadUserList, which runs here or from
        // setUserVisibleHint.
        adapter = new ShikimoriLibraryAdapter();

        adapter.setOnItemClickListener(itemClickListener);
        adapter.setItemContextListener(contextMenuListener);
        adapter.setOnMenuItemClickListener(menuItemClickListener);

        GridLayoutManager glm = createLayoutManager();
        mRecycler.setLayoutManager(glm);

        // Card spacing follows the remove_padding_of_cards preference. redrawDecoration rebuilds
        // this decoration later.
        spacingDecoration = new GridSpacingDecoration(getActivity(), AniLabXApplication.preferences.getBoolean("remove_padding_of_cards", false));
        mRecycler.addItemDecoration(spacingDecoration);
        // Returning false lets every touch pass on to the RecyclerView's own handling.
        mRecycler.setOnTouchListener((v, event) -> false);
        mRecycler.setAdapter(adapter);
        // The next page is asked for once the last row shows.
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast works because GridLayoutManager extends LinearLayoutManager. With 40
                // rows, seeing index 39 triggers the load. loadNextPage clears morePages at once,
                // so further scroll events do not send a duplicate request.
                if (morePages && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition()
                        == adapter.getItemCount() - 1) {
                    loadNextPage();
                }
            }
        });
        // Turning off change animations makes notifyItemChanged redraw a card in place, without a
        // cross-fade.
        final SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecycler.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }

        // Passing this fragment routes the fast scroller's drag start and end to
        // onStartDragHandler and onEndDragHandler.
        SnackbarHelper.attachFastScroller(getActivity(), root.findViewById(R.id.fastScroller), mRecycler, this);

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeResources(R.color.color_primary, R.color.color_accent,
                R.color.library_refresh_1, R.color.library_refresh_2);

        // An indeterminate dialog that cannot be cancelled. It is handed to openDetails, and
        // detailObserver dismisses it.
        progressDialog = DialogBuilder.create(getActivity())
                .cancelable(false)
                .autoDismiss(false)
                .title(R.string.server_message_title)
                .content(R.string.please_wait)
                .progress(true, 0).build();

        // setIsFriendProfile receives true when userId differs from the signed-in user's id.
        adapter.setIsFriendProfile(userId != SessionHelper.getCurrentUserId());

        // If the tab is not yet visible, setUserVisibleHint starts the first load once it becomes
        // visible.
        if (isVisibleToUser) {
            loadUserList(userId, !libraryTypeChanged);
        }

        return root;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later callbacks that check tabListener skip the tab title update.
        tabListener = null;
    }

    @Override
    public void onEndDragHandler() {
        // Dragging the fast scroller reports 1 to the parent when it starts and 0 when it ends.
        tabListener.onTabSelected(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under "position", which onViewStateRestored reads back into scrollPosition.
        outState.putInt("position", getFirstVisiblePosition());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStartDragHandler() {
        tabListener.onTabSelected(1);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key gives 0, and listObserver skips restoring for 0.
            scrollPosition = savedInstanceState.getInt("position", 0);
        }
    }

    /**
     * Returns 0 on any exception, such as a null recycler or layout manager. An empty list gives
     * RecyclerView.NO_POSITION (-1), which restoreScroll ignores.
     */
    public final int getFirstVisiblePosition() {
        try {
            return ((LinearLayoutManager) mRecycler.getLayoutManager()).findFirstVisibleItemPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Before onCreateView the adapter is null and the new id is not even stored. When the tab is
     * visible the list reloads at once. Otherwise the adapter is cleared, so the empty check in
     * setUserVisibleHint reloads it later.
     */
    public void setUserId(int userId) {
        if (adapter != null) {
            this.userId = userId;
            adapter.setIsFriendProfile(userId != SessionHelper.getCurrentUserId());
            if (isVisibleToUser && initialized) {
                onRefresh();
            } else {
                adapter.clear();
            }
        }
    }

    /**
     * Both onQueryChanged and applyFilter pass their text to the same adapter.filter call.
     */
    public void onQueryChanged(String query) {
        if (adapter != null) {
            adapter.filter(query);
        }
    }

    public void applyFilter(String filter) {
        if (adapter != null) {
            adapter.filter(filter);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // It reloads only when the adapter holds neither items nor headers, so switching back to
        // an already loaded tab sends no new request.
        if (isVisibleToUser && initialized && adapter.getItemCount() == 0 && adapter.getHeaderCount() == 0) {
            loadUserList(userId, !libraryTypeChanged);
        }
    }

    @Override
    public void onRefresh() {
        showLoading();
        loadUserList(userId, false);
    }

    /**
     * showLoading, showContent and showError each set all four states (empty, error, progress and
     * list) plus the refresh spinner. updateEmptyState only switches between the list and the
     * empty view.
     */
    public final void showLoading() {
        mEmptyView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        mProgress.setVisibility(VISIBLE);
        mRecycler.setVisibility(GONE);
        mRefreshLayout.setRefreshing(true);
    }

    public final void showContent() {
        mEmptyView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        mProgress.setVisibility(GONE);
        mRecycler.setVisibility(VISIBLE);
        mRefreshLayout.setRefreshing(false);
    }

    public final void showError() {
        mRefreshLayout.setRefreshing(false);
        mProgress.setVisibility(GONE);
        mRecycler.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        mErrorView.setVisibility(VISIBLE);
    }

    public final void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            mRecycler.setVisibility(GONE);
            mEmptyView.setVisibility(VISIBLE);
        } else {
            mRecycler.setVisibility(VISIBLE);
            mEmptyView.setVisibility(GONE);
        }
    }

    /**
     * Used for changes made outside this tab. It does nothing until the view exists and the first
     * page has loaded.
     */
    public void updateRate(UserLibraryRate userLibraryRate) {
        if (adapter != null && initialized && dataLoaded) {
            adapter.updateItem(userLibraryRate);

            if (tabListener != null) {
                tabListener.updateTabTitle(libraryStatus, adapter.getItemCount());
            }
        }
    }

    /**
     * Requests page 1 with DEFAULT_PAGE_SIZE entries; loadNextPage appends the next pages as the
     * list scrolls.
     */
    public final void loadUserList(int userId, boolean onLoadPage) {
        Log.d("AniLabX/SLF", "getUserList: called. UserListType = " + libraryStatus.name());

        // Always asks for page 1. listObserver resets page and morePages from the result.
        ApiRequest.request(userRates(userId, 1), "SLVF@getUserList", false, onLoadPage)
                .subscribe(listObserver());
    }

    /**
     * One page of this tab's list. The content type name is uppercased for valueOf, which throws
     * on an unknown name.
     */
    public final Single<ArrayList<UserLibraryRate>> userRates(int userId, int page) {
        return ContentType.valueOf(ContentTypePrefs.getContentType().toUpperCase()) == ContentType.ANIME
                ? AchievementApi.getAnimeUserRates(userId, libraryStatus, page, SessionHelper.DEFAULT_PAGE_SIZE)
                : AchievementApi.getMangaUserRates(userId, libraryStatus, page, SessionHelper.DEFAULT_PAGE_SIZE);
    }

    /** Appends the page after the last one loaded; one request at a time. */
    public final void loadNextPage() {
        // morePages stays false if the request fails, so paging stops until a full reload sets it
        // again.
        morePages = false;
        ApiRequest.request(userRates(userId, page + 1), "SLVF@getUserList", false, true)
                .subscribe(list -> {
                    // page advances only on success. After a full page 1, page 2 is requested and
                    // page becomes 2; if page 2 is short, morePages turns false.
                    page++;
                    morePages = list.size() == SessionHelper.DEFAULT_PAGE_SIZE;
                    adapter.appendData(list);
                    if (tabListener != null) {
                        tabListener.updateTabTitle(libraryStatus, adapter.getItemCount());
                    }
                }, e -> SnackbarHelper.showSnackbar(getActivity(), getView(), R.string.error_during_loading_data, Snackbar.LENGTH_SHORT));
    }

    /**
     * With animate, the adapter's sorting update is used, otherwise a plain update. Both scroll
     * back to the top and then show the list or the empty view.
     */
    public final void updateList(ArrayList<UserLibraryRate> list, boolean animate) {
        if (animate) {
            adapter.updateDataWithSort(list, true);
        } else {
            adapter.updateData(list);
        }
        mRecycler.scrollToPosition(0);
        updateEmptyState();
    }

    /**
     * Each tab shows one status, so a changed status removes the row here and passes it, with the
     * new status, to the library view fragment. When the status is the same, only the card is
     * redrawn.
     */
    public final void applyRateChange(UserRate holderContent, UserLibraryRate currentAdapterContent, int pos) {
        if (holderContent.getStatus() != currentAdapterContent.getStatus()) {
            adapter.removeAt(pos);

            if (tabListener != null) {
                tabListener.updateTabTitle(libraryStatus, adapter.getItemCount());
            }
            // The new status is written after removal, so onRateUpdated receives a row that
            // already carries it.
            currentAdapterContent.setStatus(holderContent.getStatus());

            Log.d("AniLabX/Shikimori", "mMenuItemClickListener: changed userRate status. " +
                    "new status = " + holderContent.getStatus().name());
            // Only the static holder is checked for null before get() is called on it.
            if (ShikimoriLibraryViewFragment.instance != null) {
                ShikimoriLibraryViewFragment.instance.get().onRateUpdated(currentAdapterContent);
            }
        } else {
            // Same status: the progress and score were already copied onto the row object, so only
            // a redraw is needed.
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Swaps in a new spacing decoration from the current preference, a new layout manager and the
     * same adapter, so every card is laid out again.
     */
    public void redrawDecoration() {
        if (mRecycler != null && adapter != null) {
            Log.d("AniLabX", "ShikimoriLibraryFragment@onResume: redrawing mRecycler");
            mRecycler.removeItemDecoration(spacingDecoration);

            spacingDecoration = new GridSpacingDecoration(getActivity(), AniLabXApplication.preferences.getBoolean("remove_padding_of_cards", false));
            mRecycler.addItemDecoration(spacingDecoration);

            GridLayoutManager glm = createLayoutManager();
            mRecycler.setLayoutManager(glm);
            mRecycler.setAdapter(adapter);
        }
    }

    public final GridLayoutManager createLayoutManager() {
        // The span count starts from the wide or default value. It is adjusted after the first
        // global layout.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), ContentTypePrefs.isWideScreen() ? ContentTypePrefs.wideSpanCount : ContentTypePrefs.defaultSpanCount);
        ViewTreeObserver vto = mRecycler.getViewTreeObserver();
        // The listener acts once: after the first layout it sets the spans with the MainActivity
        // top offset (0 for any other activity), then removes itself.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout can happen after the fragment is detached, and getResources would
                    // throw then.
                    if (!isAdded()) {
                        Log.w("AniLabX", "onGlobalLayout: ShikimoriLibraryFragment is not added to Activity!");
                        return;
                    }

                    int topOffset = getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).getTopOffset() : 0;
                    ActivityUtils.setupSpans(layoutManager, getResources(), topOffset);
                    // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); earlier
                    // versions only have the older method name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mRecycler.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        return layoutManager;
    }

    /**
     * Ignores -1 and positions past the end; with 10 items, position 10 is skipped. Otherwise it
     * shows the loading state and scrolls 300 ms later through a Handler on the calling thread's
     * looper, then shows the content.
     */
    public final void restoreScroll(final int firstVisibleItem) {
        int itemCount = adapter.getItemCount();
        if (firstVisibleItem == -1 || firstVisibleItem >= itemCount) {
            return;
        }
        showLoading();
        new Handler().postDelayed(() -> {
            mRecycler.scrollToPosition(firstVisibleItem);
            showContent();
        }, 300);
    }

    /**
     * The disposable is not kept. On success it records paging state, reports the count, fills the
     * list and then restores any saved scroll position.
     */
    public final SingleObserver<ArrayList<UserLibraryRate>> listObserver() {
        return new SingleObserver<ArrayList<UserLibraryRate>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                showError();
            }

            @Override
            public void onSuccess(ArrayList<UserLibraryRate> list) {
                dataLoaded = true;
                rates = list;
                page = 1;
                morePages = list.size() == SessionHelper.DEFAULT_PAGE_SIZE;
                if (tabListener != null) {
                    // The count here is the size of page 1. loadNextPage later reports the
                    // adapter's full count.
                    tabListener.updateTabTitle(libraryStatus, list.size());
                }

                refreshList();
                if (scrollPosition > 0) {
                    restoreScroll(scrollPosition);
                }
            }
        };
    }

    /**
     * Always shows the rows in rates with the sorting update.
     */
    public final void refreshList() {
        showContent();
        updateList(rates, true);
    }

    /**
     * Works on the row captured when the menu was used, not on CURRENT_POSITION, which has been
     * reset to -1 by then.
     */
    public final SingleObserver<UserRate> statusObserver(UserLibraryRate row) {
        return new SingleObserver<UserRate>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                // The failure toast is the only reaction; the row stays in this tab unchanged.
                Toast.makeText(getActivity(), R.string.failed_to_update_anime_status, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(UserRate userRate) {
                // The row's place now: a reload or filter meanwhile moved it, or took it out.
                int position = adapter.getAnimes().indexOf(row);
                if (position >= 0) {
                    applyRateChange(userRate, row, position);
                }
            }
        };
    }

    /**
     * Receives the full entry that openDetails fetched and opens it in DetailActivity.
     */
    public final SingleObserver<MovieFull> detailObserver() {
        return new SingleObserver<MovieFull>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                Log.v("ANILABX", "[SLF:getDescriptionObserver:onError]: " + e.getMessage());
                SnackbarHelper.showSnackbar(getActivity(), getView(), R.string.error_during_loading_data, Snackbar.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(MovieFull contentFull) {
                Movie content = contentFull.getMovie();
                long serviceId = content.getMovieService();
                Log.v("AniLabX", "" + serviceId);
                // Returns early if the fragment has lost its activity while the request ran.
                if (getActivity() == null) {
                    return;
                }
                Intent viewContent = new Intent(getActivity(), DetailActivity.class);
                // The movie goes in as a Parcelable extra together with its service id, marked as
                // not in the library.
                viewContent.putExtra("content", (Parcelable) content);
                viewContent.putExtra("api_service", serviceId);
                viewContent.putExtra("in_library", false);
                progressDialog.dismiss();
                // With scene transitions enabled, the activity opens with a shared-element
                // animation bundle; otherwise it uses a fade in and out.
                if (ContentTypePrefs.useSceneTransition()) {
                    getActivity().startActivity(viewContent,
                            ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
                } else {
                    getActivity().startActivity(viewContent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        };
    }

    /**
     * Implemented by the parent fragment. onTabSelected gets 1 at fast-scroll drag start and 0 at
     * drag end, and updateTabTitle gets this tab's status and its current row count.
     */
    public interface TabListener {
        void onTabSelected(int position);

        void updateTabTitle(LibraryStatus listType, int titlesCount);
    }

}
