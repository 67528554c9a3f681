// Stand-in for the sectioned RecyclerView adapter library (not served), written from its callers: a
// RecyclerView adapter over named sections, in the order they were first added, each a header row and then
// its items.
package defpackage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What getSectionType gives for a header row; an item row gives 1. */
    public static final int HEADER = 0;

    private final Map<String, ItemSectionBase> sections = new LinkedHashMap<>();

    /** Adds the section under its name; a section added again under the same name takes the old one's place. */
    public void addSection(String name, ItemSectionBase section) {
        sections.put(name, section);
    }

    /** Whether the row at the adapter position is a header (HEADER) or an item (1). */
    public int getSectionType(int position) {
        return getItemViewType(position) % 2;
    }

    /** The section's index and the row's kind: index * 2 + (0 for the header, 1 for an item). */
    @Override
    public int getItemViewType(int position) {
        int index = 0;
        for (ItemSectionBase section : sections.values()) {
            if (position == 0) return index * 2 + HEADER;
            if (position <= section.getItemCount()) return index * 2 + 1;
            position -= 1 + section.getItemCount();
            index++;
        }
        throw new IndexOutOfBoundsException("no row " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemSectionBase section = new ArrayList<>(sections.values()).get(viewType / 2);
        boolean header = viewType % 2 == HEADER;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(header ? section.layouts.headerLayout : section.layouts.itemLayout, parent, false);
        return header ? section.createHeaderViewHolder(view) : section.createItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        for (ItemSectionBase section : sections.values()) {
            if (position == 0) {
                section.bindHeaderViewHolder(holder);
                return;
            }
            if (position <= section.getItemCount()) {
                section.bindItemViewHolder(holder, position - 1);
                return;
            }
            position -= 1 + section.getItemCount();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ItemSectionBase section : sections.values()) {
            count += 1 + section.getItemCount();
        }
        return count;
    }
}
