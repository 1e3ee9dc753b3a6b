/*
 * Shows each photo in the activity's selectedQuads list as a center-cropped square ImageView, size
 * pixels on each side. Its thumbnail file is decoded again on every bind.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.Metadata.MultiPhotoDetailsActivity;

/**
 * Square thumbnails of the photos being edited together.
 */
public final class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final MultiPhotoDetailsActivity activity;
    public final int size;

    public PhotoAdapter(MultiPhotoDetailsActivity activity, int size) {
        this.activity = activity;
        this.size = size;
    }

    @Override
    public final int getItemCount() {
        // Reads the activity's live list, so the adapter must be notified whenever selectedQuads
        // changes.
        return activity.selectedQuads.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // An anonymous ViewHolder is enough because the item view is the ImageView itself, reached
        // later through itemView.
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuadRecord quad = activity.selectedQuads.get(position);
        ((ImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeFile(quad.getThumbPath()));
    }
}
