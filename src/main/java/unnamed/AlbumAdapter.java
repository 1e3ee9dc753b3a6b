/*
 * Builds the album grid's cells: grid position 0 is the scan cell and position n shows photo n-1
 * of items, so the count is one more than the photo list. A passed-in view is reused only when it
 * already has the needed type. A thumbnail comes from the bitmap cache when present; otherwise
 * requestThumb queues a load for the loader thread, and onThumbLoaded caches the finished bitmap
 * and puts it on its cell.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.Views.GridView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Cells of the album grid: the scan cell first, then one cell a photo (QuadRecord). Selection is
 * kept as photo indexes. Thumbnails load on an ImageLoaderThread and are kept in a BitmapCache.
 */
public final class AlbumAdapter extends ItemAdapter {
    /**
     * Returned by getItemViewType: 1 only for position 0, 0 for every photo cell.
     */
    public static final int VIEW_TYPE_PHOTO = 0;
    public static final int VIEW_TYPE_SCAN = 1;

    public final FragmentActivity activity;
    /**
     * Replaced by setItems, not copied; every entry is cast to QuadRecord in getView.
     */
    public List items = new ArrayList();
    public boolean changed;
    /**
     * Holds Integer photo indexes (grid position minus one), which is why getView looks up
     * Integer.valueOf(photoIndex).
     */
    public final LinkedList selectedItems = new LinkedList();
    public boolean selectionMode;
    public boolean clickLocked;
    public final AdapterHolder cacheHolder = new AdapterHolder();
    public SelectionCallbacks selectionCallbacks;
    public ItemsChangedListener itemsListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ImageLoaderThread loader;

    public AlbumAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public final void setItems(List items) {
        this.items = items;
        this.changed = true;
        // Drop selected indexes that no longer name a photo.
        selectedItems.removeIf(new ItemFilter(0, this));
    }

    /**
     * An empty album is never all-selected, even with an empty selection; with 4 photos, 4
     * selected indexes give true.
     */
    public final boolean isAllSelected() {
        return !items.isEmpty() && selectedItems.size() == items.size();
    }

    @Override
    public final int getCount(GridView grid) {
        // Example: 5 photos give 6 cells, positions 0 to 5.
        return items.size() + 1;
    }

    @Override
    public final int getItemViewType(int index) {
        return index == 0 ? VIEW_TYPE_SCAN : VIEW_TYPE_PHOTO;
    }

    @Override
    public final int getPreloadCount() {
        return 0;
    }

    @Override
    public final BaseImageView getView(GridView grid, int index, BaseImageView convertView, ViewGroup parent) {
        if (index == 0) {
            ScanActionView scan = convertView instanceof ScanActionView ? (ScanActionView) convertView : new ScanActionView(activity);
            // 0 and 8 are View.VISIBLE and View.GONE: the lock shows only while adding an album is
            // locked.
            scan.lockIcon.setVisibility(AccountView.isFeatureLocked(Feature.ADD_ALBUM) ? 0 : 8);
            scan.setOnClickListener(new ClickAction(1, this));
            return scan;
        }
        SelectableItemView cell = convertView instanceof SelectableItemView ? (SelectableItemView) convertView : new SelectableItemView(activity);
        cell.reset();
        // Example: grid position 3 shows items.get(2).
        int photoIndex = index - 1;
        QuadRecord photo = (QuadRecord) items.get(photoIndex);
        cell.setSelectionMode(selectionMode);
        // Outside selection mode a cell is never shown selected, whatever selectedItems holds.
        cell.setSelected(selectionMode && selectedItems.contains(Integer.valueOf(photoIndex)));
        cell.setOnClickListener(new ClickAction(0, this, cell));
        cell.setOnLongClickListener(new AlbumSelectionListener(this));

        String key = photo.getThumbPath();
        ImageHolder holder = ((BitmapCache) cacheHolder.bitmapCache).get(key);
        // A cached holder without a bitmap counts as a miss and is loaded again.
        if (holder != null && holder.bitmap != null) {
            holder.retain();
            cell.setImage(holder, false);
        } else {
            requestThumb(key, photo, cell, index);
        }
        return cell;
    }

    /**
     * Queues the thumbnail load of a cell: the small thumbnail, else the photo itself.
     */
    public final void requestThumb(String key, QuadRecord photo, BaseImageView cell, int index) {
        // The load gets two candidate paths in order, the thumbnail then the full shot, and the
        // cell size from cacheHolder.
        TagSet paths = new TagSet(cacheHolder, new String[]{key, photo.getShotPath()}, cacheHolder.cellSize);
        ImageCache queue = (ImageCache) cacheHolder.imageCache;
        queue.put(key, new ImageLoadRequest(this, key, paths, handler, cell, index));
        // A new thread is started when none exists, the last one has finished, or it drains a
        // different queue.
        if (loader == null || !loader.isAlive() || loader.queue != queue) {
            loader = new ImageLoaderThread();
            loader.cancelled = new AtomicBoolean(false);
            loader.sleeping = new AtomicBoolean(false);
            loader.queue = queue;
            // Daemon, so the thread does not keep the process alive.
            loader.setDaemon(true);
            loader.start();
        }
    }

    /**
     * A thumbnail arrived (main thread): cache it and show it if its cell still shows that photo.
     */
    public final void onThumbLoaded(ImageLoadRequest request) {
        // A failed load still yields a holder, with a null key; only holders with a bitmap enter
        // the cache.
        ImageHolder holder = new ImageHolder(request.result.get(), request.result.get() != null ? request.key : null);
        request.holder = holder;
        if (holder.bitmap != null) {
            ((BitmapCache) cacheHolder.bitmapCache).put(request.key, holder);
        }
        BaseImageView target = request.target;
        // The cell may have been reused for another position while loading; comparing getPosition
        // with the request's index skips stale results.
        if (target.getPosition() == request.index && target instanceof AbstractImageView) {
            holder.retain();
            ((AbstractImageView) target).setImage(holder, true);
        }
    }
}
