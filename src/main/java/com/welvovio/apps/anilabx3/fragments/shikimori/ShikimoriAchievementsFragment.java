/*
 * Shows a user's Shikimori achievements as a grid of collapsible category sections, each with a
 * header row and one cell per achievement. A load runs once the fragment is both started and
 * visible to the user, or on a swipe refresh. AchievementApi fetches the map on an io thread and
 * delivers it on the main thread to prepareAchievements, which groups it by category, sorts each
 * group and adds one AchievementSection per group to the adapter. The received map is kept in
 * saved state, so a recreated view rebuilds its sections from the bundle. The span count is set
 * after the recycler's first layout, once its width is known.
 */
package com.welvovio.apps.anilabx3.fragments.shikimori;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvovio.api.shikimori.model.anime.data.Achievement;
import com.welvovio.api.shikimori.model.anime.data.AchievementLevel;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.managers.GlideApp;
import com.welvovio.apps.anilabx3.managers.GlideOptions;
import com.welvovio.nigmax.core.items.AlphanumComparator;

import defpackage.ActivityUtils;
import defpackage.ApiUrls;
import defpackage.ItemSectionBase;
import defpackage.ViewHolderLayoutBuilder;
import defpackage.GridSpacingDecoration;
import defpackage.SnackbarHelper;
import defpackage.AchievementApi;
import defpackage.AchievementAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import tr.xip.errorview.ErrorView;

