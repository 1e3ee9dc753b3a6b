/*
 * Binds a list of photo paths to square grid cells. Each cell shows a thumbnail, plus a dimmed
 * overlay and a checked drawable when its path is in the activity's selected set. Lists arrive
 * through setItems, which replaces the list and redraws every cell. Each cell's click listener is
 * the activity's toolbarNavigationListener, which finds the photo through the path stored as the
 * cell's tag during binding.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.Core.Algo;
import com.dordanor.colorize.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo grid of the share selection screen: a square thumbnail per photo path, with a dimmed
 * overlay and a checked box on the selected ones. A tap toggles the photo.
 */
public final class ShareSelectionAdapter extends RecyclerView.Adapter<ShareSelectionAdapter.PhotoHolder> {
    public final BaseShareSelectionActivity activity;
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    public List items = new ArrayList();

    public ShareSelectionAdapter(BaseShareSelectionActivity activity) {
        this.activity = activity;
    }

    public static final class PhotoHolder extends RecyclerView.ViewHolder {
        public final ImageView photo;
        public final View overlay;
        public final ImageView indicator;
        public String path;

        public PhotoHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.photo);
            overlay = view.findViewById(R.id.overlay);
            indicator = view.findViewById(R.id.select_indicator);
        }
    }

    public final void setItems(List items) {
        this.items = items;
        // Redraws all cells, since no per-item change is known.
        notifyDataSetChanged();
    }

    @Override
    public final PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        // Square cells: the height follows the column width.
        int columns = 2;
        // If the parent is not laid out yet (width 0), the screen width is used instead. A 1080 px
        // wide screen then gives 540 px square cells.
        int size = parent.getWidth() > 0 ? parent.getWidth() / columns : view.getResources().getDisplayMetrics().widthPixels / columns;
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        view.setOnClickListener(activity.toolbarNavigationListener);
        return new PhotoHolder(view);
    }

    @Override
    public final void onBindViewHolder(PhotoHolder holder, int position) {
        String path = (String) items.get(position);
        holder.path = path;
        // The tag is how the click listener learns which path was tapped.
        holder.itemView.setTag(path);
        boolean selected = activity.selectedItems.contains(path);
        // Alpha 1 shows the dim overlay on a selected photo; alpha 0 hides it.
        holder.overlay.setAlpha(selected ? 1f : 0f);
        holder.indicator.setImageDrawable(selected ? BaseShareSelectionActivity.CHECKED_DRAWABLE : BaseShareSelectionActivity.UNCHECKED_DRAWABLE);
        // Prefers a thumbnail file next to the photo: photo.jpg looks for photo_thumb.jpg. If that
        // file is absent, the full image path is loaded instead.
        String thumb = path.replace(".jpg", "_thumb.jpg");
        Bitmap bitmap = Algo.loadBitmap(new java.io.File(thumb).exists() ? thumb : path);
        holder.photo.setImageBitmap(bitmap);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
