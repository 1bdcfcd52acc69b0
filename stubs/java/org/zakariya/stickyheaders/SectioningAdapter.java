/*
 * Stand-in for org.zakariya.stickyheaders (not served): a small working replacement written from
 * the app's calls. A list of sections, each a header and its items; the headers scroll with their
 * section.
 */
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        throw new IllegalStateException("onCreateItemViewHolder is not overridden");
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        throw new IllegalStateException("onCreateHeaderViewHolder is not overridden");
    }

    /** Headers scroll with their section here, so no ghost header takes a header's place. */
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return new GhostHeaderViewHolder(new View(parent.getContext()));
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
    }

    /** {section, item} of an adapter position; item -1 is the section's header. */
    private int[] locate(int position) {
        for (int section = 0; section < getNumberOfSections(); section++) {
            if (doesSectionHaveHeader(section)) {
                if (position == 0) {
                    return new int[]{section, -1};
                }
                position--;
            }
            int items = getNumberOfItemsInSection(section);
            if (position < items) {
                return new int[]{section, position};
            }
            position -= items;
        }
        throw new IndexOutOfBoundsException("no row at that position");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getNumberOfSections(); section++) {
            count += (doesSectionHaveHeader(section) ? 1 : 0) + getNumberOfItemsInSection(section);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and item types are always passed as 0 in this stub, unlike the library, which
        // passes the user type the adapter reports for that header or item.
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] place = locate(position);
        if (place[1] < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, place[0], 0);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, place[0], place[1], 0);
        }
    }
}