public class ShikimoriAchievementsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

  /**
   * Bundle keys for the achievements map and the layout manager's scroll state, written in
   * onSaveInstanceState and read in onViewStateRestored.
   */
  private static final String ACHIEVEMENTS_MAP = "achievements_map";
  private static final String RECYCLERVIEW_LAYOUT_MANAGER =
      ShikimoriAchievementsFragment.class.getCanonicalName() + ".recycler.layout";
  /**
   * The last map handed to prepareAchievements; it stays null until the first load or restore
   * succeeds.
   */
  public HashMap<String, Achievement> achievements;
  @BindView(R.id.error)
  public
  ErrorView mAchievementsErrorView;
  @BindView(R.id.empty)
  public
  TextView mAchievementsEmptyView;
  @BindView(R.id.recycler_view)
  public
  RecyclerView mAchievementsRecycler;

  @BindView(R.id.progress)
  public
  ProgressBar mAchievementsProgress;

  @BindView(R.id.swipe_refresh_layout)
  public
  SwipeRefreshLayout mAchievementsRefreshLayout;
  public GridSpacingDecoration itemDecoration;
  public AchievementAdapter adapter;
  public Drawable placeholder;
  /**
   * A load starts automatically only when both flags are true. setUserVisibleHint sets
   * isUserVisible and onStart sets isStarted, so whichever of them happens second triggers the
   * load.
   */
  public boolean isUserVisible;
  public boolean isStarted;
  /** The loads running now; onDestroy disposes them. */
  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Create new ShikimoriAchievementsFragment instance
   */
  public static ShikimoriAchievementsFragment newInstance() {
    return new ShikimoriAchievementsFragment();
  }

  /**
   * Header uses the section layout, items the achievement layout
   */
  private static ViewHolderLayoutBuilder buildSectionLayout() {
    ViewHolderLayoutBuilder.Builder builder = new ViewHolderLayoutBuilder.Builder(R.layout.item_section);
    builder.setItemLayout(R.layout.shikimori_item_achievement);
    return builder.build();
  }

  /**
   * Reverses showLoading: hides the error and progress views, shows the list and stops the refresh
   * spinner.
   */
  public final void showContent() {
    mAchievementsErrorView.setVisibility(View.GONE);
    mAchievementsProgress.setVisibility(View.GONE);
    mAchievementsRecycler.setVisibility(View.VISIBLE);
    mAchievementsRefreshLayout.setRefreshing(false);
  }

  /**
   * Returns the view that the error snackbar is anchored to: the parent fragment's view when
   * nested, otherwise the activity's decor root. It returns null when neither exists, which the
   * error path checks for.
   */
  public final View getRootView() {
    if (getParentFragment() != null) {
      return getParentFragment().getView();
    } else if (getActivity() != null) {
      return getActivity().getWindow().getDecorView().getRootView();
    }
    return null;
  }

  @Override
  public void onRefresh() {
    // A swipe passes forceReload true, so the refresh spinner keeps turning until the result or
    // error arrives.
    showLoading();
    loadAchievements(true);
  }

  /**
   * Only the title and subtitle depend on connectivity. The recycler's visibility is left as it
   * was, so old content can remain under the error view.
   */
  public final void showError() {
    mAchievementsRefreshLayout.setRefreshing(false);
    mAchievementsProgress.setVisibility(View.GONE);
    if (!ActivityUtils.isOnline()) {
      mAchievementsErrorView.setTitle(R.string.no_internet);
      mAchievementsErrorView.setSubtitle(R.string.err_occurred);
    } else {
      mAchievementsErrorView.setTitle(R.string.anilab_post_not_foundt);
      mAchievementsErrorView.setSubtitle(R.string.anilab_post_not_found);
    }
    mAchievementsErrorView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.shikimori_fragment_achievements, container, false);
    ButterKnife.bind(this, view);
    placeholder = SnackbarHelper.getTintedDrawable(getActivity(), R.drawable.anilab_background_placeholder_selector,
        ActivityUtils.getThemeColor(getActivity(), com.mikepenz.fastadapter.R.attr.colorAccent));
    adapter = new AchievementAdapter();
    // The grid starts with two spans, which the layout listener below replaces once the recycler
    // has a measured width.
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

    // The span count depends on getMeasuredWidth, which is only valid after layout. The listener
    // removes itself on its first call, so it runs once per created view; before Jelly Bean only
    // the older remove method exists.
    final ViewTreeObserver observer = mAchievementsRecycler.getViewTreeObserver();
    if (observer.isAlive()) {
      observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mAchievementsRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          } else {
            mAchievementsRecycler.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }

          final int width = mAchievementsRecycler.getMeasuredWidth();
          float itemWidth;
          // Portrait uses the minimum item width and landscape the maximum, so the same screen
          // width yields more columns in portrait.
          if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            itemWidth = getResources().getDimension(R.dimen.min_shikimori_achievement_width);
          } else {
            itemWidth = getResources().getDimension(R.dimen.max_shikimori_achievement_width);
          }
          layoutManager.setSpanCount(ActivityUtils.calculateSpanCount(width, itemWidth));
          final float finalItemWidth = itemWidth;
          layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
              // Header rows take the full row (the same span count as the grid); every
              // other row takes one cell.
              if (adapter.getSectionType(position) != AchievementAdapter.HEADER) {
                return 1;
              }
              // The width and item width were fixed when the listener ran, so this always equals
              // the span count set above.
              return ActivityUtils.calculateSpanCount(width, finalItemWidth);
            }
          });
          // Re-lays out the grid so the new span count and span lookup take effect.
          layoutManager.requestLayout();
        }
      });
    }

    mAchievementsRecycler.setLayoutManager(layoutManager);
    itemDecoration = new GridSpacingDecoration(getActivity(), false);
    mAchievementsRecycler.addItemDecoration(itemDecoration);
    // Returning false leaves every touch event unconsumed, so scrolling and item clicks behave as
    // before.
    mAchievementsRecycler.setOnTouchListener((v, event) -> false);
    mAchievementsRecycler.setAdapter(adapter);

    mAchievementsRefreshLayout.setOnRefreshListener(this);
    mAchievementsRefreshLayout.setColorSchemeResources(
        R.color.refresh_progress_1,
        R.color.refresh_progress_2,
        R.color.refresh_progress_3,
        R.color.refresh_progress_4);
    return view;
  }

  @Override
  public void onDestroy() {
    // A load still running ends with the screen.
    disposables.clear();
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // If no load has finished yet, null is stored. On restore that null reaches
    // prepareAchievements, which then forces a fresh load.
    outState.putSerializable(ACHIEVEMENTS_MAP, achievements);
    outState.putParcelable(RECYCLERVIEW_LAYOUT_MANAGER, mAchievementsRecycler.getLayoutManager().onSaveInstanceState());
  }

  @Override
  public void onStart() {
    super.onStart();
    isStarted = true;
    // Without a visible page the load is deferred until setUserVisibleHint reports visibility.
    // forceReload false leaves the spinner off for these automatic loads.
    if (isUserVisible) {
      loadAchievements(false);
    }
  }

  @Override
  public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);

    // The list is rebuilt from the bundle without a network call, and only then is the scroll
    // position restored, so it applies to a populated adapter. onStart runs after this and, if the
    // page is visible, fetches again.
    if (savedInstanceState != null) {
      showContent();
      achievements = (HashMap<String, Achievement>) savedInstanceState.getSerializable(ACHIEVEMENTS_MAP);
      prepareAchievements(achievements);

      Parcelable listState = savedInstanceState.getParcelable(RECYCLERVIEW_LAYOUT_MANAGER);
      mAchievementsRecycler.getLayoutManager().onRestoreInstanceState(listState);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    isUserVisible = isVisibleToUser;
    // The page becoming visible after onStart has already run starts the deferred load.
    if (isVisibleToUser && isStarted) {
      loadAchievements(false);
    }
  }

  /**
   * Swaps the list for the progress bar and turns the refresh spinner on until showContent or
   * showError runs.
   */
  public final void showLoading() {
    mAchievementsErrorView.setVisibility(View.GONE);
    mAchievementsProgress.setVisibility(View.VISIBLE);
    mAchievementsRecycler.setVisibility(View.GONE);
    mAchievementsRefreshLayout.setRefreshing(true);
  }

  @SuppressLint("CheckResult")
  public final void loadAchievements(final boolean forceReload) {
    if (mAchievementsRefreshLayout != null) {
      // The null check covers calls made before onCreateView has bound the views.
      mAchievementsRefreshLayout.setRefreshing(forceReload);
    }
    disposables.add(AchievementApi.getAchievements(AniLabXApplication.preferences.getInt("shikimori_user_id", 0))
        .toObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(achievements -> {
          showContent();
          prepareAchievements(achievements);
        }, throwable -> {
          showError();
          if (getRootView() != null) {
            SnackbarHelper.showSnackbar(getActivity(), getRootView(), R.string.err_msg_load_achievements, Snackbar.LENGTH_SHORT);
          }
        }));

  }

  /**
   * Given null, it requests a forced reload instead of building sections. Otherwise it keeps the
   * map and groups its values by getCategory.
   */
  public final void prepareAchievements(HashMap<String, Achievement> achievements) {
    Log.d("AniLabX", "prepareShikimoriAchievementsrView called");
    if (achievements == null) {
      loadAchievements(true);
    } else {
      this.achievements = achievements;
      final Map<String, List<Achievement>> sections = new HashMap<>();

      // Map keys play no part in grouping. For example, values with categories common, genre and
      // common become common with two entries and genre with one.
      for (Map.Entry<String, Achievement> entry : achievements.entrySet()) {
        String key = entry.getValue().getCategory();
        if (sections.containsKey(key)) {
          sections.get(key).add(entry.getValue());
        } else {
          List<Achievement> list = new ArrayList<>();
          list.add(entry.getValue());
          sections.put(key, list);
        }
      }

      // Collections.sort is stable, so three sorts in reverse priority give this order: current
      // level descending, then progress descending, then title alphanumerically. For example, A at
      // level 2 with 10%, B at level 2 with 50% and C at level 1 end as B, A, C. Sections are
      // added in HashMap iteration order, not in a fixed category order.
      for (Map.Entry<String, List<Achievement>> entry : sections.entrySet()) {
        Collections.sort(entry.getValue(),
            (o1, o2) -> AlphanumComparator.compareStrings(o1.getTitleRu(), o2.getTitleRu()));
        Collections.sort(entry.getValue(),
            (o1, o2) -> Integer.compare(o2.getProgress(), o1.getProgress()));
        Collections.sort(entry.getValue(),
            (o1, o2) -> Integer.compare(o2.getCurrentLevel(), o1.getCurrentLevel()));
        adapter.addSection(entry.getKey(), new AchievementSection(entry.getKey(), entry.getValue()));
      }
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Header row of a section. The lock icon is made visible here; its image changes only when the
   * header is clicked.
   */
  public class SectionViewHolder extends RecyclerView.ViewHolder {

    public final View itemView;
    public final TextView title;
    public final TextView subtitle;
    public final ImageView lockIcon;

    public SectionViewHolder(View view) {
      super(view);

      itemView = view;
      title = view.findViewById(R.id.title);
      subtitle = view.findViewById(R.id.subtitle);
      lockIcon = view.findViewById(R.id.lock_icon);
      lockIcon.setVisibility(View.VISIBLE);
    }
  }

  public class AchievementViewHolder extends RecyclerView.ViewHolder {

    public final View itemView;
    public final ImageView icon;
    public final TextView title;
    public final TextView progressValue;
    public final TextView progressTitle;
    public final TextView progressPercent;
    public final ProgressBar progressBar;

    public AchievementViewHolder(View view) {
      super(view);

      itemView = view;
      icon = view.findViewById(R.id.achievement_icon);
      title = view.findViewById(R.id.achievement_title);
      progressValue = view.findViewById(R.id.achievement_progress_value);
      progressTitle = view.findViewById(R.id.achievement_progress_title);
      progressPercent = view.findViewById(R.id.achievement_progress_description);
      progressBar = view.findViewById(R.id.achievement_progress);
    }
  }

  /**
   * One category's sorted achievements. When expanded is false, getItemCount reports zero items,
   * so only the header row remains.
   */
  public class AchievementSection extends ItemSectionBase {

    public String category;
    public List<Achievement> achievements;
    public boolean expanded = true;

    public AchievementSection(String label, List<Achievement> achievements) {
      super(buildSectionLayout());
      this.category = label;
      this.achievements = achievements;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View root) {
      return new SectionViewHolder(root);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View root) {
      return new AchievementViewHolder(root);
    }

    @Override
    public int getItemCount() {
      return expanded ? achievements.size() : 0;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
      AchievementViewHolder achievementHolder = (AchievementViewHolder) holder;

      // position indexes this section's own list, not the whole adapter.
      final Achievement achievement = achievements.get(position);

      boolean isCommonOrGenreAchievement = isCommonOrGenre(achievement);

      ArrayList<AchievementLevel> levels = achievement.getLevels();
      // The first level is the fallback when no level matches the current one, so levels must not
      // be empty. If several levels match, the last one wins.
      AchievementLevel currentLevel = levels.get(0);

      for (AchievementLevel item : achievement.getLevels()) {
        if (achievement.getCurrentLevel() == item.getLevel()) {
          currentLevel = item;
        }
      }

      // Earned common and genre achievements show the title of their current level; all others
      // show the achievement's own title.
      achievementHolder.title.setText(
          isCommonOrGenreAchievement && achievement.getCurrentLevel() > 0 ? currentLevel.getTitleRu()
                                                                          : achievement.getTitleRu()
      );

      achievementHolder.progressValue.setVisibility(isCommonOrGenreAchievement ? View.VISIBLE : View.GONE);
      if (isCommonOrGenreAchievement) {
        // An unearned common or genre achievement hides its level text behind "???".
        achievementHolder.progressValue.setText(achievement.getCurrentLevel() > 0
                                        ? currentLevel.getTextRu()
                                        : "???");
      }

      achievementHolder.progressTitle.setText(
          achievement.getCurrentLevel() == 0 ? achievement.getProgressTitleZeroLevelRu()
                                             : currentLevel.getProgressTitleRu()
      );

      // Progress is treated as a percentage, matching the progress bar's maximum of 100.
      String percentText = achievement.getProgress() + "%";

      achievementHolder.progressPercent.setText(percentText);
      achievementHolder.progressBar.setMax(100);
      achievementHolder.progressBar.setProgress(achievement.getProgress());

      final float width = ActivityUtils.calculateItemWidth(
          achievementHolder.icon.getContext(),
          mAchievementsRecycler.getMeasuredWidth());

      // The icon is decoded at a 2:1 size, for example 300 by 150 for an item width of 300.
      final float height = width / 2.0f;

      // Any pending load for this view is cleared and the placeholder set first, so a recycled
      // holder never keeps or later gets the previous item's icon. Achievements at level 0 only
      // ever show the placeholder.
      GlideApp.with(achievementHolder.icon).clear(achievementHolder.icon);
      achievementHolder.icon.setImageDrawable(placeholder);
      if (achievement.getCurrentLevel() > 0) {
        final GlideOptions options = new GlideOptions()
            .centerCrop()
            .override((int) width, (int) height)
            .placeholder(ShikimoriAchievementsFragment.this.placeholder)
            .format(DecodeFormat.DEFAULT);
        // The listener only logs failures. Returning false from both callbacks lets Glide handle
        // the target as usual, showing the placeholder on failure or the loaded image on success.
        final RequestListener<Drawable> listener = new RequestListener<Drawable>() {
          @Override
          public boolean onLoadFailed (
              GlideException e, Object model, Target<Drawable> target,
              boolean firstResource) {
            Log.e("AniLabX/Glide", e != null ? e.toString() : "exception was null");
            return false;
          }

          @Override
          public boolean onResourceReady (
              Drawable resource, Object model, Target<Drawable> target, DataSource
              dataSource, boolean firstResource) {
            return false;
          }
        };
        GlideApp.with(achievementHolder.icon.getContext())
            .load(currentLevel.getImage())
            .transition(new DrawableTransitionOptions().crossFade())
            .apply(options)
            .listener(listener)
            .into(achievementHolder.icon);
      }

      // Opens the achievement's page on the site, for example base/achievements/genre/<neko id>.
      achievementHolder.itemView.setOnClickListener(v -> {
        String link = String.format("%s/achievements/%s/%s", ApiUrls.getBaseUrl(), achievement.getCategory(),
            achievement.getNekoId());

        ActivityUtils.openUrl(getActivity(), link);
      });
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder) {
      SectionViewHolder sectionHolder = (SectionViewHolder) holder;

      // Known categories map to their own string resource; any other category shows the unknown
      // label.
      switch (category) {
        case "common":
          sectionHolder.title.setText(R.string.shikimori_achievement_category_common);
          break;
        case "genre":
          sectionHolder.title.setText(R.string.shikimori_achievement_category_genre);
          break;
        case "franchise":
          sectionHolder.title.setText(R.string.shikimori_achievement_category_franchise);
          break;
        case "author":
          sectionHolder.title.setText(R.string.shikimori_achievement_category_author);
          break;
        default:
          sectionHolder.title.setText(R.string.shikimori_achievement_category_unknown);
          break;
      }

      // Counts earned achievements (level above 0) across the whole list, whether or not the
      // section is expanded. For example, three earned out of eight shows "3/8".
      final int total = achievements.size();
      int completed = 0;

      for (Achievement item : achievements) {
        completed += item.getCurrentLevel() > 0 ? 1 : 0;
      }

      sectionHolder.subtitle.setText(String.format("%s/%s", completed, total));
      sectionHolder.subtitle.setVisibility(View.VISIBLE);

      // Toggling expanded changes what getItemCount reports, and notifyDataSetChanged makes the
      // adapter query every section's count again.
      sectionHolder.itemView.setOnClickListener(v -> {
        expanded = !expanded;
        sectionHolder.lockIcon.setImageResource(expanded
                                                ? R.drawable.ic_lock_drop_opened_white
                                                : R.drawable.ic_lock_drop_closed_white);
        adapter.notifyDataSetChanged();
      });

    }

    /**
     * Common and genre achievements get level-based titles and progress text in
     * bindItemViewHolder. getCategory must not be null here.
     */
    public boolean isCommonOrGenre(Achievement achievement) {
      return achievement.getCategory().equals("common") || achievement.getCategory().equals("genre");
    }

  }
}
