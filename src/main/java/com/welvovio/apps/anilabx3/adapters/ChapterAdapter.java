/*
 * Shows one card per group of chapters in a RecyclerView, using only the first chapter of each
 * group for the title, the icon and the read state. Read-progress records for the current manga
 * are loaded from the Readed table each time notifyAdapterDataSetChanged runs. onBindViewHolder
 * matches those records to chapters by chapter hash to tint the book icon and show the pages read.
 * A shallow backup of the group list lets a caller swap in another list and later put the saved
 * groups back into the same list object. Callers that need fresh read state must refresh through
 * notifyAdapterDataSetChanged rather than plain notifyDataSetChanged.
 */
package com.welvovio.apps.anilabx3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.interfaces.OnItemClickListener;
import com.welvovio.apps.anilabx3.models.manga.Chapter;
import com.welvovio.apps.anilabx3.models.orm.Readed;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChapterAdapter extends RecyclerView.Adapter<ChaptersViewHolder> {

  private boolean mChaptersOrder;
  private String mMangaId;
  /**
   * Each inner list is one row; only its element 0 is ever shown, so every group must hold at
   * least one chapter or get(0) throws.
   */
  private ArrayList<ArrayList<Chapter>> mChapters;
  /**
   * Holds the same inner-list references as the list it was filled from, so changes inside a group
   * show up in both.
   */
  private ArrayList<ArrayList<Chapter>> mChaptersBackup = new ArrayList<>();
  private OnItemClickListener onItemClickListener;
  private OnItemClickListener onItemLongClickListener;
  private Context mContext;
  /**
   * Empty until the first notifyAdapterDataSetChanged, so rows bound before then show no page
   * progress.
   */
  private List<Readed> readedList = new ArrayList<>();

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  public void setOnItemLongClickListener(OnItemClickListener onItemLongClickListener) {
    this.onItemLongClickListener = onItemLongClickListener;
  }

  public ChapterAdapter() {
    mChapters = new ArrayList<>();
  }

  public ChapterAdapter(String mangaId, boolean mChaptersOrder) {
    mChapters = new ArrayList<>();
    this.mMangaId = mangaId;
    this.mChaptersOrder = mChaptersOrder;
  }

  /**
   * Keeps the caller's list by reference and leaves mMangaId unset.
   */
  public ChapterAdapter(ArrayList<ArrayList<Chapter>> mChapters) {
    this.mChapters = mChapters;
  }

  public void updateData(ArrayList<ArrayList<Chapter>> mChapters) {
    // The list is kept by reference, so a later restoreBackup clears and refills this same
    // caller-owned object.
    this.mChapters = mChapters;
    notifyAdapterDataSetChanged();
  }

  public void createDataBackup(ArrayList<ArrayList<Chapter>> chapterList) {
    // Clearing first makes repeated calls replace the backup instead of adding to it.
    mChaptersBackup.clear();
    mChaptersBackup.addAll(chapterList);
  }

  public void restoreBackup() {
    // Refills the current list object in place; with no prior createDataBackup the adapter ends up
    // empty.
    mChapters.clear();
    mChapters.addAll(mChaptersBackup);
    notifyAdapterDataSetChanged();
  }

  public void notifyAdapterDataSetChanged() {
    // Re-querying before the redraw is what makes new page progress visible on rebound rows.
    readedList = Readed.find(Readed.class, "manga_id = ?", mMangaId);
    notifyDataSetChanged();
  }

  @Override
  public ChaptersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View listItem = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.fragment_detail_files_item, parent, false);
    // Stored here because onBindViewHolder builds its icons with this context, which works since
    // RecyclerView always creates a holder before binding it.
    mContext = parent.getContext();
    return new ChaptersViewHolder(listItem, onItemClickListener, onItemLongClickListener);
  }

  @Override
  public void onBindViewHolder(ChaptersViewHolder holder, final int position) {
    final ArrayList<Chapter> fileInfo = mChapters.get(position);

    final Chapter chapterItem = fileInfo.get(0);
    holder.fileTitle.setText(chapterItem.getTitle());

    {
      // Holders are recycled, so both status views are hidden first; otherwise a previous row's
      // progress text would stay on this row.
      holder.fileStatus.setVisibility(View.GONE);
      holder.fileReadedStatus.setVisibility(View.GONE);

      // Both the card and the menu button report to the plain click listener, with the position
      // captured at bind time.
      holder.cardLayout.setOnClickListener(v -> onItemClickListener.onClick(v, position));

      holder.chapterContextMenu.setOnClickListener(v -> onItemClickListener.onClick(v, position));

      IconicsDrawable iconicsDrawable =
          new IconicsDrawable(mContext, FontAwesome.Icon.faw_book)
              .sizeDp(48)
              .colorRes(R.color.md_grey_700);

      // Records with a null hash are skipped. For a matching record with 12 of 12 pages, the text
      // reads "12 / 12" and the icon turns accent; with 5 of 12 it reads "5 / 12" and stays grey;
      // with 0 pages nothing changes. If several records match, the last one sets the text.
      for (Readed readed : readedList) {
        if (readed.getChash() != null) {
          if (readed.getChash().equals(chapterItem.getCHash())) {
            if (readed.getReadedPages() > 0) {
              if (readed.getReadedPages() == readed.getPagesCount()) {
                iconicsDrawable.colorRes(R.color.accent);
              }
              holder.fileReadedStatus.setVisibility(View.VISIBLE);
              holder.fileReadedStatus.setText(
                  String.format(
                      Locale.getDefault(),
                      "%d / %d",
                      readed.getReadedPages(),
                      readed.getPagesCount()
                  )
              );
            }
          }
        }
      }

      // Applied after the page check, so this flag turns the icon accent whatever the page counts
      // are.
      if (chapterItem.isShikimoriReaded()) {
        iconicsDrawable.colorRes(R.color.accent);
      }

      holder.fileImage.setImageDrawable(iconicsDrawable);

      holder.chapterContextMenu.setImageDrawable(
          new IconicsDrawable(mContext, FontAwesome.Icon.faw_ellipsis_v)
              .sizeDp(24)
              .paddingDp(4)
              .colorRes(R.color.secondary_text)
      );
    }
  }

  public ArrayList<ArrayList<Chapter>> getChapters() {
    return mChapters;
  }

  public ArrayList<ArrayList<Chapter>> getBackup() {
    return mChaptersBackup;
  }

  @Override
  public int getItemCount() {
    return mChapters.size();
  }
}
