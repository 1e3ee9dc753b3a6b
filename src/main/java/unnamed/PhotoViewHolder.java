/*
 * A RecyclerView view holder that wraps an item view and adds no state or behaviour.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PhotoViewHolder
        extends RecyclerView.ViewHolder {

    public PhotoViewHolder(View itemView) {
        super(itemView);
    }
}
