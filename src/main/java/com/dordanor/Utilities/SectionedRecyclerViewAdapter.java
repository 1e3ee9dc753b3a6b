/*
 * Abstract RecyclerView adapter that flattens sections into one list. Any global headers come
 * first, then each non-empty section as a header followed by its rows. reloadSizes caches each
 * section's size from the subclass, and every position lookup walks that cache, so it must run
 * before the adapter is queried and again after the data changes. View types carry the header flag
 * in the top bit, which onCreateViewHolder strips before asking the subclass for a header or item
 * holder. onBindViewHolder records position, section and row on the holder before delegating.
 */
package com.dordanor.Utilities;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public abstract class SectionedRecyclerViewAdapter<ItemHolder extends SectionedRecyclerViewAdapter.ViewHolder, HeaderHolder extends SectionedRecyclerViewAdapter.ViewHolder> extends RecyclerView.Adapter<SectionedRecyclerViewAdapter.ViewHolder> {

    /**
     * Holder base that records where it was last bound and carries a per-holder key-value store
     * for subclass data.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final Map mData = new HashMap();
        private int mPosition;
        private int mSection;
        private int mRow;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <T> T get(String key) {
            return (T) mData.get(key);
        }

        public int getRow() {
            return mRow;
        }

        public int getSection() {
            return mSection;
        }

        @SuppressWarnings("unchecked")
        public <T> T getView() {
            return (T) itemView;
        }

        /**
         * A null value removes the key, so get returns null both for absent keys and for cleared
         * ones.
         */
        public <T> void put(String key, T value) {
            if (value == null) {
                mData.remove(key);
            } else {
                mData.put(key, value);
            }
        }

        /**
         * Called from onViewRecycled. Setting the position to -1 makes
         * notifyItemChanged(ViewHolder) skip holders that are no longer bound.
         */
        public void recycle() {
            mData.clear();
            mPosition = -1;
            mSection = -1;
            mRow = -1;
        }

    }

    /**
     * The top bit marks headers. TYPE_ROW is zero, so TYPE_MASK equals the header bit, and
     * subclass types must fit in the lower 31 bits, as the 0x7FFFFFFF defaults do.
     */
    protected static final int TYPE_HEADER = 0x80000000;
    private static final int TYPE_ROW = 0x00000000;
    private static final int TYPE_MASK = TYPE_HEADER | TYPE_ROW;

    private final LongIdGenerator mIdGenerator;
    private final HashMap<Integer, Integer> mSectionSizes;

    public SectionedRecyclerViewAdapter() {
        mIdGenerator = new LongIdGenerator();
        mSectionSizes = new HashMap<Integer, Integer>();
    }

    protected int getGlobalHeaderCount() {
        return 0;
    }

    /**
     * Counts one header plus the rows for each section with a positive size; empty sections add
     * nothing. Example: cached sizes 3, 0, 2 give 4 + 0 + 3 = 7, plus global headers. It reads
     * keys 0 to size-1, as filled by reloadSizes.
     */
    @Override
    public final int getItemCount() {
        int itemCount = 0;
        for (int i = 0, size = mSectionSizes.size(); i < size; i++) {
            int sectionSize = mSectionSizes.get(i);
            if (sectionSize > 0)
                itemCount += sectionSize + 1;
        }

        return itemCount + getGlobalHeaderCount();
    }

    public abstract int getItemCountForSection(int section);

    /**
     * The id comes from the subclass key for the section and row, mapped through the id generator.
     * Header positions reach keyForPosition with row -1.
     */
    @Override
    public final long getItemId(int position) {
        int section = sectionIndexForPosition(position);
        int row = rowIndexForPosition(position - getGlobalHeaderCount());
        String uniqueKey = keyForPosition(section, row);
        return mIdGenerator.getId(uniqueKey);
    }

    /**
     * Walks sections from 0, subtracting each non-empty section's header and rows until the
     * remaining offset falls inside one. Offset 0 is that section's header, and 1..rowCount are
     * rows 0..rowCount-1. Example with sizes 3, 0, 2: position 5 passes section 0 (offset 5-4=1),
     * skips empty section 1, and lands on row 0 of section 2.
     */
    @Override
    public int getItemViewType(int position) {
        position -= getGlobalHeaderCount();

        int section = 0;
        int rowCount;
        while ((rowCount = mSectionSizes.get(section)) <= 0 || 0 != position) {
            if (rowCount <= 0) {
                ++section;
                continue;
            }

            if (position <= rowCount) {
                int row = position - 1;
                return TYPE_ROW | typeForItemView(section, row);
            }

            ++section;
            position -= rowCount + 1;
        }

        return TYPE_HEADER | typeForHeaderView(section);
    }

    public abstract int getSectionCount();

    /**
     * Tests only the top bit, so the answer is independent of the subclass's own type values.
     */
    public boolean isHeaderInPosition(int pos) {
        return (getItemViewType(pos) & TYPE_HEADER) == TYPE_HEADER;
    }

    public abstract String keyForPosition(int section, int row);

    public void notifyItemChanged(ViewHolder holder) {
        if (holder.mPosition >= 0) {
            notifyItemChanged(holder.mPosition);
        }
    }

    public abstract void onBindHeaderViewHolder(HeaderHolder holder, int section);

    public abstract void onBindItemViewHolder(ItemHolder holder, int section, int row);

    /**
     * Header binds leave mRow as it was, which after recycle is -1.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        int section = sectionIndexForPosition(position);

        holder.mPosition = position;
        holder.mSection = section;

        if ((viewType & TYPE_HEADER) == TYPE_HEADER) {
            onBindHeaderViewHolder((HeaderHolder) holder, section);
        } else {
            int row = rowIndexForPosition(position - getGlobalHeaderCount());
            holder.mRow = row;
            onBindItemViewHolder((ItemHolder) holder, section, row);
        }
    }

    public abstract HeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Clearing the header bit hands subclasses the same value their typeFor methods returned.
        int type = viewType & ~TYPE_MASK;
        if ((viewType & TYPE_HEADER) == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, type);
        }

        return onCreateItemViewHolder(parent, type);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    /**
     * Refreshes the cached sizes before notifying, because every position lookup reads that cache.
     */
    public void reload() {
        reloadSizes();
        notifyDataSetChanged();
    }

    public void reloadSizes() {
        int sectionCount = getSectionCount();
        mSectionSizes.clear();
        for (int i = 0; i < sectionCount; ++i) {
            mSectionSizes.put(i, getItemCountForSection(i));
        }
    }

    /**
     * Takes a position already reduced by the global header count, unlike sectionIndexForPosition,
     * which subtracts it itself. Returns -1 for a header position.
     */
    public int rowIndexForPosition(int position) {
        int section = 0;
        int rowCount;
        while ((rowCount = mSectionSizes.get(section)) <= 0 || 0 != position) {
            if (rowCount <= 0) {
                ++section;
                continue;
            }

            if (position <= rowCount) {
                return position - 1;
            }

            ++section;
            position -= rowCount + 1;
        }

        return -1;
    }

    /**
     * Uses the same walk as getItemViewType but stops on either the header or a row, so a header
     * and its rows share one section index.
     */
    public int sectionIndexForPosition(int position) {
        position -= getGlobalHeaderCount();
        int section = 0;
        int rowCount;
        while ((rowCount = mSectionSizes.get(section)) <= 0 || 0 != position) {
            if (rowCount <= 0) {
                ++section;
                continue;
            }

            if (position <= rowCount) {
                break;
            }

            ++section;
            position -= rowCount + 1;
        }

        return section;
    }

    /**
     * Default types. Subclasses override these to tell header or row layouts apart, keeping the
     * top bit clear.
     */
    public int typeForHeaderView(int section) {
        return 0x7FFFFFFF;
    }

    public int typeForItemView(int section, int row) {
        return 0x7FFFFFFF;
    }
}
